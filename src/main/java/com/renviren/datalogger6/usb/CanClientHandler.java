package com.renviren.datalogger6.usb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.KvDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles communication to/from ZalrarexCanService: registers clients, sends their CAN frames,
 * answers device and channel questions, and broadcasts received frames to every registered client.
 * Devices and channels are chosen by arg1 and arg2.
 */
public class CanClientHandler extends Handler {

    // Received frames are broadcast from the device's thread while clients register on this one.
    private List<Messenger> mClients = new CopyOnWriteArrayList<>();
    private ZalrarexCanService zalrarexCanService;

    CanClientHandler(ZalrarexCanService zalrarexCanService) {
        this.zalrarexCanService = zalrarexCanService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Acknowledged with what 0, followed by the number of opened devices.
            case ZalrarexCanService.MSG_REGISTER_CLIENT:
                if (msg.replyTo == null) {
                    break;
                }
                mClients.add(msg.replyTo);
                sendReply(Message.obtain(null, ZalrarexCanService.MSG_REGISTER_CLIENT), msg.replyTo);
                sendReply(Message.obtain(null, ZalrarexCanService.MSG_NUMBER_OF_DEVICES,
                        zalrarexCanService.getDeviceList().size(), 0), msg.replyTo);
                break;
            case ZalrarexCanService.MSG_UNREGISTER_CLIENT:
                mClients.remove(msg.replyTo);
                break;
            // arg1 device index; the reply carries the channel count in arg2.
            case ZalrarexCanService.MSG_GET_NUMBER_OF_CHANNELS: {
                KvDevice device = zalrarexCanService.getDevice(msg.arg1);
                if (device != null) {
                    sendReply(Message.obtain(null, ZalrarexCanService.MSG_GET_NUMBER_OF_CHANNELS,
                            msg.arg1, device.getNumberOfChannels()), msg.replyTo);
                } else {
                    sendErrorReply(ZalrarexCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            }
            // arg1 device index; the reply carries the serial number and channel count as data.
            case ZalrarexCanService.MSG_GET_DEVICE_INFO: {
                KvDevice device = zalrarexCanService.getDevice(msg.arg1);
                if (device != null) {
                    Message reply = Message.obtain(null, ZalrarexCanService.MSG_GET_DEVICE_INFO, msg.arg1, 0);
                    Bundle info = new Bundle();
                    info.putLong("serialNumber", device.getSerialNumber());
                    info.putInt("numberOfChannels", device.getNumberOfChannels());
                    reply.setData(info);
                    sendReply(reply, msg.replyTo);
                } else {
                    sendErrorReply(ZalrarexCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            }
            case ZalrarexCanService.MSG_SEND_MESSAGE: {
                boolean success = false;
                try {
                    // Same exact-class rule as FtCanClientHandler; a null obj gets the error reply.
                    if (msg.obj.getClass().equals(CanMessage.class)) {
                        success = zalrarexCanService.sendData(msg.arg1, msg.arg2, (CanMessage) msg.obj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!success) {
                    sendErrorReply(ZalrarexCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                }
                break;
            }
            default:
                sendErrorReply(ZalrarexCanService.ERROR_ILLEGAL_ARGUMENT, msg.replyTo);
                break;
        }
    }

    private void sendReply(Message msg, Messenger dest) {
        try {
            if (dest != null) {
                dest.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast message to all clients, each getting its own copy.
     *
     * @param m Message to send to all clients
     */
    void broadcast(Message m) {
        for (Messenger mClient : mClients) {
            try {
                Message msg = Message.obtain();
                msg.copyFrom(m);
                mClient.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendErrorReply(int errorCode, Messenger r) {
        try {
            if (r != null) {
                r.send(Message.obtain(null, errorCode));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
