/*
 * Holds one row of the joint_ptest table, which records the pressure-test setup for a joint: test
 * specification and medium, project and site details, installer contact data, system pressure and
 * temperature, and two yes/no flags. A row is built in one of two ways: from a Cursor positioned
 * on a stored row, or from a joint id plus PtestDetails, PtestSpecification and PtestMedium
 * objects and a creation time. getContentValues turns the row back into a column-to-value map for
 * SQLite writes. The Cursor reads and the ContentValues writes use the same col_ constants, so a
 * column name changed once changes on both paths.
 */
package com.renviren.datalogger6.model.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.renviren.datalogger6.model.PtestDetails;

public class JointPressureTest {
    // Instance private variables
    private Integer _id;
    /**
     * Stored under joint_id; the PtestDetails constructor sets it from the caller's joint id, and
     * the Cursor constructor reads it back from that column.
     */
    private Integer jointId;
    /**
     * The spec name and its description are copied as separate strings from the
     * PtestSpecification, so a row keeps the text it was built with.
     */
    private String ptestSpecification;
    private String ptestSpecDesc;
    /**
     * Same pairing for the test medium: its name and description both come from PtestMedium.
     */
    private String medium;
    private String mediumDesc;
    private String applications;
    private String projectType;
    /**
     * Kept as text like the other site fields, so no numeric check is applied to it in this class.
     */
    private String floors;
    private String ownerName;
    private String buildingName;
    private String address1;
    private String city;
    private String state;
    private String zipcode;
    private String installer;
    private String email;
    private String license;
    private String company;
    private String cphone;
    private String installers;
    /**
     * These 0 starting values hold only for rows made with the no-argument constructor; the other
     * two constructors overwrite them.
     */
    private Integer sysPsi = 0;
    private Integer sysTempF = 0;
    /**
     * A yes/no flag kept as an Integer rather than a boolean; the PtestDetails constructor writes
     * 1 for true and 0 for false.
     */
    private Integer hasCopper = 0;
    private Integer hasDomRecirc = 0;
    /**
     * Supplied by the caller or read from the row; the class never takes it from the clock itself.
     */
    private Long createTime;

    // Table and column names
    public static final String TABLE = "joint_ptest";
    /**
     * Every column name here must exist in the table and in any query passed to the Cursor
     * constructor, because getColumnIndex returns -1 for a name the cursor lacks.
     */
    public static final String col_id = "_id";
    public static final String col_joint_id = "joint_id";
    public static final String col_ptestSpecification = "ptestSpecification";
    public static final String col_ptestSpecDesc = "ptestSpecDesc";
    public static final String col_medium = "medium";
    public static final String col_mediumDesc = "mediumDesc";
    public static final String col_applications = "applications";
    public static final String col_projectType = "projectType";
    public static final String col_floors = "floors";
    public static final String col_ownerName = "ownerName";
    public static final String col_buildingName = "buildingName";
    public static final String col_address1 = "address1";
    public static final String col_city = "city";
    public static final String col_state = "state";
    public static final String col_zipcode = "zipcode";
    public static final String col_installer = "installer";
    public static final String col_email = "email";
    public static final String col_license = "license";
    public static final String col_company = "company";
    public static final String col_cphone = "cphone";
    public static final String col_installers = "installers";
    public static final String col_sysPsi = "sysPsi";
    public static final String col_sysTempF = "sysTempF";
    public static final String col_hasCopper = "hasCopper";
    public static final String col_hasDomRecirc = "hasDomRecirc";
    public static final String col_createTime = "createTime";

    /**
     * Empty row for callers that fill it through the setters; _id, jointId, createTime and all
     * text fields stay null until set.
     */
    public JointPressureTest() {
    }

