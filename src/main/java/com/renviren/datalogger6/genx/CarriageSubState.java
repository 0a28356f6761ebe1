/*
 * Gives every carriage sub-state a fixed integer code and a short display message. getByState
 * turns a code from elsewhere back into a constant by scanning all constants, and getState returns
 * the code of a constant. toUserString maps a constant to text and falls back on the constant's
 * own name. Codes form loose groups: the 100s for drag, meet and slip, the 200s for fusion and
 * bead-up requests, the 300s and four-digit 3x00 codes for heat through cool, the 400s and 500s
 * for manual work, the 600s for heater preparation, and 900 to 1020 for aborts. Declaration order
 * does not follow code order.
 */
package com.renviren.datalogger6.genx;

/**
 * Each constant must carry a distinct code. getByState returns the first constant whose code
 * matches, so a repeated code would hide every later constant that has it.
 */
public enum CarriageSubState {
    /**
     * UNDEFINED holds code 0, so getByState(0) gives this constant and not null. toUserString
     * shows it by its name because its case only breaks.
     */
    UNDEFINED(0),
    DRAG_REQUEST_WAITING(101),
    DRAG_VERIFY_WAITING(102),
    ALIGNMENT_CHECK(103),
    /**
     * The drag, meet, drag2 and slip groups each begin with an _INIT constant on a round ten: 110,
     * 120, 130 and 140.
     */
    DRAG1_INIT(110),
    FULLY_OPEN(111),
    HEATER_OUT(112),
    HEATER_OUT2(113),
    DRAG_MEASUREMENT(114),
    DRAG_COMPLETE(115),
    MEET_INIT(120),
    // waiting for the carriages that are moving to meet in the middle
    MEETPOINT(121),
    MEETPOINT2(122),
    DRAG2_INIT(130),
    // move the carriage that was backdriven back to the starting point
    DRAG2_START(131),
    DRAG2_MEASUREMENT(132),
    DRAG2_COMPLETE(133),
    SLIP_INIT(140),
    SLIP_CHECK(141),
    DETECT_SLIP(142),
    PIPES_SLIPPED(143),
    PIPES_NO_SLIP(144),
    SLIP_HEAT_FF(145),
    SLIP_FUSE_FF(146),
    SLIP_COOL_FF(147),
    SLIP_DRAG(148),
    SLIP_LOW_FF(149),
    SLIP_HIGH_FF(150),
    FUSION_REQUEST_WAITING(201),
    FUSION_VERIFY_WAITING(202),
    FUSION_VERIFY_ACTIVE(203),
    /**
     * Bead-up codes go 204, 206, 208, so 205 and 207 match no constant and getByState returns null
     * for them.
     */
    BEADUP_REQUEST_WAITING(204),
    BEADUP_VERIFY_WAITING(206),
    BEADUP_VERIFY_ACTIVE(208),
    /**
     * HEAT_INIT, SOAK_INIT, OC_INIT and FUSE_INIT use the four-digit codes 3100, 3200, 3300 and
     * 3400. Their _DELAY partners use 310, 320, 330 and 340, so sorting by code puts each init far
     * from its delay.
     */
    HEAT_INIT(3100),
    HEAT_INIT_DELAY(310),
    INDEXER_OUT(311),
    HEATER_IN(312),
    BEAD_UP_SETUP(313),
    BEAD_UP_TIME(314),
    BEAD_UP_DISP1(315),
    BEAD_UP_DISP2(316),
    BEAD_UP_END(317),
    SOAK_REQUEST_WAITING(318),
    SOAK_VERIFY_WAITING(319),
    SOAK_INIT(3200),
    SOAK_INIT_DELAY(320),
    PRE_SOAK(321),
    SOAK1(322),
    SOAK_DRAG(323),
    /**
     * OC_REQUEST_WAITING (328) is declared before OC_VERIFY_WAITING (327), and the heater-removal
     * codes run 331, 337, 336, 332. Because of this, ordinal() and compareTo follow declaration
     * order, not the codes; compare getState() values where numeric order matters.
     */
    OC_REQUEST_WAITING(328),
    OC_VERIFY_WAITING(327),
    OC_INIT(3300),
    OC_INIT_DELAY(330),
    OPEN_FOR_HEATER_REMOVAL_INDEX_LOCKED(331),
    OPEN_FOR_HEATER_REMOVAL_INDEX_UNLOCKED(337),
    OPEN_FOR_HEATER_REMOVAL2(336),
    HEATER_REMOVAL(332),
    DELAY_POST_SOAK(333),
    PRE_FUSE(334),
    OPEN_CLOSE_TOO_LONG(335),
    FUSE_REQUEST_WAITING(338),
    FUSE_VERIFY_WAITING(339),
    FUSE_INIT(3400),
    FUSE_INIT_DELAY(340),
    FUSING(341),
    COOL_INIT(350),
    COOLING(351),
    STOP_FUSE_REQUEST_WAITING(360),
    STOP_FUSE_VERIFY_WAITING(361),
    STOP_COOL_REQUEST_WAITING(362),
    STOP_COOL_VERIFY_WAITING(363),
    USER_HEAT_MOVEMENT_WAITING(401),
    MANUAL_HEAT_CYCLE(402),
    MANUAL_HEAT_SOAK_START_AVAILABLE(403),
    MANUAL_HEAT_CYCLE_DELAY(404),
    MANUAL_HEAT_SOAK(410),
    MANUAL_OPEN_CLOSE_START_AVAILABLE(411),
    MANUAL_HEAT_SOAK_DELAY(413),
    MANUAL_HEAT_PRESOAK_DELAY(414),
    MANUAL_OPEN_CLOSE_WAITING(420),
    MANUAL_OPEN_CLOSE(421),
    MANUAL_OPEN_CLOSE_DELAY(422),
    MANUAL_FUSE_CYCLE(430), // fuse and then cool
    MANUAL_STOP_FUSE_REQUEST_WAITING(431),
    MANUAL_FUSE_DELAY(432),
    MANUAL_COOL_CYCLE(433), // cool only, fuse already done
    MANUAL_STOP_COOL_REQUEST_WAITING(434),
    MANUAL_COOL_DELAY(435),
    MANUAL_DRAG_INIT(490),
    MANUAL_DRAG(500),
    MANUAL_DRAG_VERIFY_WAITING(501),
    MANUAL_DRAG_PRESSURE_CALC(502),
    HEAT_PREP(600),
    HEAT_PREP_POS(604),
    HEAT_PREP_MOVING(608),
    HEAT_MOVING_IN(612),
    HEAT_MOVING_END(616),
    /**
     * All four 900s abort codes show the same text, "abort", which differs from the "operation
     * aborted" shown for ABORT1 and ABORT2.
     */
    ABORT_DRAG(900),
    ABORT_SLIP(901),
    ABORT_FUSION_REQ(902),
    ABORT_BEAD_UP_REQ(903),
    ABORT_INIT(1000),
    ABORT1(1010),
    ABORT2(1020),
    /**
     * The lowest codes, 1 to 14, are declared last. Codes 11 and 13 have no constant, so
     * getByState(11) returns null.
     */
    EXIT(1), // force exit to manual
    // these states are to move from one top level state to the next.
    ALARM(2),
    NEXT_STATE(3),
    BACK_STATE(4),
    TEMP_ALARM(5),
    NEXT_STATE_2(6),
    NEXT_STATE_0(7),
    FACER_ON(8),
    ENT_STATE(9),
    NEXT_STATE_3(10),
    NEXT_STATE_4(12),
    NEXT_STATE_5(14),

