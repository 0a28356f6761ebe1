/*
 * A file-naming option pairs a short and a long display label with a code. getOptionExample turns
 * that code into sample text for previewing a generated file name. Fixed tokens give placeholders,
 * "L" gives the upper-cased app identity, and any other code stands for itself.
 */
package com.renviren.datalogger6.model;

import com.renviren.datalogger6.util.AppPrefs;

/**
 * <p>
 * A selectable item for constructing a standardized file name.
 * </p>
 */
public class FileNamingOption {

    private String collapsedOption;
    private String expandedOption;
    private String optionCode;

    public FileNamingOption() {

    }

    /**
     * The expanded label copies the collapsed one when no separate long form is given.
     */
    public FileNamingOption(String collapsedOption, String optionCode) {
        this.collapsedOption = collapsedOption;
        this.expandedOption = collapsedOption;
        this.optionCode = optionCode;
    }

    public FileNamingOption(String collapsedOption, String expandedOption, String optionCode) {
        this.collapsedOption = collapsedOption;
        this.expandedOption = expandedOption;
        this.optionCode = optionCode;
    }

    /**
     * optionCode must be set before calling, since a switch on a null String throws
     * NullPointerException and the no-argument constructor leaves it null. "b" gives a single
     * space, "n" or "N" gives "", and an unlisted code such as "_" returns "_" itself.
     */
    public String getOptionExample() {
        switch (optionCode) {
            case "b":
                return " ";
            case "n":
            case "N":
                return "";
            case "J":
                return "MyJob";
            case "O":
                return "MyOperator";
            case "L":
                // This case needs AppPrefs.getIdentity() to return a non-null string, because
                // toUpperCase is called on it.
                return AppPrefs.getIdentity().toUpperCase();
            case "I":
                return "Joint 999";
            default:
                return optionCode;
        }
    }

    public String getCollapsedOption() {
        return collapsedOption;
    }

    public void setCollapsedOption(String collapsedOption) {
        this.collapsedOption = collapsedOption;
    }

    public String getExpandedOption() {
        return expandedOption;
    }

    public void setExpandedOption(String expandedOption) {
        this.expandedOption = expandedOption;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

}
