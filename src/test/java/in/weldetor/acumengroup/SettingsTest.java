/*
 * Checks the settings screen opened from the home drawer, and what the first launch sets up for
 * notifications. The launch creates a general channel with high importance, stores every switch on
 * and queues Firebase topic operations. Those operations are read back from the comma-separated
 * queue Firebase keeps in its own shared preferences, as S!topic or U!topic entries. Views are
 * found by their visible text, so the TOPICS entries serve both as switch titles and as key and
 * topic suffixes. The theme and language tests check that the home activity finishes or is
 * recreated after a choice.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.SettingsFragment;
import in.weldetor.acumengroup.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A 1000dp-tall screen, so the rows that tap() finds by text are laid out as views.
 */
@Config(qualifiers = "h1000dp")
public class SettingsTest extends AppHost {

    /**
     * Each topic names its switch (title), its stored key and its Firebase topic.
     */
    private static final String[] TOPICS = {"commodity", "equity", "currency"};

    /**
     * Set by openSettings and reused by settingsFromDrawer to reopen the screen on the same
     * activity.
     */
    private HomeActivity home;

    @Before
    @Override
    public void resetApp() {
        FirebaseApp.clearInstancesForTest(); // Firebase starts again with each process, as on a device
        super.resetApp();
    }

    @Test
    public void firstLaunchSetsUpTheChannelAndSubscribesEveryTopic() {
        launch(launcherIntent());
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(app().getString(R.string.channel_id_general));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(prefs().getBoolean("settings_notification", false));
        for (String topic : TOPICS) {
            assertTrue(prefs().getBoolean("settings_notification_" + topic, false));
        }
        // The app's general topic is subscribed first, then each topic in TOPICS order. endsWith
        // ignores whatever Firebase queued earlier.
        waitUntil(() -> topicQueue().endsWith(",S!acumen,S!commodity,S!equity,S!currency"));
    }

    @Test
    public void darkThemeRestartsHomeDarkAndItStaysDark() {
        tap(openSettings(), "Dark theme");
        // Choosing the dark theme updates the static CURRENT_THEME, finishes home and starts a
        // fresh HomeActivity.
        assertEquals(R.style.AppTheme_Dark, ThemeUtils.CURRENT_THEME);
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted activity resolves colorPrimary to the night color resource.
        assertEquals(R.color.colorPrimaryNight, primaryColor(Robolectric.buildActivity(HomeActivity.class, restart).setup().get()));

        resetApp();
        // After a fresh process the stored choice still gives the dark theme.
        assertEquals(R.color.colorPrimaryNight, primaryColor(launchHome()));
    }

    @Test
    public void notificationsSwitchEnablesAndDisablesTheTopicSwitches() {
        SettingsFragment settings = openSettings();
        // The first tap turns notifications off and disables the topic switches, while their
        // stored values stay true. The second tap re-enables them, and the third is checked on a
        // screen reopened from the drawer.
        tap(settings, "Notifications");
        assertTopics(settings, false);
        tap(settings, "Notifications");
        assertTopics(settings, true);
        tap(settings, "Notifications");
        assertTopics(settingsFromDrawer(), false);

        // Blocked by the system: the switches show it, the stored choices stay.
        prefs().edit().putBoolean("settings_notification", true).commit();
        shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertTopics(settingsFromDrawer(), false);
    }

    @Test
    public void topicSwitchesStoreAndSubscribeAndStayOffAtTheNextLaunch() {
        SettingsFragment settings = openSettings();
        for (String topic : TOPICS) {
            // Each topic tap stores false and queues U!topic, and a second tap stores true and
            // queues S!topic.
            tap(settings, topic);
            assertFalse(prefs().getBoolean("settings_notification_" + topic, true));
            waitUntil(() -> topicQueue().endsWith(",U!" + topic));
            tap(settings, topic);
            assertTrue(prefs().getBoolean("settings_notification_" + topic, false));
            waitUntil(() -> topicQueue().endsWith(",S!" + topic));
        }
        // Commodity is left off, so the next launch queues U!commodity followed by subscriptions
        // for the other two topics.
        tap(settings, "commodity");

        resetApp();
        launch(launcherIntent());
        waitUntil(() -> topicQueue().endsWith(",U!commodity,S!equity,S!currency"));
        assertFalse(prefs().getBoolean("settings_notification_commodity", true));
    }

    @Test
    public void languageChoiceIsStoredAndAppliedAndTheAboutLinesShow() {
        SettingsFragment settings = openSettings();
        assertEquals(home.getString(R.string.weldetor), settings.findPreference("developer").getSummary());
        // The version line shows "1.0".
        assertEquals("1.0", settings.findPreference("version").getSummary());

        // A French default makes choosing English a real change, so the "en" checks below show the
        // choice was applied.
        Locale.setDefault(Locale.FRENCH);
        tap(settings, "Language");
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("English", languages.getAdapter().getItem(0).toString());
        // Item 0 of the language list is English.
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        idle();
        assertEquals("en", prefs().getString("settings_language", null));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertTrue(home.isDestroyed()); // recreated in the language
    }

    private SettingsFragment openSettings() {
        home = launchHome();
        return settingsFromDrawer();
    }

    private SettingsFragment settingsFromDrawer() {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ExpandableListView drawer = home.findViewById(R.id.expandable_menu);
        // Finds the drawer row by its visible settings label and clicks it at its adapter
        // position.
        View row = find(drawer, home.getString(R.string.side_settings));
        int position = drawer.getPositionForView(row);
        drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
        idle();
        // The settings fragment is looked up by the tag equal to its simple class name.
        return (SettingsFragment) home.getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
    }

    private static void tap(SettingsFragment settings, String title) {
        RecyclerView list = settings.getListView();
        // Climbs from the matching title view to its list row, which is what takes the click.
        list.findContainingItemView(find(list, title)).performClick();
        idle();
    }

    private static void assertTopics(SettingsFragment settings, boolean enabled) {
        for (String topic : TOPICS) {
            assertEquals(enabled, settings.findPreference("settings_notification_" + topic).isEnabled());
            // Enabled or not, every topic's stored choice remains true.
            assertTrue(prefs().getBoolean("settings_notification_" + topic, false));
        }
    }

    private static View find(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first match and throws if no view has the text.
        return found.get(0);
    }

    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // resolveAttribute with true follows references, and resourceId gives the color resource
        // chosen, not its value.
        return value.resourceId;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Firebase keeps the topic operations it has still to send to its server (here: all of them).
     */
    private static String topicQueue() {
        // Returns "" when Firebase has queued nothing yet.
        return app().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }
}
