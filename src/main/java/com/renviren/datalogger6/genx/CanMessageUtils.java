/*
 * Decodes received CAN frames into CbMessage results and, along the way, updates the shared
 * transducer, carriage and vehicle state held by a CbManager. getMessage is the entry point. It
 * filters frames by direction, PGN and ID format, then routes them by source address to one of
 * four private handlers. Each handler picks a result type string and reads payload fields through
 * getValue, isSet and getRightShiftU8. The machine handler also drives a per-joint raw log keyed
 * on carriage substate, using static fields shared across calls. That log is either a
 * FileOutputStream written on every message or a circular byte buffer that persistLogBuffer drains
 * to disk, with emptyLock signalling that bytes were buffered.
 */
package com.renviren.datalogger6.genx;

import android.os.Environment;

import com.zalrarex.canlib.CanMessage;
import com.zalrarex.canlib.SynchronizedCircularBuffer;
import com.renviren.datalogger6.ReviewActivity;
import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.ScUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

/**
 * Holds only static members, so the logging fields below are process-wide: every CbManager passed
 * in shares one open log stream or buffer at a time.
 */
public class CanMessageUtils {

    private final static String TAG = CanMessageUtils.class.getSimpleName();
    /**
     * Open stream for the current log run when logToFile is true, and null between runs;
     * persistLogBuffer also reuses and closes it in buffer mode.
     */
    private static FileOutputStream fos = null;
    /**
     * Target file of the current run. In file mode a non-null value means a run is open and keeps
     * the start check from reopening the file; in buffer mode it stays null except while
     * persistLogBuffer writes.
     */
    private static File logFile = null;
    /**
     * Counting semaphore that starts with no permits. One permit is released per message copied
     * into logBuffer, and persistLogBuffer takes one before draining, so it waits until some
     * message has been buffered.
     */
    private final static Semaphore emptyLock = new Semaphore(0);
    /**
     * Chooses between writing each message to fos (true) and collecting bytes in logBuffer for a
     * single write at the end of the run (false); nothing shown here changes it from false.
     */
    private static boolean logToFile = false;
    /**
     * True while persistLogBuffer runs; the end-of-run and start-of-run checks read it so that no
     * new buffer is created and no second persist starts mid-write.
     */
    private static boolean persistingLog = false;
    /**
     * Null outside a run in buffer mode; it is created at a start substate with room for 250,000
     * bytes and dropped again by persistLogBuffer.
     */
    private static SynchronizedCircularBuffer logBuffer = null; //raw can message log bytes go here

    /**
     * for all message types makes a naive choice about whether the data does anything useful
     *
     * @param msg
     * @return
     */
    public static CbMessage getMessage(CbManager cbMgr, CanMessage msg) {
        CbMessage cbMessage = new CbMessage();
        // Every return path starts from this 'badmsg' result, so null, zero-ID, transmitted and
        // blank-PGN frames and unhandled source addresses all come back typed 'badmsg'.
        cbMessage.setType("badmsg");

        // A null frame or an ID of 0 is rejected before getPgnStr is ever called on it.
        if (msg == null || msg.id == 0) {
            return cbMessage;
        }

        String pgn = msg.getPgnStr();

        // Only received frames with a non-blank PGN string are decoded; anything else returns the
        // default result unchanged.
        if (msg.getDirection() == CanMessage.Direction.RX && ScUtils.isNonBlank(pgn)) {
            if (msg.getFlags().contains(CanMessage.MessageFlags.EXTENDED_ID)) {

                // The source address is a signed byte, so 0xf0 below must be cast to (byte), where
                // it equals -16, or the comparison against sa1 could never match.
                byte sa1 = msg.getSourceAddress();
                if (sa1 == 1 || sa1 == 9 || sa1 == 77 || sa1 == 4) {
                    // Sources 1 and 77 are handled as the pressure transducer, and its address is
                    // remembered; 9 and 4 mark a machine. These AppState flags are set even when
                    // the manager is missing or disconnected and the handler then decodes nothing.
                    if (sa1 == 1 || sa1 == 77) { //hydac transducer
                        AppState.setUseHydacSensor(true);
                        AppState.setCanSensorSA(sa1);
                        cbMessage = getHydacMessage(cbMgr, msg, cbMessage, pgn);
                    } else {
                        AppState.setUseNextgenMachine(true);
                        AppState.setUseCanbus(true);
                        cbMessage = getMachineMessage(cbMgr, msg, cbMessage, pgn, sa1);
                    }
                }

                //board responses come from sa 240 / 0xf0 or 16 / 0x10
                if (sa1 == (byte) 0xf0 || sa1 == (byte) 0x10) {
                    // Checked separately from the branch above, but the two address sets do not
                    // overlap, so at most one handler runs for each extended frame.
                    cbMessage = getBoardResponseMessage(cbMgr, msg, cbMessage, pgn);
                }

            } else {
                //standard 11-bit message: i.e., raptor response
                cbMgr.standardMessageCount += 1;
                // Every standard-ID frame increments cbMgr's counter before the handler runs, so
                // on this path cbMgr is dereferenced before the handler's own null check.
                cbMessage = getRaptorResponseMessage(cbMgr, msg, cbMessage, pgn);
            }
        }

        return cbMessage;
    }

    //message from raptor board/target firmware.
    private static CbMessage getBoardResponseMessage(CbManager cbMgr, CanMessage msg, CbMessage cbMessage, String pgn) {
        if (cbMgr != null && cbMgr.isCanServiceConnected() && ("EF00".equals(pgn) || "EFFF".equals(pgn))) {
            // Bytes 0 to 4 are read as unsigned single bytes (0 to 255) through the aligned path
            // of getValue; a payload shorter than five bytes reads every field as 0.
            int command = (int) getValue(msg.data, 0, 8);
            int arg1 = (int) getValue(msg.data, 8, 8);
            int arg2 = (int) getValue(msg.data, 16, 8);
            int major = (int) getValue(msg.data, 24, 8);
            int minor = (int) getValue(msg.data, 32, 8);

            //firmware version response
            if (command == 0x89) {
                // A 0x89 reply carries the board version in bytes 3 and 4; for example payload 89
                // 00 00 02 05 stores major 2 and minor 5.
                cbMgr.setCanBoardMajor(major);
                cbMgr.setCanBoardMinor(minor);
            }

            //error... clear board...
            if (command == 0x83 && arg1 == 0xff) {
                // Only a 0x83 reply with arg1 0xff and arg2 0x11 resets the stored board version
                // to 0.0; other 0x83 replies change nothing.
                if (arg2 == 0x11) {
                    cbMgr.setCanBoardMajor(0);
                    cbMgr.setCanBoardMinor(0);
                }
            }

            // The result type is set for every EF00 or EFFF frame from a connected manager,
            // whatever the command byte was; other PGNs from these addresses keep 'badmsg'.
            cbMessage.setType("mesa_test_response");
            cbMessage.setiValue(0);
        }

        return cbMessage;
    }

    /**
     * Standard-ID replies carry no decoded payload: with a connected manager they are only retyped
     * with a zero value, otherwise they stay 'badmsg'.
     */
    private static CbMessage getRaptorResponseMessage(CbManager cbMgr, CanMessage msg, CbMessage cbMessage, String pgn) {
        if (cbMgr != null && cbMgr.isCanServiceConnected()) {
            cbMessage.setType("raptor_response");
            cbMessage.setiValue(0);
        }

        return cbMessage;
    }

