/*
 * Keeps app-wide settings in static fields: device capabilities, preferred and active CAN adapter
 * choices, sensor choices, reset and debug flags, and one HighlandState object. All access goes
 * through static getters and setters with no locking, so every caller in the process shares one
 * copy. The CAN choices depend on each other. setCanbusCapable either copies the FT and Zalrarex
 * preferences into the active fields or clears the CAN-only fields. The FT, Zalrarex and next-gen
 * getters also require useCanbus.
 */
package com.renviren.datalogger6.util;

public class AppState {

	/**
	 * Three mode values, 0 to 2, boxed as Integer; nothing in this class reads them.
	 */
	public static final Integer COACH_MANUAL = 0;
	public static final Integer COACH_AUTO = 1;
	public static final Integer COACH_FUSION = 2;
	
	private static boolean canbusCapable = false;
	private static boolean serialCapable = false;
	/**
	 * The preferences reach the active FT and Zalrarex fields only when setCanbusCapable(true)
	 * runs, so changing them later has no effect until the next such call.
	 */
	private static boolean preferFtCanbus = false;
	private static boolean preferZalrarexCanbus = false;
	/**
	 * Master switch for the gated getters: while it is false, useZalrarexCanbus(), useFtCanbus()
	 * and useNextgenMachine() all return false whatever their own fields hold.
	 */
	private static boolean useCanbus = false;
	private static boolean useZalrarexCanbus = false;
	private static boolean useFtCanbus = false;
	private static boolean useNextgenMachine = false;
	private static boolean useHydacSensor = false;
	private static boolean useSerialSensor = false;
	private static boolean useHighlandBle = false;
	/**
	 * Stays -1 until setCanSensorSA is called, and the setter stores any int without a range
	 * check.
	 */
	private static int canSensorSA = -1;
	/**
	 * The reset and debug flags stay set until a caller clears them; nothing in this class resets
	 * them.
	 */
	private static boolean flagFactoryResetSensor = false;
	private static boolean flagResetCanBoard = false;
	private static boolean flagResetCan12v = false;
	private static boolean flagDebug = false;
	private static boolean flagDebug2 = false;
	private static boolean stateRoom = false;
	private static boolean logRoom = false;
	private static HighlandState highlandState = new HighlandState();
	
	// Serial
	public static boolean useSerialSensor() {
		return AppState.useSerialSensor;
	}
	public static void setUseSerialSensor(boolean useSerialSensor) {
		AppState.useSerialSensor = useSerialSensor;
	}
	
	// Hydac
	public static boolean useHydacSensor() {
		// Not gated by useCanbus, unlike the FT, Zalrarex and next-gen getters, so it can read
		// true while useCanbus is false; only setCanbusCapable(false) clears it.
		return AppState.useHydacSensor;
	}
	public static void setUseHydacSensor(boolean useHydacSensor) {
		AppState.useHydacSensor = useHydacSensor;
	}
	
	// CAN
	
	public static void setCanSensorSA(int canSensorSA) {
		AppState.canSensorSA = canSensorSA;
	}
	public static int getCanSensorSA() {
		return AppState.canSensorSA;
	}
	
	public static boolean isCanbusCapable() {
		return AppState.canbusCapable;
	}
	/**
	 * Turning capability off clears the CAN-only choices (Hydac, Zalrarex, FT and next-gen) but
	 * leaves useCanbus as it is. Turning it on overwrites the Zalrarex and FT choices with the
	 * stored preferences. Set the preferences first, because any earlier setUseFtCanbus or
	 * setUseZalrarexCanbus value is lost.
	 */
	public static void setCanbusCapable(boolean canbusCapable) {
		AppState.canbusCapable = canbusCapable;
		if (!canbusCapable) {
			// not valid
			AppState.useHydacSensor = false;
			AppState.useZalrarexCanbus = false;
			AppState.useFtCanbus = false;
			AppState.useNextgenMachine = false;
		} else {
			// apply preferences
			AppState.useFtCanbus = AppState.preferFtCanbus;
			AppState.useZalrarexCanbus = AppState.preferZalrarexCanbus;
		}
	}
	
	// serial port
	
	public static boolean isSerialCapable() {
		return AppState.serialCapable;
	}
	public static void setSerialCapable(boolean serialCapable) {
		AppState.serialCapable = serialCapable;
	}
	
	// FT / Zalrarex
	
