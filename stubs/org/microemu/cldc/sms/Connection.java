/*
 * Stand-in sms:// transport for MicroEmulator's Connector, which loads
 * org.microemu.cldc.<scheme>.Connection. No message leaves the machine: each one sent is kept in
 * SENT as "number<TAB>text" and printed, so a run can read it. An address with no number fails.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection
{
    public static final Vector SENT = new Vector();

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        final String number = name.substring(name.indexOf("://") + 3);
        if (number.length() == 0)
        {
            throw new IOException("sms: no number in " + name);
        }
        return new MessageConnection()
        {
            // The type is ignored: this always gives a text message, where WMA gives a
            // BinaryMessage for the binary type.
            public Message newMessage(String type)
            {
                return new Text();
            }

            public void send(Message message) throws IOException
            {
                String line = number + "\t" + ((Text)message).text;
                SENT.addElement(line);
                System.out.println("sms sent: " + line);
            }

            public void close()
            {
            }
        };
    }

    private static final class Text implements TextMessage
    {
        private String text = "";

        public void setPayloadText(String text)
        {
            this.text = text;
        }
    }
}
