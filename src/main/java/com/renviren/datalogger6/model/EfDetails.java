/*
 * Holds a single spec name and converts it to and from JSON with Gson. The JSON constructor parses
 * into a temporary instance and copies specName across. Malformed JSON is printed and leaves
 * specName null, and getJson returns null if serialization throws.
 */
package com.renviren.datalogger6.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class EfDetails {
    private String specName;

    public EfDetails() {
        super();
        specName = null;

    }

    public EfDetails( String json ) {
        super();
        specName = null;

        Gson gson = new Gson();
        EfDetails parsedDetails = null;
        try {
            parsedDetails = gson.fromJson(json, getClass());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // fromJson also returns null for null or empty JSON, so those inputs leave specName null,
        // just like a syntax error.
        if (null != parsedDetails) {
        	this.specName 			= parsedDetails.specName;
        }
    }

    public String getJson() {
        Gson gson = new Gson();
        String json = null;
        try {
            json = gson.toJson(this);
        } catch (Exception e) {
            // ignore and return null
        }
        return json;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }
}
