/*
 * Keeps one app-wide BLE connection manager tied to an Activity. Construction binds
 * BluetoothLeService. Once the service connects, the handler tries the sensor saved in AppPrefs,
 * and otherwise starts a scan that a posted timeout ends after SCAN_PERIOD. Scan results are moved
 * to the UI thread, and a device whose name contains the wanted digit sequence is saved to
 * AppPrefs and connected through connectKnownSensor. The adapter, the service, the sensor map and
 * the current sensor are static and shared by all callers, and initializeInstance must run before
 * getInstance.
 */
package com.renviren.datalogger6.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.renviren.datalogger6.util.AppPrefs;

import java.util.HashMap;

public class MyBluetoothManager {

	private static final String TAG = MyBluetoothManager.class.getSimpleName();
	
	private static final long SCAN_PERIOD = 300000; // 5 min
	public static final int REQUEST_ENABLE_BT = 1;

	/**
	 * initializeInstance replaces this once its activity is destroyed; onDestroy leaves it set.
	 */
	private static MyBluetoothManager instance;
	private boolean mScanning;
	private boolean mIsBound;
	private Handler   mHandler;

	private final  Activity mainActivity;
	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection;

	public static BluetoothAdapter bluetoothAdapter;
	public static BluetoothLeService bluetoothLeService;
	public static Context context;
	public BluetoothAdapter.LeScanCallback mLeScanCallback;

	/**
	 * Selected sensors keyed by name. Together with sensor, this is shared static state that
	 * connectKnownSensor changes.
	 */
	public static HashMap <String,Sensor> sensors = new HashMap<String,Sensor>();
	public static Sensor sensor;


	/**
	 * BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
	 * ServiceConnectionHandler, so the constructor itself does not set bluetoothLeService.
	 */
	private MyBluetoothManager(Activity currentActivity) {
		mainActivity = currentActivity;
		mScanning = false;

		mServiceConnection = new ServiceConnectionHandler();
		Intent gattServiceIntent = new Intent(mainActivity, BluetoothLeService.class);
		mainActivity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;

		mLeScanCallback = new LeScanListener();
		mHandler = new Handler();
      
		context = currentActivity;
	}

