// Stand-in for the UsbSerialInterface of the com.felhr.usbserial library (USB serial driver), which
// no registry serves under this package name. Written from this project's callers: usb/FtCanService,
// usb/FtCanDevice and usb/UsbSerialService. Only the line settings and callbacks they use are here.
package com.felhr.usbserial;

/**
 * Line settings and the callbacks a serial port reports through.
 */
public interface UsbSerialInterface {

    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    /**
     * Receives the bytes that arrive on the port, one chunk per call.
     */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    /**
     * Told when the CTS line changes.
     */
    interface UsbCTSCallback {
        void onCTSChanged(boolean state);
    }

    /**
     * Told when the DSR line changes.
     */
    interface UsbDSRCallback {
        void onDSRChanged(boolean state);
    }
}
