/*
 * Decodes a pipe fitting barcode of at least 24 decimal digits into display strings and a
 * populated EfPipeFitting. decode must run first: it resets the result fields, checks the check
 * digit, and reads fixed digit positions into manufacturer, accessory, dimension, voltage,
 * resistance, tolerance, heating and cooling fields. Each problem it finds adds a bit to
 * errorCode. It then parses the display strings back into numbers and copies them into a new
 * EfPipeFitting, so the fitting and the getters describe the same scan. Getters return whatever
 * the latest decode left, including null for fields the barcode could not supply.
 */
package com.renviren.datalogger6.util;

import android.content.Context;

import com.renviren.datalogger6.model.EfPipeFitting;

import java.io.Serializable;

public class ISO13950Decode implements Serializable {

    private String strDimension = "";
    private String manufacturerCode = "";
    private String accessoryTypeCode = "";
    private String voltage;
    private String resistance;
    private String resistanceTolerance;
    private String temperatureTolerance;
    private String strHeatSeconds;
    private String strCoolMinutes = "";
    private boolean validBarcode = false;
    /**
     * Bits set by decode: 0x2 checksum, 0x4 accessory, 0x8 character, 0x10/0x20/0x40 pair tens
     * digits, 0x80 resistance id, 0x100 dimension, 0x200 voltage, 0x400 resistance tolerance,
     * 0x800 heating time, 0x1000 temperature tolerance, 0x2000 cooling time.
     */
    private int errorCode = 0;

    /**
     * Replaced on every decode call, so a reference taken earlier keeps the previous scan's
     * values.
     */
    private EfPipeFitting efPipeFitting;
    private String origBarcode;

    /**
     * Holds the last parsed size; for a reducer this is the outlet side, because the outlet is
     * parsed last.
     */
    private FittingDims dims;

    private Context context;