	public static boolean preferFtCanbus() {
		return AppState.preferFtCanbus;
	}
	public static void setPreferFtCanbus(boolean preferFtCanbus) {
		AppState.preferFtCanbus = preferFtCanbus;
	}
	
	public static boolean preferZalrarexCanbus() {
		return AppState.preferZalrarexCanbus;
	}
	public static void setPreferZalrarexCanbus(boolean preferZalrarexCanbus) {
		AppState.preferZalrarexCanbus = preferZalrarexCanbus;
	}
	
	public static boolean useCanbus() {
		return AppState.useCanbus;
	}
	/**
	 * Does not check canbusCapable. For example, setCanbusCapable(false) followed by
	 * setUseCanbus(true) and setUseFtCanbus(true) makes useFtCanbus() return true with no
	 * capability set.
	 */
	public static void setUseCanbus(boolean useCanbus) {
		AppState.useCanbus = useCanbus;
	}
	
	/**
	 * The stored Zalrarex choice only counts while useCanbus is also true. The setter keeps the raw
	 * value, so the choice returns when useCanbus is set again.
	 */
	public static boolean useZalrarexCanbus() {
		return AppState.useCanbus && AppState.useZalrarexCanbus;
	}
	public static void setUseZalrarexCanbus(boolean useZalrarexCanbus) {
		AppState.useZalrarexCanbus = useZalrarexCanbus;
	}
	
	/**
	 * Gated like the Zalrarex getter: false whenever useCanbus is false.
	 */
	public static boolean useFtCanbus() {
		return AppState.useCanbus && AppState.useFtCanbus;
	}
	public static void setUseFtCanbus(boolean useFtCanbus) {
		AppState.useFtCanbus = useFtCanbus;
	}
	
	// nextgen
	
	public static boolean useNextgenMachine() {
		// Gated by useCanbus, the same as the Zalrarex and FT getters.
		return AppState.useNextgenMachine && AppState.useCanbus;
	}
	public static void setUseNextgenMachine(boolean useNextgenMachine) {
		AppState.useNextgenMachine = useNextgenMachine;
	}

	// Highland
	
	public static boolean useHighlandBle() {
		return AppState.useHighlandBle;
	}
	public static void setUseHighlandBle(boolean useHighlandBle) {
		AppState.useHighlandBle = useHighlandBle;
	}
	
	// flags
	
	public static boolean isFlagFactoryResetSensor() {
		return AppState.flagFactoryResetSensor;
	}
	public static void setFlagFactoryResetSensor(boolean flagFactoryResetSensor) {
		AppState.flagFactoryResetSensor = flagFactoryResetSensor;
	}
	public static boolean isFlagResetCanBoard() {
		return AppState.flagResetCanBoard;
	}
	public static void setFlagResetCanBoard(boolean flagResetCanBoard) {
		AppState.flagResetCanBoard = flagResetCanBoard;
	}
	
	public static boolean isFlagResetCan12v() {
		return AppState.flagResetCan12v;
	}
	public static void setFlagResetCan12v(boolean flagResetCan12v) {
		AppState.flagResetCan12v = flagResetCan12v;
	}
	public static boolean isFlagDebug() {
		return AppState.flagDebug;
	}
	public static void setFlagDebug(boolean flagDebug) {
		AppState.flagDebug = flagDebug;
	}
	public static boolean isFlagDebug2() {
		return AppState.flagDebug2;
	}
	public static void setFlagDebug2(boolean flagDebug2) {
		AppState.flagDebug2 = flagDebug2;
	}
	
	public static boolean isStateRoom() {
		return AppState.stateRoom;
	}
	public static void setStateRoom(boolean stateRoom) {
		AppState.stateRoom = stateRoom;
	}
	public static boolean isLogRoom() {
		return AppState.logRoom;
	}
	public static void setLogRoom(boolean logRoom) {
		AppState.logRoom = logRoom;
	}
	
	public static HighlandState getHighlandState() {
		// setHighlandState may store null, and this check replaces it with a fresh instance, so
		// the getter never returns null but any earlier state is gone.
		if (AppState.highlandState == null) {
			AppState.highlandState = new HighlandState();
		}
		return highlandState;
	}
	public static void setHighlandState(HighlandState highlandState) {
		AppState.highlandState = highlandState;
	}

	// BLE sensor support is disabled
	public static boolean useBtleSensor() {
		// Constant result with no field or setter behind it, so nothing in AppState can switch it
		// on.
		return false;
	}
}