    //get messages from the hydac transducer.
    private static CbMessage getHydacMessage(CbManager cbMgr, CanMessage msg, CbMessage cbMessage, String pgn) {
        // Nothing is decoded or remotely logged unless the manager exists and its CAN service is
        // connected; the result then stays 'badmsg'.
        if (cbMgr != null && cbMgr.isCanServiceConnected()) {
            // The shared transducer state is changed in place. Later FF00 frames depend on the
            // unit index, data length, resolution and base offset that EF20 replies store here.
            HydacTransducerState hydacState = cbMgr.getHydacTransducerState();

            // EF20 frames are parameter replies: byte 0 selects the parameter, byte 1 is a status,
            // and the value itself starts at byte 4 (bit 32).
            if (pgn.equals("EF20")) { //first byte is response type, second byte is status
                cbMessage.setType("hydac_state");

                int pgnCat = (int) getValue(msg.data, 0, 8);
                int status = (int) getValue(msg.data, 8, 8);

                // Cases 01 to 07 are octal literals, but since their digits are below 8 they equal
                // 1 to 7.
                switch (pgnCat) {
                    case 0: //profile
                        // The profile is a 16-bit little-endian number stored as its decimal
                        // string; bytes 4 and 5 of 2C 01 give 300, stored as "300".
                        hydacState.setProfile(String.valueOf((int) getValue(msg.data, 32, 16)));
                        break;

                    case 01://transducer address
                        hydacState.setAddress((int) getValue(msg.data, 32, 8));
                        // The response time is stamped only when the status byte is 1, while the
                        // address itself is stored for any status.
                        if (status == 1) {
                            hydacState.setAddressResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    case 02: //baud
                        hydacState.setBaud((int) getValue(msg.data, 32, 8));
                        break;

                    case 03: //device type
                        // Bytes 4 to 7 are each cast to a char and joined, then upper-cased and
                        // trimmed, so 'a','b','c',' ' becomes "ABC".
                        hydacState.setDevice03(("" +
                                (char) (int) getValue(msg.data, 32, 8) +
                                (char) (int) getValue(msg.data, 40, 8) +
                                (char) (int) getValue(msg.data, 48, 8) +
                                (char) (int) getValue(msg.data, 56, 8)
                        ).toUpperCase().trim());
                        break;

                    case 04: //device type
                        hydacState.setDevice47(("" +
                                (char) (int) getValue(msg.data, 32, 8) +
                                (char) (int) getValue(msg.data, 40, 8) +
                                (char) (int) getValue(msg.data, 48, 8) +
                                (char) (int) getValue(msg.data, 56, 8)
                        ).toUpperCase().trim());
                        break;

                    case 05: //version
                        // The version is built as two characters, a dot, then two more, so bytes
                        // '0','1','0','3' give "01.03"; unlike cases 03 and 04 it is neither
                        // trimmed nor upper-cased.
                        hydacState.setVersion("" +
                                (char) (int) getValue(msg.data, 32, 8) + //major
                                (char) (int) getValue(msg.data, 40, 8) + "." + //major
                                (char) (int) getValue(msg.data, 48, 8) + //minor
                                (char) (int) getValue(msg.data, 56, 8) //minor
                        );
                        break;

                    case 06: //part no
                        // Part and serial numbers (this case and the next) are 32-bit unsigned
                        // values cast to int; Java's narrowing turns anything above
                        // Integer.MAX_VALUE into Integer.MAX_VALUE before it is turned into a
                        // string.
                        hydacState.setPartno(String.valueOf((int) getValue(msg.data, 32, 32)));
                        break;

                    case 07: //serial no
                        hydacState.setSerialno(String.valueOf((int) getValue(msg.data, 32, 32)));
                        break;

                    case 12: //calibration D2, only taken when status is 0
                        // The calibration values in cases 12 to 15 are read on every reply but
                        // stored only when the status byte is 0, so a nonzero status leaves the
                        // previous value in place.
                        double d2 = getValue(msg.data, 32, 8);
                        if (status == 0) {
                            hydacState.setCalibD2((int) d2);
                        }
                        break;

                    case 13: //basePressureValueOffset
                        double basePressureValueOffset = getValue(msg.data, 32, 8);
                        if (status == 0) {
                            hydacState.setBasePressureValueOffset(basePressureValueOffset);
                        }
                        break;

                    case 14: //calibration D1
                        double D1 = getValue(msg.data, 32, 8);
                        if (status == 0) {
                            hydacState.setCalibD1((int) D1);
                        }
                        break;

                    case 15: //calibration yy
                        double yy = getValue(msg.data, 32, 8);
                        if (status == 0) {
                            hydacState.setCalibYy((int) yy);
                        }
                        break;

                    case 21: //transmission rate
                        // The transmission rate is a 16-bit little-endian value in bytes 4 and 5;
                        // as with the address, its response time is stamped only on status 1.
                        hydacState.setTransRate((long) getValue(msg.data, 32, 16));
                        if (status == 1) {
                            hydacState.setXmitRateResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    case 31: //pressure unit index, unit
                        hydacState.setPressureUnitIndex((int) getValue(msg.data, 32, 8));
                        break;

                    case 32: //pressure unit data len
                        hydacState.setPressureUnitDataLen((int) getValue(msg.data, 32, 8));
                        break;

                    case 33: //pressure unit resolution
                        // Resolution, offset and range are 32-bit unsigned reads kept as doubles,
                        // so they stay exact up to 4,294,967,295; the resolution sets the FF00
                        // scale below.
                        hydacState.setPressureUnitResolution(getValue(msg.data, 32, 32));
                        break;

                    case 34: //pressure value offset
                        hydacState.setPressureValueOffset(getValue(msg.data, 32, 32));
                        break;

                    case 35: //lower range
                        hydacState.setLowerRange(getValue(msg.data, 32, 32));
                        break;

                    case 36: //upper range
                        hydacState.setUpperRange(getValue(msg.data, 32, 32));
                        break;

                    case 51: //measured value
                        // The measured value is 16 bits and the device mode 24 bits (bytes 4 to
                        // 6), both read little-endian through the aligned path.
                        hydacState.setMeasuredValue(getValue(msg.data, 32, 16));
                        break;

                    case 52: //device mode
                        hydacState.setDeviceMode(getValue(msg.data, 32, 24));
                        break;

                    case 101: //edit response
                        // Edit, save, load and boot replies store only a timestamp, and only when
                        // the status is 1; the result type set at the top of this branch stays
                        // either way.
                        if (status == 1) {
                            hydacState.setEditResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    case 102: //save response
                        if (status == 1) {
                            hydacState.setSaveResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    case 103: //load response
                        if (status == 1) {
                            hydacState.setLoadResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    case 104: //boot response
                        if (status == 1) {
                            hydacState.setBootResponse(Calendar.getInstance().getTimeInMillis());
                        }
                        break;

                    default:
                        // An unknown parameter byte turns the result back into 'badmsg', even
                        // though the type was already set before the switch.
                        cbMessage.setType("badmsg");
                        break;

                }
            } else {
                switch (pgn) {
                    case "EEFF": //power on indication
                        cbMessage.setType("hydac_state");
                        // Power-on frames only stamp the current time into the transducer state.
                        cbMgr.getHydacTransducerState().setPowerOnResponse(Calendar.getInstance().getTimeInMillis());
                        break;

                    case "FF00":
                        cbMessage.setType("pressure_psi");

                        // A stored resolution of zero or below falls back to 500, which becomes a
                        // scale of 0.5 after the division below.
                        double unitres = hydacState.getPressureUnitResolution();
                        if (unitres <= 0d) {
                            unitres = 500d;
                        }

                        // The field width comes from the stored data length in bytes; a stored
                        // length of 0 makes bitSize 0, and getValue then returns 0.
                        int bitSize = hydacState.getPressureUnitDataLen() * 8;
                        // Worked example with the default scale and a 2-byte length: payload C8 00
                        // reads as 200, times 0.5 gives 100, and the stored base offset is then
                        // subtracted.
                        double rawValue = getValue(msg.data, 0, bitSize, 0, unitres / 1000d);
                        rawValue -= hydacState.getBasePressureValueOffset();

                        // The range check applies to the value in the sensor's own unit, before
                        // any conversion to psi.
                        if (rawValue > 30000 || rawValue < -100) {
                            rawValue = 0; //out of range values are treated as transmission errors
                        }

                        int pressureUnitIndex = hydacState.getPressureUnitIndex();
                        // Index 0 converts bar to psi and index 2 converts MPa to psi; index 1 is
                        // already psi, and any other index passes the value through unchanged. For
                        // example, 100 bar becomes about 1450.38.
                        switch (pressureUnitIndex) {
                            case 0:
                                rawValue *= 14.503773800722d; //bar
                                break;

                            case 1: //psi
                                break;

                            case 2:
                                rawValue *= 145.03773800722d; //mpa
                                break;
                        }

                        // The filter is created on the first pressure frame and then kept on the
                        // manager, so smoothing carries across calls and across frames.
                        if (cbMgr.movAvgFilter == null) {
                            cbMgr.movAvgFilter = new CbManager.MovAvgFilter();
                        }

                        // The converted pressure is truncated to int before filtering, so 1450.38
                        // enters as 1450, and the filtered average rather than the single reading
                        // becomes the result value.
                        int filterVal = movAvgFilterAdd(cbMgr.movAvgFilter, (int) rawValue);
                        cbMessage.setiValue(filterVal);
                        break;

                    case "FF03":
                        cbMessage.setType("pressure_psi");
                        // FF03 reads bytes 0 and 1 little-endian, multiplies by 4 and then by
                        // 0.01450377, and truncates to int; a raw 1000 gives 4000 and then 58.
                        cbMessage.setiValue((int) (getValue(msg.data, 0, 16, 0, 4) * 0.01450377d));
                        break;

                    default:
                        cbMessage.setType("badmsg");
                        break;
                }
            }

            // The raw frame is sent to the log room for every frame handled while connected,
            // including those retyped 'badmsg' above.
            if (AppPrefs.getRemoteLogEnabled() && AppState.isLogRoom()) {
                cbMgr.sendCbLoggerMessage(null, msg);
            }
        }

        return cbMessage;
    }

    /**
     * Decodes machine PGNs into the shared carriage and vehicle state, then handles remote logging
     * and the per-joint raw log driven by the carriage substate.
     */
    private static CbMessage getMachineMessage(CbManager cbMgr, CanMessage msg, CbMessage cbMessage, String pgn, byte sa) {
        // Both stay null when the manager is missing or disconnected, which skips all state
        // updates and also the file or buffer logging further down.
        CarriageState cs = null;
        VehicleState vs = null;

        if (cbMgr != null && cbMgr.isCanServiceConnected()) {
            cs = cbMgr.getCarriageState();
            vs = cbMgr.getVehicleState();

            // Each case sets the result type, but decodes fields only when the matching state
            // object is non-null. Cases that only set a type decode nothing, and the default case
            // leaves the incoming 'badmsg' type.
            switch (pgn) {
                case "F001":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "F004": //engine torque, rpm
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        //Engine Percent Torque, -125% offset
                        double torque = getValue(msg.data, 16, 8, -125, 1);

                        //Engine Speed, 0.125 rpm/bit, 0 offset
                        int rpm = (int) getValue(msg.data, 24, 16, 0, 0.125);

                        // Torque is byte 2 minus 125, so 150 means 25. Speed is bytes 3 and 4
                        // little-endian at 0.125, so 40 1F reads 8000 and gives 1000 rpm.
                        vs.setEngineTorquePct(torque);
                        vs.setEngineRPM(rpm);
                    }
                    break;

                case "F0ED":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FC31": //aftertreatment intake air temperature
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bytes 1 and 2 little-endian, times 0.03125, minus 273; a raw 9600 gives
                        // 300 - 273 = 27.
                        vs.setAftertreatmentAmbientAirTempC(getValue(msg.data, 8, 16, -273, 0.03125));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FD05": //coolant level low lamp
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // getRightShiftU8 masks before it shifts; here it keeps the low two bits
                        // of byte 2, giving 0 to 3.
                        int engineCoolantLevelLowLampCommand = getRightShiftU8(msg.data[2], 0, 0x03);
                        vs.setEngineCoolantLevelLowLampData(engineCoolantLevelLowLampCommand);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FD07": //oil pressure low lamp
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Mask 0x30 followed by a shift of 4 keeps bits 4 and 5 of byte 1, so 0x3A
                        // gives 0x30 >> 4 = 3.
                        int engineOilPressureLamp = getRightShiftU8(msg.data[1], 4, 0x30);
                        vs.setEngineOilPressureLowLampCommand(engineOilPressureLamp);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FD7C":
                    //DPF lamp command, active regeneration status, inhibited due to inhibit switch,
                    //exhaust system high temperature lamp command
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Each field is masked and shifted down within its own byte: bits 0 to 2
                        // of byte 0, bits 2 and 3 of bytes 1 and 2, and bits 2 to 4 of byte 6.
                        int dpfLampValue = getRightShiftU8(msg.data[0], 0, 0x07);
                        int dpfActiveRegenerationStatus = getRightShiftU8(msg.data[1], 2, 0x0c);
                        int dpfInhibitedDuetoInhibitSwitch = getRightShiftU8(msg.data[2], 2, 0x0c);
                        int exhaustSysHighTempLampCommand = getRightShiftU8(msg.data[6], 2, 0x1c);
                        vs.setDPFLampCommand(dpfLampValue);
                        vs.setDPFActiveRegenerationStatus(dpfActiveRegenerationStatus);
                        vs.setDPFInhibitedDuetoInhibitSwitch(dpfInhibitedDuetoInhibitSwitch);
                        vs.setExhaustSysHighTempLampCommand(exhaustSysHighTempLampCommand);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FD92":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Takes the low nibble of byte 0, a value from 0 to 15.
                        int regenerationIntent = getRightShiftU8(msg.data[0], 0, 0x0f);
                        vs.setEngineOperatingState(regenerationIntent);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FDB4":
                case "FDFD":
                case "FE00":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FE03":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Reads bytes 0-1, 4-5 and 6-7 and skips bytes 2 and 3; unlike the
                        // generator case below, these values are stored without an int cast.
                        double acVoltage = getValue(msg.data, 0, 16, 0, 1);
                        double acFrequency = getValue(msg.data, 32, 16, 0, 0.007813);
                        double acCurrent = getValue(msg.data, 48, 16, 0, 1);

                        vs.setAcVoltage(acVoltage);
                        vs.setAcFrequency(acFrequency);
                        vs.setAcCurrent(acCurrent);
                    }
                    break;

                case "FE06": //generator average
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        double lineLineRms = getValue(msg.data, 0, 16, 0, 1);
                        double lineNeutralRms = getValue(msg.data, 16, 16, 0, 1);
                        double acFreq = getValue(msg.data, 32, 16, 0, 0.007813);
                        double acRmsCurrent = getValue(msg.data, 48, 16, 0, 1);

                        // Voltages and current are truncated to int before storing, while
                        // frequency keeps its fraction; a raw frequency of 7680 gives about 60.0.
                        vs.setGnrtrAvrageLineLineACRMSVoltage((int) lineLineRms);
                        vs.setGnrtrAvrgLneNeutralACRMSVoltage((int) lineNeutralRms);
                        vs.setGeneratorAverageACRMSCurrent((int) acRmsCurrent);
                        vs.setGeneratorAverageACFrequency(acFreq);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FE37":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // The timer is bytes 0 and 1 and the open/close time is byte 2. The two
                        // heater temperatures are 16-bit fields at 0.1 minus 40, so a raw 650
                        // gives 25.0.
                        cs.setAutomationTimer((int) getValue(msg.data, 0, 16, 0, 1));
                        cs.setActualOpenCloseTime((int) getValue(msg.data, 16, 8, 0, 1));
                        cs.setHeaterRTD1TempC(getValue(msg.data, 24, 16, -40, 0.1));
                        cs.setHeaterRTD2TempC(getValue(msg.data, 40, 16, -40, 0.1));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FE69":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Only bytes 6 and 7 are read.
                        double outletTempC = getValue(msg.data, 48, 16, -273, 0.03125);
                        vs.setEngineChargeAirCooler1OutletTempC(outletTempC);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FECA":
                    cbMessage.setType("carriage_state");
                    cbMessage.setiValue(0);
                    break;

                case "FEE4": //wait to start lamp
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Takes the low two bits of byte 3.
                        int ww = getRightShiftU8(msg.data[3], 0, 0x03);
                        vs.setWaitToStart(ww);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FEE5": //engine total hours of operation, 0.05 h/bit
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bytes 0 to 3 little-endian at 0.05; a raw 20000 gives 1000.0 hours.
                        double totalHours = getValue(msg.data, 0, 32, 0, 0.05);
                        vs.setEngineTotalHoursOfOperation(totalHours);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FEEE": //engine coolant temp
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Byte 0 minus 40, so 130 means 90. Like several other cases, this one
                        // never sets the result's integer value.
                        double coolant = getValue(msg.data, 0, 8, -40, 1.0);
                        vs.setEngineCoolantTempC(coolant);
                    }
                    break;

                case "FEEF": //engine oil pressure
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Byte 3 times 4, so 100 gives 400.
                        vs.setEngineOilPressureKpa(getValue(msg.data, 24, 8, 0, 4));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FEF5": //ambient conditions
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Ambient air comes from bytes 3 and 4 at 0.03125 minus 273, and intake
                        // temperature from byte 5 minus 40.
                        double ambientAirTemperatureC = getValue(msg.data, 24, 16, -273, 0.03125);
                        double engineIntakeTempC = getValue(msg.data, 40, 8, -40, 1);
                        vs.setAmbientAirTemperatureC(ambientAirTemperatureC);
                        vs.setEngineIntakeTempC(engineIntakeTempC);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FEF7": //battery potential, 0.05 volts/bit
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bytes 6 and 7 at 0.05; a raw 560 gives 28.0.
                        double dcVoltage = getValue(msg.data, 48, 16, 0, 0.05);
                        vs.setDcVoltage(dcVoltage);
                    }
                    break;

                case "FF05":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        double intake = getValue(msg.data, 0, 8, -40, 1);
                        double exhaust = getValue(msg.data, 8, 8, -40, 1);
                        double hyd = getValue(msg.data, 16, 8, 0, 1);
                        // isSet counts bits from the least significant bit of byte 0, so bit 24 is
                        // bit 0 of byte 3 and bit 35 is bit 3 of byte 4.
                        boolean level = isSet(msg.data, 24);
                        boolean inDitch = isSet(msg.data, 33);
                        boolean waterInFuel = isSet(msg.data, 35);
                        boolean heaterOn = isSet(msg.data, 37);
                        boolean alarmOutput = isSet(msg.data, 38);
                        int filterBypassPressure = (int) getValue(msg.data, 40, 8, 0, 1);

                        vs.setIntakeTempC(intake);
                        vs.setExhaustTempC(exhaust);
                        vs.setHydraulicTempF(hyd);
                        vs.setHydraulicFluidLevelSwitch(level);
                        vs.setInDitch(inDitch);
                        vs.setWaterInFuel(waterInFuel);
                        vs.setHeaterOn(heaterOn);
                        vs.setAlarmOutput(alarmOutput);
                        vs.setFilterBypassPressure(filterBypassPressure);
                    }
                    break;

                case "FF06":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Reads the even bits 0, 2, 4 and 6 of byte 0; the odd bits between them
                        // are not read.
                        cs.setFrontPipeUp(isSet(msg.data, 0));
                        cs.setRearPipeUp(isSet(msg.data, 2));
                        cs.setFrontPipeDown(isSet(msg.data, 4));
                        cs.setRearPipeDown(isSet(msg.data, 6));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF08":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Position and meet point are 16-bit reads at bytes 0-1 and 3-4, with the
                        // four flags in the low nibble of byte 2.
                        cs.setCarriagePosition((int) getValue(msg.data, 0, 16, 0, 1));
                        cs.setCarriageClosing(isSet(msg.data, 16));
                        cs.setCarriageOpening(isSet(msg.data, 17));
                        cs.setEstopEngaged(isSet(msg.data, 18));
                        cs.setAlarmSounding(isSet(msg.data, 19));
                        cs.setMeetPoint((int) getValue(msg.data, 24, 16, 0, 1));
                        // Estop outranks the alarm when the result type is chosen, so a frame with
                        // both flags set is reported as 'estop_engaged'.
                        if (cs.isEstopEngaged()) {
                            cbMessage.setType("estop_engaged");
                        } else if (cs.isAlarmSounding()) {
                            cbMessage.setType("alarm_sounding");
                        } else {
                            cbMessage.setType("carriage_state");
                        }
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF0A":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        vs.setOutriggerVehicleConsole(isSet(msg.data, 16));
                        vs.setOutriggerPowerPack(isSet(msg.data, 17));
                        vs.setOutriggerFixedEnd(isSet(msg.data, 18));
                        vs.setOutriggerMoveableEnd(isSet(msg.data, 19));
                        vs.setPipeLiftFixedEndUp(isSet(msg.data, 20));
                        vs.setPipeLiftFixedEndDown(isSet(msg.data, 21));
                        vs.setPipeLiftMoveableEndUp(isSet(msg.data, 22));
                        vs.setPipeLiftMoveableEndDown(isSet(msg.data, 23));
                        // Supply pressure is bytes 4 and 5 at 0.06, truncated, so a raw 1000 gives
                        // 60; throttle feedback is bytes 6 and 7 with no scaling.
                        vs.setSupplyPressure((int) getValue(msg.data, 32, 16, 0, 0.06));
                        vs.setThrottleFeedback((int) getValue(msg.data, 48, 16, 0, 1));
                    }
                    break;

                case "FF0B":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        vs.setEstopEngaged(isSet(msg.data, 0));
                        vs.setTracksActive(isSet(msg.data, 2));
                        vs.setHydraulicsDisabled(isSet(msg.data, 3));
                        vs.setHeaterRequestState(isSet(msg.data, 4));
                        // Bytes 2 to 5 are each stored as a raw value from 0 to 255.
                        vs.setEngineSTrack((int) getValue(msg.data, 16, 8));
                        vs.setConsoleSTrack((int) getValue(msg.data, 24, 8));
                        vs.setMoveSTrack((int) getValue(msg.data, 32, 8));
                        vs.setFixedSTrack((int) getValue(msg.data, 40, 8));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF0C": //fuel percentage, 0.4 %/bit
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Byte 0 at 0.4, so 250 gives 100.0.
                        double fuelPct = getValue(msg.data, 0, 8, 0, 0.4);
                        vs.setFuelPercentage(fuelPct);
                    }
                    break;

                case "FF0E":
                    cbMessage.setType("carriage_state");
                    // The substate code is read from bytes 5 and 6 before the null check, but it
                    // is applied only when carriage state exists.
                    int subState = (int) getValue(msg.data, 40, 16);
                    if (cs != null) {
                        cs.setAmbientTempC(getValue(msg.data, 0, 8, -40, 1));
                        cs.setAdjHeatTempCFromDL((int) getValue(msg.data, 8, 16, -40, 0.1));
                        // Drag pressure is bytes 3 and 4 at 0.06, rounded rather than truncated: a
                        // raw 1010 gives 60.6 and then 61.
                        cs.setDragPressure((int) Math.round(getValue(msg.data, 24, 16, 0, 0.06)));
                        cs.setDragType(isSet(msg.data, 56));
                        cs.setPreviousDragPresent(isSet(msg.data, 57));

                        // A code that getByState cannot map is printed and skipped, which leaves
                        // the previous substate in place.
                        CarriageSubState byState = CarriageSubState.getByState(subState);
                        if (byState == null) {
                            System.out.println("unexpected substate: " + subState + " ignored.");
                        } else {
                            cs.setCarriageSubState(byState, cbMgr);
                        }

                        cbMessage.setiValue(0);
                        // Only in PIPES_NO_SLIP does the result carry a value: the rounded drag
                        // pressure just stored.
                        if (cs.getCarriageSubState() == CarriageSubState.PIPES_NO_SLIP) {
                            cbMessage.setiValue(cs.getDragPressure());
                        }

                        // Checked last, so while ReviewActivity.isCanDisconnected is true this
                        // overrides any substate the frame just set; the result value above was
                        // already computed from the earlier substate.
                        if (ReviewActivity.isCanDisconnected) {
                            cs.setCarriageSubState(CarriageSubState.FUSION_REQUEST_WAITING, cbMgr);
                        }
                    }
                    break;

                case "FF11":
                case "FF1F":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF24":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        //Engine Requested Speed range min
                        int engineRequestedSpeedRange = (int) getValue(msg.data, 0, 16, 0, 1);
                        // The requested-position minimum and maximum are unscaled 16-bit reads at
                        // bytes 0-1 and 2-3.
                        vs.setEngReqPosMin(engineRequestedSpeedRange);

                        //Engine Requested Speed range max
                        int engineRequestedSpeed = (int) getValue(msg.data, 16, 16, 0, 1);
                        vs.setEngReqPosMax(engineRequestedSpeed);
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF29": //low pressure relief valve duty cycle
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Bytes 0 and 1 little-endian, with no scaling.
                        int dc = (int) getValue(msg.data, 0, 16);
                        cs.setLowPrvDC(dc);
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF2E":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Reads bits 1 and 2 of byte 0.
                        vs.setVerifyButtonPressed(isSet(msg.data, 1));
                        vs.setFacerOn(isSet(msg.data, 2));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF31":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Version major, minor and model code are bytes 0, 1 and 2; bit 32 is the
                        // lowest bit of byte 4.
                        vs.setVehicleVersionMajor((int) getValue(msg.data, 0, 8, 0, 1));
                        vs.setVehicleVersionMinor((int) getValue(msg.data, 8, 8, 0, 1));
                        vs.setVehicleModelCode((int) getValue(msg.data, 16, 8, 0, 1));
                        vs.setRadialHeater(isSet(msg.data, 32));
                    }
                    break;

