/*
 * Sends one SMS on a background thread and records progress in a static status byte that callers
 * poll through getStatus. sendInBackground marks it sending, then starts a thread that executes
 * run, which opens a connection to the address, sends the body text, and sets success or failure
 * before closing.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    public String body = GameStrings.productCode;

    /**
     * the sms address
     */
    public String address = GameStrings.smsAddress;

    // 0 = fail
    // 1 = sending, 
    // 2 = success
    // -1 = inited
    public static byte status = -1;

    static public byte getStatus() {
        return status;
    }

    public final void sendInBackground() {
        try {
            // Set before the thread starts, so a poll right after this call sees sending rather
            // than the initial value.
            status = 1;
            Thread sendThread = new Thread(this);
            sendThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void run() {
        MessageConnection conn = null;
        try {
            // create the text message
            conn = (MessageConnection) Connector.open(this.address);
            TextMessage smsMsg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            smsMsg.setAddress(this.address);
            smsMsg.setPayloadText(this.body);

            // actually sends the message
            conn.send(smsMsg);

            // mark the sms as sent
            status = 2;
        } catch (Throwable t) {
            System.out.println(GameStrings.sendCaughtError);
            t.printStackTrace();

            // Any throwable, including a failed open or cast, ends as failure.
            status = 0;
        }

        // cleanup the messaging connection
        if (conn != null) {
            // Runs after the status is set, so a close error leaves the recorded result unchanged.
            try {
                conn.close();
            } catch (IOException ex) {
                System.out.println(GameStrings.closingConnectionError);
                ex.printStackTrace();
            }
        }
    }
}
