/*
 * Runs a long-lived Android service that scans for Bluetooth LE welders and matches them against
 * the user's configured machine. onCreate sets up the LE scanner, a looper thread for client
 * messages and a HighlandEfProcessor thread, then starts a timer that calls takePulse every
 * pulseInterval ms. When no scan is running, a pulse opens a scan window, which a second timer
 * later closes. The pulse then compares the gathered devices with the machine's stored MAC and
 * publishes any match through AppState. Scan results collect in updatedEfDevices and are merged
 * into efDevices by refreshDeviceDetails, which holds the same object lock that takePulse uses
 * while copying the list.
 */
package com.renviren.datalogger6.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.JobIntentService;

import com.renviren.datalogger6.app.App;
import com.renviren.datalogger6.app.EfProcessorListener;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.util.AppPrefs;
import com.renviren.datalogger6.util.AppState;
import com.renviren.datalogger6.util.HighlandState;
import com.renviren.datalogger6.util.ScUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HighlandEfService extends JobIntentService
		implements HighlandEfCallback, EfProcessorListener {

	public static boolean BT_CONNECTED;
	/**
	 * Set true in onCreate and false in onDestroy, so other code can tell whether a service
	 * instance is alive.
	 */
	public static boolean SERVICE_CONNECTED;

	public static final String ACTION_DEVICES_CHANGED = "com.renviren.datalogger6.ble.ACTION_DEVICES_CHANGED";

	/**
	 * Counts live instances: incremented in onCreate, decremented in onDestroy and only used in a
	 * log line.
	 */
	private static int instanceCount;

	public static final String BM78_SERVICE = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";

	private static final int JOB_ID = 1009;

	/**
	 * Nanoseconds per second; refreshDeviceDetails divides System.nanoTime differences by it to
	 * get whole seconds, and 1000*1000*1000 still fits in an int.
	 */
	private static final long NANOSECS = 1000 * 1000 * 1000;
	private IBinder binder = new HighlandEfBinder();

	private BluetoothLeScanner scanner;
	private ScanCallback highlandScanCallback;
	private BackgroundThread backgroundThread;
	private Handler mHandler;

	/**
	 * An advertisement that lists this service UUID marks the device as a Highland welder with a
	 * Laird module.
	 */
	public static final String VSP_SERVICE = "569a1101-b87f-490c-92cb-11ba5ea5167c";

	private HighlandEfProcessor processor;
	private boolean serialPortConnected;

	private UsbManager usbManager;
	private UsbDeviceConnection connection;
	private UsbDevice device;
	private Messenger mMessenger;

	static final int ERROR_ILLEGAL_ARGUMENT = -1;

	public static final int MSG_REGISTER_CLIENT = 870;
	public static final int MSG_UNREGISTER_CLIENT = 871;
	public static final int MSG_SEND_MESSAGE = 872;
	public static final int MSG_READ_MESSAGE = 873;

	public static final int MSG_START_WELD = 874;
	public static final int MSG_STOP_WELD = 875;
	public static final int MSG_SCRAPED_VERIFIED = 876;
	public static final int MSG_REFRESH_WELDER = 877;

	private HighlandEfClientHandler highlandEfClientHandler;
	/**
	 * Period of pulseTimer; it is read once when onCreate schedules the timer, so later changes
	 * have no effect.
	 */
	private long pulseInterval = 2200; // time between pulses in milliseconds
	private long lastScannedTime;

	private Timer pulseTimer;
	/**
	 * Created on the first pulse that starts a scan and never replaced, so only one stop schedule
	 * runs.
	 */
	private Timer stopScanTimer;

	private int myMachineId = 0;

	private String myMachineName = "";

	private boolean waitingProcessors = false;

	private Context context;

	/**
	 * True from startScan until stopScan; a pulse opens a new scan window only while this is
	 * false.
	 */
	private boolean scanningStarted = false;

	/**
	 * Devices seen across scan windows, with one entry per MAC; changed only inside the
	 * synchronized refreshDeviceDetails, and getEfDevices hands out this live list.
	 */
	private ArrayList<HighlandEfDeviceDetails> efDevices = new ArrayList<HighlandEfDeviceDetails>();

	/**
	 * Devices reported during the current scan window, one entry per MAC; startScan empties it.
	 */
	private ArrayList<HighlandEfDeviceDetails> updatedEfDevices = new ArrayList<HighlandEfDeviceDetails>();

	@Override
	public void efIntentReceived(Intent intent) {
		handleDeviceMessage(context, intent);
	}

	/**
	 * On HIGHLAND_DEVICE_CHANGED the running processor is stopped and discarded, and a new one is
	 * started 500 ms later only if AppState now holds a Bluetooth device. With no device,
	 * processor stays null and the weld request methods become no-ops.
	 */
	private void handleDeviceMessage(Context context, Intent intent) {

		if (intent.getAction() == null)
			return;

		if (intent.getAction().equals(HighlandState.HIGHLAND_DEVICE_CHANGED)) {
			if (processor != null) {
				processor.my_stop();
				processor = null;
			}

			if (AppState.getHighlandState().getBtDevice() != null) {
				ScUtils.sleep(500);
				// init the processor
				processor = new HighlandEfProcessor(this);
				new Thread(processor).start();
			}
		}
		// STATE_CHANGED is matched and ignored; MYMACHINE_CHANGED runs a pulse at once so the new
		// machine's MAC is checked without waiting for the next timer tick.
		if (intent.getAction().equals(HighlandState.STATE_CHANGED)) {

		} else if (intent.getAction().equals("com.renviren.datalogger6.MYMACHINE_CHANGED")) {
			takePulse();
		}
	}

	/**
	 * Every request uses the same JOB_ID, so all work goes to this one job.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, HighlandEfService.class, JOB_ID, work);
	}

	public HighlandEfService() {

	}

	public HighlandEfClientHandler getHighlandEfClientHandler() {
		return highlandEfClientHandler;
	}

	public class HighlandEfBinder extends Binder {
		public HighlandEfService getService() {
			return HighlandEfService.this;
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, which restarts
		// scanning and the pulse timer through onCreate.
		return START_STICKY;
	}

	/**
	 * A connection change triggers an immediate pulse, so the device match and AppState are
	 * refreshed at once.
	 */
	public void onConnectionChange(boolean connectionStatus) {
		takePulse();
	}

	@Override
	public void onCommStateChange(EfProcessorCommState state) {
		// The broadcast carries no extras, so receivers have to read the new state from the
		// service or AppState; the other processor callbacks below behave the same way.
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onWeldPercentageProgress(int percent) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onCoolPercentageProgress(int percent) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onWeldTimeCounterText(String text) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onWeldErrorCode(int error) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onPoweringDown() {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onLayout(EfProcessorUserState state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onStartClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onStopClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onManualClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onBarcodeClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onManualNextClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onBarcodeNextClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onScrapedClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onBadFittingContinueClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onAcceptErrorClicked(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onLookupWeldsRemaining(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onWeldsRemaining(int weldsRemaining) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onInfoTextError(boolean state) {
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public void onCreate() {
		instanceCount++;
		context = this;

		myMachineId = AppPrefs.getMyMachineID();
		SERVICE_CONNECTED = true;
		// The scanner and its callback are built before the pulse timer exists, so the first
		// pulse's startScan can use them.
		initializeScanner();

		if (backgroundThread == null) {
			backgroundThread = new BackgroundThread();
			backgroundThread.start();
		}
		// Registering here routes received intents to efIntentReceived; onDestroy unregisters.
		App.getInstance().getEfProcessorReceiver()
				.registerServiceListener(this);
		usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		// init the processor
		processor = new HighlandEfProcessor(this);
		new Thread(processor).start();

		// setup pulse timer
		pulseTimer = new Timer();
		// First pulse after 500 ms, then one every pulseInterval ms (2200 by default), always on
		// the same timer thread.
		pulseTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					// Looper.prepare throws when called a second time on the same thread, so every
					// pulse after the first lands in the empty catch and continues.
					Looper.prepare();
				} catch (Exception ex) {
				}
				takePulse();
			}
		}, 500, pulseInterval);
	}

	/** takes a pulse to check the scanned bluetooth devices against my machine */
	private void takePulse() {
		// Runs on the timer thread and on callback threads alike; it reads the machine from
		// AppPrefs on each call, so a newly chosen machine takes effect on the next pulse.
		boolean foundDevice = false;

		int machineId = AppPrefs.getMyMachineID();
		MyMachine myMachine = AppPrefs.getMyMachine();
		AppState.setUseHighlandBle(myMachine != null
				&& myMachine.isEfHighlandMachine() && !AppState.useNextgenMachine());

		if (!scanningStarted) {
			startScan();

			if (stopScanTimer == null) {
				stopScanTimer = new Timer();
				// First stop comes 5 s after this pulse, then every 30 s. Pulses restart the scan
				// whenever it is stopped, so with the defaults a scan starts near 0.5 s, stops
				// near 5.5 s, restarts at the pulse near 6.9 s and runs until about 35.5 s.
				stopScanTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopScan();
					}
				}, 5000, 30000);
			}
		}

		String efMacId = null;
		// Only a Highland machine supplies efMacId; otherwise the loop below skips every device
		// and no match is found.
		if (myMachine != null && myMachine.isEfHighlandMachine()) {
			myMachineId = machineId;
			myMachineName = myMachine.getMachineDescription();
			efMacId = myMachine.getEfMacAddress();
		}

		ArrayList<HighlandEfDeviceDetails> devicesCopy;
		// Copying under the lock keeps refreshDeviceDetails from changing efDevices while it is
		// being iterated.
		synchronized (this) {
			devicesCopy = new ArrayList<HighlandEfDeviceDetails>(efDevices);
		}
		if (!ScUtils.isEmpty(devicesCopy)) {
			for (HighlandEfDeviceDetails efDevice : devicesCopy) {
				if (efDevice == null)
					continue;
				if (efMacId == null)
					continue;
				String macId = efDevice.bt_device.getAddress();
				if (ScUtils.isNonBlank(macId) && macId.equals(efMacId)) {
					// was a match, use the first one
					Log.d("ContentValues", "ef device " + efMacId);
					foundDevice = true;
					AppState.getHighlandState().setBtDevice(efDevice.bt_device);
					break;
				}
			}
		}
		
		EfProcessorUserState state = getProcessorUserState();
		// The device is cleared when no MAC matched or when the processor reports RECONNECTING,
		// even if a match was just set.
		if (!foundDevice
				|| (state != null && state == EfProcessorUserState.RECONNECTING)) {
			AppState.getHighlandState().setBtDevice(null);
		}
		
		// Sent on every pulse, so listeners get a refresh roughly every pulseInterval ms even when
		// nothing changed.
		App.getContext().sendBroadcast(new Intent(HighlandState.STATE_CHANGED));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {

		// Errors during teardown fall into the empty catch, so a throw skips the later steps,
		// including the instance count and SERVICE_CONNECTED updates.
		try {
			super.onDestroy();
			if (pulseTimer != null)
				pulseTimer.cancel();
			if (stopScanTimer != null)
				stopScanTimer.cancel();
			stopScan();
			App.getInstance().getEfProcessorReceiver()
					.unregisterServiceListener(this);
			if (highlandEfClientHandler != null)
				highlandEfClientHandler.getLooper().quit();
			if (processor != null)
				processor.my_stop();
			instanceCount--;
			Log.w("ContentValues", "HighlandEfService onDestroy instances: " + instanceCount);
			SERVICE_CONNECTED = false;
		} catch (Exception ex) {

		}
	}

	/**
	 * The filter has no criteria and so matches every advertisement; the callback decides which
	 * ones are Highland devices. A report delay of 0 delivers each result as it arrives.
	 */
	private void startScan() {
		scanningStarted = true;
		lastScannedTime = System.nanoTime();

		List<ScanFilter> filtersList = new ArrayList<ScanFilter>();
		ScanFilter sf = new ScanFilter.Builder()
				.build();
		filtersList.add(sf);

		ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
		settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
		settingsBuilder.setReportDelay(0);

		// Emptying this list starts a fresh window, so its entries reflect only devices seen since
		// this scan began.
		updatedEfDevices.clear();

		try {
			if (scanner != null && highlandScanCallback != null)
				scanner.startScan(filtersList, settingsBuilder.build(),
						highlandScanCallback);
		} catch (Exception ex) {

		}
	}

	/**
	 * Results are merged once more after the scan stops. scanningStarted is cleared even if
	 * stopping fails, so the next pulse will try to start again.
	 */
	private void stopScan() {
		try {
			if (scanner != null && highlandScanCallback != null) {
				scanner.stopScan(highlandScanCallback);
				refreshDeviceDetails();
			}
		} catch (Exception ex) {

		}
		scanningStarted = false;
	}

	/**
	 * Devices seen in this window refresh their entry's time, new MACs are appended, and unseen
	 * entries older than the limit are dropped. Only additions and removals broadcast
	 * ACTION_DEVICES_CHANGED; time updates alone do not.
	 */
	private synchronized void refreshDeviceDetails() {
		ArrayList<String> processedMacs = new ArrayList<String>();
		ArrayList<HighlandEfDeviceDetails> toBeRemoved = new ArrayList<HighlandEfDeviceDetails>();

		boolean changed = false;

		// update the existing ones
		for (HighlandEfDeviceDetails original : efDevices) {
			for (HighlandEfDeviceDetails updated : updatedEfDevices) {
				if (updated.mac.equals(original.mac)) {
					processedMacs.add(original.mac);
					original.time = updated.time;
					break;
				}
			}
		}

		for (HighlandEfDeviceDetails original : efDevices) {
			// remove the ones that didn't get "seen" recently
			if (!processedMacs.contains(original.mac)) {
				// Age in whole seconds compared with 300000 seconds; an entry last seen 10 s ago
				// gives elapsed 10 and is kept.
				long elapsed = (System.nanoTime() - original.time) / NANOSECS;
				if (elapsed > 300000) {
					toBeRemoved.add(original);
				}
			}
		}

		// add the updated ones
		for (HighlandEfDeviceDetails updated : updatedEfDevices) {
			if (!processedMacs.contains(updated.mac)) {
				efDevices.add(updated);
				changed = true;
			}
		}

		// remove the "old" ones not seen recently
		if (!ScUtils.isEmpty(toBeRemoved)) {
			efDevices.removeAll(toBeRemoved);
			changed = true;
		}

		// fire event
		if (changed) {
			Intent intent = new Intent(ACTION_DEVICES_CHANGED);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * The scanner is fetched even when the adapter is disabled; with no adapter both fields stay
	 * null and startScan and stopScan skip their scanner calls.
	 */
	public void initializeScanner() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			HighlandUtils.Log("No bluetooth!");
		} else {
			HighlandUtils.Log("Enabling BT");
			if (!btAdapter.isEnabled()) {
				System.out.println("btle not enabled");
			}
			scanner = btAdapter.getBluetoothLeScanner();

			highlandScanCallback = new ScanCallback() {
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					String deviceName = (result.getDevice().getName());
					String mac = (result.getDevice().getAddress());
					SparseArray<byte[]> data = result.getScanRecord()
							.getManufacturerSpecificData();

					List<ParcelUuid> pawls = result.getScanRecord()
							.getServiceUuids();
					boolean isHighland = false;

					if (pawls != null) {
						// look for Laird module
						ParcelUuid laird = ParcelUuid.fromString(VSP_SERVICE);

						boolean haveLairdService = result.getScanRecord()
								.getServiceUuids().contains(laird);

						if (haveLairdService) {
							HighlandUtils.Log(String.format(
									"Found %s with Laird module", deviceName));
							isHighland = true;
						}
					}

					if (!isHighland) {
						// look for BM78
						if (data.size() == 1 && data.keyAt(0) == 0x5741) {
							HighlandUtils.Log(String.format(
									"Found %s with BM78",
									deviceName != null ? deviceName : "null"));
							isHighland = true;
						}

					}

					if (isHighland) {
						// we found a BM78 or Laird device
						HighlandEfDeviceDetails details = new HighlandEfDeviceDetails();
						details.bt_device = result.getDevice();
						details.name = deviceName == null ? "" : deviceName;
						details.mac = mac;
						details.time = System.nanoTime();

						// Entries are deduplicated by MAC; a repeat sighting only moves the
						// existing entry's time forward.
						boolean exists = false;
						for (HighlandEfDeviceDetails ef : updatedEfDevices) {
							if (ef.mac.equals(details.mac)) {
								exists = true;
								ef.time = details.time;
							}
						}

						// Devices without an advertised name are never added, even when they are
						// recognised.
						if (exists || details.name.length() <= 0) {
							// don't add yet
						} else {
							updatedEfDevices.add(details);
						}
					}
					// Merging after every result lets efDevices and listeners see devices while
					// the window is still open.
					refreshDeviceDetails();
				}

				@Override
				public void onScanFailed(int errorCode) {
					System.out.println("device_list onScanFailed: " + errorCode);
				}
			};
		}
	}

	/**
	 * Gives HighlandEfClientHandler its own looper; getMessenger and getHighlandEfClientHandler
	 * return null until this thread has run.
	 */
	private class BackgroundThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			highlandEfClientHandler = new HighlandEfClientHandler(
					HighlandEfService.this);
			mMessenger = new Messenger(highlandEfClientHandler);
			Looper.loop();
		}
	}

	/**
	 * With no processor these request methods do nothing and report no failure.
	 */
	public void refreshWelderState() {
		if (processor == null)
			return;

		processor.refreshWelderState();
	}

	public void scrapeVerified() {
		if (processor == null)
			return;
		processor.scrapeVerified();
	}

	public void requestStartWeld() {
		if (processor == null)
			return;
		processor.requestStartWeld();
	}

	public void requestStopWeld() {
		if (processor == null)
			return;
		processor.requestStopWeld();
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public Messenger getMessenger() {
		return mMessenger;
	}

	/**
	 * True only while a processor exists, has a device, and reports bt_connected.
	 */
	public boolean isDeviceConnected() {
		return processor != null && processor.mmDevice != null
				&& processor.bt_connected;
	}

	public int getMyMachineId() {
		return myMachineId;
	}

	public String getMyMachineName() {
		return myMachineName;
	}

	public EfProcessorCommState getProcessorCommState() {
		return processor != null ? processor.getCommState() : null;
	}

	public EfProcessorUserState getProcessorUserState() {
		return processor != null ? processor.getUserState() : null;
	}

	public ArrayList<HighlandEfDeviceDetails> getEfDevices() {
		return efDevices;
	}

}
