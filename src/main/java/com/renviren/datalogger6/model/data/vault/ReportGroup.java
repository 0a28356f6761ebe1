package com.renviren.datalogger6.model.data.vault;

import java.util.List;

/**
 * A titled group of report fields, one section of a joint report (job, machine, pipe...).
 */
public class ReportGroup {

    private String title;
    private List<ReportField> fields;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    List<ReportField> getFields() {
        return fields;
    }

    void setFields(List<ReportField> fields) {
        this.fields = fields;
    }
}
