/*
 * Runs a background looper thread that takes messages from the USB CAN and serial services through
 * a Messenger, turns received CAN frames into CbMessage objects and passes them, along with analog
 * transducer readings, to a single Callback. Call prepareHandler after the thread has started; it
 * builds the handler on this thread's looper, and getmMessenger then returns the Messenger that
 * services reply to. When a device count arrives, the handler asks the service held in mService
 * for each device's channel count and device info. It stores the replies in arrays indexed by
 * device. After each message of any kind, onValidDataReceived is called if a callback is set.
 */
package com.renviren.datalogger6.genx;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.usb.AnalogTransducerDevice;
import com.renviren.datalogger6.usb.FtCanService;
import com.renviren.datalogger6.usb.UsbSerialService;
import com.renviren.datalogger6.usb.ZalrarexCanService;

public class CbWorkerThread extends HandlerThread {

    private final static String TAG = "CbWorkerThread";

    private Callback mCallback;
    private IncomingHandler incomingHandler;
    private Messenger mMessenger;
    /**
     * Messenger of the service that requests go to; it is set from outside this class, and while
     * it is null sendRequest drops requests without error.
     */
    Messenger mService = null;

    /**
     * Channel count per device index, with -1 while a request is still pending; it starts empty so
     * the bounds check ignores replies that arrive before a device count.
     */
    private int[] numberOfChannelsPerDevice = new int[]{};
    /**
     * Bundle from each device's info reply, indexed like numberOfChannelsPerDevice; it stays null
     * until MSG_NUMBER_OF_DEVICES arrives.
     */
    private Bundle[] deviceInfo;

    public interface Callback {

        void onValidDataReceived();

        void onCbMessageReceived(CbMessage message);

        void onCbRaptorMessageReceived(CbMessage message, CanMessage canMessage);

        void onAnalogTransducerMessageReceived(AnalogTransducerDevice.AnalogTransducerMessage message);
    }

    CbWorkerThread(Callback callback) {
        super(TAG);
        mCallback = callback;
    }

    /**
     * Must run after start(), because getLooper() returns null before the thread is alive and the
     * handler could not be built.
     */
    void prepareHandler() {
        incomingHandler = new IncomingHandler(getLooper());
        mMessenger = new Messenger(incomingHandler);
    }

    class IncomingHandler extends Handler {

        IncomingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Registration and chip-state replies carry nothing to store, but they still reach
                // the onValidDataReceived call below.
                case ZalrarexCanService.MSG_REGISTER_CLIENT:
                case ZalrarexCanService.MSG_CHIP_STATE:
                case FtCanService.MSG_REGISTER_CLIENT:
                    break;
                case UsbSerialService.MSG_READ_MESSAGE:
                    handleReceivedAnalogTransducerMessage(msg.arg1, msg.arg2, (AnalogTransducerDevice.AnalogTransducerMessage) msg.obj);
                    break;
                case ZalrarexCanService.MSG_READ_MESSAGE:
                case FtCanService.MSG_READ_MESSAGE:
                    handleReceivedCanMessage(msg.arg1, msg.arg2, (CanMessage) msg.obj);
                    break;
                case ZalrarexCanService.MSG_READ_RAPTOR_MESSAGE:
                case FtCanService.MSG_READ_RAPTOR_MESSAGE:
                    handleReceivedRaptorMessage(msg.arg1, msg.arg2, (CanMessage) msg.obj);
                    break;
                case ZalrarexCanService.MSG_GET_NUMBER_OF_CHANNELS:
                    // Drops replies whose device index lies past the array, such as replies sent
                    // before any device count or left over from an earlier, larger count.
                    if (numberOfChannelsPerDevice != null && msg.arg1 < numberOfChannelsPerDevice.length) {
                        numberOfChannelsPerDevice[msg.arg1] = msg.arg2;
                    }
                    break;
                case ZalrarexCanService.MSG_NUMBER_OF_DEVICES:
                    // Replaces both arrays, so results for an earlier device count are discarded;
                    // for example, arg1 = 2 sends four requests, a channel count and a device info
                    // request for indexes 0 and 1.
                    numberOfChannelsPerDevice = new int[msg.arg1];
                    deviceInfo = new Bundle[msg.arg1];
                    if (numberOfChannelsPerDevice.length > 0) {
                        Message[] requestMessages = new Message[numberOfChannelsPerDevice.length];
                        Message[] deviceRequestMessages = new Message[numberOfChannelsPerDevice.length];
                        for (int index = 0; index < numberOfChannelsPerDevice.length; index++) {
                            // -1 marks a channel count that has not been answered yet.
                            numberOfChannelsPerDevice[index] = -1;
                            requestMessages[index] = Message.obtain(null, ZalrarexCanService.MSG_GET_NUMBER_OF_CHANNELS, index, 0);
                            sendRequest(requestMessages[index]);
                            deviceRequestMessages[index] = Message.obtain(null, ZalrarexCanService.MSG_GET_DEVICE_INFO, index, 0);
                            sendRequest(deviceRequestMessages[index]);
                        }
                    }
                    break;
                case ZalrarexCanService.MSG_GET_DEVICE_INFO:
                    if (numberOfChannelsPerDevice != null && msg.arg1 < numberOfChannelsPerDevice.length) {
                        deviceInfo[msg.arg1] = msg.getData();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }


            if (mCallback != null) {
                mCallback.onValidDataReceived();
            }
        }

        /**
         * Sets replyTo so the service answers to this thread's handler; a RemoteException is only
         * printed.
         */
        private void sendRequest(Message msg) {
            try {
                if (msg != null && mService != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes a non-null transducer reading straight to the callback.
     */
    private void handleReceivedAnalogTransducerMessage(int message, int serialNumber,
                                                       AnalogTransducerDevice.AnalogTransducerMessage canMessage) {
        if (canMessage == null)
            return;

        if (mCallback != null) {
            mCallback.onAnalogTransducerMessageReceived(canMessage);
        }
    }

    /**
     * Decodes only received (RX) frames, through CanMessageUtils with the CbManager singleton, and
     * calls the callback only when that yields a valid CbMessage.
     */
    private void handleReceivedCanMessage(int message, int serialNumber, CanMessage canMessage) {
        if (canMessage == null)
            return;

        if (canMessage.getDirection() == CanMessage.Direction.RX) {
            CbMessage msg = CanMessageUtils.getMessage(CbManager.getInstance(), canMessage);
            if (msg != null && msg.isValidMessage() && mCallback != null) {
                mCallback.onCbMessageReceived(msg);
            }
        }
    }

    /**
     * Decodes the same way as handleReceivedCanMessage, but the callback also gets the original
     * CanMessage.
     */
    private void handleReceivedRaptorMessage(int message, int serialNumber, CanMessage canMessage) {
        if (canMessage == null)
            return;

        if (canMessage.getDirection() == CanMessage.Direction.RX) {
            CbMessage msg = CanMessageUtils.getMessage(CbManager.getInstance(), canMessage);
            if (msg != null && msg.isValidMessage() && mCallback != null) {
                mCallback.onCbRaptorMessageReceived(msg, canMessage);
            }
        }
    }

    /**
     * Returns null until prepareHandler has run.
     */
    Messenger getmMessenger() {
        return mMessenger;
    }
}
