package com.renviren.datalogger6.ble;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs service requests arriving by message code and fans updates out to registered client
 * messengers.
 */
public class HighlandEfClientHandler extends Handler {

    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private HighlandEfService highlandEfService;
    HighlandEfClientHandler(HighlandEfService highlandEfService) {
        this.highlandEfService = highlandEfService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Replies with the same code 870 so the client knows registration succeeded. The same
            // Messenger can be added twice, and broadcast then sends to it twice.
            case 870: // register client
                if (msg.replyTo == null) {
                    break;
                }
                mClients.add(msg.replyTo);
                sendReply(Message.obtain(null, 870), msg.replyTo);
                break;
            case 871: // unregister client
                // Removes only the first matching entry.
                mClients.remove(msg.replyTo);
                break;
            case 872: // connect list
                break;
            case 874: // start weld
                // Exceptions are caught so one failed request does not stop the handler from
                // processing later messages.
                try {
                    highlandEfService.requestStartWeld();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 875: // stop weld
                try {
                    highlandEfService.requestStopWeld();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 876: // scrape verified
                try {
                    highlandEfService.scrapeVerified();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 877: // refresh welder state
                try {
                    highlandEfService.refreshWelderState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unknown codes, including 872's unused neighbour 873, get a reply whose what is -1.
            default:
                sendErrorReply(-1, msg.replyTo);
                break;
        }
    }

    /**
     * Clients that sent no replyTo are skipped silently.
     */
    private void sendErrorReply(final int error, final Messenger replyTo) {
        if (replyTo != null) {
            try {
                replyTo.send(Message.obtain(null, error));
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendReply(final Message message, final Messenger replyTo) {
        try {
            replyTo.send(message);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    void broadcast(final Message message) {
        // A Message belongs to the queue it is sent to, so each client gets its own copy rather
        // than the shared original.
        final Iterator<Messenger> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            final Messenger messenger = iterator.next();
            try {
                final Message msgCopy = Message.obtain();
                msgCopy.copyFrom(message);
                messenger.send(msgCopy);
            } catch (final RemoteException e) {
                e.printStackTrace();
                iterator.remove();
            }
        }
    }
}
