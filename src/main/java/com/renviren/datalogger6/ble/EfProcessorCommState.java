/*
 * Enumerates the welder communication states, each tied to a unique integer code from -1 to 17 so
 * states can be mapped to and from plain ints. getByState turns a code back into a constant,
 * getState gives the code, and toUserString gives display text per state.
 */
package com.renviren.datalogger6.ble;

public enum EfProcessorCommState {
    UNDEFINED(-1),
    WAIT_BT(0),
    GET_WELDINFO(1),
    GET_WELDLOG(2),
    DELETE_WELDLOG(3),
    WAITING_START(4),
    START_READY(5),
    WELD_INIT(6),
    WELDING(7),
    COOLING(8),
    READING_WELDLOG(9),
    DELETING_WELDLOG(10),
    SCANNING_BARCODE(11),
    CONFIRM_SCRAPED(12),
    WAITING_FITTING(13),
    BAD_FITTING(14),
    WELD_INIT_BAD_FITTING(15),
    WAIT_FITTING_DISCONNECT(16),
    WELD_ERROR(17);

    /**
     * Integer code for the state; codes are unique, so getByState finds at most one match.
     */
    private int state;
    EfProcessorCommState (int state) {
        this.state = state;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals the argument,
     * for example 7 gives WELDING and -1 gives UNDEFINED; a code outside -1..17, such as 18,
     * matches nothing and returns null, so callers must check before use.
     */
    public static EfProcessorCommState getByState(int state) {
        for (EfProcessorCommState efProcessorState : EfProcessorCommState.values()) {
            if (efProcessorState.state == state){
                return efProcessorState;
            }
        }
        return null;
    }

    public int getState() {
        return state;
    }

    public String toUserString() {
        // Starts from the enum name so that a constant without a case, which here is only
        // UNDEFINED, returns its name "UNDEFINED"; every other constant overwrites it with its own
        // literal.
        String commStateString = toString();
        switch(this) {
            case WAIT_BT:
                commStateString = "";
                break;
            case GET_WELDINFO:
                commStateString = "";
                break;
            case GET_WELDLOG:
                commStateString = "";
                break;
            case DELETE_WELDLOG:
                commStateString = "";
                break;
            case WAITING_START:
                commStateString = "";
                break;
            case START_READY:
                commStateString = "";
                break;
            case WELD_INIT:
                commStateString = "";
                break;
            case WELDING:
                commStateString = "";
                break;
            case COOLING:
                commStateString = "";
                break;
            case READING_WELDLOG:
                commStateString = "";
                break;
            case DELETING_WELDLOG:
                commStateString = "";
                break;
            case SCANNING_BARCODE:
                commStateString = "";
                break;
            case CONFIRM_SCRAPED:
                commStateString = "";
                break;
            case WAITING_FITTING:
                commStateString = "";
                break;
            case BAD_FITTING:
                commStateString = "";
                break;
            case WELD_INIT_BAD_FITTING:
                commStateString = "";
                break;
            case WAIT_FITTING_DISCONNECT:
                commStateString = "";
                break;
            case WELD_ERROR:
                commStateString = "";
                break;
        }
        return commStateString;
    }
}