    public ISO13950Decode(Context ctx) {
        this.context = ctx;
    }
    /**
     * A string shorter than 24 characters, or a non-digit where Integer.parseInt reads, throws out
     * of this method before the numeric fitting fields are set.
     */
    public void decode(String barcode) {
        int dim, odim, dims16;
        int resistID, chksum = 0, chksum2 = 0, sum = 0, check = 0;
        int cool, coolind;
        Float tolerance;
        String dimension, cfield;

        this.efPipeFitting = new EfPipeFitting();

        this.origBarcode = barcode;
        this.efPipeFitting.setBarcode(barcode);
        this.efPipeFitting.setScannedBarcode(true);

        // Clears results from an earlier call so the same instance can decode another scan.
        this.validBarcode = false;
        this.errorCode = 0;
        this.strCoolMinutes = "";
        this.voltage = null;
        this.resistance = null;
        this.resistanceTolerance = null;
        this.strHeatSeconds = null;

        // Entries 1 to 26 are letters, 27 is '+', and 0 and the last two are blanks. A digit pair
        // is taken modulo 30, so 13 and 43 both give "M".
        String[] icode = {" ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
                "Z", "+", " ", " " };

        // Reducer size table. The blank entries at 17 and 18 count as invalid sizes.
        String[] imsize = {"20mm", "25mm", "32mm", "40mm", "50mm", "63mm", "75mm", "90mm",
                "110mm", "125mm", "140mm", "160mm", "180mm", "200mm", "225mm", "250mm",
                "315mm", " ", " ", "1/2 CTS", "1 CTS", "1 1/4 CTS", "1/2 IPS", "3/4 IPS",
                "1 IPS", "1 1/4 IPS", "2 IPS", "3 IPS", "4 IPS", "6 IPS", "8 IPS" };

        // Chosen by the last digit of size codes from 800 up.
        String[] suffix = {"  IPS", " 1/4 IPS", " 3/8 IPS", " 1/2 IPS", " 3/4 IPS",
                "   CTS", " 1/4 CTS", " 3/8 CTS", " 1/2 CTS", " 3/4 CTS" };

        // Indexed by the digit at position 7 when position 6 is 3. Index 9 gives "Err".
        String [] iatime = { "5min","10min", "15min", "20min", "30min", "45min", "60min",
                "75min", "90min", "Err" };

        // Codes 90 to 99 index this table directly. Lower first pairs fall back to entries 4 to 6.
        String [] iaaccs = { "FFP", "ERS", "TDW", "RED", "SAD", "CPL", "SKT", "TEE", "BOW",
                "ERR" };

        // Positions 0 to 21 are summed in pairs with weights 3 and 1. Position 22 adds 3 times its
        // digit, taken modulo 10. The digit at 23 must equal (10 - total mod 10) mod 10: a
        // weighted total ending in 7 needs check digit 3, and one ending in 0 needs 0.
        for (int i = 0; i < 22; i = i + 2)
            chksum = chksum + 3 * Integer.parseInt(barcode.substring(i, i + 1))
                    + Integer.parseInt(barcode.substring(i + 1, i + 2));
        chksum2 = (3 * Integer.parseInt(barcode.substring(22, 23))) % 10;
        sum = (chksum + chksum2) % 10;

        if ((10 - sum) % 10 == Integer.parseInt(barcode.substring(23, 24)))
            this.validBarcode = true;
        else
        {
            this.validBarcode = false;
            this.errorCode |= 0x2;      // checksum error
        }

        // The tens digits of the second and third pairs must be 0 to 2, and of the fourth pair 0
        // to 3. Larger values set 0x10, 0x20 or 0x40.
        if (Integer.parseInt(barcode.substring(2, 3)) >= 3)
            this.errorCode |= 0x10;
        if (Integer.parseInt(barcode.substring(4, 5)) >= 3)
            this.errorCode |= 0x20;
        if (Integer.parseInt(barcode.substring(6, 7)) > 3)
            this.errorCode |= 0x40;
        // Only ids 1, 2, 3, 7 and 8 are handled by the resistance parsing below.
        resistID = Integer.parseInt(barcode.substring(11, 12));
        if ((resistID >= 4 && resistID <= 6) || resistID == 9 || resistID == 0)
            this.errorCode |= 0x80;     // invalid resistance id

        // Each of four digit pairs adds one character, so pairs 02, 01, 03, 04 give "BACD". A pair
        // outside its checked range adds nothing, so the code can be shorter than four characters.
        this.manufacturerCode = "";
        dims16 = Integer.parseInt(barcode.substring(0, 2));
        if (dims16 < 90)
            this.manufacturerCode = icode[dims16%30];
        // A pair divisible by 30 maps to the blank index 0 or is skipped, and sets 0x8.
        if ((dims16 % 30) == 0)
            this.errorCode |= 0x8;      // invalid character
        dims16 = Integer.parseInt(barcode.substring(2, 4));
        if (dims16 < 90)
            this.manufacturerCode += icode[dims16%30];
        if ((dims16 % 30) == 0)
            this.errorCode |= 0x8;
        dims16 = Integer.parseInt(barcode.substring(4, 6));
        if (dims16 < 90)
            this.manufacturerCode += icode[dims16%30];
        if ((dims16 % 30) == 0)
            this.errorCode |= 0x8;
        dims16 = Integer.parseInt(barcode.substring(6, 8));
        // This pair is not reduced modulo 30, so values 30 to 39 add no character. A 3 at position
        // 6 marks the cooling-time code read later.
        if (dims16 < 30)
            this.manufacturerCode +=icode[dims16];
        if ((dims16 % 30) == 0)
            this.errorCode |= 0x8;

        // For example, 95 gives "CPL", 45 also gives "CPL", 70 gives "SKT" and 12 gives "SAD".
        // First pairs 90 and 99 set 0x4.
        dims16 = Integer.parseInt(barcode.substring(0, 2));
        if (dims16 >= 90)
            this.accessoryTypeCode = iaaccs[dims16 - 90];
        else if (dims16 > 60)
            this.accessoryTypeCode = iaaccs[6];
        else if (dims16 > 30)
            this.accessoryTypeCode = iaaccs[5];
        else
            this.accessoryTypeCode = iaaccs[4];
        if ((dims16 == 90) || (dims16 == 99))
            this.errorCode |= 0x4;      // invalid accessory code

        dims16 = Integer.parseInt(barcode.substring(0, 2));
        // First pairs 93 and 94 hold two sizes in positions 8 to 10: the quotient by 31 is the
        // main index and the remainder is the outlet index. For example, 157 gives 5 and 2, which
        // is "63mm x 32mm". An outlet index above the main index sets 0x100.
        if (dims16 == 93 || dims16 == 94)
        {
            dim = Integer.parseInt(barcode.substring(8, 11));
            odim = dim % 31;
            dim = dim / 31;
            // A main index past the table maps to a blank entry, which is flagged below.
            if (dim >= imsize.length)
                dim = 17;
            this.strDimension = imsize[dim] + " x " + imsize[odim];
            if (imsize[odim].equals(" ") || imsize[dim].equals(" "))
                this.errorCode |= 0x100;    // invalid dimension
            if (odim > dim)
                this.errorCode |= 0x100;
        } else {
            // Below 15 the digits stay bare ("012"), and below 800 they are millimetres ("110mm").
            // From 800 up, the remainder after subtracting 800 gives whole units plus a suffix:
            // 823 becomes 23, then "2" and " 1/2 IPS", giving "2 1/2 IPS".
            dim = Integer.parseInt(barcode.substring(8, 11));
            if (dim < 15)
                this.strDimension = barcode.substring(8, 11);
            else if (dim < 800)
                this.strDimension = barcode.substring(8, 11) + "mm";
            else {
                dim -= 800;
                this.strDimension = String.valueOf(dim / 10);
                this.strDimension += suffix[dim % 10];
            }
        }

        // Values 6..89 are literal volts and 99 means 39.5 V. On an invalid code, voltage stays
        // unset.
        dims16 = Integer.parseInt(barcode.substring(12, 14));
        if (dims16 >= 6 && dims16 < 90)
            this.voltage = barcode.substring(12, 14) + " V";
        else if (dims16 == 99)
            this.voltage = "39.5 V";
        else this.errorCode |= 0x200;   // invalid voltage

        // Positions 14 to 16 hold three resistance digits, and the id places the decimal point: id
        // 1 gives "123 Ohm", ids 2 and 7 give "12.3 Ohm", and ids 3 and 8 give "1.23 Ohm". Other
        // ids leave resistance null.
        resistID = Integer.parseInt(barcode.substring(11, 12));
        if (resistID == 1)
            this.resistance = barcode.substring(14, 17) + " Ohm";
        else if (resistID == 2 || resistID == 7)
            this.resistance = barcode.substring(14, 16) + "." + barcode.charAt(16) + " Ohm";
        else if (resistID == 3 || resistID == 8)
            this.resistance = barcode.charAt(14) + "." + barcode.substring(15, 17) + " Ohm";

        // The digit at 17 picks the tolerance text from a table that depends on the resistance id.
        check = Integer.parseInt(barcode.substring(17, 18));

        // For ids 1 to 3 the digit maps to a percentage. Digits 0 and 9 set 0x400.
        if (resistID == 1 || resistID == 2 || resistID == 3)  {
            if (check == 1)
                this.resistanceTolerance = "6" + "%";
            else if (check == 2)
                this.resistanceTolerance = "8" + "%";
            else if (check == 3)
                this.resistanceTolerance = "10" + "%";
            else if (check == 4)
                this.resistanceTolerance = "12" + "%";
            else if (check == 5)
                this.resistanceTolerance = "15" + "%";
            else if (check == 6)
                this.resistanceTolerance = "19" + "%";
            else if (check == 7)
                this.resistanceTolerance = "24" + "%";
            else if (check == 8)
                this.resistanceTolerance = "30" + "%";
            else this.errorCode |= 0x400;   // invalid resistance tolerance
        }

        // Ids 7 and 8 read the same digit from a second table that adds a temperature coefficient,
        // and accept every digit 0 to 9. Other ids leave resistanceTolerance null.
        if (resistID == 7 || resistID == 8) {
            if (check == 0)
                this.resistanceTolerance = "7%";
            else if (check == 1)
                this.resistanceTolerance = "7% 1e-3/°C";
            else if (check == 2)
                this.resistanceTolerance = "7% 4e-3/°C";
            else if (check == 3)
                this.resistanceTolerance = "7% 6e-3/°C";
            else if (check == 4)
                this.resistanceTolerance = "12% 1e-3/°C";
            else if (check == 5)
                this.resistanceTolerance = "12% 4e-3/°C";
            else if (check == 6)
                this.resistanceTolerance = "12% 6e-3/°C";
            else if (check == 7)
                this.resistanceTolerance = "20% 1e-3/°C";
            else if (check == 8)
                this.resistanceTolerance = "20% 4e-3/°C";
            else if (check == 9)
                this.resistanceTolerance = "20% 6e-3/°C";
        }

        // A value below 3 sets 0x800, and a value below 900 is taken as seconds ("045 s", later
        // parsed to 45). From 900 up, the last two digits are minutes, so 912 gives 720 s.
        dim = Integer.parseInt(barcode.substring(18, 21));
        if (dim < 3)
            this.errorCode |= 0x800;    // invalid heating time
        else if (dim < 900)
            this.strHeatSeconds = barcode.substring(18, 21) + " s";
        else this.strHeatSeconds = (Integer.parseInt(barcode.substring(19, 21)) * 60) + " s";

        // Both digits 1 gives zero coefficients. Both at least 2 gives tenths, so 3 and 5 produce
        // "+0,3%/°C < 20°C > -0,5%/°C". Any other pairing sets 0x1000. Position 22 also feeds the
        // checksum above.
        dim = Integer.parseInt(barcode.substring(21, 22));
        odim = Integer.parseInt(barcode.substring(22, 23));
        this.temperatureTolerance = "";
        if ((dim == 1) && (odim == 1))
            this.temperatureTolerance = "+0,0%/°C < 20°C > -0,0%/°C";
        else if ((dim >= 2) && (odim >= 2)) {
            tolerance = Float.parseFloat("0." + barcode.charAt(21));
            tolerance = Float.parseFloat("-0." + barcode.charAt(22));
            this.temperatureTolerance = "+0," + barcode.charAt(21) + "%/°C < 20°C > -0," + barcode.charAt(22) + "%/°C";
        } else this.errorCode |= 0x1000;    // invalid temperature tolerance

        // Only read when position 6 is 3; otherwise strCoolMinutes stays empty.
        dims16 = Integer.parseInt(barcode.substring(6, 7));
        if (dims16 == 3) {
            coolind = Integer.parseInt(barcode.substring(7, 8));
            this.strCoolMinutes = iatime[coolind];
        }
        if (this.strCoolMinutes.equals("Err"))
            this.errorCode |= 0x2000;   // invalid cooling time

        // The final flag needs both a correct check digit and no field errors. A checksum failure
        // also sets bit 0x2.
        if (this.validBarcode && (this.errorCode == 0))
            this.validBarcode = true;
        else
            this.validBarcode = false;

        this.efPipeFitting.setValidBarcode(this.validBarcode);

        // Now load the EfPipeFitting with all the data
        cool = 0;
        // The cooling text is reduced by ScUtils.stripNonInteger and parsed as minutes. A null
        // result, "." or anything Integer.parseInt rejects stores 0.
        cfield = this.getStrCoolMinutes();
        String numericField = ScUtils.stripNonInteger(cfield);
        if (numericField == null || numericField.equals(".")) {
            numericField = "0";
        }
        try {
            cool = Integer.parseInt(numericField);
        } catch (NumberFormatException e) {
            cool = 0;
        }

        this.efPipeFitting.setCoolMinutes(cool);
        this.efPipeFitting.setManufacturerCode(this.getManufacturerCode());
        this.efPipeFitting.setStrDimension(this.getStrDimension());
        this.efPipeFitting.setAccessoryTypeCode(this.getAccessoryTypeCode());

        this.efPipeFitting.setTemperatureTolerance(this.getTemperatureTolerance());

        // Only the 93/94 branch writes the " x " separator. The text before it sets the pipe size
        // and the text after it sets the outlet size; a single size fills both.
        boolean isReducer = false;
        if (this.strDimension != null && this.strDimension.contains(" x "))
            isReducer = true;

        if (!isReducer) {
            dimension = this.getStrDimension();
            this.dims = FittingDims.parseDimension(dimension);
            this.efPipeFitting.setOutletSize(this.dims.size);
            this.efPipeFitting.setOutletUnits(this.dims.units);
            this.efPipeFitting.setPipeSize(this.dims.size);
            this.efPipeFitting.setPipeUnits(this.dims.units);
        } else {
            dim = this.getStrDimension().indexOf(" x ");
            String dimString = this.getStrDimension().substring(0, dim);
            this.dims = FittingDims.parseDimension(dimString);
            this.efPipeFitting.setPipeSize(this.dims.size);
            this.efPipeFitting.setPipeUnits(this.dims.units);
            dimString = this.getStrDimension().substring(dim + 3);
            this.dims = FittingDims.parseDimension(dimString);
            this.efPipeFitting.setOutletSize(this.dims.size);
            this.efPipeFitting.setOutletUnits(this.dims.units);
        }

        // Voltage, resistance and heating time are parsed from their display strings by cutting at
        // the unit suffix, so "39.5 V" becomes 39.5. When ScUtils.isNonBlank returns false, such
        // as for a field left null by an invalid code, that setter is not called.
        String volts = this.getVoltage();
        if (ScUtils.isNonBlank(volts)) {
            dim = volts.indexOf(" V");
            volts = volts.substring(0, dim);
            Double voltage = Double.parseDouble(volts);
            this.efPipeFitting.setVoltage(voltage);
        }

        String resist = this.getResistance();
        if (ScUtils.isNonBlank(resist)) {
            dim = resist.indexOf(" Ohm");
            resist = resist.substring(0, dim);
            Double ohm = Double.parseDouble(resist);
            this.efPipeFitting.setResistance(ohm);
        }
        // Passed as text, and null when no tolerance was decoded.
        this.efPipeFitting.setResistanceVariation(this.getResistanceTolerance());

        String strSeconds = this.getStrHeatSeconds();
        if (ScUtils.isNonBlank(strSeconds)) {
            dim = strSeconds.indexOf(" s");
            strSeconds = strSeconds.substring(0, dim);
            int seconds = Integer.parseInt(strSeconds);
            this.efPipeFitting.setHeatingSeconds(seconds);
        }
    }

