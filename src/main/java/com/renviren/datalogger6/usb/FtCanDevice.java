package com.renviren.datalogger6.usb;

import com.felhr.usbserial.UsbSerialDevice;

/**
 * A serial CAN device discovered by the FT CAN service.
 */

public class FtCanDevice {

    private UsbSerialDevice serialPort;
    private FtCanClientHandler canClientHandler;

    /**
     * Constructor
     *
     * @param serialPort       - the device reference
     * @param canClientHandler - handles communication to all the clients that need access
     */
    public FtCanDevice(UsbSerialDevice serialPort, FtCanClientHandler canClientHandler) {
        this.serialPort = serialPort;
        this.canClientHandler = canClientHandler;
    }

    /**
     * Is the device opened (and in a communicable state)?
     *
     * @return true if opened
     */
    public boolean isOpen() {
        // The device counts as open only when both USB endpoints were found. A port missing either
        // one is treated as closed.
        return (serialPort != null) && (serialPort.getInEndpoint() != null) && (serialPort.getOutEndpoint() != null);
    }

    void setCanClientHandler(FtCanClientHandler canClientHandler) {
        this.canClientHandler = canClientHandler;
    }

    public FtCanClientHandler getCanClientHandler() {
        return canClientHandler;
    }

    protected void resetFlags() {
    }

    public UsbSerialDevice getSerialPort() {
        return serialPort;
    }

    /**
     * Returns true once the bytes are handed to the serial port, not when they are delivered. It
     * returns false only when the port is not open.
     */
    public boolean write(byte[] bytes) {
        if (isOpen()) {
            serialPort.write(bytes);
            return true;
        } else {
            return false;
        }
    }
}
