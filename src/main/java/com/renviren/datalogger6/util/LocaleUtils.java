/*
 * Applies the preferred language from AppPrefs to both the JVM default locale and a context's
 * configuration, passing the system language as AppPrefs' fallback argument. onAttach feeds the
 * context's current configuration through setConfiguration and returns the resulting context,
 * which callers use in place of the one they passed.
 */
package com.renviren.datalogger6.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    public static Context onAttach(Context context) {
        Context newContext = setLocale(context);
        return newContext;
    }

    /**
     * @return the (current) Language code such as "en", "fr", etc.
     */
    public static String getLanguage() {
        String defLang = Locale.getDefault().getLanguage();
        String language = AppPrefs.getPreferredLanguage(defLang);
        return language;
    }

    @SuppressWarnings("deprecation")
    private static Context setLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Context newContext = setConfiguration(context, config);
        return newContext;
    }

    @SuppressWarnings("deprecation")
    public static Context setConfiguration(Context context, Configuration config) {
        String defLang = Locale.getDefault().getLanguage();
        String language = AppPrefs.getPreferredLanguage(defLang);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources rsrc = context.getResources();
        DisplayMetrics dm = rsrc.getDisplayMetrics();

        // Above API level N, a new context is built from the modified configuration with font
        // scale pinned to 1.0. On older levels the existing resources are updated in place and the
        // same context is returned. In both branches the passed Configuration object itself is
        // changed.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Configuration cfig = config;
            cfig.setLocale(locale);
            cfig.fontScale = 1.0f;
            context = context.createConfigurationContext(cfig);
        } else {
            config.locale = locale;
            context.getResources().updateConfiguration(config, dm);
        }
        return context;
    }

}