    /**
     * Copies the row the cursor currently points at, so the caller must have moved the cursor onto
     * a row first.
     */
    public JointPressureTest(Cursor cursor) {
        // Begin Initialization from Cursor
        this.setId(cursor.getInt(cursor.getColumnIndex(col_id)));
        // Integer columns are read with getInt and then boxed, so a NULL joint_id comes back as 0
        // rather than null on SQLite cursors; text columns read with getString keep NULL as null.
        this.setJointId(cursor.getInt(cursor.getColumnIndex(col_joint_id)));
        this.setPtestSpecification(cursor.getString(cursor.getColumnIndex(col_ptestSpecification)));
        this.setPtestSpecDesc(cursor.getString(cursor.getColumnIndex(col_ptestSpecDesc)));
        this.setMedium(cursor.getString(cursor.getColumnIndex(col_medium)));
        this.setMediumDesc(cursor.getString(cursor.getColumnIndex(col_mediumDesc)));
        this.setApplications(cursor.getString(cursor.getColumnIndex(col_applications)));
        this.setProjectType(cursor.getString(cursor.getColumnIndex(col_projectType)));
        this.setFloors(cursor.getString(cursor.getColumnIndex(col_floors)));
        this.setOwnerName(cursor.getString(cursor.getColumnIndex(col_ownerName)));
        this.setBuildingName(cursor.getString(cursor.getColumnIndex(col_buildingName)));
        this.setAddress1(cursor.getString(cursor.getColumnIndex(col_address1)));
        this.setCity(cursor.getString(cursor.getColumnIndex(col_city)));
        this.setState(cursor.getString(cursor.getColumnIndex(col_state)));
        this.setZipcode(cursor.getString(cursor.getColumnIndex(col_zipcode)));
        this.setInstaller(cursor.getString(cursor.getColumnIndex(col_installer)));
        this.setEmail(cursor.getString(cursor.getColumnIndex(col_email)));
        this.setLicense(cursor.getString(cursor.getColumnIndex(col_license)));
        this.setCompany(cursor.getString(cursor.getColumnIndex(col_company)));
        this.setCphone(cursor.getString(cursor.getColumnIndex(col_cphone)));
        this.setInstallers(cursor.getString(cursor.getColumnIndex(col_installers)));
        this.setSysPsi(cursor.getInt(cursor.getColumnIndex(col_sysPsi)));
        this.setSysTempF(cursor.getInt(cursor.getColumnIndex(col_sysTempF)));
        this.setHasCopper(cursor.getInt(cursor.getColumnIndex(col_hasCopper)));
        this.setHasDomRecirc(cursor.getInt(cursor.getColumnIndex(col_hasDomRecirc)));
        // Read with getLong to match the Long field, so a time beyond the int range is not cut
        // short.
        this.setCreateTime(cursor.getLong(cursor.getColumnIndex(col_createTime)));
    }

    /**
     * Builds a new row that has not been saved: _id stays null and every other field is copied
     * from the arguments. ptestDetails, ptestSpecification and ptestMedium must all be non-null,
     * because each is dereferenced.
     */
    public JointPressureTest(Integer jointId, PtestDetails ptestDetails, PtestSpecification ptestSpecification, PtestMedium ptestMedium, Long createTime) {
        this.setJointId(jointId);
        this.setPtestSpecification(ptestSpecification.getSpecName());
        this.setPtestSpecDesc(ptestSpecification.getDescription());
        this.setMedium(ptestMedium.getMediumName());
        this.setMediumDesc(ptestMedium.getDescription());
        this.setApplications(ptestDetails.getApplications());
        this.setProjectType(ptestDetails.getProjectType());
        this.setFloors(ptestDetails.getFloors());
        this.setOwnerName(ptestDetails.getOwnerName());
        this.setBuildingName(ptestDetails.getBuildingName());
        this.setAddress1(ptestDetails.getAddress1());
        this.setCity(ptestDetails.getCity());
        this.setState(ptestDetails.getState());
        this.setZipcode(ptestDetails.getZipcode());
        this.setInstaller(ptestDetails.getInstaller());
        this.setEmail(ptestDetails.getEmail());
        this.setLicense(ptestDetails.getLicense());
        this.setCompany(ptestDetails.getCompany());
        this.setCphone(ptestDetails.getCphone());
        this.setInstallers(ptestDetails.getInstallers());
        this.setSysPsi(ptestDetails.getSysPsi());
        this.setSysTempF(ptestDetails.getSysTempF());
        // The flags arrive as booleans and are stored as 1 or 0; for example, hasCopper true
        // becomes 1, and getContentValues later writes that 1 to the hasCopper column.
        this.setHasCopper(ptestDetails.isHasCopper() ? 1 : 0);
        this.setHasDomRecirc(ptestDetails.isHasDomRecirc() ? 1 : 0);
        // The time comes from the caller rather than from the clock, so rows built together can be
        // given the same time.
        this.setCreateTime(createTime);
    }