                case "FF32":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Byte 0 at 0.2 plus 204, so a raw 50 gives 214.0; the RTD offset is byte
                        // 1 minus 100, and facing pressure is bytes 2 and 3 unscaled.
                        cs.setHeaterTempRequestCarriageC(getValue(msg.data, 0, 8, 204, 0.2));
                        cs.setRTDoffsetCarriageC(getValue(msg.data, 8, 8, -100, 1));
                        cs.setFacingPressureCarriage(getValue(msg.data, 16, 16, 0, 1));
                        cs.setCoachLevelCarriage(getValue(msg.data, 32, 8, 0, 1));
                        cs.setHEFDRequirementCarriage(isSet(msg.data, 40));
                        cs.setUgsFlagCarriage(isSet(msg.data, 41));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF36":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF37":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bits 0 to 7 cover byte 0 with bit 3 skipped; bits 10 to 13 and 18 to 22
                        // come from bytes 1 and 2.
                        vs.setDumpValve(isSet(msg.data, 0));
                        vs.setRightBrake(isSet(msg.data, 1));
                        vs.setGlowPlug(isSet(msg.data, 2));
                        vs.setCarriageOpen(isSet(msg.data, 4));
                        vs.setCarriageClose(isSet(msg.data, 5));
                        vs.setFacer(isSet(msg.data, 6));
                        vs.setLeftBrake(isSet(msg.data, 7));
                        vs.setFan1(isSet(msg.data, 10));
                        vs.setFan2(isSet(msg.data, 11));
                        vs.setDriveLights(isSet(msg.data, 12));

