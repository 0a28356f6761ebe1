/*
 * Maps one row of the my_machine table to a Java object and back. The Cursor constructor copies
 * the current row into the fields through the setters. getContentValues writes the same columns
 * under the same col_ keys, ready for an insert or update. The col_ constants are the only source
 * of column names, so a new column needs a constant, a field, a line in both the constructor and
 * getContentValues, and a getter/setter pair. The is...Machine helpers classify the machine by
 * comparing machineType with FusionMachine constants.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class MyMachine {

	/**
	 * Table name for callers to pass to queries and inserts; the class itself never reads it.
	 */
	public static final String TABLE = "my_machine";

	public static final String col_id = "_id";
	public static final String col_machineId = "machineId";
	public static final String col_machineDescription = "machineDescription";
	public static final String col_carriageSerial = "carriageSerial";
	public static final String col_vehicleSerial = "vehicleSerial";
	public static final String col_manualName = "manualName";
	public static final String col_image = "image";
	public static final String col_createTime = "createTime";
	public static final String col_machineIdNumber = "machineIdNumber";
	public static final String col_heatPlateIdNumber = "heatPlateIdNumber";
	public static final String col_pyrometerIdNumber = "pyrometerIdNumber";
	public static final String col_otherMachineFlag = "otherMachineFlag";
	public static final String col_machineName = "machineName";
	public static final String col_tepa = "tepa";
	public static final String col_machineType = "machineType";
	public static final String col_rtdOffset = "rtdOffset";
	public static final String col_efSerialNumber = "efSerialNumber";
	public static final String col_efCalDate = "efCalDate";
	public static final String col_efMacAddress = "efMacAddress";
	
	/**
	 * Fields use boxed types so an unset value can be null, and ContentValues.put then stores null
	 * for that column. Values read through getInt, getLong or getDouble in the Cursor constructor
	 * are never null, because those methods return primitives.
	 */
	private Integer _id;
	private Integer machineId;
	private String machineDescription;
	private String carriageSerial;
	private String vehicleSerial;
	private String manualName;
	/**
	 * The array is stored and returned as the same reference with no copy, so a caller that edits
	 * the array from getImage also changes this object.
	 */
	private byte[] image;
	private Long createTime;
	private String machineIdNumber;
	private String heatPlateIdNumber;
	private String pyrometerIdNumber;
	private Integer otherMachineFlag;
	private String machineName;
	private Double tepa;
	private Integer machineType;
	private Integer rtdOffset;
	private String efSerialNumber;
	private String efCalDate;
	private String efMacAddress;
	/**
	 * Runtime-only flag: it has no column constant, the Cursor constructor never reads it and
	 * getContentValues never writes it, so it is false after every load and is not saved.
	 */
	private boolean iseriesConnected = false;
	
	
	public MyMachine() {}
	/**
	 * Reads only the row the cursor is on and does not move the cursor, so the caller must
	 * position it first. Every col_ column must be in the query's projection, because
	 * getColumnIndex returns -1 for a missing one. Numeric columns go through primitive getters,
	 * so a database NULL cannot come back as a null field here; text and blob columns keep their
	 * nulls.
	 */
	public MyMachine(Cursor cur) {
		setId(cur.getInt(cur.getColumnIndex(col_id)));
		setMachineId(cur.getInt(cur.getColumnIndex(col_machineId)));
		setMachineDescription(cur.getString(cur.getColumnIndex(col_machineDescription)));
		setCarriageSerial(cur.getString(cur.getColumnIndex(col_carriageSerial)));
		setVehicleSerial(cur.getString(cur.getColumnIndex(col_vehicleSerial)));
		setManualName(cur.getString(cur.getColumnIndex(col_manualName)));
		setImage(cur.getBlob(cur.getColumnIndex(col_image)));
		setCreateTime(cur.getLong(cur.getColumnIndex(col_createTime)));
		setMachineIdNumber(cur.getString(cur.getColumnIndex(col_machineIdNumber)));
		setHeatPlateIdNumber(cur.getString(cur.getColumnIndex(col_heatPlateIdNumber)));
		setPyrometerIdNumber(cur.getString(cur.getColumnIndex(col_pyrometerIdNumber)));
		setOtherMachineFlag(cur.getInt(cur.getColumnIndex(col_otherMachineFlag)));
		setMachineName(cur.getString(cur.getColumnIndex(col_machineName)));
		setTepa(cur.getDouble(cur.getColumnIndex(col_tepa)));
		setMachineType(cur.getInt(cur.getColumnIndex(col_machineType)));
		setRtdOffset(cur.getInt(cur.getColumnIndex(col_rtdOffset)));
		setEfSerialNumber(cur.getString(cur.getColumnIndex(col_efSerialNumber)));
		setEfCalDate(cur.getString(cur.getColumnIndex(col_efCalDate)));
		setEfMacAddress(cur.getString(cur.getColumnIndex(col_efMacAddress)));
	}
		
	/**
	 * Puts all 19 columns, _id included, and stores null fields as explicit nulls. An object built
	 * with the no-arg constructor and only setMachineName called yields 19 keys, 18 of them null,
	 * so an update with it would set those 18 columns to NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(col_id, getId());
		cv.put(col_machineId, getMachineId());
		cv.put(col_machineDescription, getMachineDescription());
		cv.put(col_carriageSerial, getCarriageSerial());
		cv.put(col_vehicleSerial, getVehicleSerial());
		cv.put(col_manualName, getManualName());
		cv.put(col_image, getImage());
		cv.put(col_createTime, getCreateTime());
		cv.put(col_machineIdNumber, getMachineIdNumber());
		cv.put(col_heatPlateIdNumber, getHeatPlateIdNumber());
		cv.put(col_pyrometerIdNumber, getPyrometerIdNumber());
		cv.put(col_otherMachineFlag, getOtherMachineFlag());
		cv.put(col_machineName, getMachineName());
		cv.put(col_tepa, getTepa());
		cv.put(col_machineType, getMachineType());
		cv.put(col_rtdOffset, getRtdOffset());
		cv.put(col_efSerialNumber, getEfSerialNumber());
		cv.put(col_efCalDate, getEfCalDate());
		cv.put(col_efMacAddress, getEfMacAddress());
		return cv;
	}
	
	/**
	 * False when machineType is null. Otherwise it compares by value with equals, so a boxed type
	 * read from the cursor matches the constant even when it is a different Integer instance.
	 */
	public boolean isManualMachine() {
		return getMachineType() != null && getMachineType().equals(FusionMachine.MACHINE_TYPE_MANUAL);
	}
	public boolean isIseriesMachine() {
		return getMachineType() != null && getMachineType().equals(FusionMachine.MACHINE_TYPE_ISERIES);
	}
	/**
	 * True for both MACHINE_TYPE_EF and MACHINE_TYPE_EF_HIGHLAND, so every machine that passes
	 * isEfHighlandMachine also passes this check; test isEfHighlandMachine first when the two need
	 * different handling.
	 */
	public boolean isEfMachine() {
		return getMachineType() != null && 
				(getMachineType().equals(FusionMachine.MACHINE_TYPE_EF) ||
					getMachineType().equals(FusionMachine.MACHINE_TYPE_EF_HIGHLAND));
	}

	public boolean isEfHighlandMachine() {
		return getMachineType() != null && getMachineType().equals(FusionMachine.MACHINE_TYPE_EF_HIGHLAND);
	}
	
	public boolean isIseriesConnected() {
		return iseriesConnected;
	}

	public void setIseriesConnected(boolean iseriesConnected) {
		this.iseriesConnected = iseriesConnected;
	}

	public Integer getId() {
		return _id;
	}
	public void setId(Integer id) {
		this._id = id;
	}
	public Integer getMachineId() {
		return machineId;
	}
	public void setMachineId(Integer machineId) {
		this.machineId = machineId;
	}
	public String getMachineDescription() {
		return machineDescription;
	}
	public void setMachineDescription(String machineDescription) {
		this.machineDescription = machineDescription;
	}
	public String getCarriageSerial() {
		return carriageSerial;
	}
	public void setCarriageSerial(String carriageSerial) {
		this.carriageSerial = carriageSerial;
	}
	public String getVehicleSerial() {
		return vehicleSerial;
	}
	public void setVehicleSerial(String vehicleSerial) {
		this.vehicleSerial = vehicleSerial;
	}
	public String getManualName() {
		return manualName;
	}
	public void setManualName(String manualName) {
		this.manualName = manualName;
	}
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public String getMachineIdNumber() {
		return machineIdNumber;
	}
	public void setMachineIdNumber(String machineIdNumber) {
		this.machineIdNumber = machineIdNumber;
	}
	public String getHeatPlateIdNumber() {
		return heatPlateIdNumber;
	}
	public void setHeatPlateIdNumber(String heatPlateIdNumber) {
		this.heatPlateIdNumber = heatPlateIdNumber;
	}
	public String getPyrometerIdNumber() {
		return pyrometerIdNumber;
	}
	public void setPyrometerIdNumber(String pyrometerIdNumber) {
		this.pyrometerIdNumber = pyrometerIdNumber;
	}
	public Integer getOtherMachineFlag() {
		return otherMachineFlag;
	}
	public void setOtherMachineFlag(Integer otherMachineFlag) {
		this.otherMachineFlag = otherMachineFlag;
	}
	public String getMachineName() {
		return machineName;
	}
	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}
	public Double getTepa() {
		return tepa;
	}
	public void setTepa(Double tepa) {
		this.tepa = tepa;
	}
	public Integer getMachineType() {
		return machineType;
	}
	public void setMachineType(Integer machineType) {
		this.machineType = machineType;
	}
	public Integer getRtdOffset() {
		return rtdOffset;
	}
	public void setRtdOffset(Integer rtdOffset) {
		this.rtdOffset = rtdOffset;
	}
	public String getEfSerialNumber() {
		return efSerialNumber;
	}
	public void setEfSerialNumber(String efSerialNumber) {
		this.efSerialNumber = efSerialNumber;
	}
	public String getEfCalDate() {
		return efCalDate;
	}
	public void setEfCalDate(String efCalDate) {
		this.efCalDate = efCalDate;
	}
	public String getEfMacAddress() {
		return efMacAddress;
	}
	public void setEfMacAddress(String efMacAddress) {
		this.efMacAddress = efMacAddress;
	}
}
