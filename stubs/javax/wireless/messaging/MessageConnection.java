/*
 * Stand-in for the WMA (JSR 120) API, which MicroEmulator 2.0.4 lacks: only what the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
    public Message newMessage(String type);

    public void send(Message message) throws IOException;
}
