/*
 * Hosts the app's main screen. A toolbar shows a notification badge, and a side drawer (an
 * expandable option list plus a navigation view) and a bottom navigation bar each swap fragments
 * into one container. Navigation choices build a fragment and pass it to startRequestOTPActivity.
 * When the section is restricted and not yet validated, that method parks the fragment in
 * NEXT_FRAGMENT and launches an OTP screen, and onActivityResult shows it once the result comes
 * back positive. Menu data lives in static fields of Utils, which are saved to and restored from
 * the instance-state bundle. That data is fetched again over the network when connectivity returns
 * while the market menu is still empty, and each response refreshes the matching visible fragment.
 * The static CURRENT_FRAGMENT tracks what is on screen and drives back handling and those
 * refreshes, while in-app update checks, a first-run guided tour, a newest-first notification list
 * and a retried phone-number upload run alongside.
 */
package in.weldetor.acumengroup.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.treebo.internetavailabilitychecker.InternetAvailabilityChecker;
import com.treebo.internetavailabilitychecker.InternetConnectivityListener;

import in.weldetor.acumengroup.CustomViews.AnimatedExpandableListView;
import in.weldetor.acumengroup.CustomViews.BadgeDrawable;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.adapters.DrawerMenuAdapter;
import in.weldetor.acumengroup.context.AcumenContext;
import in.weldetor.acumengroup.fragments.FormFragment;
import in.weldetor.acumengroup.fragments.HomeFragment;
import in.weldetor.acumengroup.fragments.KYCFormFragment;
import in.weldetor.acumengroup.fragments.MarketsFragment;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.fragments.NotificationFragment;
import in.weldetor.acumengroup.fragments.SettingsFragment;
import in.weldetor.acumengroup.fragments.WebViewFragment;
import in.weldetor.acumengroup.handlers.ScrollHandler;
import in.weldetor.acumengroup.interfaces.ApiInterface;
import in.weldetor.acumengroup.pojo.FormType;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.pojo.MarketMenuModal;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.MenuType;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.pojo.WeldetorNotification;
import in.weldetor.acumengroup.pojo.TopMenuModal;
import in.weldetor.acumengroup.tasks.FetchMenu;
import in.weldetor.acumengroup.tasks.PostPhoneNumberTask;
import in.weldetor.acumengroup.utils.LocaleHelper;
import in.weldetor.acumengroup.utils.ThemeUtils;
import in.weldetor.acumengroup.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * The activity registers itself for four callbacks: navigation-view item taps, install progress
 * from the update manager, connectivity changes, and the outcome of posting the phone number.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InstallStateUpdatedListener, InternetConnectivityListener, PostPhoneNumberTask.PostListener {

    /**
     * Fragments that implement this get first say on a back press; returning true means the
     * fragment consumed it and the activity does no navigation of its own.
     */
    public interface HomeListener {
        boolean onBackPressed();
    }
    /**
     * Callback with a single no-argument onChange method, for code that has to react when shared
     * data changes.
     */
    public interface ChangeListener {
        void onChange();
    }
    /**
     * Built in populateDrawerMenu from Utils.getSideExpandMenu and set on mDrawerMenu.
     */
    DrawerMenuAdapter drawerMenuAdapter;
    AnimatedExpandableListView mDrawerMenu;
    /**
     * Request code for the OTP screen; onActivityResult uses it to tell that result apart from the
     * update flow's.
     */
    public static final int OTP_ACTIVITY_REQUEST = 9;
    public static final String TAG = "HomeActivity";
    /**
     * Static, so both outlive a single activity instance. CURRENT_FRAGMENT is the fragment last
     * put into the container; NEXT_FRAGMENT holds a restricted fragment while the OTP screen is
     * open and is cleared once it is shown.
     */
    public static Fragment CURRENT_FRAGMENT, NEXT_FRAGMENT;
    /**
     * -1 means no drawer group has been expanded yet; otherwise it holds the group to collapse
     * when a different one opens.
     */
    private int lastExpandedPosition = -1;
    private SharedPreferences prefs;
    private AppUpdateManager appUpdateManager;
    private GuideView.Builder builder;
    private GuideView mGuideView;
    private BottomNavigationView mBottomNavigationView;
    private NavigationView mNavigationView;
    private Receiver receiver;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it before touching
     * the badge.
     */
    private MenuItem mNotificationMenu = null;
    public static Option SELECTEDOPTION;
    /**
     * Shared by onCreate, onResume, the receiver and dialogOpened; each reload re-sorts it newest
     * first by timestamp.
     */
    public static List<WeldetorNotification> notifications = new ArrayList<>();
    /**
     * OPTIONS_DIALOG_TAG is the tag the notification dialog is shown under; phone is set from the
     * OTP result and appended to the client-code and open-account links when non-empty.
     */
    public static String OPTIONS_DIALOG_TAG = "OptionsDialogFragment", phone;
    /**
     * Public static, so it is shared across instances, and each onCreate replaces it with a toggle
     * bound to its own drawer and toolbar.
     */
    public static ActionBarDrawerToggle toggle;

    /**
     * Obtained in onResume after init, and used in onDestroy to remove this listener.
     */
    private InternetAvailabilityChecker internetAvailabilityChecker;
    /**
     * Created on the first network refresh and reused afterwards, so every client built later
     * points at the same cache directory.
     */
    private Cache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is read before any view is built; the static menus are restored first.
        super.onCreate(savedInstanceState);

        // Each key is checked before it is read, so a bundle that lacks a key leaves that static
        // menu as it was instead of setting it to null; the keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("RESEARCH")) {
                Utils.researchMenu = (MenuOptions) savedInstanceState.getSerializable("RESEARCH");
            }
            if (savedInstanceState.containsKey("MARKET")) {
                Utils.marketMenu = (MarketMenuModal) savedInstanceState.getSerializable("MARKET");
            }
            if (savedInstanceState.containsKey("TRADE")) {
                Utils.tradeNowMenu = (MenuOptions) savedInstanceState.getSerializable("TRADE");
            }
            if (savedInstanceState.containsKey("REPORTS")) {
                Utils.reportsMenu = (MenuOptions) savedInstanceState.getSerializable("REPORTS");
            }
            if (savedInstanceState.containsKey("TOPMENU")) {
                Utils.topMenu = (TopMenuModal) savedInstanceState.getSerializable("TOPMENU");
            }
            if (savedInstanceState.containsKey("SIDEMENU")) {
                Utils.drawerExpandMenuDynamic = (MenuOptions) savedInstanceState.getSerializable(
                        "SIDEMENU");
            }
        }

        // Getting SharedPreferences Utility
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The dark theme is used only when the stored flag is true, and the default false picks
        // the light theme; the call comes before setContentView, where the layout is inflated.
        ThemeUtils.setTheme(prefs.getBoolean(getString(R.string.settings_theme), false) ? R.style.AppTheme_Dark : R.style.AppTheme_Light, this);
        // Loading the preferred locale
        LocaleHelper.loadLanguage(getApplicationContext());
        // Setting Layout
        setContentView(R.layout.activity_home);
        // Initializing ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and the logo is shown in place of the title text.
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.home);
        getSupportActionBar().setLogo(R.drawable.ic_acumen_logo_new);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Initializing DrawerLayout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState makes the
        // indicator match whether the drawer starts open or closed.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Initializing Navigation View And its Listener
        mNavigationView = findViewById(R.id.nav_view);
        // Taps on navigation-view items reach onNavigationItemSelected on this activity.
        mNavigationView.setNavigationItemSelectedListener(this);

        // Initializing ExpandableListView and Populate it with Options
        mDrawerMenu = findViewById(R.id.expandable_menu);
        // Runs only after mDrawerMenu has been found, because it sets the adapter and click
        // listeners on it.
        populateDrawerMenu();

        // Initializing Bottom Navigation
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        // A null tint list leaves each icon drawn in its own colours instead of a single tint.
        mBottomNavigationView.setItemIconTintList(null);
        // The cast succeeds only while the bar's parent in the layout is a CoordinatorLayout; the
        // ScrollHandler behaviour is then attached through those params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mBottomNavigationView.getLayoutParams();
        layoutParams.setBehavior(new ScrollHandler());

        // Every tap first empties the back stack with clearStack, then builds the tab's fragment.
        // Returning true marks the item selected; an unknown id returns false and the selection
        // stays where it was.
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                clearStack();
                FragmentManager fragmentManager = getSupportFragmentManager();
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        CURRENT_FRAGMENT = HomeFragment.newInstance(getString(R.string.acumen_group_page), "");
                        Utils.replaceFragmentToActivity(fragmentManager, CURRENT_FRAGMENT, R.id.framelayout_home);
                        return true;

                    // Pops one back-stack entry if any remain; otherwise it builds a markets
                    // fragment and sends it through the OTP gate using the market menu's
                    // restricted flag.
                    case R.id.nav_markets: {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            MarketsFragment marketsFragment = MarketsFragment.newInstance(Utils.getMarketOptions(HomeActivity.this));
                            startRequestOTPActivity(Utils.marketMenu.isRestrictedAccess(), marketsFragment);
                        }
                        return true;
                    }

                    // Research, trade and reports differ only in the option list, the MenuType and
                    // which static menu supplies the restricted flag.
                    case R.id.nav_research: {
                        MenuFragment researchFragment = MenuFragment.newInstance(Utils.researchOptions(HomeActivity.this), MenuType.RESEARCH);
                        startRequestOTPActivity(Utils.researchMenu.isRestrictedAccess(), researchFragment);
                        return true;
                    }

                    case R.id.nav_trade: {
                        MenuFragment tradeFragment = MenuFragment.newInstance(Utils.tradeOptions(HomeActivity.this), MenuType.TRADENOW);
                        startRequestOTPActivity(Utils.tradeNowMenu.isRestrictedAccess(), tradeFragment);
                        return true;
                    }

                    case R.id.nav_reports: {
                        MenuFragment reportsFragment = MenuFragment.newInstance(Utils.reportOptions(HomeActivity.this), MenuType.REPORTS);
                        startRequestOTPActivity(Utils.reportsMenu.isRestrictedAccess(), reportsFragment);
                        return true;
                    }
                }
                return false;
            }
        });
        // Selecting the item fires the listener above, so this line is what loads the first
        // HomeFragment at start-up.
        mBottomNavigationView.setSelectedItemId(R.id.nav_home);

        // Only creates the badge object on the research tab; no count is set on it here.
        mBottomNavigationView.getOrCreateBadge(R.id.nav_research);

        // Phone state permission is checked; the result is not used
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        // The update check is asynchronous. A flexible update is preferred and registers this
        // activity so that onStateUpdate sees the download finish; an immediate update is tried
        // only when a flexible one is not allowed. Request codes 1260 and 1250 are passed, and
        // onActivityResult acts on 1250.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            appUpdateManager.registerListener(HomeActivity.this);
                            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, HomeActivity.this, 1260);
                        } catch (IntentSender.SendIntentException e) {
                            Log.d(HomeActivity.class.getSimpleName(), "Failed to fetch update");
                        }
                    } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, HomeActivity.this, 1250);
                        } catch (IntentSender.SendIntentException e) {
                            Log.d(HomeActivity.class.getSimpleName(), "Failed to fetch update");
                        }
                    }
                }
            }
        });

        notifications = Utils.getNotifications(this);
        // The comparator swaps its arguments to sort in descending order: for timestamps 100 and
        // 200, Long.compare(200, 100) is positive, so the entry stamped 200 comes first.
        Collections.sort(notifications, new Comparator<WeldetorNotification>() {
            @Override
            public int compare(WeldetorNotification first, WeldetorNotification second) {
                return Long.compare(second.getTimestamp(), first.getTimestamp());
            }
        });

        // Each broadcast with this action reloads and re-sorts notifications and updates the
        // badge; onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("in.weldetor.acumengroup");
        receiver = new Receiver();
        registerReceiver(receiver, filter);


        // The tour is a chain. Each dismissal points the shared builder at the next view (markets,
        // research, trade, reports, notification icon, search) and shows a new guide, and
        // dismissing the search step returns without showing another.
        if (Utils.showDemo(HomeActivity.this, getString(R.string.demo))) {
            builder = new GuideView.Builder(this)
                    .setTitle(getString(R.string.demo_market_title))
                    .setTitleTextSize(18)
                    .setContentTextSize(16)
                    .setContentText(getString(R.string.demo_market_desc))
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.outside)
                    .setTargetView(findViewById(R.id.nav_markets))
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            switch (view.getId()) {
                                case R.id.nav_markets:
                                    builder.setTargetView(findViewById(R.id.nav_research))
                                            .setTitle(getString(R.string.demo_research_title))
                                            .setContentText(getString(R.string.demo_research_desc))
                                            .build();
                                    break;
                                case R.id.nav_research:
                                    builder.setTargetView(findViewById(R.id.nav_trade))
                                            .setTitle(getString(R.string.demo_tradenow_title))
                                            .setContentText(getString(R.string.demo_tradenow_desc))
                                            .build();
                                    break;
                                case R.id.nav_trade:
                                    builder.setTargetView(findViewById(R.id.nav_reports))
                                            .setTitle(getString(R.string.demo_reports_title))
                                            .setContentText(getString(R.string.demo_reports_desc))
                                            .build();
                                    break;
                                case R.id.nav_reports:
                                    builder.setTargetView(findViewById(R.id.action_notification))
                                            .setTitle(getString(R.string.demo_notification_title))
                                            .setContentText(getString(R.string.demo_notification_desc))
                                            .build();
                                    break;
                                case R.id.action_notification:
                                    builder.setTargetView(findViewById(R.id.search_option))
                                            .setTitle(getString(R.string.demo_search_title))
                                            .setContentText(getString(R.string.demo_search_desc))
                                            .build();
                                    break;
                                case R.id.search_option:
                                    return;
                            }
                            mGuideView = builder.build();
                            mGuideView.show();
                        }
                    });
            mGuideView = builder.build();
            mGuideView.show();
            // Called after mGuideView exists, since its focus listener calls
            // updateGuideViewLocation on it.
            updatingForDynamicLocationViews();
        }


        // Retries the phone upload: a number stored under PHONE is posted until the sent flag
        // exists, and postedSuccessfully either sets that flag or saves the number again for the
        // next start.
        if (!Utils.checkKey(this, getString(R.string.phone_sent_to_server)) && prefs.contains("PHONE")) {
            new PostPhoneNumberTask((AcumenContext) getApplicationContext(), this, prefs.getString("PHONE", null)).execute();
        }
    }

    /**
     * Has three outcomes. Restricted with no OTP flag, the fragment waits in NEXT_FRAGMENT and the
     * OTP screen opens, and a second restricted tap before the result replaces it. Restricted and
     * already validated, or not restricted at all, the fragment becomes CURRENT_FRAGMENT and is
     * added at once with no back-stack name.
     */
    public void startRequestOTPActivity(boolean restricted, Fragment fragment) {
        if (restricted) {
            if (!Utils.checkKey(this, getString(R.string.otp_validated))) {
                Intent requestOTPIntent = new Intent(this, OTPActivity.class);
                NEXT_FRAGMENT = fragment;
                startActivityForResult(requestOTPIntent, OTP_ACTIVITY_REQUEST);
            } else {
                CURRENT_FRAGMENT = fragment;
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
            }
        } else {
            CURRENT_FRAGMENT = fragment;
            Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
        }
    }

    /**
     * Whenever the reports tab gains or loses focus, the guide recomputes where it points, so the
     * guide must already be built when this runs.
     */
    private void updatingForDynamicLocationViews() {
        findViewById(R.id.nav_reports).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mGuideView.updateGuideViewLocation();
            }
        });
    }

    /**
     * The adapter is built from Utils.getSideExpandMenu, but the click handlers look options up by
     * position in Utils.drawerExpandMenu, so that list's order has to match the adapter's groups.
     */
    public void populateDrawerMenu() {

        drawerMenuAdapter = new DrawerMenuAdapter(this, Utils.getSideExpandMenu(this));
        mDrawerMenu.setAdapter(drawerMenuAdapter);

        // Keeps at most one group open. With group 2 expanded, expanding group 4 collapses 2 and
        // stores 4, while expanding the stored group again collapses nothing.
        mDrawerMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mDrawerMenu.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // A leaf option with no children runs its action. Groups with children, and leaves whose
        // type has no case, fall through to the animated toggle below; returning true stops the
        // list from doing its own unanimated expand.
        mDrawerMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                Option option = Utils.drawerExpandMenu.getTabs().get(i);
                if (option != null && !option.hasChildren()) {
                    clearStack();
                    switch (option.getType()) {
                        // Besides the back-stack check, it looks for a fragment tagged with the
                        // markets class's simple name and adds a new one only when none exists or
                        // that one is hidden.
                        case MARKET: {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportFragmentManager().popBackStack();
                            } else {
                                MarketsFragment marketsFragment = MarketsFragment.newInstance(Utils.getMarketOptions(HomeActivity.this));
                                Fragment marketFragment = getSupportFragmentManager().findFragmentByTag(marketsFragment.getClass().getSimpleName());
                                if (marketFragment == null || marketFragment.isHidden()) {
                                    startRequestOTPActivity(Utils.marketMenu.isRestrictedAccess(), marketsFragment);
                                }
                            }
                            // The drawer is open while its items are tapped, so onBackPressed
                            // takes its closeDrawer branch and leaves the fragments alone; every
                            // case below uses it the same way.
                            onBackPressed();
                            return true;
                        }

                        case RESEARCH: {
                            MenuFragment researchFragment = MenuFragment.newInstance(Utils.researchOptions(HomeActivity.this), MenuType.RESEARCH);
                            startRequestOTPActivity(Utils.researchMenu.isRestrictedAccess(), researchFragment);
                            onBackPressed();
                            return true;
                        }

                        case TRADE_NOW: {
                            MenuFragment tradeFragment = MenuFragment.newInstance(Utils.tradeOptions(HomeActivity.this), MenuType.TRADENOW);
                            startRequestOTPActivity(Utils.tradeNowMenu.isRestrictedAccess(), tradeFragment);
                            onBackPressed();
                            return true;
                        }

                        // The option's url carries the number to dial here, the address for EMAIL
                        // and the target for URL; APPLINK also passes the option's store id.
                        case DIAL: {
                            Utils.dialPhoneNumber(HomeActivity.this, option.getUrl());
                            onBackPressed();
                            return true;
                        }

                        case EMAIL: {
                            Utils.sendEmail(HomeActivity.this, option.getUrl(), "", "");
                            onBackPressed();
                            return true;
                        }

                        case URL: {
                            Utils.openLink(HomeActivity.this, option.getUrl(), false);
                            onBackPressed();
                            return true;
                        }

                        case APPLINK:
                            Utils.openApp(HomeActivity.this, option.getUrl(), option.getStoreId());
                            onBackPressed();
                            return true;

                        // Settings replaces the container's content instead of adding to it,
                        // matching the navigation-view path.
                        case SETTINGS: {
                            CURRENT_FRAGMENT = SettingsFragment.newInstance();
                            Utils.replaceFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home);
                            onBackPressed();
                            return true;
                        }
                    }
                }

                // Expands or collapses the group with animation, depending on its current state.
                if (mDrawerMenu.isGroupExpanded(i)) {
                    mDrawerMenu.collapseGroupWithAnimation(i);
                } else {
                    mDrawerMenu.expandGroupWithAnimation(i);
                }
                return true;
            }
        });

        // The child is found through its group's sub-options. Its group is collapsed and the stack
        // cleared before acting; a null option or a type with no case returns false, which leaves
        // the click to the list's default handling.
        mDrawerMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                Option option = Utils.drawerExpandMenu.getTabs().get(groupPosition).getSubOptions().get(childPosition);
                if (option != null) {
                    parent.collapseGroup(groupPosition);
                    clearStack();
                    switch (option.getType()) {
                        case DIAL: {
                            Utils.dialPhoneNumber(HomeActivity.this, option.getUrl());
                            onBackPressed();
                            return true;
                        }

                        case EMAIL: {
                            Utils.sendEmail(HomeActivity.this, option.getUrl(), "", "");
                            onBackPressed();
                            return true;
                        }

                        case URL: {
                            Utils.openLink(HomeActivity.this, option.getUrl(), false);
                            onBackPressed();
                            return true;
                        }

                        case APPLINK:
                            Utils.openApp(HomeActivity.this, option.getUrl(), option.getStoreId());
                            onBackPressed();
                            return true;

                        // Reports from the drawer go through the OTP gate like the bottom tab,
                        // using the reports menu's restricted flag.
                        case MY_REPORTS: {
                            MenuFragment reportsFragment = MenuFragment.newInstance(Utils.reportOptions(HomeActivity.this), MenuType.REPORTS);
                            startRequestOTPActivity(Utils.reportsMenu.isRestrictedAccess(), reportsFragment);
                            onBackPressed();
                            return true;
                        }

                        case REACTIVATE_ACCOUNT: {
                            Utils.openLink(HomeActivity.this, getString(R.string.reactivate_url), false);
                            onBackPressed();
                            return true;
                        }

                        // The KYC screen gets three forms at once: KYC modification, nomination
                        // and POA.
                        case KYC_MODIFICATIONS: {
                            CURRENT_FRAGMENT = KYCFormFragment.newInstance(
                                    Utils.getForm(HomeActivity.this, FormType.KYCMODIFICATION),
                                    Utils.getForm(HomeActivity.this, FormType.NOMINATION),
                                    Utils.getForm(HomeActivity.this, FormType.POA));
                            Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                            onBackPressed();
                            return true;
                        }

                        case DEMAT: {
                            CURRENT_FRAGMENT = FormFragment.newInstance(Utils.getForm(HomeActivity.this, FormType.DEMATERIALISATION));
                            Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                            onBackPressed();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Pops every entry synchronously, so counts read right after see an empty stack. The static
     * animation flag is set only for the pop, so fragments see it as true while they leave and
     * false afterwards; with an empty stack nothing happens.
     */
    public void clearStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentUtils.sDisableFragmentAnimations = true;
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentUtils.sDisableFragmentAnimations = false;
        }
    }

    /**
     * A positive result from the immediate update flow completes the update. An OTP result with
     * null data is ignored; a RESULT extra of true stores the validated flag, which sends later
     * restricted taps straight to their fragment, records and posts the phone, and shows the
     * pending fragment. A false RESULT leaves NEXT_FRAGMENT in place.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1250) {
            if (resultCode == RESULT_OK) {
                appUpdateManager.completeUpdate();
            }
        } else if (requestCode == OTP_ACTIVITY_REQUEST && data != null) {
            if (data.getBooleanExtra("RESULT", false)) {
                Utils.putKey(this, getString(R.string.otp_validated));
                phone = data.getStringExtra("PHONE");
                new PostPhoneNumberTask((AcumenContext) getApplicationContext(), this, data.getStringExtra("PHONE")).execute();
                CURRENT_FRAGMENT = NEXT_FRAGMENT;
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                NEXT_FRAGMENT = null;
            }
        }
    }

    /**
     * Checks run in order: close the drawer, let the current fragment handle the press, pop the
     * back stack, show home, and finally ask whether to exit. CURRENT_FRAGMENT must be set,
     * because its class name is used to find the visible fragment.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT.getClass().getSimpleName());
            boolean hasToHandle = false;
            if (currentFragment instanceof HomeListener) {
                hasToHandle = ((HomeListener) currentFragment).onBackPressed();
                // A WebView inside the fragment that can go back also counts as handled, even when
                // the fragment's listener returned false.
                if (currentFragment.getView().findViewById(R.id.webview) != null) {
                    if (((WebView) currentFragment.getView().findViewById(R.id.webview)).canGoBack()) {
                        hasToHandle = true;
                    }
                }
            }

            if (!hasToHandle) {
                // popBackStack is asynchronous, so the count read next is still the pre-pop count.
                // With one entry it reads 1, meaning the last entry is leaving, and the home tab
                // is selected; through the bottom listener that clears the stack and replaces the
                // content with HomeFragment.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        mBottomNavigationView.setSelectedItemId(R.id.nav_home);
                    }
                } else {
                    // With an empty stack and no HomeFragment found by tag, home is shown and its
                    // tab selected; with home already present, a dialog asks before finishing the
                    // activity.
                    CURRENT_FRAGMENT = HomeFragment.newInstance(getString(R.string.acumen_group_page), "");
                    if (getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT.getClass().getSimpleName()) == null) {
                        Utils.replaceFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home);
                        mBottomNavigationView.setSelectedItemId(R.id.nav_home);
                    } else {
                        Utils.showAlertDialog(this, "", getString(R.string.exit_message), getString(R.string.exit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, getString(R.string.no_stay), null, false);
                    }
                }
            }
        }
    }

    /**
     * Runs whenever the menu is prepared, including after invalidateOptionsMenu, so the badge
     * follows the notification list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        checkForNotifications();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Counts notifications whose opened value is 0. setBadge runs only for a count above 0, so
     * with no unread entries the icon is not touched.
     */
    private void checkForNotifications() {
        int openedCounter = 0;
        for (WeldetorNotification n : notifications) {
            if (n.getOpened() == 0) {
                openedCounter++;
            }
        }

        if (openedCounter > 0) {
            setBadge(openedCounter);
        }

    }

    /**
     * Expects the menu icon to be a LayerDrawable with an ic_group_count layer, and needs
     * mNotificationMenu set. An existing BadgeDrawable in that layer is reused, otherwise a new
     * one is created. mutate gives the icon its own state, so the change does not spread to other
     * users of the same drawable resource.
     */
    private void setBadge(int openedCounter) {
        LayerDrawable icon = (LayerDrawable) mNotificationMenu.getIcon();
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }
        badge.setCount(String.valueOf(openedCounter));
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // The notification item is taken by position 0, so it must stay first in the home menu
        // resource.
        mNotificationMenu = menu.getItem(0);
        return true;
    }

    /**
     * Every tap clears the back stack first, and the drawer is closed at the end whatever the item
     * was.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        clearStack();
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_research: {
                MenuFragment researchFragment = MenuFragment.newInstance(Utils.researchOptions(this), MenuType.RESEARCH);
                startRequestOTPActivity(Utils.researchMenu.isRestrictedAccess(), researchFragment);
                break;
            }

            // Same as the markets tab, except the fragment is added directly, without the OTP
            // gate.
            case R.id.nav_markets: {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    CURRENT_FRAGMENT = MarketsFragment.newInstance(Utils.getMarketOptions(this));
                    Fragment marketFragment = getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT.getClass().getSimpleName());
                    if (marketFragment == null || marketFragment.isHidden()) {
                        Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                    }
                }
                break;
            }

            case R.id.nav_trade:
                CURRENT_FRAGMENT = MenuFragment.newInstance(Utils.tradeOptions(this), MenuType.TRADENOW);
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                break;

            case R.id.nav_reports:
                Utils.openLink(HomeActivity.this, getString(R.string.ace_url), false);
                break;

            // The number is appended as a mobile parameter only when phone is non-empty, so before
            // any OTP result the plain link from the resource is opened.
            case R.id.nav_get_client_code:
                Utils.openLink(this, getString(R.string.get_client_code_url) + (!TextUtils.isEmpty(phone) ? "?mobile=" + phone : ""), false);
                break;

            case R.id.nav_open_account:
                Utils.openLink(this, getString(R.string.open_account_url) + (!TextUtils.isEmpty(phone) ? "&mobile=" + phone : ""), false);
                break;

            case R.id.nav_partner_with_us:
                Utils.openLink(this, getString(R.string.partner_us_url), false);
                break;

            case R.id.nav_start_sip:
                Utils.openLink(this, getString(R.string.get_sip_url), false);
                break;

            case R.id.nav_payin:
                Utils.openLink(this, getString(R.string.fund_transfer_url), false);
                break;

            case R.id.nav_customer_care_reactivate:
                Utils.openLink(this, getString(R.string.reactivate_url), false);
                break;


            case R.id.nav_customer_care_dematerialisation_req_form:
                CURRENT_FRAGMENT = FormFragment.newInstance(Utils.getForm(this, FormType.DEMATERIALISATION));
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                break;


            case R.id.nav_customer_care_kyc:
                CURRENT_FRAGMENT = KYCFormFragment.newInstance(
                        Utils.getForm(this, FormType.KYCMODIFICATION),
                        Utils.getForm(this, FormType.NOMINATION),
                        Utils.getForm(this, FormType.POA));
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
                break;

            case R.id.nav_customer_care_contact_find_us:
                Utils.openLink(HomeActivity.this, getString(R.string.find_us_url), false);
                break;

            case R.id.nav_customer_care_contact_us_email:
                Utils.sendEmail(HomeActivity.this, getString(R.string.customer_care_email), "", "");
                break;

            case R.id.nav_customer_care_contact_us_phone:
                Utils.dialPhoneNumber(HomeActivity.this, getString(R.string.customer_care_number));
                break;

            case R.id.nav_customer_care_contact_us_whatsapp:
                // The WhatsApp link is a format resource, filled with the greeting string.
                Utils.openLink(HomeActivity.this, getString(R.string.customer_care_wa_url, getString(R.string.hi_text)), false);
                break;

            case R.id.nav_settings:
                CURRENT_FRAGMENT = SettingsFragment.newInstance();
                Utils.replaceFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home);
                break;



            // Any other id adds a HomeFragment built with the text "Placeholder".
            default:
                CURRENT_FRAGMENT = HomeFragment.newInstance("Placeholder", "");
                Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, null);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        // A missing CURRENT_FRAGMENT means nothing has been shown yet; home is then added under
        // the back-stack name HOME_BACKSTACK after the stack is cleared.
        super.onResume();
        if (CURRENT_FRAGMENT == null) {
            CURRENT_FRAGMENT = HomeFragment.newInstance(getString(R.string.acumen_group_page), "");
            clearStack();
            Utils.addFragmentToActivity(getSupportFragmentManager(), CURRENT_FRAGMENT, R.id.framelayout_home, "HOME_BACKSTACK");
        }

        // Notifications are reloaded here only once the options menu exists, because the badge
        // update needs mNotificationMenu.
        if (mNotificationMenu != null) {
            notifications = Utils.getNotifications(this);
            Collections.sort(notifications, new Comparator<WeldetorNotification>() {
                @Override
                public int compare(WeldetorNotification first, WeldetorNotification second) {
                    return Long.compare(second.getTimestamp(), first.getTimestamp());
                }
            });
            checkForNotifications();
        }

        // A non-empty action_url extra opens that link, and the extras are then cleared so the
        // next resume does not open it again. An empty action_url together with a NOTIFICATION key
        // shows the notification list, but only when it has entries.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("action_url")) {
            if (!TextUtils.isEmpty(getIntent().getExtras().getString("action_url"))) {
                Utils.openLink(this, getIntent().getExtras().getString("action_url"), false);
                getIntent().replaceExtras((Bundle) null);
            } else {
                if (getIntent().getExtras().containsKey("NOTIFICATION")) {
                    if (notifications.size() > 0) {
                        NotificationFragment.newInstance(notifications).show(getSupportFragmentManager(), OPTIONS_DIALOG_TAG);
                    }
                }
            }

        }
        // Catches a flexible update that finished downloading while the activity was in the
        // background, and offers to complete it.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    Utils.popupSnackbarForCompleteUpdate(appUpdateManager, HomeActivity.this);
                }
            }
        });

        // The listener is added on every resume, and onDestroy removes it.
        InternetAvailabilityChecker.init(HomeActivity.this);
        internetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        internetAvailabilityChecker.addInternetConnectivityListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The notification action shows the list dialog when it has entries and a snackbar
        // otherwise; either way the tap is consumed.
        if (id == R.id.action_notification) {
            if (notifications.size() > 0) {
                NotificationFragment.newInstance(notifications).show(getSupportFragmentManager(), OPTIONS_DIALOG_TAG);
            } else {
                Utils.createSnackBarAndShow(this, R.string.no_notifications_msg);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Reached only after registerListener, which happens in the flexible-update branch of
        // onCreate.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Utils.popupSnackbarForCompleteUpdate(appUpdateManager, HomeActivity.this);
        }
    }

    /**
     * Selecting the home tab runs the bottom listener, which clears the stack and replaces the
     * content with HomeFragment.
     */
    public void dialogDismissed() {
        mBottomNavigationView.setSelectedItemId(R.id.nav_home);
    }

    /**
     * Marks every unread notification as opened, saves the list, and invalidates the menu so
     * onPrepareOptionsMenu counts again.
     */
    public void dialogOpened() {
        for (WeldetorNotification n : notifications) {
            if (n.getOpened() == 0) {
                n.setOpened(1);
            }
        }
        Utils.setNotifications(this, notifications);
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Releases the broadcast receiver, the connectivity listener and the update listener that
        // were registered during the activity's life.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (internetAvailabilityChecker != null) {
            internetAvailabilityChecker.removeInternetConnectivityChangeListener(this);
        }
        appUpdateManager.unregisterListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate; the base context is wrapped by LocaleHelper, so resources resolve
        // in the stored language from the start.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same six static menus under the keys onCreate reads back; each type must be
        // Serializable to go into the bundle.
        super.onSaveInstanceState(outState);

        outState.putSerializable("RESEARCH", Utils.researchMenu);
        outState.putSerializable("MARKET", Utils.marketMenu);
        outState.putSerializable("TRADE", Utils.tradeNowMenu);
        outState.putSerializable("REPORTS", Utils.reportsMenu);
        outState.putSerializable("TOPMENU", Utils.topMenu);
        outState.putSerializable("SIDEMENU", Utils.drawerExpandMenuDynamic);
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            if (Utils.marketMenu.getMenu_1_1() == null) {
                // 10 * 1024 * 1024 = 10485760 bytes, a 10 MiB response cache in the app's cache
                // directory.
                int cacheSize = 10 * 1024 * 1024;
                if (cache == null) {
                    cache = new Cache(getApplicationContext().getCacheDir(), cacheSize);
                }
                // A new OkHttpClient and Retrofit are built on each refresh, but all of them share
                // the single cache above.
                OkHttpClient httpClient = new OkHttpClient.Builder().cache(cache).build();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiInterface.JSONURL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient)
                        .build();

                ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                String language = LocaleHelper.getLanguage(getApplicationContext());
                Call<MarketMenuModal> callMarketMenu = apiInterface.getMarketMenu(language);
                Call<TopMenuModal> callTopMenu = apiInterface.getTopMenu(language);
                Call<MenuOptions> callResearchMenu = apiInterface.getResearchMenu(language);
                Call<MenuOptions> callTradeNowMenu = apiInterface.getTradeNowMenu(language);
                Call<MenuOptions> callReportsMenu = apiInterface.getReportsMenu(language);

                // FetchMenu runs alongside the five calls enqueued below.
                new FetchMenu(this, apiInterface, language).execute();

                callTopMenu.enqueue(new Callback<TopMenuModal>() {
                    @Override
                    public void onResponse(Call<TopMenuModal> call, Response<TopMenuModal> response) {
                        // A successful, non-null body replaces the static top menu and is passed
                        // to the fragments through Utils.triggerOnChange; an empty body is logged,
                        // while failures and unsuccessful codes are ignored.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Utils.topMenu = response.body();
                                Utils.triggerOnChange(getSupportFragmentManager());
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TopMenuModal> call, Throwable t) {

                    }
                });

                callMarketMenu.enqueue(new Callback<MarketMenuModal>() {
                    @Override
                    public void onResponse(Call<MarketMenuModal> call, Response<MarketMenuModal> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // If markets is on screen, its data field is set from the new menu
                                // and a detach then attach in one transaction rebuilds its view;
                                // other fragments pick up the data the next time they are created.
                                Utils.marketMenu = response.body();
                                if (CURRENT_FRAGMENT instanceof MarketsFragment) {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    ((MarketsFragment) CURRENT_FRAGMENT).market = Utils.getMarketOptions(HomeActivity.this);
                                    fragmentTransaction.detach(CURRENT_FRAGMENT);
                                    fragmentTransaction.attach(CURRENT_FRAGMENT);
                                    fragmentTransaction.commit();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MarketMenuModal> call, Throwable t) {

                    }
                });

                callResearchMenu.enqueue(new Callback<MenuOptions>() {
                    @Override
                    public void onResponse(Call<MenuOptions> call, Response<MenuOptions> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Utils.researchMenu = response.body();
                                // The research refresh applies only when the visible MenuFragment
                                // is of type RESEARCH; trade and reports below follow the same
                                // pattern with their own type.
                                if (CURRENT_FRAGMENT instanceof MenuFragment && ((MenuFragment) CURRENT_FRAGMENT).getType() == MenuType.RESEARCH) {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    ((MenuFragment) CURRENT_FRAGMENT).options = Utils.researchOptions(HomeActivity.this);
                                    fragmentTransaction.detach(CURRENT_FRAGMENT);
                                    fragmentTransaction.attach(CURRENT_FRAGMENT);
                                    fragmentTransaction.commit();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MenuOptions> call, Throwable t) {

                    }
                });

                callTradeNowMenu.enqueue(new Callback<MenuOptions>() {
                    @Override
                    public void onResponse(Call<MenuOptions> call, Response<MenuOptions> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Utils.tradeNowMenu = response.body();
                                if (CURRENT_FRAGMENT instanceof MenuFragment && ((MenuFragment) CURRENT_FRAGMENT).getType() == MenuType.TRADENOW) {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    ((MenuFragment) CURRENT_FRAGMENT).options = Utils.tradeOptions(HomeActivity.this);
                                    fragmentTransaction.detach(CURRENT_FRAGMENT);
                                    fragmentTransaction.attach(CURRENT_FRAGMENT);
                                    fragmentTransaction.commit();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MenuOptions> call, Throwable t) {

                    }
                });


                callReportsMenu.enqueue(new Callback<MenuOptions>() {
                    @Override
                    public void onResponse(Call<MenuOptions> call, Response<MenuOptions> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Utils.reportsMenu = response.body();
                                if (CURRENT_FRAGMENT instanceof MenuFragment && ((MenuFragment) CURRENT_FRAGMENT).getType() == MenuType.REPORTS) {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    ((MenuFragment) CURRENT_FRAGMENT).options = Utils.reportOptions(HomeActivity.this);
                                    fragmentTransaction.detach(CURRENT_FRAGMENT);
                                    fragmentTransaction.attach(CURRENT_FRAGMENT);
                                    fragmentTransaction.commit();
                                }
                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MenuOptions> call, Throwable t) {

                    }
                });


                // Home and WebView fragments are reloaded straight away, without waiting for the
                // menu responses.
                if (CURRENT_FRAGMENT instanceof HomeFragment) {
                    ((HomeFragment) CURRENT_FRAGMENT).reload();
                } else if (CURRENT_FRAGMENT instanceof WebViewFragment) {
                    ((WebViewFragment) CURRENT_FRAGMENT).reload();
                }

            }
        } else {
            Utils.showNoInternetDialog(this);
        }
    }

    @Override
    public void postedSuccessfully(boolean flag, String number) {
        // On success the sent flag is stored, so onCreate stops retrying; on failure the number is
        // saved under PHONE for the next attempt.
        if (flag) {
            Utils.putKey(this, getString(R.string.phone_sent_to_server));

        } else {
            prefs.edit().putString("PHONE", number).apply();
        }
    }

    /**
     * Inner class, so it can update this activity's notifications and badge; it repeats the
     * reload, newest-first sort and badge check from onResume.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            notifications = Utils.getNotifications(HomeActivity.this);
            Collections.sort(notifications, new Comparator<WeldetorNotification>() {
                @Override
                public int compare(WeldetorNotification first, WeldetorNotification second) {
                    return Long.compare(second.getTimestamp(), first.getTimestamp());
                }
            });
            checkForNotifications();
        }
    }

}
