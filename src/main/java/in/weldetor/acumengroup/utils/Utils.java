/*
 * Shared static helpers for the screens. Menus received from the server live in static fields
 * shared by the whole process, and onSelect turns a chosen Option into an action: a dialog of its
 * sub-options, an intent to another app, a link shown in WebViewFragment, or a fragment handed to
 * HomeActivity.startRequestOTPActivity with a restricted flag. The class also wraps
 * SharedPreferences (first-run keys, notification switches, the stored notification list), FCM
 * topic subscriptions, DownloadManager downloads and dialogs. It builds BasicForm objects from
 * form_* resources.
 */
package in.weldetor.acumengroup.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.weldetor.acumengroup.AcumenException;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.FormFragment;
import in.weldetor.acumengroup.fragments.KYCFormFragment;
import in.weldetor.acumengroup.fragments.MarketsFragment;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.fragments.OptionsDialogFragment;
import in.weldetor.acumengroup.fragments.ReactivationFragment;
import in.weldetor.acumengroup.fragments.SettingsFragment;
import in.weldetor.acumengroup.fragments.WebViewFragment;
import in.weldetor.acumengroup.pojo.BasicForm;
import in.weldetor.acumengroup.pojo.FormType;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.Market;
import in.weldetor.acumengroup.pojo.MarketCategory;
import in.weldetor.acumengroup.pojo.MarketMenuModal;
import in.weldetor.acumengroup.pojo.MenuModal;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.MenuType;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.pojo.TopMenuModal;
import in.weldetor.acumengroup.pojo.Type;
import in.weldetor.acumengroup.pojo.WeldetorNotification;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The menus the server sent, and the actions, preferences and dialogs the screens share.
 */
public class Utils {

    /**
     * Preference key under which the whole notification list is kept as one JSON string.
     */
    private static final String NOTIFICATIONS = "NOTIFICATIONS";
    /**
     * Request code passed to requestPermissions; it identifies this request in the activity's
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST = 1240;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * storeId is appended as it is, so it must be a bare package id.
     */
    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Empty until the server's menus arrive, never null.
     */
    public static TopMenuModal topMenu = new TopMenuModal();
    /**
     * getMarketOptions reads its nine menu_* entries; each may be null when the server sent no
     * such category.
     */
    public static MarketMenuModal marketMenu = new MarketMenuModal();
    /**
     * This menu and the two below reach the screens only through headers(), which keeps just their
     * HEADER tabs.
     */
    public static MenuOptions researchMenu = new MenuOptions();
    public static MenuOptions tradeNowMenu = new MenuOptions();
    public static MenuOptions reportsMenu = new MenuOptions();
    /**
     * The server's side menu once it passed validation, else null.
     */
    public static MenuOptions drawerExpandMenuDynamic;
    /**
     * The side menu the drawer shows.
     */
    public static MenuOptions drawerExpandMenu = new MenuOptions();

