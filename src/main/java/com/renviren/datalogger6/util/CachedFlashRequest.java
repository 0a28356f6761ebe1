/*
 * Serializable holder for one flash request: equipment and controller serials, equipment type, a
 * SoftwareVersion and a path string. Its accessors only store and return values with no checks, so
 * any field stays null until set.
 */
package com.renviren.datalogger6.util;

import java.io.Serializable;

/**
 * Cached details of a flash request.
 */
public class CachedFlashRequest implements Serializable {

    private String equipmentSerial;
    /**
     * Boxed, so an unset type reads as null rather than 0.
     */
    private Integer equipmentType;
    private String controllerSerial;
    /**
     * This field is not transient, so SoftwareVersion must be Serializable for the holder to
     * serialize.
     */
    private SoftwareVersion softwareVersion;
    private String realPath;

    public Integer getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(Integer equipmentType) {
        this.equipmentType = equipmentType;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getControllerSerial() {
        return controllerSerial;
    }

    public void setControllerSerial(String controllerSerial) {
        this.controllerSerial = controllerSerial;
    }

    public String getEquipmentSerial() {
        return equipmentSerial;
    }

    public void setEquipmentSerial(String equipmentSerial) {
        this.equipmentSerial = equipmentSerial;
    }
}
