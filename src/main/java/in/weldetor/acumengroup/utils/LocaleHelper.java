/*
 * Saves the chosen language code under the settings_language preference and turns it into a
 * Configuration. onAttach and setLocale return a new context built from that configuration, which
 * the caller must use in place of the old one. loadLanguage instead rewrites the given context's
 * own resources. Every path also changes the process-wide default Locale while building the
 * configuration.
 */
package in.weldetor.acumengroup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import in.weldetor.acumengroup.R;

import java.util.Locale;

/**
 * Keeps the language the user chose and applies it to contexts. The code also names the folder
 * the menus are requested from.
 */
public class LocaleHelper {

    /**
     * Used whenever no language has been saved yet.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    public static Context onAttach(Context context) {
        return onAttach(context, DEFAULT_LANGUAGE);
    }

    public static Context onAttach(Context context, String defaultLanguage) {
        return updateResources(context, getPersistedLanguage(context, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return getPersistedLanguage(context, DEFAULT_LANGUAGE);
    }

    /**
     * Applies the chosen language to the context's own resources.
     */
    public static void loadLanguage(Context context) {
        context.getResources().updateConfiguration(configuration(context, getLanguage(context)),
                context.getResources().getDisplayMetrics());
    }

    public static Context setLocale(Context context, String language) {
        // apply() writes to disk in the background, but the in-memory preferences hold the new
        // value at once, so a following getLanguage already returns it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.settings_language), language).apply();
        // The saved value takes effect only through the returned context; the context passed in
        // keeps its old configuration.
        return updateResources(context, language);
    }

    private static String getPersistedLanguage(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.settings_language), defaultLanguage);
    }

    private static Context updateResources(Context context, String language) {
        return context.createConfigurationContext(configuration(context, language));
    }

    private static Configuration configuration(Context context, String language) {
        Locale locale = new Locale(language);
        // Changes the default for the whole process, so later locale-sensitive formatting that
        // passes no Locale of its own follows the chosen language.
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale differs; editing the object
        // from getConfiguration() directly would change the live configuration.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return config;
    }
}