    /**
     * Tells each added fragment that listens for it that the menus changed, on the main thread.
     */
    public static void triggerOnChange(final FragmentManager fragmentManager) {
        // Posting runs the loop on the main thread even when this is called from a background
        // thread, and after the current message, so the fragment list is read at that later time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    // isAdded skips fragments that are detached or being removed, whose views
                    // could not be updated.
                    if (fragment instanceof HomeActivity.ChangeListener && fragment.isAdded()) {
                        ((HomeActivity.ChangeListener) fragment).onChange();
                    }
                }
            }
        });
    }

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * True when every permission the app checks is granted; else asks for the missing ones.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        // Only permissions not yet granted are requested, so the system asks about nothing already
        // allowed.
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer arrives later in the activity's onRequestPermissionsResult with
        // PERMISSIONS_REQUEST; false here means not yet granted, not denied.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        return false;
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId, String backStackName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tagged with the simple class name so findFragmentByTag can find it; two fragments of one
        // class share the same tag.
        transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        // add leaves the fragment underneath in place, and this back stack entry lets Back remove
        // the added one and show that fragment again.
        transaction.addToBackStack(backStackName);
        // commit() runs later, not at once, and throws IllegalStateException if called after the
        // activity has saved its state.
        transaction.commit();
    }

    public static void replaceFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // No back stack entry is added, so Back does not undo this replace.
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * The app's own pages open inside the app, documents through the document viewer; the store,
     * WhatsApp, Telegram and other sites go to other apps.
     */
    public static void openLink(Activity activity, String url, boolean showProgressText) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // These checks come first, so store, WhatsApp and Telegram links always leave the app,
        // even if they end in a document extension.
        if (url.contains(Constants.PLAY_STORE_STRING) || url.contains("whatsapp") || url.startsWith(Constants.TELEGRAM_URL)) {
            openLinkExternal(activity, url);
            return;
        }
        // A PDF or XLSX url always opens inside, whatever site it is on.
        boolean document = url.endsWith(Constants.PDF_EXTENSION) || url.endsWith(Constants.XLSX_EXTENSION);
        // Example: a non-document url without ACUMEN_STRING goes to another app; one with
        // ACUMEN_STRING opens inside unless it also contains FIND_US.
        if (!document && (!url.contains(Constants.ACUMEN_STRING) || url.contains(Constants.FIND_US))) {
            openLinkExternal(activity, url);
            return;
        }
        // DOC_URL and EMPTY_URL are format strings whose %s takes the url, so a document is
        // wrapped in the viewer address; CURRENT_FRAGMENT is overwritten before the fragment is
        // added.
        HomeActivity.CURRENT_FRAGMENT = WebViewFragment.newInstance(
                String.format(document ? Constants.DOC_URL : Constants.EMPTY_URL, url), showProgressText);
        // The cast requires an AppCompatActivity; the page is added on top with a back stack entry
        // named null, so Back closes it.
        addFragmentToActivity(((AppCompatActivity) activity).getSupportFragmentManager(),
                HomeActivity.CURRENT_FRAGMENT, R.id.framelayout_home, null);
    }

    public static void openLinkExternal(Activity activity, String url) {
        // With no target set the system picks the handler; startActivity throws
        // ActivityNotFoundException when no app can open the url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Telegram links are tied to the Telegram app only when it has a launch intent; without it
        // any handler, such as a browser, may open them.
        if (url.startsWith(Constants.TELEGRAM_URL)
                && activity.getPackageManager().getLaunchIntentForPackage(Constants.TELEGRAM_PACKAGE) != null) {
            intent.setPackage(Constants.TELEGRAM_PACKAGE);
        }
        activity.startActivity(intent);
    }

    /**
     * Launches the app when it is installed, else opens its store page.
     */
    public static void openApp(Activity activity, String packageName, String storeId) {
        // null means the package is not installed or has no launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            openLinkExternal(activity, PLAY_STORE_URL + storeId);
        }
    }

    public static void dialPhoneNumber(Activity activity, String phone) {
        // ACTION_DIAL only fills in the dialer; no call is placed, so no call permission is
        // needed.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Activity activity, String to, String subject, String body) {
        // SENDTO with a mailto: uri limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    public static void sendSMS(Activity activity, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // sms_body is the extra messaging apps read for the prefilled text.
        intent.putExtra("sms_body", body);
        activity.startActivity(intent);
    }

    /**
     * Asks, then hands the file to the DownloadManager.
     */
    public static void downloadDialog(final Activity activity, final String url, final String userAgent, String contentDisposition, final String mimetype) {
        // The name is guessed from the Content-Disposition header, the url and the mime type; it
        // both titles the dialog and names the saved file.
        final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        showAlertDialog(activity, fileName, activity.getString(R.string.download_message), activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download is set up only when OK is tapped; Cancel has no listener and just
                // closes the dialog.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // Sends the same User-Agent as the page that offered the file.
                request.addRequestHeader("User-Agent", userAgent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the public Downloads folder; the notification stays after completion
                // so the user can open the file.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }
        }, activity.getString(android.R.string.cancel), null, true);
    }

    public static void showAlertDialog(Activity activity, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                       String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // The message is always set; title and buttons are added only when given.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null button text leaves that button out; text with a null listener gives a button that
        // only closes the dialog.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.show();
    }

    public static void showNoInternetDialog(Activity activity) {
        // One OK button that only dismisses; no negative button.
        showAlertDialog(activity, activity.getString(R.string.no_internet_title), activity.getString(R.string.no_internet_msg),
                activity.getString(R.string.ok), null, null, null, true);
    }

    public static void createSnackBarAndShow(Activity activity, int message) {
        // message is a string resource id, resolved to text before showing.
        createSnackBarAndShow(activity, activity.getString(message));
    }

    public static void createSnackBarAndShow(Activity activity, String message) {
        // Anchored to android.R.id.content, the root of the activity's views, so no layout has to
        // pass a view in.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void blinkText(View view) {
        // Fades from invisible to fully visible in 200 ms and back, repeating until the view's
        // animation is cleared or replaced.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(200);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    public static void popupSnackbarForCompleteUpdate(final AppUpdateManager appUpdateManager, Activity activity) {
        // INDEFINITE keeps the bar until the user acts or it is dismissed, since the downloaded
        // update is installed only through the Restart action.
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.update_downloaded, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.restart, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // completeUpdate installs the downloaded update and restarts the app.
                        appUpdateManager.completeUpdate();
                    }
                })
                .show();
    }

    /**
     * Sets drawerExpandMenu to the server's side menu when it passed validation, else to the
     * default one, and returns its tabs.
     */
    public static List<Option> getSideExpandMenu(Context context) {
        // A validated server menu wins; otherwise the default menu is rebuilt on every call, so
        // its titles follow the current locale.
        drawerExpandMenu = drawerExpandMenuDynamic != null ? drawerExpandMenuDynamic : defaultSideMenu(context);
        return drawerExpandMenu.getTabs();
    }

    private static MenuOptions defaultSideMenu(Context context) {
        // HEADER options are top-level rows; the ITEM options below sit under this customer care
        // header as its sub-options.
        Option customerCare = sideOption(context, R.string.side_customer_care, null, null, ListItemType.HEADER);
        customerCare.addSubOption(sideOption(context, R.string.side_my_reports, Type.MY_REPORTS, null, ListItemType.ITEM));
        customerCare.addSubOption(sideOption(context, R.string.customer_care_reactivate, Type.REACTIVATE_ACCOUNT, null, ListItemType.ITEM));
        customerCare.addSubOption(sideOption(context, R.string.customer_care_kyc_modification, Type.KYC_MODIFICATIONS, null, ListItemType.ITEM));
        customerCare.addSubOption(sideOption(context, R.string.side_demat, Type.DEMAT, null, ListItemType.ITEM));
        // For EMAIL, DIAL and URL types the url field carries the address, number or link that
        // onSelect passes on.
        customerCare.addSubOption(sideOption(context, R.string.side_email, Type.EMAIL, context.getString(R.string.customer_care_email), ListItemType.ITEM));
        customerCare.addSubOption(sideOption(context, R.string.side_phone, Type.DIAL, context.getString(R.string.customer_care_number), ListItemType.ITEM));
        customerCare.addSubOption(sideOption(context, R.string.side_find_us, Type.URL, context.getString(R.string.find_us_url), ListItemType.ITEM));

        MenuOptions menu = new MenuOptions();
        // Wrapped in an ArrayList because Arrays.asList alone gives a fixed-size list that cannot
        // grow.
        menu.setTabs(new ArrayList<>(Arrays.asList(
                sideOption(context, R.string.side_markets, Type.MARKET, null, ListItemType.HEADER),
                sideOption(context, R.string.side_research, Type.RESEARCH, null, ListItemType.HEADER),
                sideOption(context, R.string.side_trade_now, Type.TRADE_NOW, null, ListItemType.HEADER),
                customerCare,
                sideOption(context, R.string.side_settings, Type.SETTINGS, null, ListItemType.HEADER))));
        return menu;
    }

    private static Option sideOption(Context context, int title, Type type, String url, ListItemType listItemType) {
        // false and -1 are the same for every default side option.
        Option option = new Option(false, type, url, -1);
        option.setTitle(context.getString(title));
        option.setListItemType(listItemType);
        return option;
    }

    /**
     * True only the first time it is asked for that key.
     */
    public static boolean showDemo(Activity activity, String key) {
        // Any stored value counts, even false, because checkKey tests only for presence.
        if (checkKey(activity, key)) {
            return false;
        }
        // The key is stored before returning true, so any later call, even one made before the
        // demo ends, returns false.
        putKey(activity, key);
        return true;
    }

    /**
     * One entry per market category the server sent, paired with its category by name.
     */
    public static Market getMarketOptions(Context context) {
        // Categories are added in this fixed order; a category the server did not send is skipped,
        // leaving no entry for it.
        Market market = new Market();
        addMarketOptions(market, MarketCategory.MENU_1_1, marketMenu.getMenu_1_1());
        addMarketOptions(market, MarketCategory.MENU_1_2, marketMenu.getMenu_1_2());
        addMarketOptions(market, MarketCategory.MENU_1_3, marketMenu.getMenu_1_3());
        addMarketOptions(market, MarketCategory.MENU_1_4, marketMenu.getMenu_1_4());
        addMarketOptions(market, MarketCategory.MENU_2_1, marketMenu.getMenu_2_1());
        addMarketOptions(market, MarketCategory.MENU_2_2, marketMenu.getMenu_2_2());
        addMarketOptions(market, MarketCategory.MENU_2_3, marketMenu.getMenu_2_3());
        addMarketOptions(market, MarketCategory.MENU_2_4, marketMenu.getMenu_2_4());
        addMarketOptions(market, MarketCategory.MENU_2_5, marketMenu.getMenu_2_5());
        return market;
    }

    private static void addMarketOptions(Market market, MarketCategory category, MenuModal menu) {
        if (menu != null) {
            market.addOptions(category, menu);
        }
    }

    public static List<Option> researchOptions(Context context) {
        return headers(researchMenu);
    }

    public static List<Option> tradeOptions(Context context) {
        return headers(tradeNowMenu);
    }

    public static List<Option> reportOptions(Context context) {
        return headers(reportsMenu);
    }

    /**
     * Keeps the HEADER tabs in their tab order; other tabs are dropped, so a menu with no headers
     * gives an empty list.
     */
    private static List<Option> headers(MenuOptions menu) {
        List<Option> headers = new ArrayList<>();
        for (Option option : menu.getTabs()) {
            if (option.getListItemType() == ListItemType.HEADER) {
                headers.add(option);
            }
        }
        return headers;
    }

    /**
     * Runs the chosen option: its sub-options open in a dialog, else its type decides.
     */
    public static void onSelect(Activity activity, Option option) {
        // An option with children never runs its own type; it only opens the dialog of its
        // sub-options.
        if (option.hasChildren()) {
            OptionsDialogFragment.newInstance(option.getSubOptions())
                    .show(((AppCompatActivity) activity).getSupportFragmentManager(), HomeActivity.OPTIONS_DIALOG_TAG);
            return;
        }
        // An option with neither children nor a type does nothing.
        if (option.getType() == null) {
            return;
        }
        // The cast comes before the switch, so selecting any typed option outside HomeActivity
        // throws ClassCastException, even for URL or DIAL.
        HomeActivity home = (HomeActivity) activity;
        // The option's own flag is ORed with the section's flag below, so either one being true
        // passes true.
        boolean restricted = option.isRestrictedAccess();
        switch (option.getType()) {
            case URL:
                openLink(activity, option.getUrl(), true);
                break;
            case APPLINK:
                openApp(activity, option.getUrl(), option.getStoreId());
                break;
            case DIAL:
                dialPhoneNumber(activity, option.getUrl());
                break;
            case EMAIL:
                // url holds the address; subject and body are left empty.
                sendEmail(activity, option.getUrl(), "", "");
                break;
            case MARKET:
                // Menus are built when tapped, so they reflect the latest server data.
                home.startRequestOTPActivity(restricted || marketMenu.isRestrictedAccess(), MarketsFragment.newInstance(getMarketOptions(activity)));
                break;
            case RESEARCH:
                home.startRequestOTPActivity(restricted || researchMenu.isRestrictedAccess(), MenuFragment.newInstance(researchOptions(activity), MenuType.RESEARCH));
                break;
            case TRADE_NOW:
                home.startRequestOTPActivity(restricted || tradeNowMenu.isRestrictedAccess(), MenuFragment.newInstance(tradeOptions(activity), MenuType.TRADENOW));
                break;
            case MY_REPORTS:
                home.startRequestOTPActivity(restricted || reportsMenu.isRestrictedAccess(), MenuFragment.newInstance(reportOptions(activity), MenuType.REPORTS));
                break;
            case SETTINGS:
                home.startRequestOTPActivity(restricted, SettingsFragment.newInstance());
                break;
            case REACTIVATE_ACCOUNT:
                home.startRequestOTPActivity(restricted, ReactivationFragment.newInstance());
                break;
            case KYC_MODIFICATIONS:
                // Three forms built from resources at tap time.
                home.startRequestOTPActivity(restricted, KYCFormFragment.newInstance(getForm(activity, FormType.KYCMODIFICATION),
                        getForm(activity, FormType.NOMINATION), getForm(activity, FormType.POA)));
                break;
            case DEMAT:
                home.startRequestOTPActivity(restricted, FormFragment.newInstance(getForm(activity, FormType.DEMATERIALISATION)));
                break;
            case NOT_AVAILABLE:
                createSnackBarAndShow(activity, R.string.not_available);
                break;
            default:
                break;
        }
    }

    /**
     * Calls the url; true on a 2xx answer, any other status throws it in an AcumenException.
     */
    public static boolean sendDataWithResponse(String url, Context context) throws AcumenException, IOException {
        // Only the status code is read; the response body is never consumed.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds to connect and 15 seconds for each read; running out throws
        // SocketTimeoutException, an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request; network failures reach the caller as IOException,
            // apart from AcumenException.
            int status = connection.getResponseCode();
            // Example: 204 returns true; 404 throws an AcumenException holding 404, with " (404)"
            // appended to the message.
            if (status < 200 || status > 299) {
                throw new AcumenException(context.getString(R.string.something_went_wrong) + " (" + status + ")", status);
            }
            // Never returns false; every failure is an exception.
            return true;
        } finally {
            // Runs on both return and throw, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean checkKey(Context context, String key) {
        // True for any stored value, whatever its type or content.
        return preferences(context).contains(key);
    }

    public static void putKey(Context context, String key) {
        preferences(context).edit().putBoolean(key, true).apply();
    }

    public static boolean getPreference(Context context, int resKey) {
        // resKey is a string resource whose text is the preference key.
        return getKeyForNotification(context, context.getString(resKey));
    }

    /**
     * A key never set counts as on.
     */
    public static boolean getKeyForNotification(Context context, String key) {
        // A stored non-boolean value under the key makes getBoolean throw ClassCastException.
        return preferences(context).getBoolean(key, true);
    }

    public static void putKeyForNotification(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Subscribes to the topic while its key is on (a key never set is set on), else unsubscribes.
     */
    public static void initializeNotificationSubscriptions(Context context, String key, String topic) {
        // Stores the default true explicitly the first time, so the key then counts as set for
        // checkKey.
        if (!checkKey(context, key)) {
            putKeyForNotification(context, key, true);
        }
        if (getKeyForNotification(context, key)) {
            // Returns at once; the subscription finishes in the background and its result is not
            // checked here.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    public static List<WeldetorNotification> getNotifications(Context context) {
        // null means nothing was stored yet, giving a new empty list.
        String json = preferences(context).getString(NOTIFICATIONS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type so Gson builds WeldetorNotification objects instead
        // of maps; each call returns a new list, so changes persist only through setNotifications.
        return new Gson().fromJson(json, new TypeToken<ArrayList<WeldetorNotification>>() {
        }.getType());
    }

    public static void setNotifications(Context context, List<WeldetorNotification> notifications) {
        // Replaces the whole stored list; apply() writes in the background.
        preferences(context).edit().putString(NOTIFICATIONS, new Gson().toJson(notifications)).apply();
    }

    /**
     * Keeps the message as an unread notification.
     */
    public static void updateNotification(Context context, RemoteMessage message) {
        // data holds the custom key/value pairs of the message.
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        // A notification part decides title and body; only a data-only message falls back to the
        // "title" and "body" keys.
        String title = notification != null ? notification.getTitle() : data.get("title");
        String body = notification != null ? notification.getBody() : data.get("body");
        // The image falls back to the data "url" key also when the notification part carries no
        // image.
        String image = notification != null && notification.getImageUrl() != null
                ? notification.getImageUrl().toString() : data.get("url");
        List<WeldetorNotification> notifications = getNotifications(context);
        // Appended at the end, so the stored list runs oldest first; getSentTime is in
        // milliseconds since the epoch, as timestamp expects.
        notifications.add(new WeldetorNotification(title, body, image, data.get(Constants.ACTION_URL), message.getSentTime()));
        setNotifications(context, notifications);
    }

    public static String formatDateTime(Date date) {
        // A new SimpleDateFormat each call, so no instance is shared between threads;
        // Locale.ENGLISH keeps month and day names English whatever the app language.
        return new SimpleDateFormat(Constants.DATE_FORMAT_NOTIFICATION, Locale.ENGLISH).format(date);
    }

    /**
     * The form of that type, from the form_&lt;key&gt;_* resources. Documents are written
     * "heading|document|…", links "name|url".
     */
    public static BasicForm getForm(Context context, FormType type) {
        // Resource name stem for the type, used as form_<key>_<part>.
        String key;
        switch (type) {
            case KYCMODIFICATION:
                key = "kyc";
                break;
            case NOMINATION:
                key = "nomination";
                break;
            case POA:
                key = "poa";
                break;
            case DEMATERIALISATION:
                key = "demat";
                break;
            default:
                // Any other type returns null, so callers of such types get no form.
                return null;
        }
        // split takes a regex, so quote makes the separator match literally.
        String separator = Pattern.quote(Constants.SEPARATOR);
        LinkedHashMap<String, List<String>> documents = new LinkedHashMap<>();
        for (String document : formArray(context, key, "documents")) {
            String[] parts = document.split(separator);
            // Example: "ID proof|PAN|Passport" maps "ID proof" to [PAN, Passport]; an entry with
            // no separator maps to an empty list, and a repeated heading replaces the earlier one.
            documents.put(parts[0], new ArrayList<>(Arrays.asList(parts).subList(1, parts.length)));
        }
        LinkedHashMap<String, String> links = new LinkedHashMap<>();
        for (String link : formArray(context, key, "links")) {
            String[] parts = link.split(separator);
            // Each link must contain the separator, else parts[1] throws
            // ArrayIndexOutOfBoundsException; a repeated name replaces the earlier url.
            links.put(parts[0], parts[1]);
        }
        // A missing string part becomes null and a missing array an empty list, so a type with few
        // resources still gives a form.
        BasicForm form = new BasicForm(formString(context, key, "title"), formString(context, key, "description"),
                new ArrayList<>(Arrays.asList(formArray(context, key, "process"))), documents, links,
                formString(context, key, "bottom_desc"), context.getString(R.string.customer_care_email),
                formString(context, key, "email_body"), context.getString(R.string.customer_care_number),
                formString(context, key, "wa_text"));
        // Called even when the link resources are absent, leaving both values null.
        form.setDescriptionLink(formString(context, key, "link_text"), formString(context, key, "link_url"));
        return form;
    }

    private static String formString(Context context, String key, String part) {
        // getIdentifier looks the name up at run time, such as form_kyc_title, and returns 0 when
        // no such resource exists.
        int id = context.getResources().getIdentifier("form_" + key + "_" + part, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    private static String[] formArray(Context context, String key, String part) {
        int id = context.getResources().getIdentifier("form_" + key + "_" + part, "array", context.getPackageName());
        // A missing array gives an empty array, so the loops above simply add nothing.
        return id == 0 ? new String[0] : context.getResources().getStringArray(id);
    }
}