                        vs.setCarriageOffOverride(isSet(msg.data, 13));
                        vs.setFuelValve(isSet(msg.data, 18));
                        vs.setFuelState(isSet(msg.data, 19));

                        vs.setCoolantLevel(isSet(msg.data, 20));
                        vs.setBeaconLight(isSet(msg.data, 21));
                        vs.setHighPressFilterSwitch(isSet(msg.data, 22));
                        // The estop count is bytes 3 and 4 unscaled; the switch time is bytes 5
                        // and 6 at 0.1.
                        vs.setEStopCount((int) getValue(msg.data, 24, 16, 0, 1));
                        vs.setHighPressFilterSwitchTime(getValue(msg.data, 40, 16, 0, 0.1));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF3A":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Same 0.05 scaling as FEE5, but truncated to int, so a raw 20010 gives
                        // 1000 rather than 1000.5.
                        vs.setInternalEngineHours((int) getValue(msg.data, 0, 32, 0, 0.05));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF3B":
                case "FF3C":
                case "FF3D":
                case "FF3E":
                case "FF3F":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF40":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Facing pressure is bytes 1 and 2 at 0.06, truncated; the hours field is
                        // bytes 4 to 7 with no scaling.
                        cs.setFacingPressure((int) getValue(msg.data, 8, 16, 0, 0.06));
                        cs.setPCMHoursInternal(getValue(msg.data, 32, 32, 0, 1));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF42":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Three trip flags sit in the low bits of byte 0, followed by three
                        // unscaled 16-bit fields at bytes 1-2, 3-4 and 6-7.
                        vs.setGFCITripped(isSet(msg.data, 0));
                        vs.setHeaterTripped(isSet(msg.data, 1));
                        vs.setHEFDTripped(isSet(msg.data, 2));
                        vs.setCurrentofTrip(getValue(msg.data, 8, 16, 0, 1));
                        vs.setRawADC(getValue(msg.data, 24, 16, 0, 1));
                        vs.setFlags(getValue(msg.data, 48, 16, 0, 1));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF43":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF44": //carriage alarms
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Each alarm takes a whole byte and counts as set only when it equals
                        // exactly 1; values such as 2 or 255 read as false.
                        boolean heaterAlert = (int) getValue(msg.data, 0, 8, 0, 1) == 1;
                        cs.setHeaterAlert(heaterAlert);

