/*
 * Sends a text message on a new thread, so the caller is not blocked while the connection opens
 * and sends. The outcome is reported from that thread through the listener's onSuccess or
 * onFailure.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    public final static void sendSms(final Lifecycle l, final String body, final String number) {
        new Thread() {
            private final String address;
            private final String text;
            private final Lifecycle listener;

            {
                this.address = number;
                this.text = body;
                this.listener = l;
            }
            
            public final void run() {
                try {
                    MessageConnection connection;
                    TextMessage message;
                    (message = (TextMessage)(connection = (MessageConnection)Connector.open(new StringBuffer().append("sms://").append(this.address).toString())).newMessage("text")).setPayloadText(this.text);
                    connection.send(message);
                    connection.close();
                    this.listener.onSuccess();
                } catch (Exception e) {
                    this.listener.onFailure();
                }
            }
        }.start();
    }
}
