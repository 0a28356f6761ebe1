/*
 * Converts pressures between psi and bar, kg/cm² and MPa, and forces from ft-lbs to in-lbs and Nm.
 * Units are picked by one integer index: 0–3 for pressure, 6–8 for force. The raw converters turn
 * null into 0.0 and pass unknown indices through unchanged. The *Double methods round results for
 * storage, and the *Value methods build grouped display strings. The getFormatted* methods take
 * the unit index and the unit label from separate AppPrefs calls, convert the value, and join the
 * two with a space.
 */
package com.renviren.datalogger6.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Conversion and formatting between PSI / ft-lbs values and the
 * user's preferred pressure and force units.
 */
public class PressureUtils {
    /**
     * Matching ignores case and surrounding spaces, so " BAR " gives 1. Null and any unrecognized
     * text give 0, the same index as psi, and indices 4 and 5 are never produced.
     */
    public static Integer unitInxFromPressure(String pressure) {

        if (pressure == null)
            return 0;

        pressure = pressure.toLowerCase().trim();

        int value = 0;
        if (pressure.compareTo("psi") == 0) {
            value = 0;
        } else if (pressure.compareTo("bar") == 0) {
            value = 1;
        } else if (pressure.compareTo("kg/cm\u00B2") == 0) {
            value = 2;
        } else if (pressure.compareTo("mpa") == 0) {
            value = 3;
        } else if (pressure.compareTo("ft/lbs") == 0) {
            value = 6;
        } else if (pressure.compareTo("in/lbs") == 0) {
            value = 7;
        } else if (pressure.compareTo("nm") == 0) {
            value = 8;
        }
        return value;
    }

    /**
     * Maps an index back to a unit label, translated through ScUtils.getProperty. Indices without
     * a case fall back to the psi label, and a null index throws NullPointerException when the
     * switch unboxes it.
     */
    public static String unitFromPressureInx(Integer index) {
        switch (index) {
            case 0:
                return ScUtils.getProperty("psi");
            case 1:
                return ScUtils.getProperty("bar");
            case 2:
                return ScUtils.getProperty("kg/cm2");
            case 3:
                return ScUtils.getProperty("mpa");
            case 6:
                return ScUtils.getProperty("ft/lbs");
            case 7:
                return ScUtils.getProperty("in/lbs");
            case 8:
                return ScUtils.getProperty("nm");
            default:
                return ScUtils.getProperty("psi");
        }
    }

    /**
     * Multiplies by fixed factors, so 2 bar becomes 2 × 14.5 = 29 psi. Null becomes 0.0, and an
     * index outside 0–3, including the force indices, returns the value unchanged. Negative inputs
     * are converted here, unlike in the reverse direction.
     */
    public static Double convertPressureToPSI(Double presure, Integer units) {
        if (presure == null)
            presure = 0.0;

        switch (units) {
            case 0: // psi
                return presure;
            case 1: // bar
                return presure * 14.5;
            case 2: // kg\cm^2
                return presure * 14.2;
            case 3: // mpa
                return presure * 145;
        }
        return presure;
    }

    public static Double convertPSItoPressure(Double pressure, Integer units) {
        if (pressure == null)
            pressure = 0.0;
        // Negative values skip conversion and come back as they are; the callers below clamp them
        // or replace them with "0".
        if (pressure < 0) {
            return pressure;
        }
        switch (units) {
            case 0: // psi
                return pressure;

            case 1: // bar
                // Divides by the factors used in convertPressureToPSI, so 1000 psi gives about
                // 68.966 bar, 70.423 kg/cm² or 6.897 MPa.
                return pressure / 14.5;

            case 2: // kg\cm^2
                return pressure / 14.2;

            case 3: // mpa
                return pressure / 145;

        }

        return pressure;
    }

    /**
     * Scales ft-lbs by 12 for in-lbs or by 1.3558179483 for Nm, so 10 ft-lbs gives 120 in-lbs or
     * about 13.558 Nm. Null becomes 0.0, negatives are returned unchanged, and other indices leave
     * the value as it is.
     */
    public static Double convertFtLbstoForce(Double ftlbs, Integer units) {
        if (ftlbs == null)
            ftlbs = 0.0;
        if (ftlbs < 0) {
            return ftlbs;
        }

        switch (units) {
            case 6: // ft/lbs
                return ftlbs;
            case 7: // in/lbs
                return ftlbs * 12;
            case 8: // Nm
                return ftlbs * 1.3558179483;
        }
        return ftlbs;
    }


