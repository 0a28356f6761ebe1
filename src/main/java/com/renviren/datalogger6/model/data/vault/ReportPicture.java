package com.renviren.datalogger6.model.data.vault;

/**
 * One picture listed in a vault joint report: its vault id and description. The image itself is
 * fetched separately by id.
 */
public class ReportPicture {

    private Integer id;
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
