// Stand-in for the UsbSerialDevice of the com.felhr.usbserial library (USB serial driver), which no
// registry serves under this package name. Written from this project's callers: usb/FtCanService,
// usb/FtCanDevice and usb/UsbSerialService. The serial adapter and what is behind it (a CAN board or
// a pressure transducer) are not here, so this port talks to files instead:
//   -Dusbserial.input=PATH     bytes of this file (or named pipe) are fed to the read callback, in
//                              chunks of up to 64 bytes, from when the app attaches the callback;
//                              bytes appended later are fed too, until the port is closed.
//   -Dusbserial.output=PATH    every write is appended to this file.
//   -Dusbserial.loopback=true  every write is also fed back to the read callback.
// Every write is also kept in memory (getWritten).
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A serial port on a USB adapter. Reads arrive through the callback given to read(); the line
 * settings are accepted and have no effect here.
 */
public class UsbSerialDevice implements UsbSerialInterface {

    private static final String TAG = "UsbSerialDevice";

    public static final String PROPERTY_INPUT = "usbserial.input";
    public static final String PROPERTY_OUTPUT = "usbserial.output";
    public static final String PROPERTY_LOOPBACK = "usbserial.loopback";

    // One full-speed USB bulk packet
    private static final int CHUNK_SIZE = 64;
    private static final long POLL_MS = 20;

    private final UsbEndpoint inEndpoint = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, CHUNK_SIZE, 0);
    private final UsbEndpoint outEndpoint = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, CHUNK_SIZE, 0);
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private volatile boolean isOpen = false;
    private volatile UsbReadCallback readCallback;
    private Thread inputThread;
    private int baudRate = 9600;

    private UsbSerialDevice() {
    }

    /**
     * Returns null when there is no device to drive.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null)
            return null;
        return new UsbSerialDevice();
    }

    public boolean open() {
        isOpen = true;
        return true;
    }

    public void close() {
        isOpen = false;
        readCallback = null;
        if (inputThread != null)
            inputThread.interrupt();
        inputThread = null;
    }

    /**
     * Attaches the callback and starts feeding it the input file, if one is named.
     */
    public void read(UsbReadCallback callback) {
        readCallback = callback;
        final String inputPath = System.getProperty(PROPERTY_INPUT);
        if (inputPath != null && inputThread == null) {
            inputThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    feed(inputPath);
                }
            }, "usbserial-input");
            inputThread.setDaemon(true);
            inputThread.start();
        }
    }

    public synchronized void write(byte[] buffer) {
        written.write(buffer, 0, buffer.length);
        String outputPath = System.getProperty(PROPERTY_OUTPUT);
        if (outputPath != null) {
            try (FileOutputStream out = new FileOutputStream(outputPath, true)) {
                out.write(buffer);
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + outputPath, e);
            }
        }
        if (Boolean.parseBoolean(System.getProperty(PROPERTY_LOOPBACK)))
            deliver(buffer);
    }

    /**
     * Everything written to this port so far.
     */
    public synchronized byte[] getWritten() {
        return written.toByteArray();
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setDataBits(int dataBits) {
    }

    public void setStopBits(int stopBits) {
    }

    public void setParity(int parity) {
    }

    public void setFlowControl(int flowControl) {
    }

    public void setDTR(boolean state) {
    }

    /**
     * There are no modem lines here, so the callback is never called.
     */
    public void getCTS(UsbCTSCallback ctsCallback) {
    }

    /**
     * There are no modem lines here, so the callback is never called.
     */
    public void getDSR(UsbDSRCallback dsrCallback) {
    }

    public UsbEndpoint getInEndpoint() {
        return inEndpoint;
    }

    public UsbEndpoint getOutEndpoint() {
        return outEndpoint;
    }

    private void deliver(byte[] data) {
        UsbReadCallback callback = readCallback;
        if (callback != null && data.length > 0)
            callback.onReceivedData(data);
    }

    // Follows the file like tail -f: at its end, waits for more until the port is closed.
    private void feed(String inputPath) {
        try (FileInputStream in = new FileInputStream(inputPath)) {
            byte[] chunk = new byte[CHUNK_SIZE];
            while (isOpen) {
                int n = in.read(chunk);
                if (n > 0)
                    deliver(Arrays.copyOf(chunk, n));
                else
                    Thread.sleep(POLL_MS);
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + inputPath, e);
        } catch (InterruptedException e) {
            // closed
        }
    }
}
