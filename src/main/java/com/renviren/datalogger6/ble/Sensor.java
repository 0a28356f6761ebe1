/*
 * Mutable state for one BLE sensor: its identity, latest pressure, temperature and battery
 * readings, alarm limits, device information strings and the GATT objects used to talk to it. Both
 * constructors run Init first, so every field starts from the same defaults before name and
 * address are set. Equality and hashing depend only on name and address.
 */
package com.renviren.datalogger6.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

public class Sensor {

	public Context context;
	public BluetoothDevice device;
	public BluetoothGatt gatt;
	public String name;
	public String address;

	public double pressure;
	public double temperature;
	public int batteryLevel;

	public boolean isSelected;
	public boolean isConnected;
	public boolean isLoaded;

	public boolean isLowerAlarmOn;
	public boolean isUpperAlarmOn;

	public boolean hasLowerAlarm;
	public boolean hasUpperAlarm;

	public double minimumPressure;
	public double maximumPressure;

	public double lowerAlarmPressure;
	public double upperAlarmPressure;

	public String manufacturer;
	public String firmware;
	public String serialNumber;
	public String modelNumber;
	public String userDescription;

	public int pressureExponent;
	
	public boolean hasWatchlist;
	public short updateRate;

	public BluetoothGattDescriptor pressureFormatDescriptor;
	public BluetoothGattDescriptor descriptorPrsUser;
	public BluetoothGattCharacteristic zeroPressureCharacteristic;
	public BluetoothGattCharacteristic pressureCharacteristic;
	public BluetoothGattCharacteristic temperatureCharacteristic;
	public BluetoothGattCharacteristic batteryCharacteristic;
	public BluetoothGattCharacteristic intervalCharacteristic;

	public BluetoothGattCharacteristic manufacturerCharacteristic;
	public BluetoothGattCharacteristic firmwareCharacteristic;
	public BluetoothGattCharacteristic serialNumberCharacteristic;
	public BluetoothGattCharacteristic modelCharacteristic;
	public BluetoothGattCharacteristic updateRateCharacteristic;


	/**
	 * The pressure range defaults to 0 to 6000, with the lower and upper alarm limits at those
	 * ends and both alarms off. batteryLevel starts at -1, and the info strings start empty rather
	 * than null.
	 */
	private void Init(){
		this.pressure = -65535;
		this.temperature = -65535;
		this.isSelected = false;
		this.isConnected = false;

		this.context = null;
		this.gatt = null;

		this.userDescription = "";
		this.modelNumber = "";
		this.serialNumber = "";
		this.firmware = "";
		this.manufacturer = "";

		this.pressureExponent = -65536;

		this.isLowerAlarmOn = false;
		this.isUpperAlarmOn = false;
		this.hasLowerAlarm = false;
		this.hasUpperAlarm = false;
		this.isLoaded = false;
		
		this.minimumPressure = 0.0d;
		this.maximumPressure = 6000.0d;

		this.lowerAlarmPressure = 0.0d;
		this.upperAlarmPressure = 6000.0d;
		
		this.hasWatchlist = false;
		this.updateRate = 0;
		this.batteryLevel = -1;
	}

	/**
	 * device must be non-null. A device without a name is stored as "unknown", so name is never
	 * null after this constructor.
	 */
	public Sensor(BluetoothDevice device) {
		Init();
		this.device = device;

		this.name = this.device.getName();
		if (this.name == null) this.name = "unknown";

		this.address = this.device.getAddress();

	}

	/**
	 * No BluetoothDevice is attached. A null name or address is kept as given, which makes equals
	 * return false.
	 */
	public Sensor(String name, String address) {
		Init();

		this.name = name;
		this.address = address;
		this.device = null;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if ((!(obj instanceof Sensor))) {
			return false;
		}
		// A null name or address on either side gives false, even when a sensor is compared with
		// itself.
		if (null == this.name || null == this.address) {
			return false;
		}
		Sensor that = (Sensor) obj;
		if (null == that.name || null == that.address) {
			return false;
		}

		return (	(this.name.equals(that.name)) &&  (this.address.equals(that.address)));

	}

	@Override
	public int hashCode() {
		// Agrees with equals by combining name and address, each null counted as 0. Name "A" and
		// address "B" give 31 * 65 + 66 = 2081.
		int result = (this.name == null) ? 0 : this.name.hashCode();
		return 31 * result + ((this.address == null) ? 0 : this.address.hashCode());
	}}
