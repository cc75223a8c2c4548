/*
 * Keeps the app's theme resource in one static field shared by every activity, filled from the
 * default shared preferences on first request. setTheme applies a theme in place, while
 * changeTheme also finishes the activity and opens HomeActivity.
 */
package in.weldetor.acumengroup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;

public class ThemeUtils {
    /**
     * -1 means no theme chosen yet; getCurrentTheme replaces it with the light or dark style.
     */
    public static int CURRENT_THEME = -1;

    public static void setTheme(int theme, Activity activity) {
        CURRENT_THEME = theme;
        activity.setTheme(theme);
    }

    public static void changeTheme(int theme, Activity activity) {
        CURRENT_THEME = theme;
        activity.setTheme(theme);
        // Views already inflated keep the old theme, so a new HomeActivity is started.
        activity.finish();
        activity.startActivity(new Intent(activity.getApplicationContext(), HomeActivity.class));
    }


    public static int getCurrentTheme(Activity activity) {
        if (CURRENT_THEME == -1) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean isDark = preferences.getBoolean(activity.getString(R.string.settings_theme), false);
            CURRENT_THEME = isDark ? R.style.AppTheme_Dark : R.style.AppTheme_Light;

        }
        return CURRENT_THEME;
    }

    /**
     * Reads the preference each time, ignoring the cached CURRENT_THEME.
     */
    public static boolean isDarkTheme(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return preferences.getBoolean(activity.getString(R.string.settings_theme), false);
    }


    /**
     * Resolves a theme attribute to the resource id it points to, following references.
     */
    public static int getColorRes(Context context, int colorRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorRes, typedValue, true);
        return typedValue.resourceId;
    }
}
