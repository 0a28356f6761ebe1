/*
 * Treats a weather value as a description that may end with a hyphen plus the localized wind word,
 * and splits it into that description and a localized yes or no. Both methods build the suffix
 * through getWindString for the given language tag.
 */
package com.renviren.datalogger6.model;

import android.content.res.Resources;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

import java.util.Locale;

public class WeatherDetails {

    /**
     * Example: if the wind string for the language is W, "rain-W" becomes "rain"; a null weather
     * yields an empty string.
     */
    public static String getWeatherText(String weather, String language) {
        String weatherText = "";
        if (weather != null) {
            String windSuffix = getWindString(language);
            if( weather.endsWith(windSuffix) ) {
                weatherText = weather.substring(0, weather.lastIndexOf(windSuffix));
            }
            else {
                weatherText = weather;
            }
        }
        return weatherText;
    }

    /**
     * The answer defaults to the localized no and becomes yes only when the weather ends with the
     * wind suffix.
     */
    public static String getWindYesNo(String weather, String language) {
        Locale locale = Locale.forLanguageTag(language);
        Resources res = App.getLocalizedResources(App.getContext(), locale);
        String windYesNoString = res.getString(R.string.no);
        String windSuffix = getWindString(language);
        if (weather != null && weather.endsWith(windSuffix)) {
            windYesNoString = res.getString(R.string.yes);
        }
        return windYesNoString;
    }

    public static String getWindString(String language) {
        Locale locale = Locale.forLanguageTag(language);
        Resources res = App.getLocalizedResources(App.getContext(), locale);
        return "-" + res.getString(R.string.wind);
    }
}
