/*
 * Receives Messenger messages from bound clients, keeps the list of registered reply Messengers,
 * forwards weld commands to the owning HighlandEfService, and lets the service push messages to
 * every registered client through broadcast. A client must send MSG_REGISTER_CLIENT with a replyTo
 * Messenger before it receives broadcasts; registration is acknowledged by echoing
 * MSG_REGISTER_CLIENT back.
 */
package com.renviren.datalogger6.ble;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

public class HighlandEfClientHandler extends Handler {

    /**
     * Registered client Messengers; duplicates are allowed, so a client registering twice receives
     * each broadcast twice.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private HighlandEfService highlandEfService;
    HighlandEfClientHandler(HighlandEfService highlandEfService) {
        this.highlandEfService = highlandEfService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HighlandEfService.MSG_REGISTER_CLIENT:
                // Registration without a reply target is ignored, since there would be nothing to
                // broadcast to or acknowledge.
                if (msg.replyTo == null) {
                    break;
                }
                mClients.add(msg.replyTo);
                sendReply(Message.obtain(null, HighlandEfService.MSG_REGISTER_CLIENT), msg.replyTo);
                break;
            case HighlandEfService.MSG_UNREGISTER_CLIENT:
                // Removes one matching entry; unregistering an unknown client changes nothing.
                mClients.remove(msg.replyTo);
                break;
            case HighlandEfService.MSG_SEND_MESSAGE: // connect list
                break;
            case HighlandEfService.MSG_START_WELD:
                // Any exception from the service call is printed and swallowed so a failed command
                // does not stop handling of later messages; the client gets no reply either way.
                try {
                    highlandEfService.requestStartWeld();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HighlandEfService.MSG_STOP_WELD:
                try {
                    highlandEfService.requestStopWeld();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HighlandEfService.MSG_SCRAPED_VERIFIED:
                try {
                    highlandEfService.scrapeVerified();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HighlandEfService.MSG_REFRESH_WELDER:
                try {
                    highlandEfService.refreshWelderState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown message codes are answered with a message whose what is
                // ERROR_ILLEGAL_ARGUMENT, only when the sender supplied replyTo.
                sendErrorReply(HighlandEfService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                break;
        }
    }

    private void sendErrorReply(final int error, final Messenger replyTo) {
        if (replyTo != null) {
            try {
                replyTo.send(Message.obtain(null, error));
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a non-null replyTo; the only caller checks it first.
     */
    private void sendReply(final Message message, final Messenger replyTo) {
        try {
            replyTo.send(message);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    void broadcast(final Message message) {
        final Iterator<Messenger> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            final Messenger messenger = iterator.next();
            try {
                // Each client gets its own copy because a sent Message is handed to the receiving
                // queue and cannot be sent again.
                final Message msgCopy = Message.obtain();
                msgCopy.copyFrom(message);
                messenger.send(msgCopy);
            } catch (final RemoteException e) {
                e.printStackTrace();
                // A client whose send fails is dropped from the list; removing through the
                // iterator keeps the loop valid.
                iterator.remove();
            }
        }
    }
}