    /**
     * Rounds the converted pressure to the unit's display precision and parses it back. For
     * example, 1000 psi in bar is 68.9655…, which formats as "68.97" and returns 68.97; negative
     * results are clamped to 0.0 first.
     */
    public static Double convertPSItoUserPressureDouble(double value, Integer unit) {
        value = convertPSItoPressure(value, unit);
        if (value < 0.0) {
            value = 0.0;
        }

        // US symbols give a '.' decimal separator that Double.valueOf parses whatever the device
        // locale, and the patterns carry no grouping separator.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        // This whole-number pattern stays in force for PSI and for any index with no case below.
        // DecimalFormat rounds half-even, so 12.5 becomes 12.
        DecimalFormat decimalFormat =  new DecimalFormat("######", symbols);  //	int

        switch (unit) {
            case 0: // PSI
                decimalFormat = new DecimalFormat("######", symbols);  //	int
                break;
            case 1: // Bar
                decimalFormat = new DecimalFormat("######.##", symbols);//2 places after the decimal
                break;
            case 2: // kg/cm2
                decimalFormat = new DecimalFormat("######.##", symbols); //2 places after the decimal
                break;
            case 3: // MPa
                decimalFormat = new DecimalFormat("######.###", symbols); //3 places after the decimal
                break;
        }

        try {
            return Double.valueOf(decimalFormat.format(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    /**
     * Force counterpart that takes ft-lbs and converts with convertFtLbstoForce. Ft-lbs and in-lbs
     * round to whole numbers and Nm to three decimals, so 10 ft-lbs in Nm gives 13.558.
     */
    public static Double convertPSItoUserForceDouble(double value, Integer unit) {
        value = convertFtLbstoForce(value, unit);
        if (value < 0.0) {
            value = 0.0;
        }

        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat =  new DecimalFormat("######", symbols);  //	int

        switch (unit) {
            case 6: // ft/lbs
                decimalFormat = new DecimalFormat("######", symbols);  //	int
                break;
            case 7: // in/lbs
                decimalFormat = new DecimalFormat("######", symbols);  //	int
                break;
            case 8: // Nm
                decimalFormat = new DecimalFormat("######.###", symbols); //3 places after the decimal
                break;
        }

        try {
            return Double.valueOf(decimalFormat.format(value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0.0;
    }


    /**
     * Uses the default locale's grouping and decimal symbols, so 1234.5 bar shows as "1,234.50"
     * under a US locale, and PSI and unlisted indices show grouped whole numbers. A negative
     * conversion yields "0" rather than a signed number.
     */
    public static String convertPSItoUserPressureValue(double value, Integer unitInx) {

        value = convertPSItoPressure(value, unitInx);
        //Just in case, if this return a negative value
        if (value < 0) {
            return "0";
        }

        DecimalFormat formatter = new DecimalFormat("###,###");

        switch (unitInx) {
            case 0: // PSI
                formatter = new DecimalFormat("###,###");
                break;
            case 1: // Bar
                // The 0 before the point keeps a leading zero, so 0.5 bar prints "0.50", not
                // ".50".
                formatter = new DecimalFormat("###,##0.00");
                break;
            case 2: // kg/cm2
                formatter = new DecimalFormat("###,##0.00");
                break;
            case 3: // MPa
                formatter = new DecimalFormat("###,##0.000");
                break;
        }

        return formatter.format(value);
    }

    /**
     * Nm (8) gets three decimals and indices 1 and 2 get two. Ft-lbs and in-lbs (6, 7) use the
     * grouped whole-number default, so 1234.6 ft-lbs shows "1,235".
     */
    public static String convertFtLbstoUserForceValue(double value, Integer unitInx) {

        value = convertFtLbstoForce(value, unitInx);
        //Just in case, if this return a negative value
        if (value < 0) {
            return "0";
        }

        DecimalFormat formatter = new DecimalFormat("###,###");

        switch (unitInx) {
            case 1:
                formatter = new DecimalFormat("###,##0.00");
                break;
            case 2:
                formatter = new DecimalFormat("###,##0.00");
                break;
            case 8: // Nm
                formatter = new DecimalFormat("###,##0.000");
                break;
        }

        return formatter.format(value);
    }

    /**
     * Null is shown as zero. The number is converted with the preferred index, and the label comes
     * from a separate preference call.
     */
    public static String getFormattedPressureWithUserUnits(Double unformattedPressurePSI) {
        String unit = AppPrefs.getPresentablePreferredPressureUnit();
        Integer inx = AppPrefs.getPreferredPressureUnitInx();

        unformattedPressurePSI = unformattedPressurePSI == null ? 0.0 : unformattedPressurePSI;
        String formatted = PressureUtils.convertPSItoUserPressureValue(unformattedPressurePSI, inx);
        return formatted + " " + unit;
    }

    /**
     * Same as the pressure method, but the ft-lbs value is converted to the preferred force unit.
     */
    public static String getFormattedForceWithUserUnits(Double unformattedForcePounds) {
        String unit = AppPrefs.getPresentablePreferredForceUnit();
        Integer inx = AppPrefs.getPreferredForceUnitInx();

        unformattedForcePounds = unformattedForcePounds == null ? 0.0 : unformattedForcePounds;
        String formatted = PressureUtils.convertFtLbstoUserForceValue(unformattedForcePounds, inx);
        return formatted + " " + unit;
    }


    /**
     * Reads the stored drag pressure, converts it as psi to the preferred unit and appends the
     * label; the facing method below does the same with the facing pressure.
     */
    public static String getFormattedDragWithUserUnits() {
        String result;
        //get the drag pressure from prefs
        double drag = AppPrefs.getDragPressurePSI();
        String unit = AppPrefs.getPresentablePreferredPressureUnit();
        Integer inx = AppPrefs.getPreferredPressureUnitInx();
        result = PressureUtils.convertPSItoUserPressureValue(drag, inx);

        //Add the units
        result = result + " " + unit;
        return result;
    }

    public static String getFormattedFacingWithUserUnits() {
        //get the facing pressure from prefs
        double facing = AppPrefs.getFacingPressurePSI();
        String result;
        String unit = AppPrefs.getPresentablePreferredPressureUnit();
        Integer inx = AppPrefs.getPreferredPressureUnitInx();
        result = PressureUtils.convertPSItoUserPressureValue(facing, inx);
        //Add the units
        result = result + " " + unit;
        return result;
    }

}
