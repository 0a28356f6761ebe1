package com.renviren.datalogger6.usb;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renviren.datalogger6.genx.CbManager;

/**
 * Handler CbManager gives FtCanService. It runs on the main looper, since CbManager may build it on
 * its pulse timer thread, whose looper never loops. CAN board found / not found events become
 * USB_DATA_AVAILABLE broadcasts through cbManager's context; line changes (CTS, DSR) are ignored.
 */
public class FtServiceMessageHandler extends Handler {

    private CbManager cbManager;

    public FtServiceMessageHandler(CbManager cbManager) {
        super(Looper.getMainLooper());
        this.cbManager = cbManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FtCanService.CANBUS_FOUND:
            case FtCanService.CANBUS_NOT_FOUND:
                if (cbManager != null) {
                    cbManager.context.sendBroadcast(new Intent(CbManager.ACTION_USB_DATA_AVAILABLE));
                }
                break;
            default:
                break;
        }
    }
}