                        boolean facingAlert = (int) getValue(msg.data, 8, 8, 0, 1) == 1;
                        cs.setFacerAlert(facingAlert);

                        boolean fixedEnd = (int) getValue(msg.data, 16, 8, 0, 1) == 1;
                        cs.setFixedJawAlert(fixedEnd);

                        boolean movableEnd = (int) getValue(msg.data, 24, 8, 0, 1) == 1;
                        cs.setMovableJawAlert(movableEnd);

                        boolean indexerOut = (int) getValue(msg.data, 32, 8, 0, 1) == 1;
                        cs.setIndexLeftAlert(indexerOut);

                        boolean indexerIn = (int) getValue(msg.data, 40, 8, 0, 1) == 1;
                        cs.setIndexRightAlert(indexerIn);

                        boolean carriageClosed = (int) getValue(msg.data, 48, 8, 0, 1) == 1;
                        cs.setCarriageCloseAlert(carriageClosed);

                        boolean collisionReset = (int) getValue(msg.data, 56, 8, 0, 1) == 1;
                        cs.setCollisionResetAlert(collisionReset);

                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF52":
                case "FF54":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF5A":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bytes 0, 1 and 2, with no scaling.
                        vs.setVehicleDisplayMajor((int) getValue(msg.data, 0, 8, 0, 1));
                        vs.setVehicleDisplayMinor((int) getValue(msg.data, 8, 8, 0, 1));
                        vs.setVehicleDisplayConfig((int) getValue(msg.data, 16, 8, 0, 1));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF62":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Two 32-bit halves cast to int; as with the other 32-bit reads, values
                        // above Integer.MAX_VALUE clamp to it.
                        vs.setSerialPart1Display((int) getValue(msg.data, 0, 32, 0, 1));
                        vs.setSerialPart2Display((int) getValue(msg.data, 32, 32, 0, 1));
                    }
                    cbMessage.setiValue(0);
                    break;

                case "FF63":
                case "FF64":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FF65":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // The percentages are single bytes; the arc positions are bytes 3 and 4
                        // scaled by 16.6666, so 3 gives 49.9998.
                        cs.setCarriagePositionPct((int) getValue(msg.data, 0, 8, 0, 1));
                        cs.setCarriageLeverPct((int) getValue(msg.data, 8, 8, 0, 1));
                        cs.setIndexerSwitchPct((int) getValue(msg.data, 16, 8, 0, 1));
                        cs.setFacerArcPosition(getValue(msg.data, 24, 8, 0, 16.6666));
                        cs.setHeaterArcPosition(getValue(msg.data, 32, 8, 0, 16.6666));

                        boolean carriageAlarm = isSet(msg.data, 40);
                        cs.setCarriageAlarm(carriageAlarm);

                        boolean carriageHydDisable = isSet(msg.data, 41);
                        cs.setCarriageHydDisable(carriageHydDisable);

                        // Bits 42 to 55 are bits 2 to 7 of byte 5 plus all of byte 6, one flag per
                        // bit.
                        cs.setFixedEndClampDown(isSet(msg.data, 42));
                        cs.setFixedEndClampUp(isSet(msg.data, 43));
                        cs.setMoveableEndClampDown(isSet(msg.data, 44));
                        cs.setMoveableEndClampUp(isSet(msg.data, 45));
                        cs.setFixedEndJawDown(isSet(msg.data, 46));
                        cs.setFixedEndJawUp(isSet(msg.data, 47));
                        cs.setMoveableJawDown(isSet(msg.data, 48));
                        cs.setMoveableJawUp(isSet(msg.data, 49));
                        cs.setFacerOutBool(isSet(msg.data, 50));
                        cs.setFacerInBool(isSet(msg.data, 51));
                        cs.setHeaterOutBool(isSet(msg.data, 52));
                        cs.setHeaterInBool(isSet(msg.data, 53));
                        cs.setIndxRightBool(isSet(msg.data, 54));
                        cs.setIndxLeftBool(isSet(msg.data, 55));

                        cs.setIndexerPositionPct((int) getValue(msg.data, 56, 8, 0, 1));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF67": //carriage valve and pressure data
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // Selector is byte 0, drag psi bytes 1-2 at 0.06, drag percent byte 3 at
                        // 0.015, meet point bytes 4-5 at 0.02, and the close and open percentages
                        // bytes 6 and 7.
                        cs.setValveSel((int) getValue(msg.data, 0, 8, 0, 1));
                        cs.setValveDragPsi(getValue(msg.data, 8, 16, 0, 0.06));
                        cs.setValveDragPct(getValue(msg.data, 24, 8, 0, 0.015));
                        cs.setValveMeetPoint(getValue(msg.data, 32, 16, 0, 0.02));
                        cs.setValveClosePct((int) getValue(msg.data, 48, 8, 0, 1));
                        cs.setValveOpenPct((int) getValue(msg.data, 56, 8, 0, 1));

                        // The substate switches to HELPER_VALVE_CLOSING only when the last
                        // transition type is 3 and the close percentage just stored is above 0.
                        if (cs.getLastTransitionType() == 3) {
                            if (cs.getValveClosePct() > 0) {
                                cs.setCarriageSubState(CarriageSubState.HELPER_VALVE_CLOSING, cbMgr);
                            }
                        }
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF71":
                case "FF72":
                case "FF73":
                case "FF74":
                case "FF75":
                case "FF76":
                case "FF77":
                case "FF78":
                case "FF79":
                case "FFCD":
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // The outer case list and this inner switch must stay in step: a PGN added
                        // above without an inner case is typed but stores nothing. Each setter
                        // receives the whole payload array.
                        switch (pgn) {
                            case "FF71": //part number
                                vs.setPartno1(msg.data);
                                break;

                            case "FF72"://part number
                                vs.setPartno2(msg.data);
                                break;

                            case "FF73": //part number
                                vs.setPartno3(msg.data);
                                break;

                            case "FF74"://serial number
                                vs.setSerialno1(msg.data);
                                break;

                            case "FF75"://serial number
                                vs.setSerialno2(msg.data);
                                break;

                            case "FF76"://serial number
                                vs.setSerialno3(msg.data);
                                break;

                            case "FF77"://serial number
                                vs.setSerialno4(msg.data);
                                break;

                            case "FF78":
                                vs.setMmisn1(msg.data);
                                break;

                            case "FF79":
                                vs.setMmisn2(msg.data);
                                break;

                            case "FFCD":
                                vs.setMmisn3(msg.data);
                                break;
                        }

                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF7A": //carriage version
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        cs.setCarriageVersionMajor((int) getValue(msg.data, 0, 8, 0, 1));
                        cs.setCarriageVersionMinor((int) getValue(msg.data, 8, 8, 0, 1));
                        cs.setCarriageModelCode((int) getValue(msg.data, 16, 8, 0, 1));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF7B":
                case "FF7C":
                case "FF7D":
                case "FF7E":
                case "FF7F":
                case "FF80":
                case "FF81":
                case "FF82":
                case "FF83":
                case "FFC5":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        // As for the vehicle group above, the outer labels and these inner cases
                        // must match one for one, and each setter gets the whole payload array.
                        switch (pgn) {
                            case "FF7B"://part number
                                cs.setPartno1(msg.data);
                                break;

                            case "FF7C"://part number
                                cs.setPartno2(msg.data);
                                break;

                            case "FF7D"://part number
                                cs.setPartno3(msg.data);
                                break;

                            case "FF7E"://serial number
                                cs.setSerialno1(msg.data);
                                break;

                            case "FF7F"://serial number
                                cs.setSerialno2(msg.data);
                                break;

                            case "FF80"://serial number
                                cs.setSerialno3(msg.data);
                                break;

                            case "FF81"://serial number
                                cs.setSerialno4(msg.data);
                                break;

                            case "FF82":
                                cs.setMmisn1(msg.data);
                                break;

                            case "FF83":
                                cs.setMmisn2(msg.data);
                                break;

                            case "FFC5":
                                cs.setMmisn3(msg.data);
                                break;
                        }

                        cbMessage.setiValue(0);
                    }
                    break;

                case "FF85":
                    cbMessage.setType("vehicle_state");
                    cbMessage.setiValue(0);
                    break;

                case "FFAE": //vehicle selection
                    cbMessage.setType("vehicle_state");
                    if (vs != null) {
                        // Bits 0, 1 and 3 of byte 0 are flags, while the upper nibble of the same
                        // byte is the vehicle selection; 0x35 gives selection 3.
                        vs.setCarriageOffOverride(isSet(msg.data, 0));
                        vs.setGfciReset(isSet(msg.data, 1));
                        vs.setEngineSpeedCalibrationMode(isSet(msg.data, 3));

                        int vehicleSelection = (msg.data[0] & 0xf0) >> 4;
                        vs.setVehicleSelection(vehicleSelection);

                        vs.setServRem1Reset(isSet(msg.data, 8));
                        vs.setServRem2Reset(isSet(msg.data, 9));
                        vs.setServRem3Reset(isSet(msg.data, 10));
                        vs.setServRem4Reset(isSet(msg.data, 11));
                        vs.setServRem5Reset(isSet(msg.data, 12));
                        vs.setServRem6Reset(isSet(msg.data, 13));
                        vs.setServRem7Reset(isSet(msg.data, 14));
                        vs.setServRem8Reset(isSet(msg.data, 15));
                        vs.setFacerActuationMode(isSet(msg.data, 16));
                        vs.setFacerActuation(isSet(msg.data, 22));
                        vs.setGateRequirement(isSet(msg.data, 23));
                        // GFCI mode is the low three bits of byte 3, RTD mode bits 5 and 6 of byte
                        // 3, oil type the low three bits of byte 4, and track mode bits 1 and 2 of
                        // byte 7; bits 59 to 63 are the top five bits of byte 7.
                        vs.setGFCIMode(getRightShiftU8(msg.data[3], 0, 0x07));
                        vs.setSilenceAlarmFull(isSet(msg.data, 27));
                        vs.setPerkinsDM3Trigger(isSet(msg.data, 28));
                        vs.setHeaterRTDMode(getRightShiftU8(msg.data[3], 5, 0x60));
                        vs.setHydraulicOilType(getRightShiftU8(msg.data[4], 0, 0x07));
                        vs.setTrackMode(getRightShiftU8(msg.data[7], 1, 0x06));
                        vs.setPrimePump(isSet(msg.data, 59));
                        vs.setFacerOption(isSet(msg.data, 60));
                        vs.setThrotCalReq(isSet(msg.data, 61));
                        vs.setBackLight(isSet(msg.data, 62));
                        // FF37 bit 21 also sets the beacon light, so whichever of the two frames
                        // arrives last decides the stored value.
                        vs.setBeaconLight(isSet(msg.data, 63));
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FFAF":
                case "FFC7":
                case "FFC9":
                case "FFCB":
                    // These PGNs are typed only; no field is read and the result value is not set.
                    cbMessage.setType("carriage_state");
                    break;

                case "FFCE":
                case "FFCF":
                case "FFD0":
                    cbMessage.setType("vehicle_state");
                    break;

                case "FFDF":
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        cs.setThreeJawActive(isSet(msg.data, 0));
                        //switch coaching to manual while three jaw is active
                        if (cs.getThreeJawActive()) {
                            // Changing the stored coach level here affects which substates count
                            // as a start later in this same call.
                            AppPrefs.setCoachLevel(AppState.COACH_MANUAL);
                        }
                        cbMessage.setiValue(0);
                    }
                    break;

                case "FFE1": //face off warning
                    cbMessage.setType("carriage_state");
                    if (cs != null) {
                        cs.setFaceOffWarning(isSet(msg.data, 0));
                        cbMessage.setiValue(0);
                    }
                    break;

                default:
                    break;
            }
        }

        // All logging below, including writing the joint log to file or buffer, runs only when
        // remote logging is enabled and a manager was given.
        if (AppPrefs.getRemoteLogEnabled() && cbMgr != null) {
            if (AppState.isLogRoom()) {
                cbMgr.sendCbLoggerMessage(null, msg);
            }

            // The state room receives the state objects after this frame's updates have been
            // applied.
            if (AppState.isStateRoom()) {
                if (cs != null) {
                    cbMgr.sendCbLoggerMessage(null, cs);
                }

                if (vs != null) {
                    cbMgr.sendCbLoggerMessage(null, vs);
                }
            }

            //write message to file or buffer at end of message receive.
            if (cs != null) {
                // The current frame is written before the end and start checks, so the frame that
                // ends a run is included. The frame that starts one is not, because fos or
                // logBuffer is still null at that point.
                try {
                    if (logToFile) {
                        // In file mode each message goes straight to the open stream; nothing is
                        // written when no run is open.
                        if (fos != null && msg != null) {
                            byte[] logBytes = msg.getLogBytes();
                            fos.write(logBytes, 0, logBytes.length);
                        }
                    } else {
                        if (logBuffer != null && msg != null) {
                            for (byte bb : msg.getLogBytes()) {
                                // Bytes go into the circular buffer one at a time, and then a
                                // single permit is released for the message so persistLogBuffer
                                // can proceed.
                                logBuffer.add(bb);
                            }
                            emptyLock.release();
                        }
                    }

                } catch (Exception e) {
                    // A write failure is only printed; the run carries on with the same stream or
                    // buffer.
                    e.printStackTrace();
                }

                CarriageSubState substate = cs.getCarriageSubState();
                // A run ends at drag-request waiting or at any of the three abort substates.
                boolean endOfState = (substate == CarriageSubState.DRAG_REQUEST_WAITING || substate == CarriageSubState.ABORT_INIT || substate == CarriageSubState.ABORT1 || substate == CarriageSubState.ABORT2);

                if (endOfState) {
                    // In file mode a run ends by closing the stream and clearing fos and logFile,
                    // which lets the next start substate open a new file. A close that throws
                    // skips both assignments.
                    if (logToFile) {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                            fos = null;
                            logFile = null;
                        } catch (Exception e) {
                            //ignore
                        }
                    } else {
                        // In buffer mode the buffer is persisted once: logFile is null outside
                        // persistLogBuffer, and persistingLog blocks re-entry while a write is in
                        // progress.
                        if (logBuffer != null && logFile == null) {
                            if (!persistingLog) {
                                persistLogBuffer();
                            }
                        }
                    }
                }

                // The coach level is read fresh on every frame, so it reflects any FFDF change
                // made above.
                int coachLevel = AppPrefs.getCoachLevel();

                //logging starts at these substates, depending on the coach level
                boolean carriageSubStateHasStarted = ((coachLevel == AppState.COACH_AUTO.intValue() && substate == CarriageSubState.HEAT_INIT_DELAY) ||
                        ((coachLevel == AppState.COACH_FUSION.intValue() && (substate == CarriageSubState.BEADUP_REQUEST_WAITING || substate == CarriageSubState.INDEXER_OUT || substate == CarriageSubState.HEATER_IN || substate == CarriageSubState.BEAD_UP_SETUP || substate == CarriageSubState.BEAD_UP_TIME || substate == CarriageSubState.BEAD_UP_DISP1))) ||
                        ((coachLevel == AppState.COACH_MANUAL.intValue() && (substate == CarriageSubState.BEADUP_REQUEST_WAITING || substate == CarriageSubState.USER_HEAT_MOVEMENT_WAITING)))
                );

                // Start substates depend on the coach level: auto starts at HEAT_INIT_DELAY,
                // fusion at any of six listed substates, and manual at BEADUP_REQUEST_WAITING or
                // USER_HEAT_MOVEMENT_WAITING. Every frame in a start substate reaches this point,
                // so creation is guarded to happen once per run.
                if (carriageSubStateHasStarted) {
                    try {
                        if (logToFile) {
                            // A null logFile means no run is open; once it is set, later frames in
                            // a start substate skip this block.
                            if (logFile == null) {
                                int serialNo = AppPrefs.getJointNumber();
                                File directory = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                // The file name comes from the joint number, inside the app's
                                // external documents directory, so a second run with the same
                                // joint number reuses the same name.
                                logFile = new File(directory, "log_" + serialNo + ".log");

                                if (!logFile.exists()) {
                                    if (!logFile.createNewFile()) {
                                        System.out.println("failed to create " + logFile.getName());
                                    }
                                }

                                if (fos != null) {
                                    fos.close();
                                }

                                // FileOutputStream opens without append, so any earlier contents
                                // of the file are replaced.
                                fos = new FileOutputStream(logFile);
                            }
                        } else {
                            // A new 250,000-byte buffer is created only when none exists and no
                            // persist is running; what the true argument does is defined by the
                            // buffer class.
                            if (logBuffer == null && !persistingLog) {
                                logBuffer = new SynchronizedCircularBuffer(250_000, true);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while opening is printed, and the frame's result is still
                        // returned normally.
                        System.out.println("canlog exception " + e.getMessage());
                    }
                }
            }
        }

        return cbMessage;
    }

    /**
     * Writes the buffered raw message bytes to log_<joint number>.log in the app's external
     * documents directory, framed by start and end markers. It then clears logBuffer and logFile
     * so the next run gets a fresh buffer. persistingLog is set for the duration and cleared even
     * when writing throws; on a failure logBuffer and logFile are cleared as well.
     */
    private static synchronized void persistLogBuffer() {
        // Set first so that the checks in getMachineMessage neither start a new buffer nor call
        // this again while it runs.
        persistingLog = true;
        try {
            int serialNo = AppPrefs.getJointNumber();
            File directory = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            logFile = new File(directory, "log_" + serialNo + ".log");

            if (!logFile.exists()) {
                // The return value of createNewFile is not checked; opening the stream below
                // creates the file if it is still missing.
                logFile.createNewFile();
            }

            // A stream left open from file mode is closed before it is replaced.
            if (fos != null) {
                fos.close();
            }

            fos = new FileOutputStream(logFile);
            // The output is always the full 250,000 bytes; any slot the buffer cannot fill stays
            // 0.
            byte[] data = new byte[250_000];

            //wait until at least one message has been buffered
            emptyLock.acquire();

            // The acquire above blocks until a permit exists; when called from getMachineMessage,
            // one was just released for the buffered frame, so it returns at once. The loop pops
            // up to 250,000 bytes, and a null pop leaves that byte as 0.
            for (int ii = 0; ii < data.length; ii++) {
                Byte bb = logBuffer.pop();
                if (bb != null) {
                    data[ii] = bb;
                }
            }

            String startFlag = "*** start ***\r\n";
            // getBytes uses the platform default charset; the marker text is plain ASCII, which
            // encodes the same either way.
            byte[] startFlagBytes = startFlag.getBytes();
            fos.write(startFlagBytes, 0, startFlagBytes.length);

            //write buffer out to file in one fell swoop
            fos.write(data, 0, data.length);

            //append finish flag
            String endFlag = "*** end ***\r\n";
            byte[] endFlagBytes = endFlag.getBytes();
            fos.write(endFlagBytes, 0, endFlagBytes.length);

            fos.close();
            // Clearing logBuffer lets the next start substate create a fresh buffer.
            logBuffer = null;
            logFile = null;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the buffered bytes are dropped as well, so the next run starts from an
            // empty buffer.
            logBuffer = null;
            logFile = null;
        }

        // Reached both after a normal finish and after a caught exception.
        persistingLog = false;
    }

    private static String getDataString(byte[] payloadBytes) {
        // Builds a string from at most the first 8 bytes, skipping zero bytes. Each byte is cast
        // straight to char, so a negative byte becomes a char in 0xFF80 to 0xFFFF; 0x41 0x00 0x42
        // gives "AB".
        StringBuilder sb = new StringBuilder();
        for (int ii = 0; ii < 8; ii++) {
            if (ii < payloadBytes.length) {
                if (payloadBytes[ii] != 0) {
                    sb.append((char) payloadBytes[ii]);
                }
            }
        }
        return sb.toString();
    }

    private static String toBitString(byte[] data) {
        // Each byte fills eight characters, most significant bit first: the mask climbs from bit 0
        // while writing moves back from the last slot, so 0x05 becomes "00000101".
        char[] chars = new char[8 * data.length];
        for (int ii = 0; ii < data.length; ii++) {
            byte bb = data[ii];
            int mask = 1;
            for (int jj = 7; jj >= 0; jj--) {
                if ((bb & mask) == 0) {
                    chars[(ii * 8) + jj] = '0';
                } else {
                    chars[(ii * 8) + jj] = '1';
                }
                mask = mask << 1;
            }
        }

        return String.valueOf(chars);
    }

    /**
     * shifts a new sample into the filter window and returns the current average
     */
    private static int movAvgFilterAdd(CbManager.MovAvgFilter filter, int val) {
        // The window has 9 slots, so filter.data must hold at least 9 ints. Slots 1 to 8 move down
        // by one, dropping the oldest sample, and the new sample goes into slot 8.
        System.arraycopy(filter.data, 1, filter.data, 0, 8);

        filter.data[8] = val;
        // numSamples counts up to 9 and then stays there, marking a full window.
        if (filter.numSamples < 9) {
            filter.numSamples++;
        }

        return movAvgFilterVal(filter);
    }

    /**
     * Returns the integer average of the window, using numSamples as the divisor.
     */
    private static int movAvgFilterVal(CbManager.MovAvgFilter filter) {
        // An empty filter returns 0 instead of dividing by zero.
        if (filter.numSamples == 0) {
            return 0;
        }

        int val = 0;

        // All 9 slots are summed even before the window is full, so unwritten slots add their
        // current contents; with zeros there, samples 10, 20 and 30 give 60 / 3 = 20. Integer
        // division truncates toward zero.
        for (int ii = 0; ii < 9; ii++) {
            val = val + filter.data[ii];
        }

        return val / filter.numSamples;
    }

    private static boolean isSet(byte[] data, int pos) {
        // Bits are counted from the least significant bit of byte 0, so pos 19 is bit 3 of byte 2;
        // data must reach byte pos / 8, or an ArrayIndexOutOfBoundsException is thrown.
        int posByte = pos / 8;
        int posBit = pos % 8;

        // The shift sign-extends a negative byte, but only the lowest bit is kept, so the result
        // is unaffected.
        return ((data[posByte] >> posBit) & 0x01) == 1;
    }

    /**
     * convenience method
     *
     * @param data
     * @param pos    0-indexed bit INTEGER position
     * @param len    length of value in bits
     * @param offs   offset to add to the value (often 0)
     * @param factor resolution multiplied by scaled bus value, "engineering unit"
     * @return
     */
    private static double getValue(byte[] data, int pos, int len, double offs, double factor) {
        // Passes isSign as true, so multi-byte fields are always read little-endian.
        return getValue(data, pos, len, offs, factor, true);
    }

    /**
     * Converts inbound bus value to human-readable
     *
     * @param data   input data - 8 element byte array from bus...
     * @param pos    start point in data (0-indexed BIT position)
     * @param len    length of value IN BITS
     * @param offs   offset added after scaling
     * @param factor scale of INTEGER value resulting from raw payload
     * @param isSign when false, the bytes are summed without little-endian weighting
     * @return
     */
    private static double getValue(byte[] data, int pos, int len, double offs, double factor, boolean isSign) {
        double val = 0;

        // A zero or negative length, or a negative start, returns 0 rather than the offset.
        if ((len <= 0) || (pos < 0)) return 0;

        // Only fields that start on a byte boundary and span whole bytes are assembled here; 4-bit
        // or 12-bit fields are not.
        if (len % 8 == 0 && pos % 8 == 0) {
            int startByte = pos / 8;
            int numBytes = len / 8;

            // A field that runs past the end of the payload returns 0 with no scaling or offset,
            // so a short frame reads as 0 rather than as offs.
            if (data.length < startByte + numBytes) {
                return 0; //invalid request
            }

            long mult = 1;
            for (int ii = 0; ii < numBytes; ii++) {
                // With isSign, the byte at index ii is weighted by 256^ii, which makes the field
                // little-endian: bytes 40 1F give 0x40 + 0x1F * 256 = 8000. Without it mult stays
                // 1 and the bytes are simply added.
                if (isSign && (ii > 0)) {
                    double pow = 256d;
                    mult = (long) Math.pow(pow, ii);
                }

                // Java bytes are signed, so negative values are raised by 256 to read each byte as
                // 0 to 255.
                int val1 = (int) data[startByte + ii];
                if (val1 < 0) {
                    val1 = 256 + val1;
                }
                val = val + (mult * val1);
            }
        } else {
            // An unaligned single bit is returned as 0 or 1 with no scaling or offset; any other
            // unaligned field leaves val at 0 and so returns just offs.
            if (len == 1) {
                return isSet(data, pos) ? 1 : 0;
            }
        }

        // Scaling is applied before the offset: a raw 150 with offs -125 and factor 1 gives 25.
        return (val * factor) + offs;
    }

    private static double getValue(byte[] data, int pos, int len) {
        // An unscaled, unsigned, little-endian read with zero offset.
        return getValue(data, pos, len, 0, 1);
    }

    //masks the byte (as a signed byte), then shifts right to isolate a bit field
    private static int getRightShiftU8(byte data, int nshift, int mask) {
        // Masks with the low byte of mask, casts back to byte, then shifts. Every mask passed in
        // this class is below 0x80, so the cast stays non-negative; data 0x3A with mask 0x0c and
        // shift 2 gives 0x08 >> 2 = 2.
        return (byte) (data & 0xff & (mask & 0xff)) >> (nshift & 0xff);
    }
}
