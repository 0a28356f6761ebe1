/*
 * Turns every message delivered to this handler, whatever its type or payload, into one
 * USB_DATA_AVAILABLE broadcast through the CbManager's context; with a null CbManager it does
 * nothing.
 */
package com.renviren.datalogger6.usb;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renviren.datalogger6.genx.CbManager;

public class CbLoggerServiceMessageHandler extends Handler {
    private CbManager cbManager;

    public CbLoggerServiceMessageHandler(CbManager cbManager)
    {
        this.cbManager = cbManager;
    }

    @Override
    public void handleMessage(Message msg) {
        if(cbManager != null)
        {

            // Send broadcast message indicating USB data is available
            Intent intent = new Intent("com.renviren.datalogger6.usb.USB_DATA_AVAILABLE");
            cbManager.context.sendBroadcast(intent);
        }
    }
}
