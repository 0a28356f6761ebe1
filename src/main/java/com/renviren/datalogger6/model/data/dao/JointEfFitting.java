/*
 * Holds one fitting record tied to a joint and moves it between three forms: a database row read
 * through a Cursor, a UI-side EfPipeFitting, and ContentValues for writing back to the
 * "joint_ef_fitting" table. Both converting constructors and getContentValues go through the same
 * setters and getters and the same column-name constants, so a column added here must be added in
 * all three places. Two values change shape on the way in from the UI: the scanned flag becomes an
 * integer 1 or 0, and the cooling time in minutes becomes whole seconds.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.EfPipeFitting;

public class JointEfFitting {
    /**
     * Table and column keys shared by the Cursor constructor and getContentValues; they must match
     * the column names in the table schema or reads and writes will miss the column.
     */
    public static final String TABLE = "joint_ef_fitting";
    public static final String col_id = "_id";
    public static final String col_createTime = "createTime";
    public static final String col_joint_id = "joint_id";
    public static final String col_pipeSize = "pipeSize";
    public static final String col_pipeUnits = "pipeUnits";
    public static final String col_outletSize = "outletSize";
    public static final String col_outletUnits = "outletUnits";
    public static final String col_scannedBarcode = "scannedBarcode";
    public static final String col_barcode = "barcode";
    public static final String col_manufacturerCode = "manufacturerCode";
    public static final String col_accessoryTypeCode = "accessoryTypeCode";
    public static final String col_temperatureTolerance = "temperatureTolerance";
    public static final String col_voltage = "voltage";
    public static final String col_resistance = "resistance";
    public static final String col_resistanceVariation = "resistanceVariation";
    public static final String col_heatSeconds = "heatSeconds";
    public static final String col_coolSeconds = "coolSeconds";

    /**
     * Stays null when built from the UI constructor, so getContentValues then puts a null _id
     * entry.
     */
    private Integer _id;
    private Integer jointId;
    private Long createTime;
    /**
     * The 0.0 defaults only survive the no-argument constructor; both converting constructors
     * overwrite them, possibly with null from the UI side.
     */
    private Double pipeSize = 0.0;
    private String pipeUnits;
    private Double outletSize = 0.0;
    private String outletUnits;
    /**
     * Stored as an integer flag (1 for scanned, 0 otherwise) rather than a Boolean, matching how
     * the column is written and read.
     */
    private Integer scannedBarcode = 0;
    private String barcode;
    private String manufacturerCode;
    private String accessoryTypeCode;
    private String temperatureTolerance;
    private Double voltage;
    private Double resistance;
    private String resistanceVariation;
    private Integer heatSeconds;
    private Integer coolSeconds;

    public JointEfFitting() {}

    /**
     * Reads the row the cursor is currently on, so the caller must have moved it to a valid row
     * first. getColumnIndex returns -1 for a column the query did not select. The numeric getters
     * return primitives, so voltage, resistance and the time fields are never null after this
     * constructor, even though their fields allow null.
     */
    public JointEfFitting(Cursor c) {
        this.setId(c.getInt(c.getColumnIndex(col_id)));
        this.setJointId(c.getInt(c.getColumnIndex(col_joint_id)));

        this.setPipeSize(c.getDouble(c.getColumnIndex(col_pipeSize)));
        this.setPipeUnits(c.getString(c.getColumnIndex(col_pipeUnits)));

        this.setOutletSize(c.getDouble(c.getColumnIndex(col_outletSize)));
        this.setOutletUnits(c.getString(c.getColumnIndex(col_outletUnits)));

        this.setScannedBarcode(c.getInt(c.getColumnIndex(col_scannedBarcode)));
        this.setBarcode(c.getString(c.getColumnIndex(col_barcode)));
        this.setManufacturerCode(c.getString(c.getColumnIndex(col_manufacturerCode)));
        this.setAccessoryTypeCode(c.getString(c.getColumnIndex(col_accessoryTypeCode)));

        this.setTemperatureTolerance(c.getString(c.getColumnIndex(col_temperatureTolerance)));
        this.setVoltage(c.getDouble(c.getColumnIndex(col_voltage)));
        this.setResistance(c.getDouble(c.getColumnIndex(col_resistance)));
        this.setResistanceVariation(c.getString(c.getColumnIndex(col_resistanceVariation)));

        this.setHeatSeconds(c.getInt(c.getColumnIndex(col_heatSeconds)));
        this.setCoolSeconds(c.getInt(c.getColumnIndex(col_coolSeconds)));

        this.setCreateTime(c.getLong(c.getColumnIndex(col_createTime)));
    }

    /**
     * Builds a record not yet saved: _id is left unset, and jointId and createTime come from the
     * caller rather than from the fitting.
     */
    public JointEfFitting(Integer jointId, EfPipeFitting uIFitting, Long createTime) {
        this.setJointId(jointId);

        this.setPipeSize(uIFitting.getPipeSize());
        this.setPipeUnits(uIFitting.getPipeUnits());

        this.setOutletSize(uIFitting.getOutletSize());
        this.setOutletUnits(uIFitting.getOutletUnits());

        // A null Boolean counts as not scanned: null gives 0, false gives 0, true gives 1.
        this.setScannedBarcode(uIFitting.getScannedBarcode() != null && uIFitting.getScannedBarcode() ? 1 : 0);
        this.setBarcode(uIFitting.getBarcode());
        this.setManufacturerCode(uIFitting.getManufacturerCode());
        this.setAccessoryTypeCode(uIFitting.getAccessoryTypeCode());

        this.setTemperatureTolerance(uIFitting.getTemperatureTolerance());
        this.setVoltage(uIFitting.getVoltage());
        this.setResistance(uIFitting.getResistance());
        this.setResistanceVariation(uIFitting.getResistanceVariation());

        this.setHeatSeconds(uIFitting.getHeatingSeconds());
        // intValue() is applied before multiplying, so any fraction of a minute is dropped: a cool
        // time of 2.5 gives 2 * 60 = 120 seconds. A null cool time gives 0 seconds.
        this.setCoolSeconds(uIFitting.getCoolMinutes() != null ? uIFitting.getCoolMinutes().intValue() * 60 : 0);

        this.setCreateTime(createTime);
    }

    /**
     * Puts every column, including _id and createTime, so a record from the UI constructor carries
     * a null _id and null entries for any unset field.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(col_id, this.getId());
        values.put(col_joint_id, this.getJointId());

        values.put(col_pipeSize, this.getPipeSize());
        values.put(col_pipeUnits, this.getPipeUnits());

        values.put(col_outletSize, this.getOutletSize());
        values.put(col_outletUnits, this.getOutletUnits());

        values.put(col_scannedBarcode, this.getScannedBarcode());
        values.put(col_barcode, this.getBarcode());
        values.put(col_manufacturerCode, this.getManufacturerCode());
        values.put(col_accessoryTypeCode, this.getAccessoryTypeCode());

        values.put(col_temperatureTolerance, this.getTemperatureTolerance());
        values.put(col_voltage, this.getVoltage());
        values.put(col_resistance, this.getResistance());
        values.put(col_resistanceVariation, this.getResistanceVariation());

        values.put(col_heatSeconds, this.getHeatSeconds());
        values.put(col_coolSeconds, this.getCoolSeconds());

        values.put(col_createTime, this.getCreateTime());

        return values;
    }

    public Integer getId() { return _id; }
    public void setId(Integer val) { _id = val; }

    public Integer getJointId() { return jointId; }
    public void setJointId(Integer val) { jointId = val; }

    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long val) { createTime = val; }

    public Double getPipeSize() { return pipeSize; }
    public void setPipeSize(Double val) { pipeSize = val; }

    public String getPipeUnits() { return pipeUnits; }
    public void setPipeUnits(String val) { pipeUnits = val; }

    /**
     * Returns the 1/0 integer flag, not a Boolean; callers must compare against 1.
     */
    public Integer getScannedBarcode() { return scannedBarcode; }
    public void setScannedBarcode(Integer val) { scannedBarcode = val; }

    public String getBarcode() { return barcode; }
    public void setBarcode(String val) { barcode = val; }

    public String getManufacturerCode() { return manufacturerCode; }
    public void setManufacturerCode(String val) { manufacturerCode = val; }

    public String getTemperatureTolerance() { return temperatureTolerance; }
    public void setTemperatureTolerance(String val) { temperatureTolerance = val; }

    public Double getVoltage() { return voltage; }
    public void setVoltage(Double val) { voltage = val; }

    public String getAccessoryTypeCode() { return accessoryTypeCode; }
    public void setAccessoryTypeCode(String val) { accessoryTypeCode = val; }

    public Double getOutletSize() { return outletSize; }
    public void setOutletSize(Double val) { outletSize = val; }

    public String getOutletUnits() { return outletUnits; }
    public void setOutletUnits(String val) { outletUnits = val; }

    public Double getResistance() { return resistance; }
    public void setResistance(Double val) { resistance = val; }

    public String getResistanceVariation() { return resistanceVariation; }
    public void setResistanceVariation(String val) { resistanceVariation = val; }

    public Integer getHeatSeconds() { return heatSeconds; }
    /**
     * Heat time is copied as given in seconds; only the cooling time is converted from minutes.
     */
    public void setHeatSeconds(Integer val) { heatSeconds = val; }

    /**
     * Always seconds here: a value read from the table or converted from the UI minutes, never the
     * raw minutes.
     */
    public Integer getCoolSeconds() { return coolSeconds; }
    public void setCoolSeconds(Integer val) { coolSeconds = val; }
}
