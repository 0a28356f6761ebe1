package com.renviren.datalogger6;

/**
 * This class contains the weld information decoded from a fitting barcode.
 */
public class weld_barcode_info {
    /**
     * CASE_B_ACCESSORY is 10, not 2, so case_type values are not contiguous.
     */
    public final static int CASE_A = 0;
    public final static int CASE_B = 1;
    public final static int CASE_B_ACCESSORY = 10;

    public final static int WELD_MODE_U = 0;
    public final static int WELD_MODE_I = 1;

    /**
     * Plain data holder with no logic; every field is public and is set by the code that decodes
     * the barcode.
     */
    public String barcode;
    public String share_string;
    public boolean valid;
    public int accessory_type;

    public int case_type;                   // case type (CASE_A, CASE_B or CASE_B_ACCESSORY)
    public int weld_mode;                   // weld mode (WELD_MODE_I or WELD_MODE_U)
    public double fitting_resistance;       // resistance of the fitting specified by the barcode
    public int resistance_decimal_places;   // number of resistance decimal places on the barcode
    public int fitting_variation;
    public int weld_time;

    /**
     * For example, 16 here means 2 inches.
     */
    public int size1_8th_inch;      // primary size, expressed in 8ths of an inch
    public int size1_mm;            // primary size in millimeters
    public int num_sizes;
    public int size2_8th_inch;
    public int size2_mm;

    public int cooling_time = 0;
    public int mode_p_regulation = 0;
    public int millivolts = 0;
    public int milliamps = 0;
}
