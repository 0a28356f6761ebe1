/*
 * Holds one row of the joint_machine table: a copy of a machine's details and image tied to a
 * joint and a create time. An instance is built either from the current row of a Cursor or from a
 * MyMachine plus a joint id and time. It is written back through getContentValues. The col_
 * constants at the bottom are the column names shared by the Cursor constructor and
 * getContentValues, so a column added or renamed must be changed in both places.
 * getVaultPhotoFileName derives a photo name from the joint id and create time.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.ExcludeJson;
import com.renviren.datalogger6.util.ScUtils;

public class JointMachine {

    /**
     * Joins a fixed prefix, the joint id and the create time, e.g. jointId 7 and createTime 1500
     * give "machimage_7_1500.jpg". createTime must be set or toString throws a
     * NullPointerException, while a null jointId just prints as "null". Two rows with the same
     * joint and time get the same name.
     */
    public String getVaultPhotoFileName() {
        return "machimage_" + this.getJointId() + "_" + this.getCreateTime().toString() + ".jpg";
    }

    public JointMachine() {
    }

    /**
     * Reads the row the cursor currently points at. getColumnIndex returns -1 for a column the
     * query did not select, and reading at -1 throws, so the query must include every column
     * below. SQL NULL in a numeric column is read by getInt, getLong or getDouble as 0, so these
     * fields come back as 0 rather than null.
     */
    public JointMachine(Cursor _Cursor){
        setId(_Cursor.getInt(_Cursor.getColumnIndex(col_id)));
        setJointId(_Cursor.getInt(_Cursor.getColumnIndex(col_joint_id)));
        setMachineId(_Cursor.getInt(_Cursor.getColumnIndex(col_machineId)));
        setMachineDescription(_Cursor.getString(_Cursor.getColumnIndex(col_machineDescription)));
        setCarriageSerial(_Cursor.getString(_Cursor.getColumnIndex(col_carriageSerial)));
        setVehicleSerial(_Cursor.getString(_Cursor.getColumnIndex(col_vehicleSerial)));
        setImage(_Cursor.getBlob(_Cursor.getColumnIndex(col_image)));
        setCreateTime(_Cursor.getLong(_Cursor.getColumnIndex(col_createTime)));
        setMachineIdNumber(_Cursor.getString(_Cursor.getColumnIndex(col_machineIdNumber)));
        setHeatPlateIdNumber(_Cursor.getString(_Cursor.getColumnIndex(col_heatPlateIdNumber)));
        setPyrometerIdNumber(_Cursor.getString(_Cursor.getColumnIndex(col_pyrometerIdNumber)));
        setOtherMachineFlag(_Cursor.getInt(_Cursor.getColumnIndex(col_otherMachineFlag)));
        setMachineName(_Cursor.getString(_Cursor.getColumnIndex(col_machineName)));
        setTepa(_Cursor.getDouble(_Cursor.getColumnIndex(col_tepa)));
        setMachineType(_Cursor.getInt(_Cursor.getColumnIndex(col_machineType)));
    }

    /**
     * Copies a MyMachine into a new joint record; _MyMachine must not be null. _id is left null
     * until set.
     */
    public JointMachine(Integer _JointId, MyMachine _MyMachine, Long _CreateTime){
        setJointId(_JointId);
        setMachineId(_MyMachine.getId());
        // Only the description is passed through removeEmojiAndSymbolFromString; the other text
        // fields are copied as given.
        setMachineDescription(ScUtils.removeEmojiAndSymbolFromString(_MyMachine.getMachineDescription()));
        setCarriageSerial(_MyMachine.getCarriageSerial());
        setVehicleSerial(_MyMachine.getVehicleSerial());
        setImage(_MyMachine.getImage());
        setCreateTime(_CreateTime);
        setMachineIdNumber(_MyMachine.getMachineIdNumber());
        setHeatPlateIdNumber(_MyMachine.getHeatPlateIdNumber());
        setPyrometerIdNumber(_MyMachine.getPyrometerIdNumber());
        setOtherMachineFlag(_MyMachine.getOtherMachineFlag());
        setMachineName(_MyMachine.getMachineName());
        setTepa(_MyMachine.getTepa());
        setMachineType(_MyMachine.getMachineType());
    }

    /**
     * Puts every field under its col_ name, _id included, even when a value is null; ContentValues
     * keeps such keys with a null value.
     */
    public ContentValues getContentValues(){
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put(col_id, this.getId());
        _ContentValues.put(col_joint_id, this.getJointId());
        _ContentValues.put(col_machineId, this.getMachineId());
        _ContentValues.put(col_machineDescription, this.getMachineDescription());
        _ContentValues.put(col_carriageSerial, this.getCarriageSerial());
        _ContentValues.put(col_vehicleSerial, this.getVehicleSerial());
        _ContentValues.put(col_image, this.getImage());
        _ContentValues.put(col_createTime, this.getCreateTime());
        _ContentValues.put(col_machineIdNumber, this.getMachineIdNumber());
        _ContentValues.put(col_heatPlateIdNumber, this.getHeatPlateIdNumber());
        _ContentValues.put(col_pyrometerIdNumber, this.getPyrometerIdNumber());
        _ContentValues.put(col_otherMachineFlag, this.getOtherMachineFlag());
        _ContentValues.put(col_machineName, this.getMachineName());
        _ContentValues.put(col_tepa, this.getTepa());
        _ContentValues.put(col_machineType, this.getMachineType());
        return _ContentValues;
    }

    private Integer _id;
    public Integer getId() { return _id; }
    public void setId(Integer _id) {
        this._id = _id;
    }

    private Integer jointId;
    public Integer getJointId() { return jointId; }
    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    private Integer machineId;
    public Integer getMachineId() { return machineId; }
    public void setMachineId(Integer machineId) {
        this.machineId = machineId;
    }

    private String machineDescription;
    public String getMachineDescription() { return machineDescription; }
    public void setMachineDescription(String machineDescription) {
        this.machineDescription = machineDescription;
    }

    private String carriageSerial;
    public String getCarriageSerial() { return carriageSerial; }
    public void setCarriageSerial(String carriageSerial) {
        this.carriageSerial = carriageSerial;
    }

    private String vehicleSerial;
    public String getVehicleSerial() { return vehicleSerial; }
    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    /**
     * Raw image bytes, stored in the image blob column and marked ExcludeJson.
     */
    @ExcludeJson
    private byte[] image;
    public byte[] getImage() { return image; }
    public void setImage(byte[] image) {
        this.image = image;
    }

    /**
     * Filled from the caller's time on the MyMachine path; it is also part of the photo file name.
     */
    private Long createTime;
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    private String machineIdNumber;
    public String getMachineIdNumber() { return machineIdNumber; }
    public void setMachineIdNumber(String x) {
        this.machineIdNumber = x;
    }

    private String heatPlateIdNumber;
    public String getHeatPlateIdNumber() { return heatPlateIdNumber; }
    public void setHeatPlateIdNumber(String x) {
        this.heatPlateIdNumber = x;
    }

    private String pyrometerIdNumber;
    public String getPyrometerIdNumber() { return pyrometerIdNumber; }
    public void setPyrometerIdNumber(String x) {
        this.pyrometerIdNumber = x;
    }

    /**
     * Boxed so it may be null on a new object, but the Cursor path always yields a number, 0 for
     * SQL NULL.
     */
    private Integer otherMachineFlag;
    public Integer getOtherMachineFlag() { return otherMachineFlag; }
    public void setOtherMachineFlag(Integer x) {
        this.otherMachineFlag = x;
    }

    private String machineName;
    public String getMachineName() { return machineName; }
    public void setMachineName(String x) {
        this.machineName = x;
    }
    private Double tepa;
    public Double getTepa() { return tepa; }
    public void setTepa(Double x) {
        this.tepa = x;
    }
    private Integer machineType;
    public Integer getMachineType() { return machineType; }
    public void setMachineType(Integer x) {
        this.machineType = x;
    }

    /**
     * Table and column names used by both the Cursor constructor and getContentValues; _id is the
     * row key column.
     */
    public static final String TABLE = "joint_machine";
    public static final String col_id = "_id";
    public static final String col_joint_id              = "joint_id";
    public static final String col_machineId             = "machineId";
    public static final String col_machineDescription    = "machineDescription";
    public static final String col_carriageSerial        = "carriageSerial";
    public static final String col_vehicleSerial         = "vehicleSerial";
    public static final String col_image                 = "image";
    public static final String col_createTime            = "createTime";
    public static final String col_machineIdNumber       = "machineIdNumber";
    public static final String col_heatPlateIdNumber     = "heatPlateIdNumber";
    public static final String col_pyrometerIdNumber     = "pyrometerIdNumber";
    public static final String col_otherMachineFlag      = "otherMachineFlag";
    public static final String col_machineName           = "machineName";
    public static final String col_tepa                  = "tepa";
    public static final String col_machineType           = "machineType";
}
