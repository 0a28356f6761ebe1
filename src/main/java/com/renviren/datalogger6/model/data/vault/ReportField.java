/*
 * Holds a text label and a separate date value with plain accessors.
 */
package com.renviren.datalogger6.model.data.vault;

import java.util.Date;

class ReportField {
    private String label;
    private Date dateTimeLabel;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        // Null becomes an empty string, though the label stays null until this setter runs.
        this.label = label == null ? "" : label;
    }

    public Date getDateTimeLabel() {
        return dateTimeLabel;
    }

    public void setDateTimeLabel(Date label) {
        this.dateTimeLabel = label;
    }
}
