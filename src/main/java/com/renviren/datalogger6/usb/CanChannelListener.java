/*
 * Receives CAN messages for one channel of one device and forwards selected ones to the client
 * handler as Android Message objects tagged with device and channel indexes.
 */
package com.renviren.datalogger6.usb;

import android.os.Message;

import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.CanMessageFilter;
import com.zalrarex.canlib.CanMessageListener;
import com.zalrarex.canlib.KvDevice;

public class CanChannelListener implements CanMessageListener {
    private CanClientHandler canClientHandler;
    private KvDevice device;
    private int channelIndex;
    private int deviceIndex;
    public CanMessageFilter messageFilter;

    public CanChannelListener(final CanClientHandler canClientHandler, final KvDevice device, final int channelIndex, final int deviceIndex) {
        this.canClientHandler = canClientHandler;
        this.device = device;
        this.channelIndex = channelIndex;
        this.deviceIndex = deviceIndex;
        this.messageFilter = null;
    }

    @Override
    public void canMessageReceived(final CanMessage message) {
        // A device index of -1 turns the listener off: every message is ignored.
        if (deviceIndex != -1) {
            final Message msg;
            // Only these four source addresses produce a message; any other address leaves msg
            // null and nothing is broadcast.
            switch (message.getSourceAddress()) {
                case 9:
                case 1:
                case -16:
                    // arg1 carries the device index and arg2 the channel index; the CAN message
                    // itself rides in obj.
                    msg = Message.obtain(null, ZalrarexCanService.MSG_READ_MESSAGE, deviceIndex, channelIndex);
                    msg.obj = message;
                    break;
                case -24:
                    msg = Message.obtain(null, ZalrarexCanService.MSG_READ_RAPTOR_MESSAGE, deviceIndex, channelIndex);
                    msg.obj = message;
                    break;
                default:
                    msg = null;
            }
            if (msg != null) {
                canClientHandler.broadcast(msg);
            }
        }
    }
}
