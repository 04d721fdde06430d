// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves:
// only the members that SmsSender calls. The phone supplies the real one; MicroEmulator
// opens no "sms:" connection, so a send always fails there (the unpaid answer).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /**
     * The real interface also has newMessage(type, address); this stub has only this one.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
