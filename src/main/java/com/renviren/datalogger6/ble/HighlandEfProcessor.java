/*
 * Runs a background loop that talks to a welder over Bluetooth LE GATT and drives a weld session
 * through a state machine. The steps are: connect, read the welder's identity, fetch and delete
 * any leftover log, wait for a fitting, take barcode or manual parameters, start the weld, track
 * welding and cooling, then download the weld log and move it into an uploads folder. Requests are
 * framed by send_packet and written to a characteristic in chunks of at most 20 bytes. Replies
 * arrive through onCharacteristicChanged into rx_ring, get_packet reassembles them, and
 * send_packet_wait_response pairs each reply with its request by sequence number and retries. UI
 * input arrives as boolean flags that the loop polls on each pass, and progress goes back out
 * through HighlandEfCallback and the shared EfProcessorState, so run must be on its own thread and
 * stops after my_stop.
 */
package com.renviren.datalogger6.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.genx.CbManager;
import com.renviren.datalogger6.model.EfPipeFitting;
import com.renviren.datalogger6.model.data.dao.Operator;
import com.renviren.datalogger6.model.data.service.JointSetupPhotoService;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.ScUtils;
import com.renviren.datalogger6.weld_barcode_info;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implements Runnable so that all protocol traffic, waits and state changes happen on the one
 * thread that calls run; the public methods only set fields that this thread reads.
 */
public class HighlandEfProcessor implements Runnable, BleEfInterface {

	/**
	 * Compared with welder_info.device_type as parsed from the info reply; only DEVICE_TYPE_NERO
	 * is tested, and it selects the error-text table and the welds-remaining lookup.
	 */
	static private final int DEVICE_TYPE_NERO = 1;
	static private final int DEVICE_TYPE_ACT40 = 2;
	static private final int DEVICE_TYPE_H180 = 3;
	static private final int DEVICE_TYPE_ATS500 = 4;
	static private final int DEVICE_TYPE_H630v2 = 5;
	static private final int DEVICE_TYPE_ATSHP = 6;
	static private final int DEVICE_TYPE_ATS180MAX = 7;
	static private final int DEVICE_TYPE_ATS250MAX = 8;
	
	/**
	 * Characteristics of the default service: notifications on RX carry replies, TX takes outgoing
	 * packet chunks, and MODEM is written with 1 after notifications are enabled.
	 */
	public static final String VSP_RX_CHARACTERISTIC    = "569a2000-b87f-490c-92cb-11ba5ea5167c";
	public static final String VSP_TX_CHARACTERISTIC    = "569a2001-b87f-490c-92cb-11ba5ea5167c";
	public static final String MODEM_CHARACTERISTIC     = "569a2003-b87f-490c-92cb-11ba5ea5167c";
	/**
	 * The standard Client Characteristic Configuration descriptor, written with
	 * ENABLE_NOTIFICATION_VALUE so that the RX characteristic pushes data.
	 */
	public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Used instead of the VSP characteristics when the default service is absent and the
	 * alternative service is found; use_bm78 records the choice.
	 */
	public static final String BM78_TX_CHARACTERISTIC   = "49535343-8841-43F4-A8D4-ECBE34729BB3";
	public static final String BM78_RX_CHARACTERISTIC   = "49535343-1E4D-4BD9-BA61-23C647249616";

    /**
     * Holds the last state passed to setUserState, before any COOLING substitution; try_reconnect
     * saves it so that the screen can be restored after a reconnect.
     */
    private EfProcessorUserState layout_type;
	/**
	 * UI flags that the run loop polls on each pass; the loop clears each one through its setter,
	 * which also tells the callback.
	 */
	private boolean start_clicked;
	private boolean stop_clicked;
	private boolean manual_clicked;
	private boolean barcode_clicked;
	private boolean manual_next_clicked;
	private boolean barcode_next_clicked;
	private boolean scraped_clicked;
	private boolean bad_fitting_continue_clicked;
	/**
	 * Checked in SCANNING_BARCODE; when true on a NERO welder it triggers one 0x12 request for the
	 * barcode's remaining weld count.
	 */
	private boolean lookup_welds_remaining = false;
	private boolean accept_error_clicked;

	private BleEfInterface.ConnectCallback connectCallback;

	/**
	 * Stored and forwarded to the callback by their setters; nothing in the loop sets them.
	 */
	private int weldPercentageProgress;
	private int coolPercentageProgress;
	/**
	 * Holds the last non-error count from getWeldsRemaining; the value is -1 when the request got
	 * no reply.
	 */
	private int welds_remaining;

	/**
	 * The set* helpers below store the value where they have a field, then forward it to the
	 * callback; a null callback only skips the notification.
	 */
	private void setConnectionChange(boolean connected) {
		if( highlandEfCallback != null ) {
			highlandEfCallback.onConnectionChange(connected);
		}
	}

