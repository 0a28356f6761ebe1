/*
 * Turns messages from UsbSerialService into broadcasts sent through the context held by the
 * CbManager. MESSAGE_FROM_SERIAL_PORT, PRESSURE_TRANSDUCER_FOUND and PRESSURE_TRANSDUCER_NOT_FOUND
 * each send the same USB_DATA_AVAILABLE action, so receivers cannot tell them apart. Other codes,
 * such as CTS_CHANGE and DSR_CHANGE, are ignored, and a null cbManager turns every case into a
 * no-op.
 */
package com.renviren.datalogger6.usb;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renviren.datalogger6.genx.CbManager;

public class UsbSerialServiceMessageHandler extends Handler {

    private CbManager cbManager;

    public UsbSerialServiceMessageHandler(CbManager cbManager) {
        this.cbManager = cbManager;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case UsbSerialService.MESSAGE_FROM_SERIAL_PORT:
                if (cbManager != null) {
                    cbManager.context.sendBroadcast(new Intent("com.renviren.datalogger6.usb.USB_DATA_AVAILABLE"));
                }
                break;
            case UsbSerialService.PRESSURE_TRANSDUCER_FOUND:
                if (cbManager != null) {
                    cbManager.context.sendBroadcast(new Intent("com.renviren.datalogger6.usb.USB_DATA_AVAILABLE"));
                }
                break;
            case UsbSerialService.PRESSURE_TRANSDUCER_NOT_FOUND:
                if (cbManager != null) {
                    cbManager.context.sendBroadcast(new Intent("com.renviren.datalogger6.usb.USB_DATA_AVAILABLE"));
                }
                break;
            default:
                break;
        }
    }
}
