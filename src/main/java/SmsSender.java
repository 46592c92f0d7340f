/*
 * Sends one text SMS to a number through the Wireless Messaging API and reports the outcome as a
 * boolean instead of throwing.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender 
 {
    public static boolean sendSms(String recipient, String textMessage) {
        boolean okSend = true;

        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + recipient);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(textMessage);
            connection.send(message);

            connection.close();

        } catch (java.lang.SecurityException e) {
            // A permission refusal and any other failure in open, message creation or send both
            // give a false result.
            okSend = false;
        } catch (Exception e) {
            okSend = false;
        }

        return okSend;
    }
}