	/**
	 * Also runs updateWeldTimers, which calls onCommStateChange itself, so the callback hears the
	 * same state twice for each call.
	 */
	private void setCommStateChange(EfProcessorCommState state) {
		if( highlandEfCallback != null ){
			highlandEfCallback.onCommStateChange(state);
		}
		updateWeldTimers(state);
	}
	private void setWeldPercentageProgress(int progress) {
		weldPercentageProgress = progress;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onWeldPercentageProgress(weldPercentageProgress);
		}
	}

	private void setCoolPercentageProgress(int progress) {
		coolPercentageProgress = progress;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onCoolPercentageProgress(coolPercentageProgress);
		}

	}

	/**
	 * Forwards the count only; the welds_remaining field is assigned by the run loop, not here.
	 */
	private void setWeldsRemaining(int welds_remaining) {
		if( highlandEfCallback != null ) {
			highlandEfCallback.onWeldsRemaining(welds_remaining);
		}
	}

	private void setInfoTextError(boolean error) {
		if( highlandEfCallback != null ) {
			highlandEfCallback.onInfoTextError(error);
		}
	}

	private void setWeldTimeCounterText(String text) {
		if( highlandEfCallback != null ) {
			highlandEfCallback.onWeldTimeCounterText(text);
		}
	}


	/**
	 * Stored so that setUserState(WELD_ERROR) can turn the code into efErrorMessage.
	 */
	private void setWeldErrorCode(int weld_error_code) {
		this.weld_error_code = weld_error_code;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onWeldErrorCode(weld_error_code);
		}
	}

	private void setPoweringDown() {
		if( highlandEfCallback != null ) {
			highlandEfCallback.onPoweringDown();
		}
	}

	/**
	 * Reports a user state and adjusts it for two cases: the error screen gets its message text,
	 * and a manual weld that is still inside its cooling time is reported as COOLING.
	 */
	private void setUserState(EfProcessorUserState state) {
		layout_type = state;
		switch(layout_type) {
			case DISCONNECT_FITTING:
				// Applies only to a manual weld whose cooling has started and not been stamped as
				// stopped. For example, with cooling_time 10 the window is 600 s, or 600000 ms,
				// from efCoolStartTime; 4 minutes in, the shared state and the callback get
				// COOLING while layout_type stays DISCONNECT_FITTING.
				if( efCoolStartTime != null && efCoolStopTime == null && efManualWeldFlag) {
					long totalSeconds = getWeldBarcodeInfo().cooling_time * 60L;
					long totalMillis = totalSeconds * 1000;
					long coolStartTime = efCoolStartTime.getTime();
					Calendar now = Calendar.getInstance();
					if (now.getTimeInMillis() < coolStartTime + totalMillis) {
						state = EfProcessorUserState.COOLING;
					}
				}
				break;
			case WELD_ERROR:
				// Built before the state is published so that getEfErrorMessage matches the error
				// screen when the callback fires.
				efErrorMessage = String.format("%s", getErrorMessage(info.device_type, weld_error_code));
				break;
			default:
				break;
		}
		// The shared state receives the possibly substituted value, so other readers see COOLING
		// during the cooling window.
		efProcessorState.userState = state;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onLayout(state);
		}
	}

	/**
	 * Looks up the text by using the error code as an index into the table, for NERO welders only.
	 * Any other device, a code outside 0 to 149, or an empty table entry falls back to a generic
	 * message. For example, NERO with code 27 gives "Fitting open circuit", code 9 gives "Error
	 * type 9 has occurred", and any code from another device gives the generic form.
	 */
	private String getErrorMessage( int device_type, int error_code ) {
		// Error texts, indexed by error code
		String[] strings = {
				"",
				"Stuck button on start up",
				"Output fault before weld start",
				"Toroid thermal switch tripped",
				"Unit not calibrated",
				"Case temperature sensor fault",
				"Case temperature out of limits",
				"Ambient temperature less than -40C",
				"Ambient temperature more than +60C",
				"",
				"Supply frequency is below 40Hz",
				"Supply frequency is above 70Hz",
				"High supply voltage",
				"Supply voltage below 95v",
				"Relay failed to latch on weld start",
				"",
				"",
				"",
				"",
				"Short circuit triac detected",
				"Low output volts (-1.25%)",
				"High output volts (+1.25%)",
				"Excess output volts (+6.25%)",
				"Low output current (<2.5A)",
				"Shorted turn detected in fitting",
				"User STOP button pressed",
				"Relay unlatched",
				"Fitting open circuit",
				"Clamp not detected",
				"Output Current High",
				"No fitting connected",
				"Ohms error",
				"",
				"",
				"Fitting resistance too low",
				"Fitting diameter too big",
				"",
				"",
				"",
				"",
				"Temp. Compensation",
				"Resistance Coeffnt",
				"Welding Voltage",
				"Regulation Mode",
				"Fitting Size",
				"Cooling Time",
				"Fusion Cycle Type",
				"Energy Correction",
				"Component Type",
				"Check Digit",
				"USB disk full",
				"",
				"File not found",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"File system problem",
				"File system full",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"",
				"DCDC Low Input Voltage",
				"DCDC High Input Voltage",
				"DCDC High Output Voltage",
				"DCDC Warning over current",
				"DCDC Warning comms",
				"DCDC Over Temp PHA",
				"DCDC Over Temp PHB",
				"DCDC Over Temp PHC",
				"DCDC Phase Current",
				"DCDC Relay Open",
				"",
				"DCDC Voltage Sense Open",
				"DCDC Warning peak time exceeded",
				"DCDC Phase Current Mismatch",
				"DCDC Warning BMS Fault",
				"", "", "", "", "",
				"", "", "", "", "",
				"",
				"Power off failure",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "",
				"BMS Chip error",
				"BMS Cell overvoltage",
				"BMS Cell undervoltage",
				"BMS Pack overcurrent",
				"BMS Failed precharge",
				"BMS Discharge failure",
				"BMS Unbalanced cells",
				"BMS Over temperature",
				"BMS Undefined",
		};
		if( device_type == DEVICE_TYPE_NERO && error_code >= 0 && error_code < 150 && strings[error_code].length() > 0 ){
			return strings[error_code];
		}
		return String.format("Error type %d has occurred", error_code);
	}

	private void setStartClicked(boolean start_clicked) {
		this.start_clicked = start_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onStartClicked(start_clicked);
		}
	}

	private void setStopClicked(boolean stop_clicked) {
		this.stop_clicked = stop_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onStopClicked(stop_clicked);
		}
	}

	private void setManualClicked(boolean manual_clicked) {
		this.manual_clicked = manual_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onManualClicked(manual_clicked);
		}
	}

	private void setBarcodeClicked(boolean barcode_clicked) {
		this.barcode_clicked = barcode_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onBarcodeClicked(barcode_clicked);
		}

	}

	private void setManualNextClicked(boolean manual_next_clicked) {
		this.manual_next_clicked = manual_next_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onManualNextClicked(manual_next_clicked);
		}
	}

	private void setBarcodeNextClicked(boolean barcode_next_clicked) {
		this.barcode_next_clicked = barcode_next_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onBarcodeNextClicked(barcode_next_clicked);
		}
	}


	private void setScrapedClicked(boolean scraped_clicked) {
		this.scraped_clicked = scraped_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onScrapedClicked(scraped_clicked);
		}
	}

	private void setBadFittingContinueClicked(boolean bad_fitting_continue_clicked) {
		this.bad_fitting_continue_clicked = bad_fitting_continue_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onBadFittingContinueClicked(bad_fitting_continue_clicked);
		}
	}

	private void setAcceptErrorClicked(boolean accept_error_clicked) {
		this.accept_error_clicked = accept_error_clicked;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onAcceptErrorClicked(accept_error_clicked);
		}
	}

	private void setLookupWeldsRemaining(boolean lookup_welds_remaining) {
		this.lookup_welds_remaining = lookup_welds_remaining;
		if( highlandEfCallback != null ) {
			highlandEfCallback.onLookupWeldsRemaining(lookup_welds_remaining);
		}
	}

    /**
     * Filled by updateBarcodeInfo and read at WELD_INIT; the loop marks it invalid whenever a new
     * scan is requested.
     */
    weld_barcode_info weldBarcodeInfo = new weld_barcode_info();
    private int manual_weld_millivolts;
    private int manual_weld_time;
    private int manual_cool_time;
    public weld_barcode_info getWeldBarcodeInfo() {
        return weldBarcodeInfo;
    }
    public void setWeldBarcodeInfo(weld_barcode_info weldBarcodeInfo) {
        this.weldBarcodeInfo = weldBarcodeInfo;
    }

    public int getManual_weld_millivolts() {
        return manual_weld_millivolts;
    }
    public void setManual_weld_millivolts(int manual_weld_millivolts) {
        this.manual_weld_millivolts = manual_weld_millivolts;
    }
    public int getManual_weld_time() {
        return manual_weld_time;
    }
    public void setManual_weld_time(int manual_weld_time) {
        this.manual_weld_time = manual_weld_time;
    }

    // GPS stuff
    private float accuracy;
    /**
     * Set from outside and written into the info.txt lines of finished welds.
     */
    private double lat;
    private double lon;
	/**
	 * Its name, cut to 18 characters, is sent in every welder info request.
	 */
	private Operator operator;
    public float getAccuracy() {
        return accuracy;
    }
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
    public double getLat() {
        return lat;
    }
    public void setLat(double lat) {
        this.lat = lat;
    }
    public double getLon() {
        return lon;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
	public Operator getOperator() {
		return operator;
	}
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/**
	 * May be null; every set* helper checks it before notifying.
	 */
	private HighlandEfCallback highlandEfCallback;

	BluetoothDevice mmDevice;
    boolean bt_connected = false;
    /**
     * Volatile because my_stop sets it from another thread; the waits and get_packet check it so
     * that they can return early.
     */
    private volatile boolean exit = false;
    
	private BluetoothGatt gatt;

    /**
     * A byte, so it wraps from 127 to -128; the reply check compares the raw bytes, so wrapping
     * does not break matching.
     */
    private byte sequence_number = 0;
    
    /**
     * Identity of the connected welder; its device type, serial and weld start time name the log
     * files and upload folders.
     */
    welder_info info = new welder_info();
    /**
     * Set by GATT callbacks and consumed by the wait_* methods on the loop thread.
     */
    private boolean done_write_characteristic = false;
    private boolean done_got_services = false;

	private boolean full_remote_weld = true;
	private boolean use_bm78;
	private boolean remote_control_is_manual;

	int photo_counter;

	/**
	 * Decoder state for get_packet; it persists between calls so that a packet can span several
	 * reads.
	 */
	private int decode_stage = 0;
	private int checksum;
	private int write_index;
	private long last_rx_time;

	private int packet_in_progress = 0;

	private int weld_error_code = 0;

	private Date efWeldStartTime = null;
	private Date efWeldStopTime = null;
	private Date efCoolStartTime = null;
	private Date efCoolStopTime = null;
	private int efWelderReportedStartTime = 0;
	private boolean efManualWeldFlag = false;
	private boolean efWeldingInProgress = false;

	private boolean processingLogFile = false;
	/**
	 * Set when the WELD_ERROR screen is shown, and cleared when a remote start is sent or the
	 * timers are reset.
	 */
	private String efErrorMessage = null;

	/**
	 * Filled by the GATT notification callback and drained only by get_packet.
	 */
	ring_buffer rx_ring = new ring_buffer();

	/**
	 * Shared through CbManager, so the comm and user states written here are visible to other
	 * holders of the same object.
	 */
	private EfProcessorState efProcessorState;

	/**
	 * Gets the CbManager singleton, initializing it if needed, and registers this processor in its
	 * shared state so that others can reach it.
	 */
	public HighlandEfProcessor(HighlandEfCallback highlandEfCallback) {
		this.highlandEfCallback = highlandEfCallback;
		CbManager mgr = CbManager.getInstance();
		if (mgr == null) {
			CbManager.initializeInstance();
			mgr = CbManager.getInstance();
		}
		this.efProcessorState = mgr.getEfProcessorState();
		this.efProcessorState.setProcessorInfo(new EfProcessorInfo(this));
	}

	/**
	 * Only raises the flag; the run thread notices it at its next check, packages any partial weld
	 * and closes the link itself.
	 */
	public void my_stop() {
		exit = true;
	}
	
    /**
     * Sets the flag that CONFIRM_SCRAPED polls, and notifies the callback.
     */
    public void scrapeVerified() {
    	setScrapedClicked(true);
    }

	/**
	 * Honoured only while the user state is START_READY; stop_clicked is cleared at the same time
	 * so that a stale stop request cannot end the new weld. These fields are set directly, without
	 * callback notifications.
	 */
	public void requestStartWeld() {
		if( efProcessorState.userState == EfProcessorUserState.START_READY ) {
			this.start_clicked = true;
			this.stop_clicked = false;
		}
	}

	/**
	 * Acted on only in the WELDING comm state; the flag stays set until send_stop_weld gets a
	 * matching reply.
	 */
	public void requestStopWeld() {
		this.stop_clicked = true;
	}
    
    /**
     * Sends one request and waits for its reply, making up to 3 attempts with a 3500 ms window
     * each. A reply counts only when its sequence byte equals sequence_number; the number then
     * advances, and true is returned if the reply type also matches. Replies with a different
     * sequence number are dropped and the wait goes on. Returns false only when exit is set; after
     * 3 failed attempts it throws a plain Exception, which run's generic catch treats as a
     * timeout.
     */
    private boolean send_packet_wait_response(byte request_type, byte[] request_data, byte request_length, byte[] resp) throws Exception {
        for(int j = 0; j < 3; j++ ) {
        	// A resend keeps the same sequence number, because the number advances only on a
        	// match; a late reply to the earlier send therefore still satisfies this attempt.
        	send_packet( request_type, request_data, request_length );
        	long t1 = System.currentTimeMillis();
        	while( (System.currentTimeMillis() - t1) < 3500 ){
        		if( exit ) return false;
        		try{
	        		int resp_status = get_packet( resp );
	        		if( resp_status == 1 && resp[2] == sequence_number ) {
	        			// sequence number only advances on a matching reply
	        			sequence_number++;
	        			if( resp[1] == request_type ) {
	        				return true;
	        			}
	        		}
	        		if( resp_status == 0 ){
	        			return false;
	        		}
        		}catch( Exception e ){
					HighlandUtils.Log( "Timed out waiting for packet" );
        			sleep( 200 );
        		}
        	}
        }
		HighlandUtils.Log( "Failing after 3 retries" );
        throw new Exception();

    }

	/**
	 * Swallows InterruptedException, so an interrupt does not end any wait or the loop; only the
	 * exit flag does.
	 */
	private void sleep( int milliseconds ){
		try {
			Thread.sleep( milliseconds );
		} catch( Exception e ){
			e.printStackTrace();
		}

	}

	/**
	 * Command 0x0c with no payload. The low nibble of byte 3 is the status code that the run loop
	 * acts on; the high nibble only picks a text for the log. Bytes 5-6 and 7-8 are big-endian
	 * 16-bit elapsed and total values, also logged only. For example, byte 3 = 0x35 logs "Welding"
	 * and returns 5, and bytes 5-6 = 0x01,0x2C give elapsed 300. Returns -1 only if the request
	 * ended because of exit.
	 */
	private int get_weld_status() throws IOException, Exception{
        byte[] response = new byte[256];
        
        if( send_packet_wait_response( (byte)0x0c, null, (byte)0, response ) ) {
        	String string = "";
        	switch( (response[3] >> 4) & 0xf ){
        	case 1: string = "Waiting fitting"; break;
        	case 2: string = "Enter data"; break;
        	case 3: string = "Welding"; break;
        	case 4: string = "Error"; break;
        	case 5: string = "Cooling"; break;
        	case 6: string = "Wait disconnect"; break;
        	case 7: string = "Powering down"; break;
        	}
        	int elapsed, total;

        	elapsed = (response[5] & 0xff) << 8;
        	elapsed |= (response[6] & 0xff);
        	total = (response[7] & 0xff) << 8;
        	total |= (response[8] & 0xff);
        	HighlandUtils.Log(String.format( "Weld status = %d, weld error = %d, elapsed = %d, total = %d, %s", 
        			 response[3] & 0xf, response[4], elapsed, total, string ));
        	// Status 4 carries the error code in byte 4; status 8 tells the UI the unit is
        	// powering down.
        	if( (response[3] & 0xf) == 0x4 ){
        		// send error code to UI
        		setWeldErrorCode(response[4]);
        	}
        	if( (response[3] & 0xf) == 0x8 ){
        		setPoweringDown();
        	}
        	return response[3] & 0xf;
        }
        return -1;
	}

	/**
	 * Command 0x12: the barcode bytes go into a 40-byte request, and the payload length is the
	 * barcode's byte length. The reply's bytes 3-4 form a big-endian unsigned count; for example,
	 * 0x01,0x02 gives 258. A barcode longer than 40 bytes makes arraycopy throw, and run's generic
	 * catch handles that.
	 */
	private int getWeldsRemaining( String barcode ) throws IOException, Exception {
        byte[] response = new byte[256];
        byte[] request = new byte[40];

        System.arraycopy(barcode.getBytes(), 0, request, 0, barcode.getBytes().length );
        
        if( send_packet_wait_response( (byte)0x12, request, (byte)barcode.getBytes().length, response ) ) {
        	int welds_remaining = (response[3] & 0xff);
        	welds_remaining <<= 8;
        	welds_remaining |= (response[4] & 0xff);
			HighlandUtils.Log( String.format( "%d welds remaining", welds_remaining ) );
			return welds_remaining;
        }
        return -1;
	}

	/**
	 * Command 0x11 with no payload; returns the status byte of the reply, or -1 on exit. The run
	 * loop does not use the result.
	 */
	private int send_accept_error() throws IOException, Exception {
        byte[] response = new byte[256];

        if( send_packet_wait_response( (byte)0x11, null, (byte)0, response ) ) {
        	return response[3];
        }
        return -1;
	}

    /**
     * Command 0x0f with a 40-byte payload: bytes 0-3 hold big-endian UTC seconds, bytes 4-7 hold
     * local seconds (UTC plus the current zone offset), and bytes 8-39 hold the zero-padded zone
     * ID. For example, an offset of 3600000 ms adds 3600 to the UTC value. Bytes 4-7 of the reply
     * hold the welder's start time, which is stored in welder_info.
     */
    private boolean send_start_weld( welder_info welder_info ) throws IOException, Exception {
    	long unix_time;
        byte[] response = new byte[256];
    	byte[] request = new byte[40];
		unix_time = System.currentTimeMillis() / 1000L;
        TimeZone timeZone = TimeZone.getDefault();
		int offset = timeZone.getOffset(GregorianCalendar.getInstance(timeZone).getTimeInMillis());
		long unix_time_local = unix_time + offset / 1000;
		String timeZoneString = timeZone.getID();

        request[0] = (byte)((unix_time >> 24) & 0xff);
        request[1] = (byte)((unix_time >> 16) & 0xff);
        request[2] = (byte)((unix_time >> 8) & 0xff);
        request[3] = (byte)(unix_time & 0xff);
        request[4] = (byte)((unix_time_local >> 24) & 0xff);
        request[5] = (byte)((unix_time_local >> 16) & 0xff);
        request[6] = (byte)((unix_time_local >> 8) & 0xff);
        request[7] = (byte)(unix_time_local & 0xff);

		// zero string first
		for( int i = 0; i < 32; ++i ){
			request[8+i] = 0;
		}
		System.arraycopy(timeZoneString.getBytes(), 0, request, 8, timeZoneString.getBytes().length );
        
        if( send_packet_wait_response( (byte)0x0f, request, (byte)request.length, response ) ) {
        	int start_time;
        	start_time = ((response[4] & 0xff) << 24) |
        			 ((response[5] & 0xff) << 16) |
        			 ((response[6] & 0xff) << 8) |
        			 (response[7] & 0xff);
        	welder_info.weld_start_time = start_time;
        	return true;
        }
        return false;
	}

	/**
	 * Command 0x10 with a 77-byte payload. Bytes 0-7 hold the UTC and local times as in
	 * send_start_weld, bytes 8-39 the zone ID, bytes 40-43 the millivolts, bytes 44-47 the weld
	 * seconds and bytes 48 onward the barcode; byte 76 holds the manual flag, and all numbers are
	 * big-endian. Returns status byte 3 of the reply, which the run loop reads as 0 = started and
	 * 2 = bad fitting. It returns 1 when no reply came.
	 */
	private int send_start_remote_weld( welder_info welder_info, String barcode, int weld_time_seconds, int cool_time_minutes, int millivolts, boolean manual ) throws IOException, Exception {
		this.efManualWeldFlag = manual;
		this.efErrorMessage = null;
    	long unix_time;
        byte[] response = new byte[256];
    	byte[] request = new byte[77];

		unix_time = System.currentTimeMillis() / 1000L;
		TimeZone timeZone = TimeZone.getDefault();
		int offset = timeZone.getOffset(GregorianCalendar.getInstance(timeZone).getTimeInMillis());
		long unix_time_local = unix_time + offset / 1000;
		String timeZoneString = timeZone.getID();
		request[0] = (byte)((unix_time >> 24) & 0xff);
        request[1] = (byte)((unix_time >> 16) & 0xff);
        request[2] = (byte)((unix_time >> 8) & 0xff);
        request[3] = (byte)(unix_time & 0xff);
		request[4] = (byte)((unix_time_local >> 24) & 0xff);
		request[5] = (byte)((unix_time_local >> 16) & 0xff);
		request[6] = (byte)((unix_time_local >> 8) & 0xff);
		request[7] = (byte)(unix_time_local & 0xff);
		// Clears bytes 8 to 75, so that the zone string and the barcode are NUL-padded; byte 76 is
		// set explicitly below.
		for( int i = 0; i < 40 + 28; ++i ){
			request[8+i] = 0;
		}
		System.arraycopy(timeZoneString.getBytes(), 0, request, 8, timeZoneString.getBytes().length );

		// The barcode is sent only when the operator chose the barcode path; after a manual
		// choice, bytes 48 onward stay zero.
		if( !remote_control_is_manual ){
			System.arraycopy(barcode.getBytes(), 0, request, 48, barcode.getBytes().length );
		}

		request[44] = (byte)((weld_time_seconds >> 24) & 0xff);
		request[45] = (byte)((weld_time_seconds >> 16) & 0xff);
		request[46] = (byte)((weld_time_seconds >> 8) & 0xff);
		request[47] = (byte)((weld_time_seconds >> 0) & 0xff);

		request[40] = (byte)((millivolts >> 24) & 0xff);
		request[41] = (byte)((millivolts >> 16) & 0xff);
		request[42] = (byte)((millivolts >> 8) & 0xff);
		request[43] = (byte)((millivolts >> 0) & 0xff);

		if( manual ) {
            request[76] = 1;
        } else {
            request[76] = 0;
        }

        if( send_packet_wait_response( (byte)0x10, request, (byte)request.length, response ) ) {
        	int start_time;
        	start_time = ((response[4] & 0xff) << 24) |
        			 ((response[5] & 0xff) << 16) |
        			 ((response[6] & 0xff) << 8) |
        			 (response[7] & 0xff);
        	welder_info.weld_start_time = start_time;
        	return response[3];
        }
        return 1;
	}

    /**
     * Command 0x0e with a zero-length payload, so the request buffer is never read; returns
     * whether a matching reply arrived.
     */
    private boolean send_stop_weld() throws Exception {
        byte[] response = new byte[256];
    	byte[] request = new byte[4];
        return send_packet_wait_response( (byte)0x0e, request, (byte)0, response );
	}

    /**
     * Command 0x05 with a NUL-terminated file name. Returns -1 when there was no reply (exit), 0
     * when the reply's status byte is nonzero, and 1 when the file was deleted. DELETE_WELDLOG
     * accepts 0 as done, while DELETING_WELDLOG needs 1.
     */
    private int delete_file_from_welder( String file ) throws IOException, Exception {
        byte[] response = new byte[256];
        byte[] request = new byte[256];
        
        System.arraycopy(file.getBytes(), 0, request, 0, file.getBytes().length );
        request[file.getBytes().length] = 0;
        
        if( !send_packet_wait_response( (byte)0x05, request, (byte)(file.getBytes().length + 1), response ) ) {
        	return -1;
        }
        if( response[3] != 0x00 ){
        	HighlandUtils.Log( "Can't delete file from welder" );
        	return 0;
        }
        return 1;
	}

    /**
     * Counts bytes from offset up to the first 0 or the end of the array, whichever comes first.
     * For example, "1.2\0" at offset 6 gives 3, and an offset at or past the end gives 0.
     */
    int get_asciiz_length( byte[] array, int offset ){
    	int count;

    	count = 0;
    	while( offset < array.length && array[offset] != 0x00 ) {
    		offset++;
    		count++;
    	}
    	return count;
    }

    /**
     * Command 0x00 with a fixed 32-byte payload that holds the operator name, or "Operator" when
     * none is set, cut to 18 characters and NUL-terminated. The reply carries the device type in
     * bytes 3-4, a NUL-terminated firmware string at offset 6 and the serial at offset 38.
     * make_file_safe derives the serial form used in file and folder names. Returns false only
     * when the request ended on exit.
     */
    private boolean get_welder_info( welder_info welder_info ) throws IOException, Exception {
        byte[] response = new byte[256];
        byte[] request = new byte[256];
        
        String string;
        if( operator != null && operator.getOperatorName() != null ) {
            string = operator.getOperatorName();
        } else {
            string = "Operator";
        }
        if( string.length() > 18 ) {
        	string = string.substring( 0, 18 );
        }
        System.arraycopy(string.getBytes(), 0, request, 0, string.getBytes().length );
        request[string.getBytes().length] = 0;
        
        if( !send_packet_wait_response( (byte)0x00, request, (byte)32, response ) ) {
			HighlandUtils.Log( "Failed while fetching welder info" );
        	return false;
        }
        // Byte 3 is the high byte and byte 4 the low byte of the device type.
        welder_info.device_type = response[3] << 8;
        welder_info.device_type |= response[4];
		HighlandUtils.Log( String.format( "Device type = %d", welder_info.device_type ) );
        // Firmware version string at offset 6, serial number at offset 38
        byte[] byte_array;
        byte_array = Arrays.copyOfRange( response, 6, 6 + get_asciiz_length( response,6 ) );
        welder_info.firmware_version = new String(byte_array, "UTF-8");
        // 9+29 is offset 38; the serial is decoded as ISO-8859-1, so each byte maps to one
        // character.
        byte_array = Arrays.copyOfRange( response, 9+29, 9+29 + get_asciiz_length( response,9+29 ) );
        welder_info.serial_number = new String(byte_array, "ISO-8859-1");
		HighlandUtils.Log( String.format( "Firmware = %s, serial = %s", welder_info.firmware_version, welder_info.serial_number ) );
    	welder_info.safe_serial_number = HighlandUtils.make_file_safe( welder_info.serial_number );
        return true;
	}

	/**
	 * Copies a file from the welder into temp_folder/destination_file using command 0x06 in two
	 * modes. Sub-op 0 with a NUL-terminated name opens the file. Sub-op 1 with a 4-byte big-endian
	 * offset reads the next chunk. Returns 1 once an empty chunk marks the end of the file, -1 if
	 * the open got no reply, and 0 when the file is missing, a chunk request fails or gets a
	 * nonzero status, or exit is set.
	 */
	private int read_file_from_welder( String destination_file, String source_file ) throws IOException, Exception {
    	boolean done = false;
        byte[] response = new byte[256];
        byte[] request = new byte[256];
        
        int file_offset;
        request[0] = 0; // request will open file and return initial chunk
        System.arraycopy(source_file.getBytes(), 0, request, 1, source_file.getBytes().length );
        request[source_file.getBytes().length + 1] = 0;
        
        if( !send_packet_wait_response( (byte)0x06, request, (byte)(source_file.getBytes().length + 2), response ) ) {
        	return -1;
        }
        if( response[3] != 0x00 ){
			HighlandUtils.Log( "File does not exist on welder" );
        	return 0;
        }
        
		String filename_relative = "temp_folder/" + destination_file;
		File log_file = new File(App.getContext().getFilesDir(), filename_relative);
		FileOutputStream fos = new FileOutputStream(log_file);
        file_offset = 0;
        
    	while( !done && !exit ){
    		request[0] = 1; // read data offset 1-4
	        request[1] = (byte)((file_offset >> 24) & 0xff);
	        request[2] = (byte)((file_offset >> 16) & 0xff);
	        request[3] = (byte)((file_offset >> 8) & 0xff);
	        request[4] = (byte)((file_offset >> 0) & 0xff);
    		if( !send_packet_wait_response( (byte)0x06, request, (byte)5, response ) ) {
    			break;
	    	} else {
                if( response[3] == 0 ){
                    // The reply's length byte counts itself, type, sequence, status, data and
                    // checksum, so the data length is length - 5, with the data starting at byte
                    // 4. For example, a length byte of 25 gives 20 data bytes at indices 4 to 23.
                    int data_length = (response[0] & 0xff) - 5;
					HighlandUtils.Log( String.format( "file_offset = %d, data_length = %d", file_offset, data_length ) );
                    if( data_length < 0 ) {
                    	return 0;
                    }
                    if( data_length > 0 ) {
						HighlandUtils.Log( "Got file data" );
                        byte[] file_data = new byte[data_length];
	                    System.arraycopy(response, 4, file_data, 0, data_length);
	                    // bytes 0x80-0x88 are tokens for XML tag names
	                    for( int i = 0; i < data_length; i++ ) {
	                    	if( file_data[i] < 0 ) {
	                    		switch( file_data[i] ){
	                    		case (byte)0x80:
	                    			fos.write( "input_millivolts>".getBytes() );
	                    			break;
	                    		case (byte)0x81:
	                    			fos.write( "weld_millivolts>".getBytes() );
	                    			break;
	                    		case (byte)0x82:
	                    			fos.write( "weld_milliamps>".getBytes() );
	                    			break;
	                    		case (byte)0x83:
	                    			fos.write( "number>".getBytes() );
	                    			break;
	                    		case (byte)0x84:
	                    			fos.write( "time_offset>".getBytes() );
	                    			break;
	                    		case (byte)0x85:
	                    			fos.write( "energy>".getBytes() );
	                    			break;
	                    		case (byte)0x86:
	                    			fos.write( "batt_temp_".getBytes() );
	                    			break;
	                    		case (byte)0x87:
	                    			fos.write( "converter_temp_".getBytes() );
	                    			break;
	                    		case (byte)0x88:
	                    			fos.write( "data_point>".getBytes() );
	                    			break;
	                    		}
	                    	} else {
	                    		fos.write( file_data, i, 1 );
	                    	}
	                    }
	                    // Advances by raw chunk bytes, not by the expanded text length, because
	                    // the offset refers to the file on the welder.
	                    file_offset += data_length;
                    } else {
						HighlandUtils.Log( "Got end of file" );
                    	done = true;
                    }
                } else {
                	break;
                }
            }
        }
		fos.close();
		if( done ) {
			return 1;
		}
		return 0;
	}

	 /**
	  * Shows CONNECTION_FAILURE and pauses 3 s, so a failed stage is retried at most about once
	  * every 3 s.
	  */
	 private void failure(){
		setUserState(EfProcessorUserState.CONNECTION_FAILURE);
		sleep( 3000 );
	 }
	 
	/**
	 * Tries up to 5 times, 1 s apart, to reconnect the existing gatt: connect, re-enable RX
	 * notifications on the default service, set MODEM to 1, then fetch welder info as a check. The
	 * info goes into a local welder_info, so the field info is left untouched. On success the
	 * saved screen is restored and the comm state is unchanged, so the loop resumes the stage it
	 * was in. After 5 failures the gatt is disconnected and closed.
	 */
	private boolean try_reconnect() {
		welder_info info = new welder_info();
		EfProcessorUserState oldLayout = layout_type;
		setUserState(EfProcessorUserState.RECONNECTING);
		int count;
		gatt.disconnect();
		for( count = 0; count < 5; count++ ){
			if( exit ) return false;
			sleep(1000);
			HighlandUtils.Log("Start of reconnect loop");
    		boolean success = gatt.connect();
			if( false == success ) {
				HighlandUtils.Log("Connect failed");
				continue;
			}
			HighlandUtils.Log("Connect worked");
			if( false == wait_bt_connected() ) {
				HighlandUtils.Log("wait_bt_connect failed");
				gatt.disconnect();
				continue;
			}
			BluetoothGattService service = gatt.getService( UUID.fromString( "569a1101-b87f-490c-92cb-11ba5ea5167c" ) );
			BluetoothGattCharacteristic characteristic2 = service.getCharacteristic(UUID.fromString( VSP_RX_CHARACTERISTIC ) );
			gatt.setCharacteristicNotification(characteristic2, true );
			BluetoothGattDescriptor descriptor = characteristic2.getDescriptor( UUID.fromString( CLIENT_CHARACTERISTIC_CONFIG ) );
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			// The descriptor write must finish before the MODEM write, because Android's
			// BluetoothGatt allows only one GATT operation in flight at a time.
			if( false == wait_characteristic_write() ){
				gatt.disconnect();
				continue;
			}

			BluetoothGattCharacteristic characteristic3 = service.getCharacteristic(UUID.fromString( MODEM_CHARACTERISTIC ) );
			characteristic3.setValue( 0x01, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			HighlandUtils.Log("Setting modemIn to 1");
			gatt.writeCharacteristic( characteristic3 );
			if( false == wait_characteristic_write() ){
				gatt.disconnect();
				continue;
			}
			try {
				if( get_welder_info( info ) ) {
					setUserState(oldLayout);
					return true;
				}
			} catch (Exception e) {
			}
		}
		HighlandUtils.Log("Reconnect failed!");
		gatt.disconnect();
		gatt.close();
		return false;
	}
    
    /**
     * Fetches welder info into a fresh object and compares serials with info; returns true only
     * when they differ, and false when the request got no reply. The waiting states call it on
     * every pass, so a different welder on the same link sends the loop back to GET_WELDINFO, at
     * the cost of one extra round trip per pass.
     */
    private boolean has_serial_changed() throws Exception{
    	welder_info new_info = new welder_info();
    	if( false == get_welder_info(new_info) ){
    		return false;
    	}
    	if( new_info.serial_number.compareTo( info.serial_number ) != 0 ){
    		// serial has changed
			HighlandUtils.Log(String.format("Serial changed from %s to %s", info.serial_number, new_info.serial_number));
    		return true;
    	}
    	return false;
    }
    
    /**
     * Packages the current temp_folder as an upload. It writes content to info.txt, renames
     * temp_folder to uploads/<device type>-<safe serial>-<weld start time>, then creates an empty
     * temp_folder for the next weld. renameTo's result is not checked; if it returns false,
     * temp_folder still exists, so mkdirs is skipped and the same folder keeps its files.
     */
    private void create_upload( String content ){
		HighlandUtils.Log( String.format( "create_upload with %s", content ) );
        // Write details to temp_folder/info.txt
        try {
            File info_txt = new File(App.getContext().getFilesDir(), "temp_folder/info.txt");
            boolean info_file_created = info_txt.createNewFile();
            if (info_file_created == false) {
            	HighlandUtils.Log( "Failed to create info.txt 1" );
            }

            FileOutputStream my_file = new FileOutputStream(info_txt);
            my_file.write(content.getBytes());
            my_file.close();

			// Move temp_folder to uploads/<device type>-<serial>-<weld start time>
            String final_name = String.format("uploads/%d-%s-%d",
                    info.device_type, info.safe_serial_number, info.weld_start_time );
			File temp_dir_final = new File(App.getContext().getFilesDir(), final_name );
			File temp_dir = new File(App.getContext().getFilesDir(), "temp_folder" );

			temp_dir.renameTo( temp_dir_final );

            // Make a new temp folder
			temp_dir = new File(App.getContext().getFilesDir(), "temp_folder" );
			if( !temp_dir.exists()) {
				temp_dir.mkdirs();
			}
			photo_counter = 0;

        } catch (IOException e) {
            HighlandUtils.Log( String.format( "IOException in create_started_only - %s", e.getMessage() ) );
        }
    }

	/**
	 * Polls, every 1 ms for up to 5 s, for the flag that both onCharacteristicWrite and
	 * onDescriptorWrite set, and clears it when seen. Each GATT write must therefore be awaited
	 * before the next is issued, or one completion could satisfy two waits. The callback's status
	 * value is not checked, and exit is not polled here.
	 */
	public boolean wait_characteristic_write() {
        long t1;
        t1 = System.currentTimeMillis();
        while( (System.currentTimeMillis() - t1) < 5000 ){
        	if( done_write_characteristic ) {
        		done_write_characteristic = false;
        		return true;
        	}
			sleep(1);
        }
		HighlandUtils.Log( "wait_characteristic_write timed out" );
		return false;
	}
	
	/**
	 * Same pattern as wait_characteristic_write, for onServicesDiscovered, polling every 2 ms.
	 */
	public boolean wait_services_discovered(){
        long t1;
        t1 = System.currentTimeMillis();
        while( (System.currentTimeMillis() - t1) < 5000 ){
        	if( done_got_services ) {
        		done_got_services = false;
        		return true;
        	}
			sleep(2);
        }
		return false;
	}

	/**
	 * Unlike the other waits, it does not clear bt_connected; it returns as soon as the callback
	 * reports the link is up, and it also gives up when exit is set.
	 */
	public boolean wait_bt_connected(){
		long t1;
		t1 = System.currentTimeMillis();
        while( (System.currentTimeMillis() - t1) < 5000 ){
        	if( bt_connected ) {
        		return true;
        	}
			sleep( 2 );
			if( exit ) {
				break;
			}
        }
		return false;
	}

	@Override
	public void run() {

		HighlandUtils.Log("HighlandEfProcessor run");
		// Shows BT_CONNECTING before the folder setup, so the UI reflects the session at once.
		setUserState(EfProcessorUserState.BT_CONNECTING);

		// Make sure temp_folder exists
		File old_logs_folder = new File(App.getContext().getFilesDir(), "temp_folder");
		if (!old_logs_folder.exists()) {
			old_logs_folder.mkdirs();
		}

		// GET ready for uploads folder
		File uploads = new File(App.getContext().getFilesDir(), "uploads");
		if (!uploads.exists()) {
			uploads.mkdirs();
		}
		photo_counter = 0;

		// Clear out any remains from the previous uploads
		if (uploads.isDirectory()) {
			HighlandUtils.Log("temp_folder is a directory!");
			String files_to_be_deleted[] = uploads.list();
			for (int i = 0; i < files_to_be_deleted.length; i++) {
				File current_file = new File(uploads, files_to_be_deleted[i]);
				current_file.delete();
			}
		} else {
			HighlandUtils.Log("temp_folder is not a directory!");
		}

		HighlandUtils.Log("Starting main loop");

		int weld_status;
		// Each run starts from WAIT_BT; current_state and comms_time track the last state sent to
		// the callback.
		efProcessorState.commState = EfProcessorCommState.WAIT_BT;
		long comms_time = System.currentTimeMillis();
		EfProcessorCommState current_state = efProcessorState.commState;
		int resp = 1;
		while( !exit ) {
			weld_status = 0;

			try {
				// Weld status is polled once per pass before the switch; it stays 0 while there is
				// no link. Status 2 forces CONNECT_FITTING on every pass, whatever the comm state.
				if (mmDevice != null && bt_connected && this.gatt != null) {
					weld_status = get_weld_status();
					if (weld_status == 0x2) {
						setUserState(EfProcessorUserState.CONNECT_FITTING);
					}
				}

				HighlandUtils.Log(String.format("weld status %d", weld_status));
				HighlandUtils.Log(String.format("comms stage %d", efProcessorState.commState.getState()));

				// The comm state is re-sent when it changes and also once more than 1000 ms have
				// passed, so updateWeldTimers runs at least about once a second even while the
				// state holds.
				if (current_state != efProcessorState.commState || (System.currentTimeMillis() - comms_time) > 1000) {
					current_state = efProcessorState.commState;
					comms_time = System.currentTimeMillis();
					HighlandUtils.Log(String.format("In the BT comms loop stage %d!", efProcessorState.commState.getState()));
					setCommStateChange(efProcessorState.commState);
				}

				switch (efProcessorState.commState) {
					case WAIT_BT:
						// Waits in 1 s steps until a device has been picked into AppState.
						if( AppState.getHighlandState().getBtDevice() == null ) {
							sleep(1000);
							break;
						}
						setUserState(EfProcessorUserState.BT_CONNECTING);
						mmDevice = AppState.getHighlandState().getBtDevice();
						HighlandUtils.Log(String.format("comms 0 mmDevice %s", mmDevice));
						// connectGatt with autoConnect false. The callbacks below run on a
						// Bluetooth binder thread and only set flags or fill rx_ring, which this
						// thread polls.
						gatt = mmDevice.connectGatt(App.getContext(), false, new BluetoothGattCallback() {
							@Override
							public void onServicesDiscovered(BluetoothGatt gatt, int status) {
								super.onServicesDiscovered(gatt, status);
								HighlandUtils.Log(String.format("onServicesDiscovered with status %d", status));
								done_got_services = true;
							}

							@Override
							public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
								super.onConnectionStateChange(gatt, status, newState);
								HighlandUtils.Log(String.format("Connection state changed to %d, %d", status, newState));
								// bt_connected is set only here and cleared at the end of run;
								// wait_bt_connected and the status poll both read it.
								if (newState == BluetoothProfile.STATE_CONNECTED) {
									bt_connected = true;
								} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
									bt_connected = false;
								}
								setConnectionChange( bt_connected );
							}

							@Override
							public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
								super.onCharacteristicRead(gatt, characteristic, status);
							}

							@Override
							public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
								super.onCharacteristicWrite(gatt, characteristic, status);
								// Write completion and descriptor completion share one flag,
								// because both are awaited through wait_characteristic_write.
								done_write_characteristic = true;
							}

							@Override
							public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
								super.onCharacteristicChanged(gatt, characteristic);
								byte[] value;
								value = characteristic.getValue();
								// Notification bytes are appended to rx_ring in arrival order;
								// get_packet does the framing, so chunk boundaries do not matter.
								for (int j = 0; j < value.length; j++) {
									rx_ring.write_byte(value[j]);
								}
							}

							@Override
							public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
								super.onReliableWriteCompleted(gatt, status);
							}

							@Override
							public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
								super.onDescriptorWrite(gatt, descriptor, status);
								HighlandUtils.Log(String.format("Descriptor write completed %d", status));
								done_write_characteristic = true;
							}
						});
						boolean success;
						HighlandUtils.Log("gatt.connect()");
						// The connect result is only logged; wait_bt_connected decides whether the
						// link came up.
						success = gatt.connect();
						if (false == success) {
							HighlandUtils.Log("gatt.connect() failed!");
						}
						if (false == wait_bt_connected()) {
							HighlandUtils.Log("Failed to connect");
							failure();
							gatt.disconnect();
							gatt.close();
							// The comm state stays WAIT_BT, so the next pass makes a fresh
							// connectGatt.
							break;
						}
						HighlandUtils.Log("gatt.discoverServices()");
						success = gatt.discoverServices();
						if (false == success) {
							HighlandUtils.Log("gatt.discoverServices() failed");
						}
						if (false == wait_services_discovered()) {
							HighlandUtils.Log("Failed to discover services");
							failure();
							gatt.disconnect();
							gatt.close();
							break;
						}
						BluetoothGattService service;
						// The default service is tried first, then the alternative one; use_bm78
						// also makes send_packet pick the matching TX characteristic.
						use_bm78 = false;
						service = gatt.getService( UUID.fromString( "569a1101-b87f-490c-92cb-11ba5ea5167c" ) );
						if( service == null ) {
							// maybe it's BM78
							service = gatt.getService(UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455"));
							if (service != null) {
								use_bm78 = true;
							}
						}
						if (service == null) {
							HighlandUtils.Log("BT device is not compatible");
							failure();
							gatt.disconnect();
							gatt.close();
							break;
						}
						// The alternative service needs only notifications enabled, while the
						// default service also needs MODEM set to 1 after the descriptor write
						// finishes.
						if (use_bm78) {
							BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616"));
							gatt.setCharacteristicNotification(characteristic, true);
							BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString( CLIENT_CHARACTERISTIC_CONFIG ) );
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
							if (false == wait_characteristic_write()) {
								HighlandUtils.Log("Failed to write descriptor");
								failure();
								gatt.disconnect();
								gatt.close();
								break;
							}
						} else {
							BluetoothGattCharacteristic characteristic2 = service.getCharacteristic(UUID.fromString( VSP_RX_CHARACTERISTIC ) );
							gatt.setCharacteristicNotification(characteristic2, true);
							BluetoothGattDescriptor descriptor = characteristic2.getDescriptor(UUID.fromString( CLIENT_CHARACTERISTIC_CONFIG ) );
							descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(descriptor);
							if (false == wait_characteristic_write()) {
								HighlandUtils.Log("Failed to write descriptor");
								failure();
								gatt.disconnect();
								gatt.close();
								break;
							}

							BluetoothGattCharacteristic characteristic3 = service.getCharacteristic(UUID.fromString( MODEM_CHARACTERISTIC ) );
							characteristic3.setValue(0x01, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
							HighlandUtils.Log("Setting modemIn to 1");
							gatt.writeCharacteristic(characteristic3);
							if (false == wait_characteristic_write()) {
								HighlandUtils.Log("Failed to write characteristic");
								failure();
								gatt.disconnect();
								gatt.close();
								break;
							}
						}
						HighlandUtils.Log("BT Connected!");
						efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
						break;
					case GET_WELDINFO:
						setUserState(EfProcessorUserState.BT_CONNECTING);
						// get_welder_info returns false only on exit; a timeout throws and is
						// handled by the generic catch.
						if (false == get_welder_info(info)) {
							break;
						}
						setUserState(EfProcessorUserState.CLEANUP_WELDLOG);
						efProcessorState.commState = EfProcessorCommState.GET_WELDLOG;
						break;
					// Pulls any log left on the welder into temp_folder/OLD_LOG.xml. A result of 1
					// leads to deleting it, 0 (no log) skips straight to WAITING_START, and -1
					// retries on the next pass.
					case GET_WELDLOG:
						setUserState(EfProcessorUserState.CLEANUP_WELDLOG);
						HighlandUtils.Log("Calling read_file_from_welder");
						processingLogFile = true;
						resp = read_file_from_welder("OLD_LOG.xml", "last_log.xml");
						processingLogFile = false;
						HighlandUtils.Log(String.format("read_file_from_welder returned %d", resp));
						if (resp > 0) {
							efProcessorState.commState = EfProcessorCommState.DELETE_WELDLOG;
							break;
						}
						if (resp == 0) {
							efProcessorState.commState = EfProcessorCommState.WAITING_START;
						}
						break;
					case DELETE_WELDLOG:
						resp = delete_file_from_welder("last_log.xml");
						// A refusal to delete (0) still packages the folder; the info line has an
						// empty email field and ends in 0.
						if (resp >= 0) {
							create_upload(String.format(",%d,%s,,,,,0", info.device_type, info.serial_number ));
							efProcessorState.commState = EfProcessorCommState.WAITING_START;
						}
						break;
					case WAITING_START:
						// full_remote_weld is set to true here and nowhere else is it changed, so
						// the WELD_INIT and WELDING branches take their full_remote_weld side.
						full_remote_weld = true;
						if (weld_status == 0x7) {
							efProcessorState.commState = EfProcessorCommState.WAIT_FITTING_DISCONNECT;
							setUserState(EfProcessorUserState.DISCONNECT_FITTING);
						} else {
							setUserState(EfProcessorUserState.CONNECT_FITTING);
							efProcessorState.commState = EfProcessorCommState.WAITING_FITTING;
						}
						break;
					case WAITING_FITTING:
						if (has_serial_changed()) {
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
							break;
						}
						// Status 5 moves on to parameter entry; the old barcode data is marked
						// invalid first, so a new scan or manual entry is needed.
						if (weld_status == 0x5) {
							weldBarcodeInfo.valid = false;
							setUserState(EfProcessorUserState.SCAN_BARCODE);
							efProcessorState.commState = EfProcessorCommState.SCANNING_BARCODE;
						}
						break;
					case SCANNING_BARCODE:
						// Runs first because updateBarcodeInfo sets barcode_next_clicked as soon
						// as a scanned barcode is stored; the same pass then takes the
						// barcode_next branch. The flags are checked in this order: manual,
						// barcode, manual next, barcode next.
						updateBarcodeInfo();
						if( manual_clicked ) {
							setManualClicked(false);
							setUserState(EfProcessorUserState.MANUAL_ENTRY_VIEW);
 						} else if( barcode_clicked ){
 							setBarcodeClicked(false);
							weldBarcodeInfo.valid = false;
							setUserState(EfProcessorUserState.SCAN_BARCODE);
						} else if( manual_next_clicked ){
							setManualNextClicked(false);
							// Records the path taken, so that send_start_remote_weld leaves the
							// barcode out when it is true.
							remote_control_is_manual = true;
							setUserState(EfProcessorUserState.VERIFY_SCRAPED_CLAMPED);
							efProcessorState.commState = EfProcessorCommState.CONFIRM_SCRAPED;
							break;
						} else if( barcode_next_clicked ){
							setBarcodeNextClicked(false);
							remote_control_is_manual = false;
							setUserState(EfProcessorUserState.VERIFY_SCRAPED_CLAMPED);
							efProcessorState.commState = EfProcessorCommState.CONFIRM_SCRAPED;
							break;
						}

						if (has_serial_changed()) {
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
							break;
						}

						if( lookup_welds_remaining ){
							setLookupWeldsRemaining(false);
							if( info.device_type == DEVICE_TYPE_NERO ) {
								welds_remaining = getWeldsRemaining(weldBarcodeInfo.barcode);
								if (welds_remaining >= 0) {
									setWeldsRemaining(welds_remaining);
								}
							}
						}

						// Status 2 means the loop goes back to waiting for a fitting, dropping the
						// entered parameters' screen.
						if( weld_status == 0x2 ){
							setUserState(EfProcessorUserState.CONNECT_FITTING);
							efProcessorState.commState = EfProcessorCommState.WAITING_FITTING;
						}
						break;
					case START_READY:
						if (has_serial_changed()) {
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
							break;
						}
						// If the welder is no longer at status 5, the state falls back to
						// GET_WELDINFO; a start_clicked in the same pass overrides this, because
						// its assignment comes afterwards.
						if (weld_status != 0x5) {
							HighlandUtils.Log("No longer ready to weld");
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
						}
						if (start_clicked) {
							setStartClicked(false);
							efProcessorState.commState = EfProcessorCommState.WELD_INIT;
						}
						break;
					case WELD_INIT:
						if (full_remote_weld) {
							// Weld time, cooling time and voltage are copied from the barcode data
							// into the manual_* fields before each start.
							manual_weld_time = getWeldBarcodeInfo().weld_time;
							manual_cool_time = getWeldBarcodeInfo().cooling_time;
							manual_weld_millivolts = getWeldBarcodeInfo().millivolts;
							resp = send_start_remote_weld(info,
									weldBarcodeInfo.barcode, manual_weld_time,
									manual_cool_time, manual_weld_millivolts, false);
							// A result of 0 starts the weld; 1, or any value without a case, keeps
							// WELD_INIT, so the start is re-sent on the next pass. A result of 2
							// sets bad_fitting_continue_clicked itself, so the next pass in
							// BAD_FITTING goes straight to WELD_INIT_BAD_FITTING.
							switch (resp) {
								case 0:
									efProcessorState.commState = EfProcessorCommState.WELDING;
									updateWeldTimers(efProcessorState.commState);
									break;
								case 1:
									resetWeldTimers();
									break;
								case 2:
									setUserState(EfProcessorUserState.BAD_FITTING);
									efProcessorState.commState = EfProcessorCommState.BAD_FITTING;
									resetWeldTimers();
									setBadFittingContinueClicked(true);
									break;
							}
						} else {
							if (send_start_weld(info)) {
								efProcessorState.commState = EfProcessorCommState.WELDING;
							}
						}
						break;
					// The continue flag is checked before the serial and status checks, so an
					// already set flag always takes effect.
					case BAD_FITTING:
						if( bad_fitting_continue_clicked ) {
							// user clicked the dirty fitting continue button
                            setBadFittingContinueClicked(false);
							efProcessorState.commState = EfProcessorCommState.WELD_INIT_BAD_FITTING;
							break;
						}
						if( has_serial_changed() ){
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
							break;
						}
						if( weld_status == 0x2 ) {
							setUserState(EfProcessorUserState.CONNECT_FITTING);
							efProcessorState.commState = EfProcessorCommState.WAITING_FITTING;
						}
						break;
					case WELD_INIT_BAD_FITTING:
						manual_weld_time = getWeldBarcodeInfo().weld_time;
						manual_cool_time = getWeldBarcodeInfo().cooling_time;
						manual_weld_millivolts = getWeldBarcodeInfo().millivolts;
						// Re-sends with an empty barcode and manual = true; any nonzero result
						// keeps this state, so the start repeats on each pass.
						resp = send_start_remote_weld(info,
								"", manual_weld_time,
								manual_cool_time, manual_weld_millivolts, true);
						if( resp == 0 ) {
							efProcessorState.commState = EfProcessorCommState.WELDING;
							updateWeldTimers(efProcessorState.commState);
						} else {
							resetWeldTimers();
						}
						break;
					case CONFIRM_SCRAPED:
						if (scraped_clicked) {
                            setScrapedClicked(false);
							// Goes on to START_READY only when there are unassociated joint setup
							// photos. Otherwise PENDING_PHOTOS is shown and the flag has already
							// been cleared, so the operator must confirm again.
							if (!ScUtils.isEmpty(JointSetupPhotoService.listAllUnassociated())) {
                                setUserState(EfProcessorUserState.START_READY);
								efProcessorState.commState = EfProcessorCommState.START_READY;
								break;
							}
                            setUserState(EfProcessorUserState.PENDING_PHOTOS);
							break;
						}
						if( has_serial_changed() ){
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
							break;
						}
						if( weld_status == 0x2 ){
							setUserState(EfProcessorUserState.CONNECT_FITTING);
							efProcessorState.commState = EfProcessorCommState.WAITING_FITTING;
						}
						break;
					case WELDING:
						setUserState(EfProcessorUserState.WELDING);
						// Stop takes priority over status. The flag is cleared only after the
						// welder acknowledges, so the stop command is re-sent on each pass until
						// then.
						if( stop_clicked ) {
							if( send_stop_weld( ) ) {
                                setStopClicked(false);
							}
							break;
						} else
						if (weld_status == 0x6) {
							efProcessorState.commState = EfProcessorCommState.COOLING;
							break;
						}
						// Status 6 leads to COOLING and status 4 to WELD_ERROR; any other nonzero
						// status ends the weld at WAIT_FITTING_DISCONNECT. Status 0 keeps WELDING.
						if (weld_status == 0x4) {
							if (full_remote_weld) {
								efProcessorState.commState = EfProcessorCommState.WELD_ERROR;
								setUserState(EfProcessorUserState.WELD_ERROR);
								break;
							}
						}
						if (weld_status != 0) {
							if (full_remote_weld) {
								setUserState(EfProcessorUserState.DISCONNECT_FITTING);
								efProcessorState.commState = EfProcessorCommState.WAIT_FITTING_DISCONNECT;
							} else {
								efProcessorState.commState = EfProcessorCommState.READING_WELDLOG;
							}
						}
						break;
					case WELD_ERROR:
						// Accepting sends 0x11 and stays in WELD_ERROR; the state changes only
						// once the welder reports a status other than 4.
						if( accept_error_clicked ) {
							setAcceptErrorClicked( false );
							send_accept_error( );
							break;
						}
						
						if ( weld_status != 0x4 ) {
							setUserState(EfProcessorUserState.DISCONNECT_FITTING);
							efProcessorState.commState = EfProcessorCommState.WAIT_FITTING_DISCONNECT;
						}
						break;
					case COOLING:
						setUserState(EfProcessorUserState.COOLING);
						if (weld_status != 0x6) {
							if (full_remote_weld) {
								setUserState(EfProcessorUserState.DISCONNECT_FITTING);
								efProcessorState.commState = EfProcessorCommState.WAIT_FITTING_DISCONNECT;
							} else {
								efProcessorState.commState = EfProcessorCommState.READING_WELDLOG;
							}
						}
						break;
					case WAIT_FITTING_DISCONNECT:
						setUserState(EfProcessorUserState.DISCONNECT_FITTING);
						// Status 2 or 5 means the fitting side has changed, and the log is read
						// next.
						if (weld_status == 0x2 || weld_status == 0x5) {
							setUserState(EfProcessorUserState.READ_WELDLOG);
							efProcessorState.commState = EfProcessorCommState.READING_WELDLOG;
						}
						break;
					case READING_WELDLOG:
						setUserState(EfProcessorUserState.READ_WELDLOG);
						// A serial change shows CLEANUP_WELDLOG but leaves the comm state as it
						// is.
						if (has_serial_changed()) {
							setUserState(EfProcessorUserState.CLEANUP_WELDLOG);
							break;
						}
						HighlandUtils.Log(String.format("Calling read_file_from_welder"));
						// The local file name is built from device type, safe serial and weld
						// start time, matching the upload folder name that is made later.
						String filename = String.format("LOG_%d_%s_%d.xml", info.device_type, info.safe_serial_number, info.weld_start_time);
						processingLogFile = true;
						resp = read_file_from_welder(filename, "last_log.xml");
						processingLogFile = false;

						HighlandUtils.Log(String.format("read_file_from_welder returned %d", resp));
						// A result of 1 leads to deleting the log on the welder, -1 retries on the
						// next pass, and 0 packages whatever was read with a trailing 1 and starts
						// over at GET_WELDINFO.
						if (resp > 0) {
							efProcessorState.commState = EfProcessorCommState.DELETING_WELDLOG;
							break;
						}
						if (resp < 0) {
							break;
						}
						if (resp == 0) {
							create_upload(String.format("%s,%d,%s,%d,%f,%f,%f,1", AppState.getHighlandState().user_email, info.device_type, info.serial_number, info.weld_start_time, lat, lon, accuracy));
							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
						}
						break;
					case DELETING_WELDLOG:
						resp = delete_file_from_welder("last_log.xml");
						// Only a confirmed delete (1) packages the folder; any other result
						// retries the delete on the next pass.
						if (resp > 0) {
							// INFO.TXT

							File myFile = new File(App.getContext().getFilesDir(), "temp_folder/info.txt");
							// createNewFile returns false when info.txt already exists; the UI is
							// told, and the FileOutputStream below overwrites the file anyway.
							boolean created = myFile.createNewFile();
							if (created == false) {
								setInfoTextError(true);
								HighlandUtils.Log("Failed to create info.txt 2");
							}

							FileOutputStream fOut = new FileOutputStream(myFile);
							// Unlike the other info lines, this one carries no GPS accuracy and
							// ends in 0,0.
							String final_version_data = String.format("%s,%d,%s,%d,%f,%f,0,0", AppState.getHighlandState().user_email, info.device_type, info.serial_number, info.weld_start_time, lat, lon);
							fOut.write(final_version_data.getBytes());
							fOut.close();

							// RENAME
							String temp_dir_final_filename;
							temp_dir_final_filename = String.format("uploads/%d-%s-%d", info.device_type, info.safe_serial_number, info.weld_start_time );

							File temp_dir_final = new File(App.getContext().getFilesDir(), temp_dir_final_filename);
							File temp_dir = new File(App.getContext().getFilesDir(), "temp_folder");
							// A failed rename is logged, and mkdirs is then skipped because
							// temp_folder still exists.
							boolean rename_ok = temp_dir.renameTo(temp_dir_final);
							if (rename_ok == false) {
								HighlandUtils.Log("failed to rename temp_folder to " + temp_dir_final_filename);
							}
							// NEW TEMP
							temp_dir = new File(App.getContext().getFilesDir(), "temp_folder");
							if (temp_dir.exists() == false) {
								temp_dir.mkdirs();
							}
							photo_counter = 0;

							efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
						} else {
							HighlandUtils.Log("failed to delete last_log.xml");
						}
						break;
					default:
						break;
				}
			} catch (IOException e) {
				// IOException comes from send_packet when a chunk write is not confirmed within 5
				// s, or from file I/O. A reconnect is tried; if it fails and this pass began in a
				// welding or log-reading state, what is in temp_folder is packaged with a trailing
				// 1.
				HighlandUtils.Log( String.format( "Stage %d failed with BT error", efProcessorState.commState.getState() ) );
				if( !try_reconnect() ) {
					if (current_state == EfProcessorCommState.WELDING
							|| current_state == EfProcessorCommState.COOLING
							|| current_state == EfProcessorCommState.READING_WELDLOG
							|| current_state == EfProcessorCommState.DELETING_WELDLOG ) {
						create_upload(String.format("%s,%d,%s,%d,%f,%f,%f,1", AppState.getHighlandState().user_email, info.device_type, info.serial_number, info.weld_start_time, lat, lon, accuracy));
					}
				}
			} catch (Exception e) {
				// Any other exception, mainly send_packet_wait_response giving up after 3 attempts
				// or get_packet timing out, closes the link and shows the failure screen. The comm
				// state is left as it is.
				HighlandUtils.Log( String.format( "Stage %d failed with timeout", efProcessorState.commState.getState() ) );
				if( current_state == EfProcessorCommState.WELDING
						|| current_state == EfProcessorCommState.COOLING
						|| current_state == EfProcessorCommState.READING_WELDLOG
						|| current_state == EfProcessorCommState.DELETING_WELDLOG ) {
					create_upload(String.format("%s,%d,%s,%d,%f,%f,%f,1", AppState.getHighlandState().user_email, info.device_type, info.serial_number, info.weld_start_time, lat, lon, accuracy));
				}
				if( gatt != null ) {
					gatt.disconnect();
					gatt.close();
				}
				failure();
			}
			// Sets the minimum pacing between passes; each pass also spends one status round trip,
			// plus more in states that check the serial.
			sleep(300);
		}

		HighlandUtils.Log(String.format("Exit run thread at stage %d", efProcessorState.commState.getState()));
		// Compares the numeric stage values from getState, so that a session stopped at WELDING or
		// later still packages its partial data.
		if( efProcessorState.commState.getState() >= EfProcessorCommState.WELDING.getState() ) {
			create_upload(String.format("%s,%d,%s,%d,%f,%f,%f,1", AppState.getHighlandState().user_email, info.device_type, info.serial_number, info.weld_start_time, lat, lon, accuracy));
		}
		if( gatt != null ) {
			gatt.disconnect();
			gatt.close();
		}
		// Clears the link fields and tells the callback after the gatt is closed, so that
		// listeners see the final disconnected state.
		bt_connected = false;
		mmDevice = null;
		gatt = null;
		HighlandUtils.Log("exiting mmDevice null");
		setConnectionChange(bt_connected);
	}

    /**
     * Can be called from another thread; it clears the timers and forces the loop to re-read
     * welder info on its next pass, whatever stage it was in.
     */
    public void refreshWelderState() {
        resetWeldTimers();
        efProcessorState.commState = EfProcessorCommState.GET_WELDINFO;
    }

	/**
	 * Clears every weld timestamp and flag, so the getters report no weld in progress until
	 * updateWeldTimers sees WELDING again.
	 */
	private void resetWeldTimers() {
		efWeldStartTime = null;
		efWeldStopTime = null;
		efCoolStartTime = null;
		efCoolStopTime = null;
		efManualWeldFlag = false;
		efWeldingInProgress = false;
		processingLogFile = false;
		efErrorMessage = null;
		efWelderReportedStartTime = 0;
	}

	/**
	 * Stamps wall-clock phases from the comm state. WELDING sets the start once, while
	 * efWeldStartTime is null. COOLING or WAIT_FITTING_DISCONNECT sets the weld stop and cool
	 * start once. WAITING_FITTING sets the cool stop once and clears the manual flag. It runs on
	 * each comm-state notification, so stamps fall on the first notification in a state. For
	 * example, with WELDING at t0, COOLING at t1 and WAITING_FITTING at t2, the start is t0, stop
	 * and cool start are t1, and cool stop is t2.
	 */
	private void updateWeldTimers(EfProcessorCommState state) {
		switch( state ) {
			case WELDING:
				efWeldingInProgress = true;
				processingLogFile = false;
				efWelderReportedStartTime = info.weld_start_time;
				if (efWeldStartTime == null) {
					efWeldStartTime = Calendar.getInstance().getTime();
					efWeldStopTime = null;
					efCoolStartTime = null;
					efCoolStopTime = null;
				}
				break;
			case COOLING:
			case WAIT_FITTING_DISCONNECT:
				efWeldingInProgress = true;
				if (efWeldStartTime != null) {
					if ( efWeldStopTime == null ) {
						efWeldStopTime = Calendar.getInstance().getTime();
						efCoolStartTime = Calendar.getInstance().getTime();
						efCoolStopTime = null;
					}
				}
				break;
			case WAITING_FITTING:
				efWeldingInProgress = true;
				if (efWeldStartTime != null && efWeldStopTime != null && efCoolStartTime != null) {
					if ( efCoolStopTime == null ) {
						efCoolStopTime = Calendar.getInstance().getTime();
					}
				}
				efManualWeldFlag = false;
				break;
			default:
				efWeldingInProgress = false;
				break;
		}
		if( this.highlandEfCallback != null ){
			this.highlandEfCallback.onCommStateChange( state );
		}
	}

    /**
     * Copies a scanned, non-blank barcode from AppPrefs into weldBarcodeInfo and sets
     * barcode_next_clicked, which advances SCANNING_BARCODE on the same pass. The decimal places
     * come from Double.toString, capped at 2: 1.25 gives 2, 0.5 gives 1 and 12.0 gives 1. The
     * voltage is converted to whole millivolts by truncation: 39.5 gives 39500.
     */
    public void updateBarcodeInfo() {
		EfPipeFitting bcode = AppPrefs.getEfPipeFitting();
		// Barcode scanned and not blank
		if( bcode.getScannedBarcode() && ScUtils.isNonBlank(bcode.getBarcode())) {
			Double res = bcode.getResistance();
			String[] parts = res.toString().split("\\.");
			int places = parts[1].length();
			if (places > 2){ places = 2; }
			getWeldBarcodeInfo().barcode = bcode.getBarcode();
			getWeldBarcodeInfo().resistance_decimal_places = places;
			getWeldBarcodeInfo().fitting_resistance = res;
			getWeldBarcodeInfo().cooling_time = bcode.getCoolMinutes();
			getWeldBarcodeInfo().valid = bcode.isValidBarcode();
			getWeldBarcodeInfo().weld_time = bcode.getHeatingSeconds();
			getWeldBarcodeInfo().millivolts = (int) (bcode.getVoltage() * 1000.0);
			setBarcodeNextClicked(true);
		}
	}

	/**
	 * Reassembles one framed packet from rx_ring: a 0x02 sync byte, a length byte, length - 2
	 * bytes of type, sequence and data, then a checksum byte. The decoder state lives in fields,
	 * so a packet split across calls can still complete, but a partial packet older than 500 ms is
	 * discarded. Returns 1 on a good checksum and 0 on exit, and throws after 5 s without a
	 * complete packet.
	 */
	private int get_packet( byte[] rx_payload ) throws IOException, Exception {

		if( decode_stage != 0 ) {
			if( (System.currentTimeMillis() - last_rx_time) >= 500 ) {
				HighlandUtils.Log("Timed out after 500ms");
				decode_stage = 0;
			}
		}
		long t1 = System.currentTimeMillis();
		while( (System.currentTimeMillis() - t1) < 5000 ){
			if( exit ) return 0;
			int b;
			// The ring is drained while read_byte returns a non-negative value; when it is empty,
			// the outer loop spins again without sleeping.
			while( (b = rx_ring.read_byte()) >= 0 ) {
				last_rx_time = System.currentTimeMillis();
				switch( decode_stage ){
				case 0: // sync byte
					if( b == 0x02 ) {
						decode_stage++;
						checksum = 0x02;
					}
					break;
				case 1: // packet length
					rx_payload[0] = (byte)b;
					checksum += b;
					write_index = 0;
					decode_stage++;
					break;
				case 2: // receive payload
					// Fills rx_payload[1] onward until write_index reaches length - 2. For
					// example, 02 05 0C 03 11 27 stores type 0x0C, sequence 3 and status 0x11. The
					// checksum 0x27 is the low byte of 0x02+0x05+0x0C+0x03+0x11.
					rx_payload[++write_index] = (byte)b;
					checksum += b;
					if( write_index >= ((rx_payload[0] & 0xff) - 2) ) {
						decode_stage++;
					}
					break;
				case 3:
					decode_stage = 0;
					// verify checksum, and return 1 if success
					if( (b & 0xff) != (checksum & 0xff) ) {
						HighlandUtils.Log( String.format( "RX bad checksum, got %02x expected %02x, write_index %d, rx_payload[0] %d",
								b & 0xff, checksum & 0xff, write_index, rx_payload[0] ));
						// A bad packet is dropped and scanning goes on for the next sync byte
						// within the same 5 s window.
						continue;
					}
					HighlandUtils.Log( String.format( "Received packet type %d", rx_payload[1] ) );

					return 1;
				}
			}
		}
		throw new Exception();
	}

	/**
	 * Frames a request as sync 0x02, length + 4, type, sequence number, payload, and a checksum
	 * that is the low byte of the sum of all earlier bytes. The frame is then written in chunks of
	 * 20 bytes, the default BLE write payload. For example, a 77-byte payload makes an 82-byte
	 * frame sent as 20, 20, 20, 20 and 2 bytes. Each chunk write must be confirmed before the
	 * next, or an IOException is thrown.
	 */
	private void send_packet( int type, byte[] payload, int length ) throws IOException {
		int packet_size, mtu_size;
		packet_in_progress = 1;
		HighlandUtils.Log( String.format( "Sending packet type %d", type ) );
		byte[] tx_packet = new byte[256];
		int checksum = 0;
		tx_packet[0] = 0x02;
		tx_packet[1] = (byte)(length + 4);
		tx_packet[2] = (byte)type;
		tx_packet[3] = sequence_number;
		checksum = tx_packet[0] + tx_packet[1] + tx_packet[2] + tx_packet[3];
		for( int i = 0; i < length; i++ ) {
			tx_packet[i+4] = payload[i];
			checksum += payload[i];
		}
		tx_packet[length + 4] = (byte)(checksum & 0xff);
		packet_size = length + 5;

		int index = 0;
		mtu_size = 20;

		BluetoothGattCharacteristic characteristic;
		BluetoothGattService service;

		// send in chunks of at most mtu_size bytes
		while( packet_size > 0 ) {
			if( use_bm78 ){
				service = gatt.getService( UUID.fromString( "49535343-FE7D-4AE5-8FA9-9FAFD205E455" ) );
				characteristic = service.getCharacteristic(UUID.fromString(BM78_TX_CHARACTERISTIC));
			} else {
				service = gatt.getService( UUID.fromString("569a1101-b87f-490c-92cb-11ba5ea5167c"));
				characteristic = service.getCharacteristic(UUID.fromString(VSP_TX_CHARACTERISTIC));
			}
			if( packet_size > mtu_size ) {
				byte[] temp = new byte[mtu_size];
				System.arraycopy(tx_packet, index, temp, 0, mtu_size);
				characteristic.setValue(temp);
			} else {
				byte[] temp = new byte[packet_size];
				System.arraycopy(tx_packet, index, temp, 0, packet_size);
				characteristic.setValue(temp);
			}
			gatt.writeCharacteristic(characteristic);
			if(false == wait_characteristic_write() ) {
				throw new IOException();
			}
			packet_size -= mtu_size;
			index += mtu_size;
		}
	}


    // GETTERS

    public EfProcessorCommState getCommState() {
        return efProcessorState.commState;
    }

	public EfProcessorUserState getUserState() {
		return efProcessorState.userState;
	}

	/**
	 * These timestamps are set by updateWeldTimers; each stays null until its phase is reached or
	 * after resetWeldTimers.
	 */
	public Date getEfWeldStartTime() {
		return efWeldStartTime;
	}

	public Date getEfWeldStopTime() {
		return efWeldStopTime;
	}

	public Date getEfCoolStartTime() {
		return efCoolStartTime;
	}

	public Date getEfCoolStopTime() {
		return efCoolStopTime;
	}

	/**
	 * Copied from welder_info.weld_start_time when WELDING is processed; it is 0 after
	 * resetWeldTimers.
	 */
	public int getEfWelderReportedStartTime() {
		return efWelderReportedStartTime;
	}

	public boolean isEfManualWeldFlag() {
		return efManualWeldFlag;
	}

	public boolean isEfWeldingInProgress() {
		return efWeldingInProgress;
	}

	public String getEfErrorMessage() {
		return efErrorMessage;
	}

	/**
	 * True only while the run loop is inside read_file_from_welder.
	 */
	public boolean isProcessingLogFile() {
		return processingLogFile;
	}
}
