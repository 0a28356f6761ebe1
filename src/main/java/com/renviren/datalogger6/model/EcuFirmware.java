package com.renviren.datalogger6.model;

/**
 * One entry of the vault's ECU firmware list: its id, part number and description.
 */
public class EcuFirmware {

    private Integer id;
    private String partno;
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPartno() {
        return partno;
    }

    public void setPartno(String partno) {
        this.partno = partno;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