	public void onDestroy()
	{
    	// Removing all pending callbacks first keeps a queued scan timeout from running after
    	// teardown.
    	mHandler.removeCallbacksAndMessages(null);
    	if (mScanning && bluetoothAdapter != null) {
    		mScanning = false;
    		bluetoothAdapter.stopLeScan(mLeScanCallback);
    	}
    	// unbindService can throw when the binding is no longer valid, so any failure is printed
    	// and ignored.
    	if (mIsBound) { 
    		try {
    			mainActivity.unbindService(mServiceConnection);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	bluetoothLeService = null;
	}


    private boolean disconnectKnownSensor()
    {
    	// Only a connected current sensor is disconnected. Its device is cleared, and
    	// connectKnownSensor sets it again from the stored address.
    	if (null != bluetoothLeService && sensor  != null && sensor.isConnected) {
			bluetoothLeService.disconnect(sensor);
			sensor.device = null;
			return true;
    	}

		return false;
    }
    
    private boolean connectKnownSensor() {
    	Sensor app_sensor = AppPrefs.getSelectedSensor();
    	if (app_sensor.name != null && app_sensor.address != null) {
			String new_sensor_name = app_sensor.name;

			Log.i(TAG,"Connecting known sensor: " + new_sensor_name);

			// Stopping the scan first also fetches bluetoothAdapter while it is still null, and
			// getRemoteDevice below needs that adapter.
			scanLeDevice(false);
			// Each call flips the selection. A sensor that becomes selected is added under its
			// name and made current, unless that name is already mapped. A sensor that becomes
			// unselected is removed and cleared only when it is not connected.
			app_sensor.isSelected = !app_sensor.isSelected;
			
			if (app_sensor.isSelected) {
				if (!sensors.containsKey(new_sensor_name)) {
					sensors.put(new_sensor_name, app_sensor);
					sensor = app_sensor;

				}
			}
			else {
				if (sensors.containsKey(new_sensor_name) && !app_sensor.isConnected) {
					sensors.remove(new_sensor_name);
					sensor = null;
				}
			}

			// A connection starts only for a current sensor that is selected and not yet
			// connected. The device comes from the address stored in AppPrefs, and the return
			// value reports whether connect was called.
			if (sensor != null && !sensor.isConnected && sensor.isSelected) {
				BluetoothDevice bt_device = bluetoothAdapter.getRemoteDevice(app_sensor.address);
				if (bt_device == null) {
					Log.w(TAG, "Device not found.  Unable to connect.");
					return false;
				}
				sensor.device = bt_device;

				bluetoothLeService.connect(sensor);
				return true;
			}
		}
		return false;
	}

    private void scanLeDevice(boolean enable) {
	    if (bluetoothAdapter == null) {
	        // The adapter is fetched lazily, and only on devices that report the BLE feature.
	        // Without that feature bluetoothAdapter stays null and nothing is scanned.
	        if ( mainActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ) {
	            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
	            // BluetoothAdapter through BluetoothManager.
	            final BluetoothManager bluetoothManager = (BluetoothManager) mainActivity.getSystemService(Context.BLUETOOTH_SERVICE);
	            bluetoothAdapter = bluetoothManager.getAdapter();
	            if (bluetoothAdapter == null) {
	            	// Device does not support Bluetooth
	            	Toast.makeText(mainActivity, "ble_not_supported 1", Toast.LENGTH_SHORT).show();
	                return;
	            }
	        }
	    }

	    if (bluetoothAdapter != null) {
		    // Asking the user to enable Bluetooth does not wait for the answer; the scan is
		    // started or stopped right away.
		    if (!bluetoothAdapter.isEnabled()) {
		        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        mainActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		    	}
	
	        // Each start removes earlier timeouts and posts a new one, so only the latest timeout
	        // stops the scan.
	        if (enable) {
	            // Stops scanning after a pre-defined scan period.
	            mHandler.removeCallbacksAndMessages(null);
	            mHandler.postDelayed(new ScanTimeoutTask(), SCAN_PERIOD);
	            
	            mScanning = true;
	            bluetoothAdapter.startLeScan(mLeScanCallback);
	        } else {
	            mScanning = false;
	            bluetoothAdapter.stopLeScan(mLeScanCallback);
	        }
	    	}
	    // The options menu is recreated after every call except the early return.
	    mainActivity.invalidateOptionsMenu();
	}

	//********************************************************************************************************
	static synchronized public void initializeInstance(Activity currentActivity) {
		// Later calls are ignored while the activity passed earlier has not been destroyed.
		if (instance == null || instance.mainActivity.isDestroyed()) {
			instance = new MyBluetoothManager(currentActivity);
		}
	}
	//********************************************************************************************************
	static synchronized public MyBluetoothManager getInstance() {
		// Throws until initializeInstance has run once.
		if (instance == null) {
			throw new IllegalStateException(MyBluetoothManager.class.getSimpleName() + " is not initialized, "
					+ "call initializeInstance(..) method first.");
		}
		return instance;
	}

	class ScanTimeoutTask implements Runnable {

		@Override
		public void run() {
			// Runs SCAN_PERIOD ms after the latest scan start and ends that scan.
			mScanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	  }


	  //*****************************************************************************************************
	class DeviceFoundTask implements Runnable
	{
		final BluetoothDevice device;
		
		DeviceFoundTask(BluetoothDevice d)
		{
			device = d;
		}
	@Override
	public void run()
	{
	   // sometimes a device other than the desired one will be in range 
		// make sure the one we are looking for 

		Sensor device_to_add = new Sensor(device);
		device_to_add.context = mainActivity.getApplicationContext();
		// A Sensor is built for every scan result, but only names containing "28664" lead any
		// further. An unnamed device is treated as an empty name.
		String receivedString = "";
		if (device_to_add.device.getName() != null)
			receivedString = device_to_add.device.getName();

		if (receivedString.contains("28664")) {
			Log.i(TAG,"Found interesting device");

			// Scanning stops before the chosen name and address are stored. connectKnownSensor
			// then takes its target from AppPrefs.getSelectedSensor.
			scanLeDevice(false);

			AppPrefs.setSelectedDeviceName(device_to_add.device.getName());
			AppPrefs.setSelectedDeviceAddress(device_to_add.device.getAddress());

			connectKnownSensor();
		}
	}
	}

	//*****************************************************************************************************
	class LeScanListener implements BluetoothAdapter.LeScanCallback {
	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
	// Scan callbacks are forwarded to the UI thread, so changes to the sensor map and selection
	// happen there.
	mainActivity.runOnUiThread(new DeviceFoundTask(device));
	}
	  }
	  //*****************************************************************************************************
	class ServiceConnectionHandler implements ServiceConnection {
		  	@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
		// The cast to LocalBinder works for a service bound in the same process. A stored sensor
		// is tried first, and a scan starts only when no connection was started.
		bluetoothLeService = ((BluetoothLeService.LocalBinder)service).getService();

		  		//Connect to stored sensor if exists
			if (!connectKnownSensor()) {
				scanLeDevice(true);
			}
		}
		//*****************************************************************************************************
		@Override
		public void onServiceDisconnected(ComponentName componentName) {		  		
			  // Disconnects the current sensor before the service reference is dropped.
			  disconnectKnownSensor();
			  bluetoothLeService = null;
		  }
	}

}
