/*
 * Holds the details of a pressure test as plain fields and moves them to and from JSON with Gson.
 * The String constructor parses JSON into a temporary instance and copies every field across, and
 * getJson serializes the current values back, so the two form a round trip. getSysopPressurePsi
 * uses none of the stored fields: it parses a pressure typed as text and passes it to
 * PressureUtils for conversion to psi. Parse and serialization failures are absorbed rather than
 * thrown, so callers see default field values or a null string instead of an exception.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renviren.datalogger6.util.PressureUtils;
import com.renviren.datalogger6.util.ScUtils;

public class PtestDetails {

    /**
     * Gson uses this no-arg constructor to create instances, so every field starts at its declared
     * default.
     */
    public PtestDetails () {}

    /**
     * A constructor cannot assign to this, so Gson builds a separate object of the runtime class
     * and its values are copied into this one. On malformed JSON the stack trace is printed,
     * details stays null and nothing is copied, which leaves null strings, zero integers and false
     * flags. A key absent from the JSON keeps the default that Gson got from the no-arg
     * constructor, but an explicit JSON null is copied as null, including into the Integer fields.
     */
    public PtestDetails(String json) {
        Gson gson = new Gson();
        PtestDetails details = null;
        try {
            details = gson.fromJson(json, this.getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (details != null ) {
            specName = details.specName;
            mediumName = details.mediumName;
            applications = details.applications;
            projectType = details.projectType;
            floors = details.floors;
            ownerName = details.ownerName;
            buildingName = details.buildingName;
            address1 = details.address1;
            city = details.city;
            state = details.state;
            zipcode = details.zipcode;
            installer = details.installer;
            email = details.email;
            license = details.license;
            company = details.company;
            cphone = details.cphone;
            installers = details.installers;
            sysPsi = details.sysPsi;
            sysTempF = details.sysTempF;
            ptestNumber = details.ptestNumber;
            hasCopper = details.hasCopper;
            hasDomRecirc = details.hasDomRecirc;
        }
    }

    /**
     * Returns 0.0 without conversion when the text is blank or pressureType is negative. Otherwise
     * the text is parsed, a negative or unparsable value is replaced by 0.0, and the result then
     * always goes through convertPressureToPSI. For example, "-5" and "abc" with a valid type both
     * convert 0.0. The !(x < 0) test keeps NaN, since NaN compares false with every number.
     */
    public Double getSysopPressurePsi (String sys_op_pressure, Integer pressureType) {
        Double pressure = 0.0;
        if (ScUtils.isNonBlank(sys_op_pressure) && pressureType >= 0) {
            Double pressureValue = null;
            // Swallowing the format error leaves pressureValue null, which the next line treats as
            // zero.
            try { pressureValue = Double.valueOf(sys_op_pressure); } catch (NumberFormatException e) { }
            if (pressureValue != null && !(pressureValue < 0)) pressure = pressureValue;
            pressure = PressureUtils.convertPressureToPSI(pressure, pressureType);
        }
        return pressure;
    }

    /**
     * Any exception thrown while serializing is suppressed and null is returned, so callers must
     * check for null before storing or sending the result. By default Gson leaves null fields out
     * of the output.
     */
    public String getJson () {
        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(this);
        } catch (Exception e) {
            // suppress
        }
        return json;
    }

    private String specName = null;
    private String mediumName = null;
    private String applications = null;
    private String projectType = null;
    private String floors = null;
    private String ownerName = null;
    private String buildingName = null;
    private String address1 = null;
    private String city = null;
    private String state = null;
    private String zipcode = null;
    private String installer = null;
    private String email = null;
    private String license = null;
    private String company = null;
    private String cphone = null;
    private String installers = null;
    /**
     * Numeric and flag fields start at 0 and false rather than null, so their getters return 0 or
     * false until they are set.
     */
    private Integer sysPsi = 0;
    private Integer sysTempF = 0;
    private Integer ptestNumber = 0;
    private boolean hasCopper = false;
    private boolean hasDomRecirc = false;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getMediumName() {
        return mediumName;
    }

    public void setMediumName(String mediumName) {
        this.mediumName = mediumName;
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

    public Integer getPtestNumber() {
        return ptestNumber;
    }

    public void setPtestNumber(Integer ptestNumber) {
        this.ptestNumber = ptestNumber;
    }

    /**
     * Gson reads and writes the field itself, so the JSON key is hasCopper whatever the accessor
     * is called.
     */
    public boolean isHasCopper() {
        return hasCopper;
    }

    public void setHasCopper(boolean hasCopper) {
        this.hasCopper = hasCopper;
    }

    public boolean isHasDomRecirc() {
        return hasDomRecirc;
    }

    public void setHasDomRecirc(boolean hasDomRecirc) {
        this.hasDomRecirc = hasDomRecirc;
    }
}
