/*
 * Runs a named background looper thread that turns received CAN frames into text and writes them
 * in batches to an output stream. After start(), prepareHandler must be called to build the
 * handler and Messenger on this looper; until then getmMessenger returns null. Frames build up in
 * a shared byte buffer that flushBuffer writes out and then replaces.
 */
package com.renviren.datalogger6.genx;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zalrarex.canlib.CanMessage;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.ByteArray;
import com.renviren.datalogger6.util.HexData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class CbLoggerThread extends HandlerThread {
    final private static String TAG = CbLoggerThread.class.getSimpleName();
    public static final int MSG_REGISTER_CLIENT = 0x302;
    public static final int MSG_UNREGISTER_CLIENT = 0x303;
    public static final int SEND_LOG_MESSAGE = 0x307;
    private Callback mCallback;
    private IncomingHandler incomingHandler;
    private Messenger mMessenger;
    Messenger mService = null;
    private Socket socket;
    private OutputStream output;
    private ByteArray packet = new ByteArray(8192);

    public interface Callback {

    }

    CbLoggerThread(Callback callback) {
        super(TAG);
        mCallback = callback;
    }

    /**
     * Call this only after start(), because HandlerThread.getLooper() returns null before the
     * thread runs.
     */
    void prepareHandler() {
        incomingHandler = new IncomingHandler(getLooper());
        mMessenger = new Messenger(incomingHandler);
    }

    /**
     * Logs only received frames, and only while remote logging is on. Each frame becomes "ID :
     * data" with the id in upper-case hex, so id 0x1a5 gives "1A5 : " followed by the data's hex
     * text.
     */
    private void handleLogMessageRequest(int message, int value1, CanMessage msg) {
        if (null == msg) return;
        if (msg.getDirection() == CanMessage.Direction.RX &&
                AppPrefs.getRemoteLogEnabled()) {
            if (null == packet) return;
            try {
                String idval = Integer.toHexString(msg.id).toUpperCase() + " : ";
                String data = HexData.hexToString(msg.data);
                idval += data;
                byte[] bytes = idval.getBytes();
                for (byte b : bytes) {
                    packet.add(b);
                }
                if(packet.size() > 4096) {
                    flushBuffer();
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                // This runs even after an exception, so each call that passes the checks writes
                // out and replaces the buffer.
                flushBuffer();
            }
        }
    }

    /**
     * When output is null or the write throws, the buffered bytes are still dropped, because a new
     * 8192 buffer replaces them either way.
     */
    private synchronized void flushBuffer() {
        try {
            if(null != packet && null != output) {
                output.write(packet.toArray());
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
        packet = new ByteArray(8192);
    }

    Messenger getmMessenger() {
        return mMessenger;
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
            super.handleMessage(msg);
        }

        /**
         * Sends only when msg has a replyTo and mService is set. The replyTo is then overwritten
         * with this thread's Messenger, so any reply is routed back here.
         */
        private void sendRequest(Message msg) {
            try {
                if(null == msg || null == msg.replyTo) return;
                if(null == mService) return;
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch(RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
