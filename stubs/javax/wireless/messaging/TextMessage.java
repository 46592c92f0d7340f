/*
 * Stand-in for the phone's messaging API (no registry serves it): only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage {

    void setPayloadText(String text);
}
