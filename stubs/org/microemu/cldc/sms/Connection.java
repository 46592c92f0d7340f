/*
 * Stand-in for the phone's SMS service. MicroEmulator's Connector.open loads this class for
 * "sms://<address>" and takes the connection from open. Sending delivers the text by printing one
 * line with the address and the text; a message with no address can't be sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public TextMessage newMessage(String type) {
        return new Message(address);
    }

    public void send(TextMessage message) throws IOException {
        Message sms = (Message) message;
        if (sms.address.length() == 0) {
            throw new IOException("no address");
        }
        System.out.println("SMS to " + sms.address + ": " + sms.text);
    }

    public void close() {
    }

    static class Message implements TextMessage {

        final String address;
        String text;

        Message(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
