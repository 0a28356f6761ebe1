/*
 * Runs as a bound Android service that connects to pressure sensors over Bluetooth LE, reads their
 * identity, battery and configuration, and keeps each Sensor's pressure and temperature up to
 * date. Public methods hand each GATT request to an AsyncTask. SetupGattCallbackAsync receives
 * each result and requests the next step, so one read leads to the next: connection, discovery,
 * the device-information and battery reads, the pressure format, and finally notification setup.
 * Callbacks are matched to sensors by searching MyBluetoothManager.sensors for the one holding the
 * reporting gatt. Decoded values are stored on the Sensor itself and announced with broadcasts
 * that carry no extras.
 */
package com.renviren.datalogger6.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeService extends Service {
    
    /**
     * Sent with sendBroadcast and no attached data, so receivers must re-read the Sensor fields.
     */
    public final static String ACTION_GATT_CONNECTED = "com.renviren.datalogger6.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.renviren.datalogger6.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.renviren.datalogger6.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.renviren.datalogger6.ble.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.renviren.datalogger6.ble.EXTRA_DATA";

    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Presentation-format descriptor on the pressure characteristic; its byte 1 is the power of
     * ten that getPressure applies.
     */
    public static final java.util.UUID PRESSURE_FORMAT_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID = java.util.UUID.fromString("cc4a6a80-51e0-11e3-b451-0002a5d5c51b");
    public static final UUID PRESSURE_CHARACTERISTIC_UUID = java.util.UUID.fromString("835ab4c0-51e4-11e3-a5bd-0002a5d5c51b");
    public static final UUID PRESSURE_DESCRIPTER_CHARACTERISTIC_UUID = java.util.UUID.fromString("b53671a0-c570-11e3-a526-0002a5d5c51b");
    public static final UUID ZERO_PRESSURE_CHARACTERISTIC_UUID = java.util.UUID.fromString("8cd67da0-da9b-11e3-9087-0002a5d5c51b");
    public static final UUID TEMPERATURE_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    public static final UUID INTERVAL_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002904-0000-1000-8000-00805f9b34fb");
    
    public static final java.util.UUID DEVICE_INFO_SERVICE_UUID = java.util.UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID MODEL_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID SERIAL_NUMBER_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID FIRMWARE_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID MANUFACTURER_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    
    public static final java.util.UUID BATTERY_SERVICE_UUID = java.util.UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID BATTERY_CHARACTERISTIC_UUID = java.util.UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    
    public static final java.util.UUID MEASUREMENT_INTERVAL_CHARACTERISTIC_ID = java.util.UUID.fromString("00002a21-0000-1000-8000-00805f9b34fb");
    
    /**
     * Client configuration descriptor that setCharacteristicNotification writes to make the sensor
     * push changes.
     */
    protected static final java.util.UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Recent pressure readings for each sensor, used by onCharacteristicChanged to drop readings
     * that barely differ.
     */
    private final Map<Sensor, LinkedList<Double>> pressStacks = new HashMap<Sensor, LinkedList<Double>>();
    /**
     * Set to the service itself in onBind; ConnectAsync passes it to connectGatt, so it is only
     * non-null once the service has been bound.
     */
    public Context context;
    
    private final IBinder binder = new LocalBinder();
    
    /**
     * Time of the last accepted update of each characteristic, so every sensor's pressure and
     * temperature have their own window. onCharacteristicChanged ignores anything within 200 ms of
     * it.
     */
    private final Map<BluetoothGattCharacteristic, Long> lastUpdates = new HashMap<BluetoothGattCharacteristic, Long>();
    
    /**
     * Gives clients in the same process direct access to this service instance through the binder
     * that onBind returns.
     */
    public class LocalBinder extends Binder {
    	public BluetoothLeService getService(){
    		return BluetoothLeService.this;
    	}
    }
    
    /**
     * Looks up the system BluetoothManager once and fetches its adapter on every call; returns
     * false if either is unavailable.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
    	context = this;
        return binder;
    }
	
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    /**
     * Linear search that compares gatt by reference; returns null when no sensor holds this gatt,
     * which is the case once onConnectionStateChange has cleared it on disconnect.
     */
    public Sensor getSensor(BluetoothGatt g){
    	for(String key : MyBluetoothManager.sensors.keySet()){
    		Sensor s = MyBluetoothManager.sensors.get(key);
    		if (s.gatt == g) return s;
    	}
    	return null;
    }
    
    /**
     * One callback instance serves every connection; each handler finds its sensor through
     * getSensor.
     */
    public final BluetoothGattCallback mGattCallback = new SetupGattCallbackAsync();
    
    /**
     * Does nothing for a sensor already marked connected; connectGatt itself runs in the
     * background.
     */
    public void connect(Sensor sensor){
    	if (!sensor.isConnected)
    		new ConnectAsync().execute(sensor);
    }
    
    class ConnectAsync extends AsyncTask<Sensor,Void,Void>{

		@Override
		protected Void doInBackground(Sensor... params) {
	        Log.i(TAG, "Connect");
	        Sensor s = params[0];
	        // A sensor that already has a gatt is left alone. The gatt is closed and cleared on
	        // disconnect, so a later call opens a new connection.
	        if (s.gatt == null){
				// autoConnect is false, so this is a direct connection attempt; the outcome
				// arrives in onConnectionStateChange.
				s.gatt = s.device.connectGatt( BluetoothLeService.this.context, false, mGattCallback );
			}
	        return null;
		}
    }
    
    /**
     * Only requests the disconnect; clearing the flags and the gatt and closing it happen in
     * onConnectionStateChange when the disconnected state arrives.
     */
    public void disconnect(Sensor sensor){
    	if (sensor.isConnected)
    		new DisconnectAsync().execute(sensor);
    }
    
    class DisconnectAsync extends AsyncTask<Sensor,Void,Void>{
		@Override
		protected Void doInBackground(Sensor... params) {
	        Log.i(TAG, "Disconnect");
	        Sensor s = params[0];
	        if(s.gatt != null){
	            s.gatt.disconnect();
	        }
			return null;
		}
    }

    /**
     * Called after a connection is made; the results arrive in onServicesDiscovered.
     */
    private void discoverServices(Sensor sensor) {
        new DiscoverServicesAsync().execute(sensor);
    }
    
    class DiscoverServicesAsync extends AsyncTask<Sensor,Void,Void>{
		@Override
		protected Void doInBackground(Sensor... params) {
        	Log.i(TAG, "DiscoverServices");
        	Sensor s = params[0];
            if(s.gatt != null)
                s.gatt.discoverServices();
			return null;
		}
    }
    
    /**
     * The gatt is captured when the request is built, so a later change to sensor.gatt does not
     * affect this read. A null gatt or characteristic makes the background step skip the read.
     */
    public void readCharacteristic(Sensor sensor, BluetoothGattCharacteristic characteristic) {
    	ReadCharacteristicRequest r = new ReadCharacteristicRequest(sensor.gatt, characteristic);
        new ReadCharacteristicAsync().execute(r);
    }
    
    class ReadCharacteristicRequest{
    	public BluetoothGatt gatt;
    	public BluetoothGattCharacteristic characteristic;
    	
    	public ReadCharacteristicRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
    		this.gatt = gatt;
    		this.characteristic = characteristic;
    	}
    }
    
    class ReadCharacteristicAsync extends AsyncTask<ReadCharacteristicRequest,Void,Void>{

		@Override
		protected Void doInBackground(ReadCharacteristicRequest... params) {
			Log.i(TAG, "readCharacteristic");
			ReadCharacteristicRequest r = params[0];
			
	        if (r.gatt != null) {
	        	if (r.characteristic != null)
	        		r.gatt.readCharacteristic(r.characteristic);
	        }
	        return null;
		}
    	
    }
    
    /**
     * The result arrives in onDescriptorRead, which stores the exponent and reads pressure again.
     */
    public void readDescriptorPressureFormat(Sensor sensor) {
    	Log.i(TAG, "readDescriptorPressureFormat");
    	new ReadDescriptorPressureFormatAsync().execute(sensor);
    }
    
    class ReadDescriptorPressureFormatAsync extends AsyncTask<Sensor,Void,Void>{

		@Override
		protected Void doInBackground(Sensor... params) {
			Sensor s = params[0];
	        if (s.gatt != null) {
	        	if (s.pressureFormatDescriptor != null)
	        		s.gatt.readDescriptor(s.pressureFormatDescriptor);
	        }
	        return null;
		}
    }
    
    /**
     * The result arrives in onDescriptorRead and is stored as the sensor's userDescription.
     */
    public void readDescriptorPressureUser(Sensor sensor) {
    	Log.i(TAG, "readDescriptorPressureUser");
    	new ReadDescriptorPressureUserAsync().execute(sensor);
    }

    class ReadDescriptorPressureUserAsync extends AsyncTask<Sensor,Void,Void>{

		@Override
		protected Void doInBackground(Sensor... params) {
			Sensor s = params[0];
	        if (s.gatt != null) {
	        	if (s.descriptorPrsUser != null)
	        		s.gatt.readDescriptor(s.descriptorPrsUser);
	        }
	        return null;
		}
    }
    
    /**
     * Writes the single byte 1 on the calling thread. writeCharacteristic is tried up to six times
     * (i from 0 to 5) and stops at the first true, which only means the request was accepted. A
     * null characteristic or gatt throws, and the exception is logged.
     */
    public void setZeroPressure(Sensor sensor){
    	try{
    		sensor.zeroPressureCharacteristic.setValue(new byte[]{(byte)1});
    		sensor.zeroPressureCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            for(int i = 0 ; i <= 5 ; i++){
            	if(sensor.gatt.writeCharacteristic(sensor.zeroPressureCharacteristic))
            		break;
            }
    	}catch(Exception ex){
    		Log.e("DL6", "Error Setting Zero Pressure", ex);
    	}
    }
    
    public void setUpdateRate(Sensor sensor){
    	try{
            // updateRate is sent as two little-endian bytes, e.g. 1000 becomes E8 03.
            ByteBuffer buf = ByteBuffer.allocate(2);
            buf.order( ByteOrder.LITTLE_ENDIAN );
            buf.putShort(sensor.updateRate);
            sensor.updateRateCharacteristic.setValue(buf.array());
    		sensor.updateRateCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            for(int i = 0 ; i <= 5 ; i++){
            	if(sensor.gatt.writeCharacteristic(sensor.updateRateCharacteristic))
            		break;
            }
    	}catch(Exception ex){
    		Log.e("DL6", "Error Setting Update Rate", ex);
    	}
    }
    
    /**
     * Each char is cut to its low 8 bits, e.g. 'A' becomes 0x41, so only single-byte characters
     * are kept unchanged.
     */
    public void setDescriptorPressureUser(Sensor sensor, String v){
    	try{
    		int s = v.length();
	    	byte[] arr = new byte[s];
	    	for(int i = 0 ; i < s ; i++){
	    		arr[i] = (byte)v.charAt(i);
	    	}
	    	sensor.descriptorPrsUser.setValue(arr);
			// Uses the same six-attempt retry as the characteristic writes.
			for(int i = 0 ; i <= 5 ; i++){
				if (sensor.gatt.writeDescriptor(sensor.descriptorPrsUser))
					break;
			}
    	}catch(Exception ex){
    		Log.e("DL6", "Error Setting Descriptor Pressure User", ex);
    	}
    }
    
    /**
     * Builds a string from the last value read into descriptorPrsUser, dropping every zero byte.
     * Returns an empty string if the descriptor or its value is missing.
     */
    public String getDescriptorPressureUser(Sensor sensor) {
		String ret = "";
		try{
			byte[] b = sensor.descriptorPrsUser.getValue();
			for (int i = 0; i < b.length; i++) {
				if(b[i] != 0) ret += (char) b[i];
			}
		}catch(Exception ex){
			Log.e("DL6", "Error Getting Descriptor Pressure User", ex);
		}
		return ret;
    }
    
    /**
     * Returns byte 1 of the format descriptor's value as the pressure exponent, e.g. 0xFE gives
     * -2. Any failure, such as no value yet, returns -65536. onCharacteristicRead treats that same
     * value as no exponent known.
     */
    public int getDescriptorPressureFormat(Sensor sensor) {
    	try{
    		byte b = sensor.pressureFormatDescriptor.getValue()[1];
    		if (b > 127)
	    		return b - 256;
	    	else
	    		return b;
    	}catch(Exception ex){
    		Log.e("DL6", "Error Getting Descriptor Pressure Format", ex);
    		return -65536;
    	}
    }
    
    /**
     * Returns byte 0 of the battery value, or 0 when it can't be read.
     */
    public int getBatteryLevel(Sensor sensor) {
    	try{
    		return sensor.batteryCharacteristic.getValue()[0];
    	}catch(Exception ex){
    		Log.e("DL6", "Error Getting Battery Level", ex);
    		return 0;
    	}
    }
    
    /**
     * Decodes byte 0 as a signed high byte and byte 1 as an unsigned low byte, then scales by
     * 10^pressureExponent. For 01 2C with exponent -1: 1*256+44 = 300, times 0.1 gives 30.0; for
     * FF 38 the raw value is -256+56 = -200. On failure it returns -65535, and callers accept only
     * values above that.
     */
    public double getPressure(Sensor sensor) {
    	try{
	    	byte[] arr = sensor.pressureCharacteristic.getValue();
	    	
	    	int msb = arr[0];
	    	if(msb > 127) msb -= 256;
	    	
	    	
	    	int lsb = arr[1];
	    	// Java bytes are signed, so 0x2C stays 44 while 0xC8 (-56) is lifted to 200.
	    	if(lsb < 0) lsb += 256;
	    	
	    	double press = (double)(msb*256+lsb);
	    	
	    	press *= Math.pow(10, sensor.pressureExponent);
	    	return press;
    	}catch(Exception ex){
    		Log.e("DL6", "Error Getting Pressure", ex);
    		return -65535;
    	}
    }
    
    /**
     * Decodes only a 5-byte value and never uses byte 0; any other length, or an exception, gives
     * -65535.
     */
    public double getTemperature(Sensor sensor) {
    	try{
	    	byte[] arr = sensor.temperatureCharacteristic.getValue();
	    	double ret = -65535;
	    	if(arr.length == 5){
	    		// bytes 1-4 hold an IEEE 754 single-precision value, most significant byte first
	    		double base = Math.pow(2, ((arr[1] & (byte)127) << 1) + ((arr[2] & 0x80) >> 7) - 127);
	    		// (byte)128 is -128, so the mask keeps only the sign bit of byte 1.
	    		double sign = ((arr[1] & (byte)128) == (byte)128) ? -1 : 1;
	    		// Mantissa with the implicit leading 1: in the example 1 + 0x48/128 = 1.5625, and
	    		// 1.5625*16 = 25.0.
	    		double flt = (double)(arr[2]&(byte)127)/128+1+(double)(arr[3] & 0xFF)/32768+(double)(arr[4] & 0xFF)/8388608;
	    		ret = sign*flt*base;
	    	}
	    	return ret;
    	}catch(Exception ex){
    		Log.e("DL6", "Error Getting Temperature", ex);
    		return -65535;
    	}
    }
    
    
    /**
     * Receives every GATT event for all sensors. Reads are chained, and each successful completion
     * requests the next.
     */
    class SetupGattCallbackAsync extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Sensor s = getSensor(gatt);
            
            if (s == null) return;
            if (s.gatt != gatt) {
            	Log.i("Sensor", "wrong gatt-connect");
            	return;
            }
            
            // The sensor is marked connected before discovery starts.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	s.isSelected = false;
            	s.isConnected = true;
                Intent intent = new Intent(ACTION_GATT_CONNECTED);
                sendBroadcast(intent);
                
                discoverServices(s);
            
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	s.isSelected = false;
            	s.isConnected = false;
                Intent intent = new Intent(ACTION_GATT_DISCONNECTED);
                sendBroadcast(intent);
                // The gatt is cleared before closing, so getSensor no longer matches it and
                // connect will open a new one.
                s.gatt = null;
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	Sensor s = getSensor(gatt);
        	if (s == null) return;
        	
            if (s.gatt != gatt) {
            	Log.i("Sensor", "wrong gatt-discover");
            	return;
            }
            
            // After a failed discovery the handler returns without requesting any reads.
            if (status != BluetoothGatt.GATT_SUCCESS) return;
            // Expects the sensor to offer the custom, battery and device-information services
            // looked up here.
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            s.pressureCharacteristic = service.getCharacteristic(PRESSURE_CHARACTERISTIC_UUID);
            s.zeroPressureCharacteristic = service.getCharacteristic(ZERO_PRESSURE_CHARACTERISTIC_UUID);
            s.temperatureCharacteristic = service.getCharacteristic(TEMPERATURE_CHARACTERISTIC_UUID);
            s.intervalCharacteristic = service.getCharacteristic(INTERVAL_CHARACTERISTIC_UUID);
            // updateRateCharacteristic is null on sensors without it; the battery step checks this
            // to decide whether the sensor has a watchlist.
            s.updateRateCharacteristic = service.getCharacteristic(MEASUREMENT_INTERVAL_CHARACTERISTIC_ID);
            
            s.batteryCharacteristic = gatt.getService(BATTERY_SERVICE_UUID).getCharacteristic(BATTERY_CHARACTERISTIC_UUID);
            
            BluetoothGattService service2 = gatt.getService(DEVICE_INFO_SERVICE_UUID);
            s.modelCharacteristic = service2.getCharacteristic(MODEL_CHARACTERISTIC_UUID);
            s.serialNumberCharacteristic = service2.getCharacteristic(SERIAL_NUMBER_CHARACTERISTIC_UUID);
            s.firmwareCharacteristic = service2.getCharacteristic(FIRMWARE_CHARACTERISTIC_UUID);
            s.manufacturerCharacteristic = service2.getCharacteristic(MANUFACTURER_CHARACTERISTIC_UUID);

            s.pressureFormatDescriptor = s.pressureCharacteristic.getDescriptor(PRESSURE_FORMAT_CHARACTERISTIC_UUID);
            s.descriptorPrsUser = s.pressureCharacteristic.getDescriptor(PRESSURE_DESCRIPTER_CHARACTERISTIC_UUID);
            // Starts the read chain from the model when the sensor is not marked connected.
            // Otherwise it starts from the serial number, but only while none is stored, so a
            // connected sensor with a serial number gets no reads here.
            if(!s.isConnected)
            	readCharacteristic(s, s.modelCharacteristic);
            else if (s.serialNumber.length() == 0)
            	readCharacteristic(s, s.serialNumberCharacteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        	Sensor s = getSensor(gatt);
        	
        	if (s == null) {
            	Log.i("Sensor", "wrong gatt-Read");
            	return;
            }
        	
            // A failed read ends the chain, since the next read is requested only on success.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads go in this order: serial number, model, firmware, manufacturer, battery,
                // update rate when present, then pressure. Each branch stores one value and
                // requests the next.
                if (characteristic == s.serialNumberCharacteristic) {
	        		byte[] b = characteristic.getValue();
	        		s.serialNumber = "";
	        		for (byte bb : b) {
	        			// Each byte becomes one char, so the value is read as single-byte text.
	        			s.serialNumber += (char) bb;
	        		}
	        		BluetoothLeService.this.readCharacteristic(s, s.modelCharacteristic);
                
	        	} else if (characteristic == s.modelCharacteristic) {
					byte[] b = characteristic.getValue();
					s.modelNumber = "";
					for (byte bb : b) {
						s.modelNumber += (char) bb;
					}
					
					// Characters 8 to 11 of the model number give the full-scale pressure, and a
					// trailing K means thousands: '100K' becomes '100000' and then 100000.0. A
					// shorter or unparsable model leaves maximumPressure unchanged.
					if(s.modelNumber.length() >= 12){
						String e = s.modelNumber.substring(8, 12).toUpperCase().trim();
						if (e.endsWith("K"))
							e = e.substring(0, e.length() - 1) + "000";
						try {
							s.maximumPressure = Double.valueOf(e);
						} catch (NumberFormatException ex) {
							Log.e("DL6", "Error Parsing Maximum Pressure", ex);
						}
					}
					// The upper alarm starts at full scale, whether or not parsing succeeded.
					s.upperAlarmPressure = s.maximumPressure;
					
					BluetoothLeService.this.readCharacteristic(s, s.firmwareCharacteristic);
					
				} else if (characteristic == s.firmwareCharacteristic) {
					byte[] b = characteristic.getValue();
            		s.firmware = "";
            		for (byte bb : b) {
            			s.firmware += (char) bb;
            		}
            		BluetoothLeService.this.readCharacteristic(s, s.manufacturerCharacteristic);
					
				} else if (characteristic == s.manufacturerCharacteristic) {
					byte[] b = characteristic.getValue();
            		s.manufacturer = "";
            		for (byte bb : b) {
            			s.manufacturer += (char) bb;
            		}
            		BluetoothLeService.this.readCharacteristic(s, s.batteryCharacteristic);
					
				} else if (characteristic == s.batteryCharacteristic) {
					s.batteryLevel = getBatteryLevel(s);
					if (s.updateRateCharacteristic != null){
						// A sensor with the measurement-interval characteristic is marked as
						// having a watchlist, and its current interval is read before pressure.
						s.hasWatchlist = true;
						BluetoothLeService.this.readCharacteristic(s, s.updateRateCharacteristic);
					} else {
						BluetoothLeService.this.readCharacteristic(s, s.pressureCharacteristic);
					}
					
				} else if (characteristic == s.updateRateCharacteristic) {
					ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
					bb.order( ByteOrder.LITTLE_ENDIAN );
					// Read as a little-endian short, matching the layout setUpdateRate writes.
					s.updateRate = bb.getShort();
            		BluetoothLeService.this.readCharacteristic(s, s.pressureCharacteristic);
					
				} else if (characteristic == s.pressureCharacteristic) {
	                // Pressure can't be scaled until an exponent is known, so the format
	                // descriptor is read first; onDescriptorRead then requests pressure again.
	                if (s.pressureExponent == -65536) {
	            		readDescriptorPressureFormat(s);
	            		return;
	    		    }
	                
                	double pressure = getPressure(s);
                	if(pressure > -65535)
                		s.pressure = pressure;
	    		    
	                s.context = getApplicationContext();
	                s.isLoaded = true;
	                
	                // Both subscriptions are queued, and writeNextDescriptor sends the first one.
	                // Because a gatt handles one request at a time, onDescriptorWrite sends the
	                // rest one by one.
	                setCharacteristicNotification(gatt, s.pressureCharacteristic);
	                setCharacteristicNotification(gatt, s.temperatureCharacteristic);
	                writeNextDescriptor();
	                
	                // Restarts the throttle window, so this sensor's pressure notifications in the next
	                // 200 ms are ignored.
	                lastUpdates.put(s.pressureCharacteristic, System.currentTimeMillis());
	                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
	                sendBroadcast(intent);
                
	        	} else if (characteristic == s.temperatureCharacteristic) {
	        		double temperature = getTemperature(s);
                	if(temperature > -65535)
                		s.temperature = temperature;
	        		
	        		// After a temperature read pressure is read again, which leads to notification
	        		// setup.
	        		BluetoothLeService.this.readCharacteristic(s, s.pressureCharacteristic);
	        		
	        	}
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        	Sensor s = getSensor(gatt);
        	
        	if (s == null) {
            	Log.i("Sensor", "wrong gatt-readDescriptor");
            	return;
            }
        	
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor == s.pressureFormatDescriptor) {
                	// Stores the exponent even when parsing failed (-65536); in that case the
                	// pressure read below asks for the descriptor again.
                	s.pressureExponent = getDescriptorPressureFormat(s);
                	BluetoothLeService.this.readCharacteristic(s, s.pressureCharacteristic);
                    
                } else if (descriptor == s.descriptorPrsUser) {
                	s.userDescription = getDescriptorPressureUser(s);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Moves the queue on after any completed write, whatever its status.
            writeNextDescriptor();            
        }
        
        /**
         * Sends the oldest queued descriptor write, if any, and removes it from the queue.
         * LinkedHashMap keeps insertion order, so a descriptor queued again keeps its first place
         * and gets the latest gatt.
         */
        private void writeNextDescriptor(){
        	Iterator<Map.Entry<BluetoothGattDescriptor, BluetoothGatt>> iterator = descriptorWriteQueue.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<BluetoothGattDescriptor, BluetoothGatt> e = iterator.next();
                e.getValue().writeDescriptor(e.getKey());
                iterator.remove();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        	// Events at 0, 150 and 250 ms on one characteristic pass at 0 and 250; the one at 150
        	// is dropped without a broadcast.
        	long current = System.currentTimeMillis();
	    	Long lastupdate = lastUpdates.get(characteristic);
	    	// The window is refreshed before the sensor lookup, so even an unmatched gatt uses up
	    	// its characteristic's 200 ms window.
	    	if (lastupdate == null || current-lastupdate > 200){
	    		lastUpdates.put(characteristic, current);
				Sensor s = getSensor(gatt);
				if (s == null) {
					Log.i("Sensor", "wrong gatt-Changed");
					return;
				}
				if (characteristic == s.pressureCharacteristic){
					Log.i(TAG, "Pressure Changed");
					double pressure = getPressure(s);
					if(pressure > -65535){
						// Each sensor has its own pressStack holding up to the last five
						// accepted readings.
						LinkedList<Double> pressStack = pressStacks.get(s);
						if (pressStack == null) {
							pressStack = new LinkedList<Double>();
							pressStacks.put(s, pressStack);
						}
						pressStack.add(pressure);
						// When a sixth reading arrives, the oldest is dropped. The new pressure is
						// kept only if one of the four earlier readings differs from it by more
						// than 1. E.g. with 10.0, 10.2, 10.5, 10.1 and a new 10.3, nothing differs
						// by that much, so the method returns without storing or broadcasting,
						// though 10.3 stays in the stack.
						if (pressStack.size() > 5) {
							pressStack.removeFirst();
							boolean isOK = false;
							// size()-1 stops before the last element, which is the new reading
							// itself.
							for (int i = 0; i < pressStack.size() - 1; i++) {
								if (Math.abs(pressStack.get(i) - pressure) > 1) {
									isOK = true;
									break;
								}
							}
							if (!isOK)
								return;
						}
						s.pressure = pressure;
					}
				} else if (characteristic == s.temperatureCharacteristic){
					Log.i(TAG, "Temperature Changed");
					double temperature = getTemperature(s);
					if(temperature > -65535)
						s.temperature = temperature;
				}
		        // Sent for pressure, temperature and any other characteristic of a matched sensor,
		        // but not when the pressure filter returned early.
		        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		        sendBroadcast(intent);
	    	}
	    }

        /**
         * Pending notification descriptor writes for all connections, each paired with the gatt
         * that must send it.
         */
        private LinkedHashMap<BluetoothGattDescriptor, BluetoothGatt> descriptorWriteQueue = new LinkedHashMap<BluetoothGattDescriptor, BluetoothGatt>();

        /**
         * Turns on local delivery of changes and queues the matching client-configuration write:
         * indication if the characteristic supports it, notification otherwise. Nothing is queued
         * when the descriptor is absent, and nothing is written until writeNextDescriptor runs.
         */
        public void setCharacteristicNotification(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    descriptorWriteQueue.put(descriptor, gatt);
                }
            } else {
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    descriptorWriteQueue.put(descriptor, gatt);
                }
            }
        }
    }
    
}
