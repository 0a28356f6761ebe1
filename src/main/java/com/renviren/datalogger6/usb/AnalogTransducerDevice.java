package com.renviren.datalogger6.usb;

import android.os.Message;

import com.felhr.usbserial.UsbSerialDevice;
import com.renviren.datalogger6.util.ByteArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A pressure transducer on a USB serial adapter, the "analog" device of UsbSerialService.
 *
 * Line format (ASCII, every line ends with CR LF):
 * <ul>
 * <li>the app starts the stream by sending the line {@code P};</li>
 * <li>the transducer then sends one line per reading with four comma-separated fields:
 * pressure in PSI (whole number), sensor serial number, calibration date, firmware version,
 * for example {@code 1250,TX104233,2023-04-18,2.1}.</li>
 * </ul>
 * A line without four fields or with a pressure that is not a whole number is skipped. Each
 * reading is broadcast to the service's clients as what = UsbSerialService.MSG_READ_MESSAGE with
 * an AnalogTransducerMessage as obj.
 */
public class AnalogTransducerDevice {

    private static final byte[] PRESSURE_REQUEST = "P\r\n".getBytes(StandardCharsets.US_ASCII);

    private UsbSerialDevice serialPort;
    private UsbSerialClientHandler canClientHandler;
    /**
     * Set once the request is sent, so a repeated request does not restart a running stream.
     * resetFlags clears it when the transducer has gone quiet.
     */
    private boolean bPressureDataRequested = false;

    /**
     * @param serialPort       - the opened port of the transducer
     * @param canClientHandler - handles communication to all the clients; may be set later
     */
    public AnalogTransducerDevice(UsbSerialDevice serialPort, UsbSerialClientHandler canClientHandler) {
        this.serialPort = serialPort;
        this.canClientHandler = canClientHandler;
    }

    void setCanClientHandler(UsbSerialClientHandler canClientHandler) {
        this.canClientHandler = canClientHandler;
    }

    /**
     * Asks the transducer to send its readings, unless that was asked already.
     */
    public void requestPressureData() throws IOException {
        if (bPressureDataRequested)
            return;
        serialPort.write(PRESSURE_REQUEST);
        bPressureDataRequested = true;
    }

    /**
     * Called when the transducer has sent nothing for a while, so the next request is sent again.
     */
    public void resetFlags() {
        bPressureDataRequested = false;
    }

    /**
     * Parses the CR LF terminated lines in buffer and broadcasts one message per reading.
     */
    public void processBuffer(ByteArray buffer) {
        String text = new String(buffer.toArray(), StandardCharsets.US_ASCII);
        for (String line : text.split("\r\n")) {
            String[] fields = line.trim().split(",", -1);
            if (fields.length != 4)
                continue;
            int pressure;
            try {
                pressure = Integer.parseInt(fields[0].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            AnalogTransducerMessage message = new AnalogTransducerMessage(pressure,
                    fields[1].trim(), fields[2].trim(), fields[3].trim());
            if (canClientHandler != null) {
                Message msg = Message.obtain(null, UsbSerialService.MSG_READ_MESSAGE);
                msg.obj = message;
                canClientHandler.broadcast(msg);
            }
        }
    }

    /**
     * One reading of the transducer.
     */
    public static class AnalogTransducerMessage {

        private final int currentPressureInPSI;
        private final String strSensorSerialNumber;
        private final String strCalibrationDateStamp;
        private final String strDL4fmVersionNumber;

        public AnalogTransducerMessage(int currentPressureInPSI, String strSensorSerialNumber,
                                       String strCalibrationDateStamp, String strDL4fmVersionNumber) {
            this.currentPressureInPSI = currentPressureInPSI;
            this.strSensorSerialNumber = strSensorSerialNumber;
            this.strCalibrationDateStamp = strCalibrationDateStamp;
            this.strDL4fmVersionNumber = strDL4fmVersionNumber;
        }

        public int getCurrentPressureInPSI() {
            return currentPressureInPSI;
        }

        public String getStrSensorSerialNumber() {
            return strSensorSerialNumber;
        }

        public String getStrCalibrationDateStamp() {
            return strCalibrationDateStamp;
        }

        public String getStrDL4fmVersionNumber() {
            return strDL4fmVersionNumber;
        }
    }
}
