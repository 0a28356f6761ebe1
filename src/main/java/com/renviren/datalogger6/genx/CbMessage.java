/*
 * Holds one decoded message as mutable fields: a type taken from the string constants, an optional
 * integer value, a button number and pressed flags, all set through plain setters. isValidMessage
 * accepts the message only when its type is non-blank and is not BAD_MESSAGE.
 */
package com.renviren.datalogger6.genx;

import com.renviren.datalogger6.util.ScUtils;

public class CbMessage {
    /**
     * These are the values passed to setType; BAD_MESSAGE is the only one isValidMessage rejects
     * by name.
     */
    public static final String MACHINE_IDENTIFICATION = "machine_identification";
    public static final String BAD_MESSAGE = "badmsg";
    public static final String ALARM_SOUNDING = "alarm_sounding";
    public static final String PRESSURE = "pressure_psi";
    public static final String MAIN_DRAG_COMPLETE = "main_drag_complete";
    public static final String EXIT_TO_MANUAL = "exit_to_manual";
    public static final String RAPTOR_RESPONSE = "raptor_response";
    public static final String MESA_BOARD_TEST_RESPONSE = "mesa_test_response";
    public static final String CARRIAGE_MOVING = "carriage_moving";
    public static final String ESTOP_ENGAGED = "estop_engaged";
    public static final String CARRIAGE_SLIP_DETECTED = "carriage_slip_detected";
    public static final String DRAG_MEASUREMENT_SUCCESSFUL = "drag_measurement_successful";
    public static final String FIRST_DRAG_COMPLETE = "first_drag_complete";
    public static final String CARRIAGE_INTERLOCK = "carriage_interlock";
    public static final String KP8_STATE = "kp8_state";
    public static final String VEHICLE_STATE = "vehicle_state";
    public static final String KNOWN_NOTIMPL = "known_notimpl";
    public static final String HYDAC_STATE = "hydac_state";
    public static final String CARRIAGE_STATE = "carriage_state";
    private boolean[] pressedStates;
    private boolean isPressed;
    /**
     * Boxed, so these stay null until set, and unboxing getButtonNumber() or getiValue() before
     * the setter runs throws NullPointerException.
     */
    private Integer buttonNumber;
    private Integer iValue;
    private String type;

    public CbMessage() {}

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getiValue() {
        return iValue;
    }

    public void setiValue(Integer iValue) {
        this.iValue = iValue;
    }

    public Integer getButtonNumber() {
        return buttonNumber;
    }

    public void setButtonNumber(Integer buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    public boolean[] getPressedStates() {
        return pressedStates;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getPressedStates().
     */
    public void setPressedStates(boolean[] pressedStates) {
        this.pressedStates = pressedStates;
    }

    public boolean isValidMessage() {
        boolean isValid = false;
        // The type must pass ScUtils.isNonBlank and differ from "badmsg", so a message typed
        // BAD_MESSAGE is invalid even though its type is non-blank.
        if(ScUtils.isNonBlank(type) && !type.equals(BAD_MESSAGE)) {
            isValid = true;
        }
        return isValid;
    }
}
