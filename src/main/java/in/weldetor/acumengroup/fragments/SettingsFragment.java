/*
 * Builds the settings screen from an XML preference resource and keeps its switches in step with
 * the system notification permission and stored flags. onCreate loads the resource and keeps the
 * host activity and the three topic switches in static fields. It then attaches one shared change
 * listener to the theme, master notification and topic preferences, and a separate listener to the
 * language preference. The shared listener picks its action by preference key: the theme switch
 * changes the style, the master switch enables or disables the topic switches, and each topic
 * switch stores its flag and refreshes its subscription. The static helpers read the static
 * fields, so they depend on onCreate having run first.
 */
package in.weldetor.acumengroup.fragments;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.utils.LocaleHelper;
import in.weldetor.acumengroup.utils.ThemeUtils;
import in.weldetor.acumengroup.utils.Utils;

/**
 *
 * The SettingsFragment retrieves the settings set by the user on the settings page.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

	/**
	 * Static so the static listener and helpers can reach the activity; it is reassigned on every
	 * onCreate.
	 */
	private static Activity activity;
	/**
	 * Kept so initialize can enable or disable the three topic switches together.
	 */
	private static Preference commodityPref;
	private static Preference equityPref;
	private static Preference currencyPref;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Preferences are added in onCreate instead, so this callback does nothing.
	 */
	@Override
	public void onCreatePreferences( Bundle bundle, String s ) {

	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Must run before the findPreference calls, which only find preferences added from this
		// resource.
		addPreferencesFromResource( R.xml.preferences );
		activity = getActivity();
		// The topic switches are looked up before the master switch is bound below, because
		// binding the master switch calls initialize, which uses these fields.
		commodityPref = findPreference( getString( R.string.settings_notification_commodity ) );
		equityPref = findPreference( getString( R.string.settings_notification_equity ) );
		currencyPref = findPreference( getString( R.string.settings_notification_currency ) );
		bindPreferenceSummaryToValue( findPreference( getString( R.string.settings_theme ) ) );
		bindPreferenceSummaryToValue( findPreference( getString( R.string.settings_notification ) ) );
		bindPreferenceSummaryToValue( commodityPref );
		bindPreferenceSummaryToValue( equityPref );
		bindPreferenceSummaryToValue( currencyPref );
		bindPreferenceForLanguageSelection( findPreference( getString( R.string.settings_language ) ) );
		// "developer" and "version" are raw keys rather than string resources, so they must match
		// the keys in the XML.
		findPreference( "developer" ).setSummary( getString( R.string.weldetor ) );
		Preference version = findPreference( "version" );
		// If the package lookup fails, the stack trace is printed and the version summary stays as
		// the XML left it.
		try {
			version.setSummary( appVersion() );
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
	}

	public String appVersion() throws PackageManager.NameNotFoundException {
		// Looks up this app's own package through the stored activity; flag 0 asks for no extra
		// package details beyond versionName.
		PackageInfo pInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
		return pInfo.versionName;
	}

	/**
	 * Binds the preference to change the language of the app to selected language.
	 */
	private static void bindPreferenceForLanguageSelection( Preference preference ) {
        // Applies the chosen locale to the application context and recreates the activity so its
        // views are rebuilt in the new language; returning true lets the new value be stored.
        preference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
		    @Override
		    public boolean onPreferenceChange( Preference preference, Object newValue ) {

			    String newStringValue = newValue.toString();
			    LocaleHelper.setLocale( activity.getApplicationContext(), newStringValue );
			    activity.recreate();

			    return true;
		    }
	    } );
	}

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange( Preference preference, Object value ) {
			// For switches the value is cast to boolean; any other preference only gets its new
			// value shown as summary. Returning true in every case accepts the change so it is
			// persisted.
			String stringValue = value.toString();
			if( preference instanceof SwitchPreference ) {
				boolean boolValue = ( boolean ) value;
				if( preference.getKey().equals( activity.getString( R.string.settings_theme ) ) ) {
					// true selects the dark style and false the light one.
					ThemeUtils.changeTheme( boolValue ? R.style.AppTheme_Dark : R.style.AppTheme_Light, activity );
				}
				else if( preference.getKey().equals( activity.getString( R.string.settings_notification ) ) ) {
					// Turning the master switch off only disables the topic switches; their stored
					// flags are left unchanged.
					initialize( boolValue );
				}
				else if( preference.getKey().equals( activity.getString( R.string.settings_notification_commodity ) ) ) {
					// Each topic stores its flag under its own settings key, then passes that key
					// and its matching topic name to initializeNotificationSubscriptions.
					Utils.putKeyForNotification( activity, activity.getString( R.string.settings_notification_commodity ), boolValue );
					Utils.initializeNotificationSubscriptions( activity, activity.getString( R.string.settings_notification_commodity ), activity.getString( R.string.acumen_topic_commodity ) );
				}
				else if( preference.getKey().equals( activity.getString( R.string.settings_notification_equity ) ) ) {
					Utils.putKeyForNotification( activity, activity.getString( R.string.settings_notification_equity ), boolValue );
					Utils.initializeNotificationSubscriptions( activity, activity.getString( R.string.settings_notification_equity ), activity.getString( R.string.acumen_topic_equity ) );
				}
				else if( preference.getKey().equals( activity.getString( R.string.settings_notification_currency ) ) ) {
					Utils.putKeyForNotification( activity, activity.getString( R.string.settings_notification_currency ), boolValue );
					Utils.initializeNotificationSubscriptions( activity, activity.getString( R.string.settings_notification_currency ), activity.getString( R.string.acumen_topic_currency ) );
				}
			}
			else {
				preference.setSummary( stringValue );
			}
			return true;
		}
	};

	/**
	 * Sets the value of the notification switch according to the permission value and the subscription to notification.
	 */

	private static void bindPreferenceSummaryToValue( Preference preference ) {
		preference.setOnPreferenceChangeListener( sBindPreferenceSummaryToValueListener );

		// A switch is shown as on only when notifications are allowed by the system and its stored
		// flag is true; for example, permission off and flag true shows it unchecked.
		boolean notificationPermission = NotificationManagerCompat.from( activity ).areNotificationsEnabled();
		// setChecked would store what is shown, so the stored flags are kept out of it.
		preference.setPersistent( false );

		// The master switch also enables or disables the topic switches to match what it shows.
		// The theme preference matches no branch here, so it only gets the listener.
		if( preference.getKey().equals( activity.getString( R.string.settings_notification ) ) ) {
			boolean enabled = notificationPermission && Utils.getPreference( activity, R.string.settings_notification );
			( ( SwitchPreference ) preference ).setChecked( enabled );
			initialize( enabled );
		}
		else {
			if( preference.getKey().equals( activity.getString( R.string.settings_notification_commodity ) ) ) {
				boolean data = Utils.getKeyForNotification( activity, activity.getString( R.string.settings_notification_commodity ) );
				( ( SwitchPreference ) preference ).setChecked( notificationPermission && data );
			}
			else if( preference.getKey().equals( activity.getString( R.string.settings_notification_equity ) ) ) {
				boolean data = Utils.getKeyForNotification( activity, activity.getString( R.string.settings_notification_equity ) );
				( ( SwitchPreference ) preference ).setChecked( notificationPermission && data );
			}
			else if( preference.getKey().equals( activity.getString( R.string.settings_notification_currency ) ) ) {
				boolean data = Utils.getKeyForNotification( activity, activity.getString( R.string.settings_notification_currency ) );
				( ( SwitchPreference ) preference ).setChecked( notificationPermission && data );
			}
		}
		// Persistence is turned back on so later changes by the user are stored again.
		preference.setPersistent( true );

	}

	/**
	 * Sets the preferences enable and disable according to the subscription.
	 */
	private static void initialize( boolean subscribe ) {
		// Relies on onCreate having assigned the three fields.
		commodityPref.setEnabled( subscribe );
		equityPref.setEnabled( subscribe );
		currencyPref.setEnabled( subscribe );
	}
}
