/*
 * Enumerates the user-facing weld workflow states, each with a unique integer code from -1 to 16,
 * and maps each to display text. getByState and getState convert between codes and constants the
 * same way as the communication state enum, while toUserString supplies the message shown for a
 * state.
 */
package com.renviren.datalogger6.ble;

public enum EfProcessorUserState {
    WAITING(-1),
    BT_CONNECTING(0),
    CLEANUP_WELDLOG(1),
    START_READY(2),
    PENDING_PHOTOS(3),
    WELDING(4),
    READ_WELDLOG(5),
    COMPLETE(6),
    RECONNECTING(7),
    CONNECTION_FAILURE(8),
    COOLING(9),
    SCAN_BARCODE(10),
    MANUAL_ENTRY_VIEW(11),
    VERIFY_SCRAPED_CLAMPED(12),
    CONNECT_FITTING(13),
    BAD_FITTING(14),
    DISCONNECT_FITTING(15),
    WELD_ERROR(16);

    /**
     * Integer code for the state; WAITING uses -1 and the rest run 0 to 16 in declaration order.
     */
    private int state;
    EfProcessorUserState(int state) {
        this.state = state;
    }
    /**
     * Linear search over values(); returns the constant with a matching code, so 10 gives
     * SCAN_BARCODE, and null for any code outside -1..16, which callers must handle.
     */
    public static EfProcessorUserState getByState(int state) {
        for (EfProcessorUserState efProcessorState : EfProcessorUserState.values()) {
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
        // The enum name is the fallback: every current constant has a case, so the name is
        // returned only if a constant is added without one and reaches the default branch.
        String outputString = toString();
        switch(this) {
            case WAITING:
                outputString = "Waiting";
                break;
            case BT_CONNECTING:
                outputString = "Establishing connection to welder";
                break;
            case CLEANUP_WELDLOG:
                outputString = "Initializing weld log";
                break;
            case START_READY:
                outputString = "Ready to start weld";
                break;
            case PENDING_PHOTOS:
                outputString = "Pending setup photo";
                break;
            case WELDING:
                outputString = "Welding in progress";
                break;
            case READ_WELDLOG:
                outputString = "Processing weld log";
                break;
            case COMPLETE:
                outputString = "Complete";
                break;
            case RECONNECTING:
                outputString = "Reconnecting to welder";
                break;
            case CONNECTION_FAILURE:
                outputString = "Failure establishing BlueTooth connection to welder";
                break;
            case COOLING:
                outputString = "Cooling";
                break;
            case SCAN_BARCODE:
                outputString = "";
                break;
            case MANUAL_ENTRY_VIEW:
                outputString = "";
                break;
            case VERIFY_SCRAPED_CLAMPED:
                outputString = "Verify fitting is scraped";
                break;
            case CONNECT_FITTING:
                outputString = "Connect fitting to welder";
                break;
            case BAD_FITTING:
                outputString = "Fitting resistance doesn't match barcode";
                break;
            case DISCONNECT_FITTING:
                outputString = "Disconnect fitting";
                break;
            case WELD_ERROR:
                outputString = "Unexpected weld error";
                break;
            default:
                break;
        }
        return outputString;
    }
}
