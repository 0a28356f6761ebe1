package com.renviren.datalogger6.model.data.vault;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * One note of a vault joint report, as the vault sends and takes it: {id, jointId, note, create}.
 */
public class JointNote {

    /**
     * The vault's date form, without a zone, so create is written in the device's time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private Integer id;
    private Integer jointId;
    private String note;
    private Date create;

    /**
     * This note as a JSON object, for example
     * {"jointId":42,"note":"ok","create":"2023-11-14T22:13:20"}. Null fields are left out.
     */
    public String getJson() {
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        return gson.toJson(this);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getJointId() {
        return jointId;
    }

    public void setJointId(Integer jointId) {
        this.jointId = jointId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreate() {
        return create;
    }

    public void setCreate(Date create) {
        this.create = create;
    }
}
