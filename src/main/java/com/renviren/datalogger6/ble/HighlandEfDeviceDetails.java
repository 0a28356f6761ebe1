/*
 * Plain data holder for a Bluetooth device's name, MAC string, BluetoothDevice and a time value.
 */
package com.renviren.datalogger6.ble;

import android.bluetooth.BluetoothDevice;

public class HighlandEfDeviceDetails {
    public String name;
    public String mac;
    public BluetoothDevice bt_device;
    public long time;
}
