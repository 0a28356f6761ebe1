/*
 * Static helpers read a typed value from a JSONObject and swallow every exception. A missing key,
 * a null object or a value of another type gives a default instead: null for strings, 0 for
 * numbers and false for booleans.
 */
package com.renviren.datalogger6.util;

import java.math.BigDecimal;

import org.json.JSONObject;

public class JsonUtil {

    public static String getJsonString(JSONObject jObj, String key) {
        String value = null;
        try {
            value = (String)jObj.get(key);
        } catch (Exception ex) {
            // suppress.
        }
        return value;
    }

    public static Number getJsonNumber(JSONObject jObj, String key) {
        Number value = 0;
        try {
            value = (Number)jObj.get(key);
        } catch (Exception ex) {
            // suppress.
        }
        return value;
    }

    /**
     * Truncates through Number.intValue, so 3.9 becomes 3, and a missing key gives 0.
     */
    public static Integer getJsonInteger(JSONObject jObj, String key) {
        Integer value = getJsonNumber(jObj, key).intValue();
        return value;
    }

    public static Float getJsonFloat(JSONObject jObj, String key) {
        Float value = getJsonNumber(jObj, key).floatValue();
        return value;
    }

    public static BigDecimal getJsonBigDecimal(JSONObject jObj, String key) {
        // Converts through double, and BigDecimal.valueOf uses the double's decimal string, so 0.1
        // stays 0.1.
        BigDecimal value = BigDecimal.valueOf(getJsonNumber(jObj, key).doubleValue());
        return value;
    }

    public static Boolean getJsonBoolean(JSONObject jObj, String key) {
        Boolean value = false;
        try {
            value = (Boolean)jObj.get(key);
        } catch (Exception ex) {
            // suppress.
        }
        return value;
    }
}
