package com.renviren.datalogger6.usb;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.genx.HmCanData;

import java.util.ArrayList;

/**
 * Handles communication to/from FtCanService
 */

public class FtCanClientHandler extends Handler {

    /**
     * Reply messengers of registered clients. Duplicates are kept, so a client that registers
     * twice gets each broadcast twice.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private FtCanService ftCanService;

    FtCanClientHandler(FtCanService ftCanService) {
        this.ftCanService = ftCanService;

    }

    @Override
    public void handleMessage(Message msg) {

        boolean success = false;
        switch (msg.what) {
            // Registration is acknowledged with a message whose what is also 70.
            case FtCanService.MSG_REGISTER_CLIENT:
                if (msg.replyTo != null) {
                    mClients.add(msg.replyTo);
                    sendReply(Message.obtain(null, FtCanService.MSG_REGISTER_CLIENT), msg.replyTo);
                }
                break;
            // Removes one matching entry and sends no reply.
            case FtCanService.MSG_UNREGISTER_CLIENT:
                mClients.remove(msg.replyTo);
                break;
            case FtCanService.MSG_SEND_CANFRAME:
                try {
                    // msg.obj must be exactly HmCanData, so a subclass is rejected. A null obj
                    // throws here and gets the error reply.
                    if (msg.obj.getClass().equals(HmCanData.class)) {
                        success = ftCanService.sendData((HmCanData) msg.obj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If we were not successful in queuing data to be sent, then we need to respond
                if (!success) {
                    sendErrorReply(FtCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            case FtCanService.MSG_SEND_MESSAGE:
                try {
                    // Same exact-class rule as above, for CanMessage.
                    if (msg.obj.getClass().equals(CanMessage.class)) {
                        success = ftCanService.sendData((CanMessage) msg.obj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If we were not successful in queuing data to be sent, then we need to respond
                if (!success) {
                    sendErrorReply(FtCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            // Unknown what values get an error reply whose what is -1.
            default:
                // If we're here, then there's something wrong with the message
                sendErrorReply(FtCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                break;
        }
    }

    /**
     * Helper function to consolidate response
     *
     * @param msg - The return message object
     * @param dest - The object to send to
     */
    private void sendReply(Message msg, Messenger dest) {
        try {
            dest.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast message to all clients
     *
     * @param m Message to send to all clients
     */
    void broadcast(Message m) {
        for (Messenger mClient : mClients) {
            try {

                // Each client gets its own copy, since a Message cannot be sent again once queued.
                Message msg = Message.obtain();
                msg.copyFrom(m);
                mClient.send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convenience method to return an error in response to a client's request
     *
     * @param errorCode the type of error
     * @param r         the Messeger for the client
     */
    private void sendErrorReply(int errorCode, Messenger r) {
        try {
            // A null replyTo gets no reply.
            if (r != null) {
                r.send(Message.obtain(null, errorCode));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
