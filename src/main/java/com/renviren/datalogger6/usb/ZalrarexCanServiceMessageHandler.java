package com.renviren.datalogger6.usb;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renviren.datalogger6.genx.CbManager;

/**
 * Handler CbManager gives ZalrarexCanService. Like FtServiceMessageHandler it runs on the main
 * looper, and turns CAN device found / not found events into USB_DATA_AVAILABLE broadcasts through
 * cbManager's context.
 */
public class ZalrarexCanServiceMessageHandler extends Handler {

    private CbManager cbManager;

    public ZalrarexCanServiceMessageHandler(CbManager cbManager) {
        super(Looper.getMainLooper());
        this.cbManager = cbManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ZalrarexCanService.CANBUS_FOUND:
            case ZalrarexCanService.CANBUS_NOT_FOUND:
                if (cbManager != null) {
                    cbManager.context.sendBroadcast(new Intent(CbManager.ACTION_USB_DATA_AVAILABLE));
                }
                break;
            default:
                break;
        }
    }
}