    // Handle Database Update / Inserts with Content Values
    public ContentValues getContentValues() {
        // A new map is built on every call, so editing the returned values does not change this
        // object. _id is put even when it is still null, as after the PtestDetails constructor, so
        // the map then carries an explicit null for that column.
        ContentValues values = new ContentValues();

        // Need to get the contentvalues and put them in it
        values.put(col_id, this.getId());
        values.put(col_joint_id, this.getJointId());
        values.put(col_ptestSpecification, this.getPtestSpecification());
        values.put(col_ptestSpecDesc, this.getPtestSpecDesc());
        values.put(col_medium, this.getMedium());
        values.put(col_mediumDesc, this.getMediumDesc());
        values.put(col_applications, this.getApplications());
        values.put(col_projectType, this.getProjectType());
        values.put(col_floors, this.getFloors());
        values.put(col_ownerName, this.getOwnerName());
        values.put(col_buildingName, this.getBuildingName());
        values.put(col_address1, this.getAddress1());
        values.put(col_city, this.getCity());
        values.put(col_state, this.getState());
        values.put(col_zipcode, this.getZipcode());
        values.put(col_installer, this.getInstaller());
        values.put(col_email, this.getEmail());
        values.put(col_license, this.getLicense());
        values.put(col_company, this.getCompany());
        values.put(col_cphone, this.getCphone());
        values.put(col_installers, this.getInstallers());
        // The numeric fields go through the put(String, Integer) overload and keep their boxed
        // value, so a null passed to a setter is written as a null column value.
        values.put(col_sysPsi, this.getSysPsi());
        values.put(col_sysTempF, this.getSysTempF());
        values.put(col_hasCopper, this.getHasCopper());
        values.put(col_hasDomRecirc, this.getHasDomRecirc());
        // createTime is put as a Long, which matches the getLong read in the Cursor constructor.
        values.put(col_createTime, this.getCreateTime());

        return values;
    }

    // Getter / Setters for Fields
    public Integer getId() {
        // Null for rows not yet read from the database; the Cursor constructor fills it from the
        // _id column.
        return _id;
    }
    public void setId(Integer _id) {
        this._id = _id;
    }

    public Integer getJointId() {
        return jointId;
    }
    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public String getPtestSpecification() {
        return ptestSpecification;
    }
    public void setPtestSpecification(String ptestSpecification) {
        this.ptestSpecification = ptestSpecification;
    }

    public String getPtestSpecDesc() {
        return ptestSpecDesc;
    }
    public void setPtestSpecDesc(String ptestSpecDesc) {
        this.ptestSpecDesc = ptestSpecDesc;
    }

    public String getMedium() {
        return medium;
    }
    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getMediumDesc() {
        return mediumDesc;
    }
    public void setMediumDesc(String mediumDesc) {
        this.mediumDesc = mediumDesc;
    }

    public String getApplications() {
        return applications;
    }
    public void setApplications(String applications) {
        this.applications = applications;
    }

    public String getProjectType() {
        return projectType;
    }
    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getFloors() {
        return floors;
    }
    public void setFloors(String floors) {
        this.floors = floors;
    }

    public String getOwnerName() {
        return ownerName;
    }
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getBuildingName() {
        return buildingName;
    }
    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getAddress1() {
        return address1;
    }
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }
    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getInstaller() {
        return installer;
    }
    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getLicense() {
        return license;
    }
    public void setLicense(String license) {
        this.license = license;
    }

    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }

    public String getCphone() {
        return cphone;
    }
    public void setCphone(String cphone) {
        this.cphone = cphone;
    }

    public String getInstallers() {
        return installers;
    }
    public void setInstallers(String installers) {
        this.installers = installers;
    }

    public Integer getSysPsi() {
        return sysPsi;
    }
    public void setSysPsi(Integer sysPsi) {
        this.sysPsi = sysPsi;
    }

    public Integer getSysTempF() {
        return sysTempF;
    }
    public void setSysTempF(Integer sysTempF) {
        this.sysTempF = sysTempF;
    }

    /**
     * Returns the stored flag as an Integer, not a boolean, so callers compare it with 1 or 0.
     */
    public Integer getHasCopper() {
        return hasCopper;
    }
    public void setHasCopper(Integer hasCopper) {
        this.hasCopper = hasCopper;
    }

    public Integer getHasDomRecirc() {
        return hasDomRecirc;
    }
    public void setHasDomRecirc(Integer hasDomRecirc) {
        this.hasDomRecirc = hasDomRecirc;
    }

    public Long getCreateTime() {
        return createTime;
    }
    /**
     * Accepts null; getContentValues then writes NULL for createTime, and a later Cursor read of
     * that NULL gives 0 on SQLite cursors.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
