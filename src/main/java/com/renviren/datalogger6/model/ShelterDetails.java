/*
 * Maps the stored shelter keys to display text taken from the app's string resources.
 */
package com.renviren.datalogger6.model;

import android.content.res.Resources;

import com.renviren.datalogger6.R;
import com.renviren.datalogger6.app.App;

public class ShelterDetails {

    public static final String NONE = "none";
    public static final String TENT = "tent";
    public static final String INDOORS = "indoors";

    /**
     * Returns an empty string for null, the localized label for none, tent or indoors, and any
     * other value unchanged. Resources come from the application context, so labels follow its
     * current configuration rather than a chosen language.
     */
    public static String getShelterText(String shelter) {
        String shelterText = "";
        if (shelter != null) {
            Resources res = App.getContext().getResources();
            switch (shelter) {
                case NONE:
                    shelterText = res.getString(R.string.none);
                    break;
                case TENT:
                    shelterText = res.getString(R.string.tent);
                    break;
                case INDOORS:
                    shelterText = res.getString(R.string.indoors);
                    break;
                default:
                    shelterText = shelter;
                    break;
            }
        }
        return shelterText;
    }
}
