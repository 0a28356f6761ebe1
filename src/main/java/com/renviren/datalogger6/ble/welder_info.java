package com.renviren.datalogger6.ble;

/**
 * Plain holder whose fields start at 0 or null until set elsewhere.
 */
class welder_info {
    public int weld_start_time;  // welder start time of the weld log
    public String safe_serial_number; // serial number of the welder formatted so it can be used in a file name
    public String firmware_version;
    public String serial_number;
    public int device_type;

    public welder_info()
    {

    }
}