    public String getTemperatureTolerance() {
        return temperatureTolerance;
    }

    public void setTemperatureTolerance(String temperatureTolerance) {
        this.temperatureTolerance = temperatureTolerance;
    }

    public String getStrDimension() {
        return strDimension;
    }

    public void setStrDimension(String strDimension) {
        this.strDimension = strDimension;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(String manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getResistance() {
        return resistance;
    }

    public void setResistance(String resistance) {
        this.resistance = resistance;
    }

    public String getStrHeatSeconds() {
        return strHeatSeconds;
    }

    public void setStrHeatSeconds(String strHeatSeconds) {
        this.strHeatSeconds = strHeatSeconds;
    }

    public String getResistanceTolerance() {
        return resistanceTolerance;
    }

    public void setResistanceTolerance(String resistanceTolerance) {
        this.resistanceTolerance = resistanceTolerance;
    }

    public String getAccessoryTypeCode() {
        return accessoryTypeCode;
    }

    public void setAccessoryTypeCode(String accessoryTypeCode) {
        this.accessoryTypeCode = accessoryTypeCode;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public boolean isValidBarcode() {
        return validBarcode;
    }

    public void setValidBarcode(boolean validBarcode) {
        this.validBarcode = validBarcode;
    }

    public String getStrCoolMinutes() {
        return strCoolMinutes;
    }

    public void setStrCoolMinutes(String strCoolMinutes) {
        this.strCoolMinutes = strCoolMinutes;
    }

    public String getOrigBarcode() {
        return origBarcode;
    }

    public void setOrigBarcode(String origBarcode) {
        this.origBarcode = origBarcode;
    }

    public EfPipeFitting getEfPipeFitting() {
        return efPipeFitting;
    }

    public void setEfPipeFitting(EfPipeFitting efPipeFitting) {
        this.efPipeFitting = efPipeFitting;
    }

    public FittingDims getDims() {
        return dims;
    }

    public void setDims(FittingDims dims) {
        this.dims = dims;
    }
}
