/*
 * Static helpers that turn numbers and strings into display text and back. They cover version
 * strings padded to three digits, degree-minute-second latitudes, elapsed times in both
 * directions, zero-suppressed decimals and integers read from temperature text. Others strip
 * emoji-range symbols or non-numeric characters, test strings, dates, maps and collections for
 * blankness, and map unit keys to localized labels through string resources. The methods share no
 * state; getProperty and getTemperatureValue check isBlank first, so blank input never reaches the
 * lookups or the parsing.
 */
package com.renviren.datalogger6.util;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScUtils {
    /**
     * Pads like the Integer overload below, so major 1 and minor 5 give "001.005", and values of
     * 1000 or more keep all their digits. A null version gives an empty string.
     */
    public static String getFormattedVersionString(SoftwareVersion sv) {
        if (sv != null) {
            String result;
            //Pad the major and minor to three digits
            DecimalFormat threeDigitFormatter = new DecimalFormat("000");
            result = threeDigitFormatter.format(sv.getEcuMajor()) + "." + threeDigitFormatter.format(sv.getEcuMinor());


            return result;
        } else {
            return "";
        }
    }

    /**
     * If either part is null the result is an empty string, never a half-built version.
     */
    public static String getFormattedVersionString(Integer major, Integer minor) {
        String result = "";
        if (major == null || minor == null) {
            return "";
        }
        DecimalFormat threeDigitFormatter = new DecimalFormat("000");
        result = threeDigitFormatter.format(major) + "." + threeDigitFormatter.format(minor);
        return result;

    }

    /**
     * Expects degrees, minutes and seconds marked by °, ' and " in that order, so 45°3'12.5"N
     * becomes "045:03:12.5". A trailing S or W adds a leading minus. If a marker is missing,
     * indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String convertLatitudeToSeconds(String latitude) {
        int firstStrPos = latitude.indexOf("\u00B0");
        int secondStrPos = latitude.indexOf("'");
        int thirdStrPos = latitude.indexOf("\"");

        String deg = latitude.substring(0, firstStrPos);
        if (deg.length() < 3) {
            // "000".substring(length) supplies exactly the missing zeros: "5" gets "00" and "45"
            // gets "0".
            deg = ("000".substring(deg.length()) + deg);
        }

        String min = latitude.substring(firstStrPos + 1, secondStrPos);
        if (min.length() < 2) {
            min = ("00".substring(min.length()) + min);
        }
        String sec = latitude.substring(secondStrPos + 1, thirdStrPos);

        return ((latitude.endsWith("S") || latitude.endsWith("W")) ? "-" : "")
                + deg + ":" + min + ":" + sec;
    }

    public static String removeEmojiAndSymbolFromString(String str) {
        byte[] b = str.getBytes(StandardCharsets.UTF_8);
        String s = new String(b, StandardCharsets.UTF_8);
        // Java regex reads the two surrogate-pair ranges as ranges of supplementary code points;
        // the third alternative is a single range of BMP symbols. Every match is deleted, not
        // replaced.
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        String charWithoutSymbol = matcher.replaceAll("");
        return charWithoutSymbol;
    }

    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();

    }

    /**
     * Restores the interrupt flag after logging so callers further up can still see the
     * interruption; in that case the sleep ends early.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pads each part to two digits. For 3725 seconds, hours are 1 and the remainder of 125 gives 2
     * minutes and 5 seconds, so the result is "01:02:05"; hours of 100 or more print all their
     * digits.
     */
    public static String getTimeInHHmmSS(int seconds) {
        int hours, mins, secs;
        hours = seconds / 3600;
        int remainder = seconds % 3600;
        mins = remainder / 60;
        secs = remainder % 60;

        String timeInHHmmSS = "";
        timeInHHmmSS = (hours < 10 ? "0" : "") + hours + ":"
                + (mins < 10 ? "0" : "") + mins + ":"
                + (secs < 10 ? "0" : "") + secs;

        return timeInHHmmSS;
    }

    /**
     * The cast truncates toward zero, so 59.9 seconds shows as "0:00:59".
     */
    public static String getTimeInHmmSS(double seconds) {
        return getTimeInHmmSS((int) seconds);
    }

    /**
     * Like getTimeInHHmmSS but the hour is not padded, so 3725 gives "1:02:05".
     */
    public static String getTimeInHmmSS(int seconds) {
        int hours, mins, secs;
        hours = seconds / 3600;
        int remainder = seconds % 3600;
        mins = remainder / 60;
        secs = remainder % 60;

        String timeInHmmSS = "";
        timeInHmmSS = hours + ":"
                + (mins < 10 ? "0" : "") + mins + ":"
                + (secs < 10 ? "0" : "") + secs;

        return timeInHmmSS;
    }

    public static Integer getSecondsFromTimeString(String time) {
        if (time == null) {
            return 0;
        }

        // "1:02:05" accumulates to (1·60 + 2)·60 + 5 = 3725. A part that fails to parse, such as
        // "xx" or one with spaces, is skipped rather than counted as 0, so "1:xx:05" gives 65 and
        // an empty string gives 0.
        String[] components = time.split(":");
        Integer seconds = 0;
        // Each component shifts the total by 60, so both H:mm:ss and mm:ss forms are accepted.
        for (int i = 0; i != components.length; i++) {
            Integer c = null;
            try {
                c = Integer.valueOf(components[i]);
            } catch (NumberFormatException e) {
                //do nothing
            }
            if (c != null) {
                seconds = seconds * 60 + c;
            }
        }

        return seconds;

    }

    /**
     * Drops trailing zeros and shows at most two decimals, rounding half-even, with at least one
     * integer digit and no grouping. So 2.50 gives "2.5", 3.00 gives "3" and 0.125 gives "0.12";
     * the separator follows the default locale, and null counts as zero.
     */
    public static String getZeroSuppress(BigDecimal value) {
        value = value == null ? BigDecimal.valueOf(0) : value;
        return new DecimalFormat("########0.##").format(value);
    }


    public static String getZeroSuppress(Float value) {
        value = value == null ? 0f : value;
        return new DecimalFormat("########0.##").format(value);
    }

    /**
     * The float, Integer and both double overloads narrow to Float first, so only about seven
     * significant digits survive: 123456789 prints as "123456792".
     */
    public static String getZeroSuppress(float value) {
        return getZeroSuppress(new Float(value));
    }

    public static String getZeroSuppress(Integer value) {
        value = value == null ? 0 : value;
        return getZeroSuppress(new Float(value));
    }

    public static String getZeroSuppress(double value) {
        return getZeroSuppress(new Float(value));
    }

    public static String getZeroSuppress(Double value) {
        if (value == null) {
            return getZeroSuppress(0.0f);
        } else {
            return getZeroSuppress(new Float(value));
        }
    }

    public static boolean isBlank(String value) {
        // trim removes every character up to the space, so text made only of spaces, tabs or line
        // breaks counts as blank.
        if (value == null || value.length() == 0 || value.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNonBlank(String value) {
        return !isBlank(value);
    }

    public static boolean isBlank(Date date) {
        return date == null;
    }

    /**
     * Null and empty are treated alike, so callers need no separate null check.
     */
    public static boolean isEmpty(Map map) {

        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Collection collection) {

        return collection == null || collection.isEmpty();
    }

    /**
     * This method will return a numeric string from the string parameter
     * by stripping out any characters other than digits and '.', keeping a
     * leading '-'.  If the string is null then null will be returned.
     * An empty String or a String containing only non-numeric characters
     * will return an empty String.
     *
     * @return the stripped string
     */
    public static String stripNonInteger(String str) {
        if(str == null) {
            return null;
        }

        StringBuilder res = new StringBuilder();
        str = str.trim();
        // The minus comes only from the first character after trimming and is added only when
        // something else survives. Every '.' is kept, so " -12a.5.0 " gives "-12.5.0" and "-abc"
        // gives an empty string.
        String neg = (str.length() > 0 && str.charAt(0) == '-') ? "-" : "";

        for(int i=0; i<str.length(); i++) {
            if(".0123456789".indexOf(str.charAt(i)) > -1) {
                res.append(str.charAt(i));
            }
        }

        if(res.length() > 0) {
            res.insert(0, neg);
        }

        return res.toString();
    }

    /**
     * Keeps only uppercase M and digits, dropping all else including lowercase m, so " m12-M34 "
     * gives "12M34"; null gives null.
     */
    public static String stripMcelroyid(String str) {
        if(str == null) {
            return null;
        }

        String res = "";
        str = str.trim();

        for(int i=0; i<str.length(); i++) {
            if("M0123456789".indexOf(str.charAt(i)) > -1) {
                res += str.charAt(i);
            }
        }

        return res;
    }

    /**
     * Translate property to language-specific response
     *
     * @param property - property to translate to local language
     * @return translated property (blank input gives an empty string, unknown input is returned as is)
     */
    public static String getProperty(String property) {
        if(ScUtils.isBlank(property)) {
            return "";
        }
        // Each key matches only the exact spellings listed, such as "psi" or "PSI"; mixed case
        // like "Psi" reaches the default and comes back unchanged. Degree labels are built here,
        // and the other labels are read from string resources through the app context.
        switch(property) {
            case "C":
            case "c":
                return "\u00B0C";
            case "F":
            case "f":
                return "\u00B0F";
            case "cm2":
            case "cm\u00B2": // superscript 2 - use language file
                return App.getContext().getString(R.string.cm_squared);
            case "inch": // note there is more than one conversion for inch
                return App.getContext().getString(R.string.abbrev_inch_wt);
            case "inchOD":
                return App.getContext().getString(R.string.abbrev_inch_od);
            case "in2":
                return App.getContext().getString(R.string.abbrev_inch_squared);
            case "inchIPS":
                return App.getContext().getString(R.string.abbrev_inch_ips);
            case "inchDIPS":
                return App.getContext().getString(R.string.abbrev_inch_dips);
            case "inchCTS":
                return App.getContext().getString(R.string.abbrev_inch_cts);
            case "mmOD":
                return App.getContext().getString(R.string.mm_od);
            case "mmWT":
                return App.getContext().getString(R.string.mm_wt);
            case "mm2":
                return App.getContext().getString(R.string.mm_squared);
            case "mmJIS":
                return App.getContext().getString(R.string.mm_jis);
            case "MPA":
            case "mpa":
                return App.getContext().getString(R.string.mpa);
            case "PSI":
            case "psi":
                return App.getContext().getString(R.string.psi);
            case "BAR":
            case "bar":
                return App.getContext().getString(R.string.bar);
            case "kg/cm2":
            case "kg/cm\u00B2":  // fix user-entered char to language-specific rendering
                return App.getContext().getString(R.string.kg_cm_squared);
            case "LBF":
            case "lbf":
                return App.getContext().getString(R.string.lbf);
            case "DR":
            case "dr":
                return App.getContext().getString(R.string.dr);
            default:
                break;
        }
        return property;
    }

    public static String getTemperatureString(String temperature){
        return getTemperatureValue(temperature).toString();
    }

    /**
     * Parses the integer before the first degree sign, so "72°F" gives 72 and "-5°C" gives -5.
     * With no degree sign, a sign at the start, or text that is not a plain integer such as
     * "72.5°F" or " 72°F", the result is 0. The result is never null, so getTemperatureString
     * calls toString without a check.
     */
    public static Integer getTemperatureValue(String temperature){
        if(ScUtils.isBlank(temperature)) {
            return 0;
        }
        Integer value = 0;
        if(temperature.contains("\u00B0")) {
            int idxDeg = temperature.indexOf("\u00B0");
            if(idxDeg > 0) {
                String temperatureVal = temperature.substring(0, idxDeg);
                if(isBlank(temperatureVal)) {
                    return 0;
                }
                try {
                    value = Integer.valueOf(temperatureVal);
                } catch (NumberFormatException e) {
                    value = null;
                }
                if (value == null) {
                    value = 0;
                }
                return value;
            }
            return 0;

        }else{
            return value;
        }

    }

}
