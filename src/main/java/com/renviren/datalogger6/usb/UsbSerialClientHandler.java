/*
 * Handles Messenger messages sent to the serial service by bound clients: it records or drops
 * client reply Messengers, passes pressure-data requests to the service's analog transducer
 * device, and sends an error reply for unknown codes or failed requests. broadcast lets the
 * service push a copy of one message to every registered client and drops clients whose process
 * has died.
 */
package com.renviren.datalogger6.usb;

import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;

class UsbSerialClientHandler extends Handler {
    /**
     * Duplicates are possible if a client registers twice; remove drops only the first match.
     */
    private ArrayList<Messenger> mClients = new ArrayList<>(); // Keeps track of all current registered clients.
    private UsbSerialService usbSerialService;

    UsbSerialClientHandler(UsbSerialService usbSerialService) {
        this.usbSerialService = usbSerialService;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UsbSerialService.MSG_REGISTER_CLIENT:
                // With no replyTo there is nowhere to confirm to, so the registration is skipped
                // silently.
                if (msg.replyTo == null) {
                    break;
                }
                mClients.add(msg.replyTo);
                sendReply(Message.obtain(null, UsbSerialService.MSG_REGISTER_CLIENT), msg.replyTo);
                break;
            case UsbSerialService.MSG_UNREGISTER_CLIENT:
                mClients.remove(msg.replyTo);
                break;
            case UsbSerialService.MSG_SEND_MESSAGE: // pressure data request
                // Stays true only when no device exists or an exception is thrown; a non-String
                // obj with a device present sends no request and no error.
                boolean error = true;
                try {
                    if (usbSerialService.getAnalogTransducerDevice() != null) {
                        if (msg.obj.getClass().equals(String.class)) {
                            usbSerialService.getAnalogTransducerDevice().requestPressureData();
                        }
                        error = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (error) {
                    sendErrorReply(UsbSerialService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            default:
                sendErrorReply(UsbSerialService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
        }
    }

    private void sendReply(Message msg, Messenger replyTo) {
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    void broadcast(Message msg) {
        // An explicit iterator allows it.remove() to drop dead clients during the loop.
        for (Iterator<Messenger> it = mClients.iterator(); it.hasNext(); ) {
            Messenger clientMessager = it.next();
            try {
                Message clientMsg = Message.obtain();
                // Each client gets its own freshly obtained copy rather than msg itself.
                clientMsg.copyFrom(msg);
                clientMessager.send(clientMsg);
            } catch (DeadObjectException e) {
                // A DeadObjectException means the client is gone, so it is removed; other
                // RemoteExceptions are only logged and the client is kept.
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendErrorReply(int what, Messenger replyTo) {
        // send an error reply
        try {
            // No replyTo means the error reply is silently dropped.
            if (replyTo != null)
                replyTo.send(Message.obtain(null, what));
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }
}