    HELPER_VALVE_CLOSING(9900);


    /**
     * Set once by the constructor, and nothing in this enum reassigns it. getByState compares
     * against it and getState returns it.
     */
    private int state;

    CarriageSubState(int state) {
        this.state = state;
    }

    /**
     * Walks values() in declaration order, and each call makes a fresh copy of that array and
     * scans it linearly. A code with no constant, such as 11 or 205, gives null, so callers must
     * check the result before dereferencing it.
     */
    public static CarriageSubState getByState(int state) {
        for (CarriageSubState subState : CarriageSubState.values()) {
            if (subState.state == state) {
                return subState;
            }
        }
        return null;
    }

    /**
     * Returns the same code that getByState matches, so getByState(s.getState()) is s for every
     * constant as long as codes stay distinct.
     */
    public int getState() {
        return state;
    }

    /**
     * Each case overwrites msg and breaks, and constants that share text stack their case labels
     * over one assignment. A constant with no matching case keeps the name set before the switch.
     */
    public String toUserString() {
        // toString() is not overridden here, so this is the constant's name, for example
        // "UNDEFINED". It is the result whenever no case assigns msg.
        String msg = toString();
        switch (this) {
            case UNDEFINED: {
                break;
            }
            case DRAG1_INIT: {
                msg = "initializing first drag";
                break;
            }
            case DRAG_REQUEST_WAITING: {
                msg = "waiting for drag request";
                break;
            }
            case DRAG_VERIFY_WAITING: {
                msg = "waiting for drag verification";
                break;
            }
            case ALIGNMENT_CHECK: {
                msg = "alignment check in progress";
                break;
            }
            case FULLY_OPEN: {
                msg = "moving carriage to fully open";
                break;
            }
            // The empty block has no break, so control runs on into HEATER_OUT2's case and both
            // return "moving heater out".
            case HEATER_OUT: {
                // fall thru
            }
            case HEATER_OUT2: {
                msg = "moving heater out";
                break;
            }
            case DRAG_MEASUREMENT: {
                msg = "first drag measurement in progress";
                break;
            }
            case DRAG_COMPLETE: {
                msg = "first drag measurement complete";
                break;
            }
            case MEET_INIT: {
                msg = "meet point measurement initialized";
                break;
            }
            case MEETPOINT: {
                msg = "carriage moving to find meet point";
                break;
            }
            case MEETPOINT2: {
                msg = "meet point measurement complete";
                break;
            }
            case DRAG2_INIT: {
                msg = "initializing main drag";
                break;
            }
            case DRAG2_START: {
                msg = "carriage moving to start main drag measurement";
                break;
            }
            case DRAG2_MEASUREMENT: {
                msg = "main drag measurement in progress";
                break;
            }
            case DRAG2_COMPLETE: {
                msg = "main drag measurement complete";
                break;
            }
            case SLIP_INIT: {
                msg = "slip check initialization";
                break;
            }
            case SLIP_CHECK: {
                msg = "closing carriage for slip check";
                break;
            }
            case DETECT_SLIP: {
                msg = "slip check in progress";
                break;
            }
            case PIPES_SLIPPED: {
                msg = "pipe slippage detected";
                break;
            }
            case PIPES_NO_SLIP: {
                msg = "slip check complete";
                break;
            }
            case SLIP_HEAT_FF: {
                msg = "Measurement of feed-forward level for heat pressure control";
                break;
            }
            case SLIP_FUSE_FF: {
                msg = "Measurement of feed-forward level for fusing pressure control";
                break;
            }
            case SLIP_COOL_FF: {
                msg = "Measurement of feed-forward level for cooling pressure control";
                break;
            }
            case SLIP_DRAG: {
                msg = "Drag voltage is being stored when the carriage is closed";
                break;
            }
            case SLIP_LOW_FF: {
                msg = "Measuring voltage for low prv ceiling pressure";
                break;
            }
            case SLIP_HIGH_FF: {
                msg = "Measuring voltage for high prv floor pressure";
                break;
            }
            case FUSION_REQUEST_WAITING: {
                msg = "waiting for request to start fusion";
                break;
            }
            case FUSION_VERIFY_WAITING: {
                msg = "waiting for fusion verification";
                break;
            }
            // These stacked labels have no braces but share one assignment: both 3100 and 310 show
            // "bead-up initialization".
            case HEAT_INIT:
            case HEAT_INIT_DELAY:
                msg = "bead-up initialization";
                break;
            case OC_INIT:
            case OC_INIT_DELAY:
                msg = "open/close initialization";
                break;
            case FUSE_INIT:
            case FUSE_INIT_DELAY:
                msg = "fusion initialization";
                break;
            case INDEXER_OUT:
                msg = "moving indexer into position";
                break;
            case HEATER_IN:
                msg = "moving heater into position";
                break;
            case BEADUP_REQUEST_WAITING: {
                msg = "waiting for request to start beadup";
                break;
            }
            case BEADUP_VERIFY_WAITING: {
                msg = "waiting for beadup verification";
                break;
            }
            case BEAD_UP_SETUP: {
                msg = "closing pipe at bead-up pressure";
                break;
            }
            case BEAD_UP_TIME: {
                msg = "bead-up in progress";
                break;
            }
            // As with HEATER_OUT, there is no break, so BEAD_UP_DISP1 takes BEAD_UP_DISP2's
            // message.
            case BEAD_UP_DISP1: {
                // fall through
            }
            case BEAD_UP_DISP2: {
                msg = "bead-up using displacement";
                break;
            }
            case BEAD_UP_END: {
                msg = "bead-up complete";
                break;
            }
            case SOAK_INIT:
            case SOAK_INIT_DELAY: {
                msg = "heat/soak initialization";
                break;
            }
            case PRE_SOAK: {
                msg = "closing carriage for heat/soak";
                break;
            }
            case SOAK1: {
                msg = "carriage set to neutral for heat/soak";
                break;
            }
            case OC_REQUEST_WAITING: {
                msg = "waiting for request to start open-close cycle";
                break;
            }
            case OC_VERIFY_WAITING: {
                msg = "waiting for verify button to start open-close cycle";
                break;
            }
            case OPEN_FOR_HEATER_REMOVAL_INDEX_LOCKED:
                msg = "opening carriage for heater removal";
                break;
            case HEATER_REMOVAL: {
                msg = "heater removed";
                break;
            }
            case DELAY_POST_SOAK: {
                msg = "delay for pipe-end inspection";
                break;
            }
            case PRE_FUSE: {
                msg = "moving carriage for fusion";
                break;
            }
            case OPEN_CLOSE_TOO_LONG: {
                msg = "open/close allowable time was exceeded";
                break;
            }
            case FUSE_REQUEST_WAITING: {
                msg = "waiting for request to start fuse cycle";
                break;
            }
            case FUSE_VERIFY_WAITING: {
                msg = "waiting for verify button to start fuse cycle";
                break;
            }
            case FUSING: {
                msg = "fusion in progress";
                break;
            }
            case COOL_INIT: {
                msg = "cool initialization";
                break;
            }
            case COOLING: {
                msg = "cooling in progress";
                break;
            }
            case STOP_FUSE_REQUEST_WAITING: {
                msg = "waiting for request to stop fuse";
                break;
            }
            case STOP_FUSE_VERIFY_WAITING: {
                msg = "waiting for verify button to stop fuse";
                break;
            }
            case STOP_COOL_REQUEST_WAITING: {
                msg = "waiting for request to stop cool";
                break;
            }
            case STOP_COOL_VERIFY_WAITING: {
                msg = "waiting for verify button to stop cool";
                break;
            }
            case USER_HEAT_MOVEMENT_WAITING: {
                msg = "waiting for switch movement to start heat cycle";
                break;
            }
            case MANUAL_HEAT_CYCLE: {
                msg = "manual heat cycle has started";
                break;
            }
            case MANUAL_HEAT_SOAK_START_AVAILABLE: {
                msg = "ready to start heat soak";
                break;
            }
            case MANUAL_OPEN_CLOSE_START_AVAILABLE: {
                msg = "ready to start open close";
                break;
            }
            case MANUAL_COOL_CYCLE: {
                msg = "cool cycle has started";
                break;
            }
            case MANUAL_OPEN_CLOSE_WAITING: {
                msg = "waiting for switch movement to start open close";
                break;
            }
            case MANUAL_FUSE_CYCLE: {
                msg = "fuse/cool cycle has started";
                break;
            }
            case MANUAL_STOP_COOL_REQUEST_WAITING: {
                msg = "waiting for cooling to complete";
                break;
            }
            case MANUAL_HEAT_SOAK: {
                msg = "Heat soak has started";
                break;
            }
            case MANUAL_OPEN_CLOSE: {
                msg = "open close has begun";
                break;
            }
            case EXIT:
                msg = "exit to manual operation";
                break;
            case ALARM:
                msg = "alarm sounding";
                break;
            case FACER_ON:
                msg = "facer on";
                break;
            // All seven transition constants share this one message. BACK_STATE, EXIT, ALARM,
            // FACER_ON and TEMP_ALARM are in the same low-code group but get their own text.
            case NEXT_STATE:
            case NEXT_STATE_0:
            case NEXT_STATE_2:
            case ENT_STATE:
            case NEXT_STATE_3:
            case NEXT_STATE_4:
            case NEXT_STATE_5: {
                msg = "changing carriage state";
                break;
            }
            case ABORT_INIT: {
                msg = "machine abort initialization";
                break;
            }
            case ABORT1:
            case ABORT2: {
                msg = "operation aborted";
                break;
            }
            case FUSION_VERIFY_ACTIVE: {
                msg = "Waiting on button to release";
                break;
            }
            case BEADUP_VERIFY_ACTIVE: {
                msg = "Verify button pressed";
                break;
            }
            case SOAK_REQUEST_WAITING: {
                msg = "Waiting for request to start soak cycle";
                break;
            }
            case SOAK_VERIFY_WAITING: {
                msg = "Waiting for verify button to start soak cycle";
                break;
            }
            case SOAK_DRAG: {
                msg = "Set carriage to drag";
                break;
            }
            case OPEN_FOR_HEATER_REMOVAL_INDEX_UNLOCKED: {
                msg = "Carriage opening for heater removal and inspection.";
                break;
            }
            case OPEN_FOR_HEATER_REMOVAL2: {
                msg = "Delay before moving heater";
                break;
            }
            case MANUAL_HEAT_SOAK_DELAY:
            case MANUAL_HEAT_PRESOAK_DELAY: {
                msg = "Waiting for machine to drop to drag";
                break;
            }
            case MANUAL_STOP_FUSE_REQUEST_WAITING: {
                msg = "Waiting for stop fusion command";
                break;
            }
            case MANUAL_COOL_DELAY: {
                msg = "cool delay";
                break;
            }
            case MANUAL_DRAG_INIT: {
                msg = "Enter manual drag";
                break;
            }
            case MANUAL_DRAG: {
                msg = "Manual drag active";
                break;
            }
            case MANUAL_DRAG_PRESSURE_CALC: {
                msg = "Manual drag calculation in progress";
                break;
            }
            case MANUAL_DRAG_VERIFY_WAITING: {
                msg = "Waiting for verify button to confirm manual drag";
                break;
            }
            case MANUAL_FUSE_DELAY: {
                msg = "fuse delay";
                break;
            }
            case MANUAL_HEAT_CYCLE_DELAY: {
                msg = "heat cycle delay";
                break;
            }
            // The five heater-preparation codes, 600 to 616 in steps of four, all show "heater
            // preparation".
            case HEAT_MOVING_IN:
            case HEAT_MOVING_END:
            case HEAT_PREP:
            case HEAT_PREP_MOVING:
            case HEAT_PREP_POS: {
                msg = "heater preparation";
                break;
            }
            case ABORT_BEAD_UP_REQ:
            case ABORT_DRAG:
            case ABORT_FUSION_REQ:
            case ABORT_SLIP: {
                msg = "abort";
                break;
            }
            case BACK_STATE: {
                msg = "fusion completed state";
                break;
            }
            case HELPER_VALVE_CLOSING: {
                msg = "valve closing within open/close";
                break;
            }
            // TEMP_ALARM maps to an empty string rather than its name, so a caller that prints the
            // result shows no text for this state.
            case TEMP_ALARM: {
                msg = "";
                break;
            }
        }
        // Never null, because msg starts as the name and every case assigns a string literal.
        return msg;
    }
}
