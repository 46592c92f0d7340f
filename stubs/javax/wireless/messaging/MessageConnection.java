/*
 * Stand-in for the phone's messaging API (no registry serves it): only the members the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    TextMessage newMessage(String type);

    void send(TextMessage message) throws IOException;
}
