/*
 * Drives HomeActivity under Robolectric and checks the home screen's behaviour: the page loaded at
 * start and from the top buttons, the offline dialog and pull-to-refresh, which web errors blank
 * the page, the order of back-button steps, downloads with and without storage permission, and the
 * update snackbar. The helpers look up the web view and dialog of whatever is shown at the moment
 * of the call, so each assertion sees the screen left by the previous step. Every tap, back press
 * and dialog answer is followed by idle(), so queued fragment transactions and posted work finish
 * before anything is checked.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.R.id;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.HomeFragment;
import in.weldetor.acumengroup.fragments.OptionsDialogFragment;
import in.weldetor.acumengroup.fragments.WebViewFragment;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;


public class HomeScreenTest extends AppHost {

    /**
     * Looked up again on every call, because navigation replaces HomeActivity.CURRENT_FRAGMENT and
     * with it the web view.
     */
    private static WebView page() {
        return HomeActivity.CURRENT_FRAGMENT.getView().findViewById(R.id.webview);
    }

    private static String pageUrl() {
        // The shadow records the last URL passed to the web view; it stays null when nothing was
        // loaded, which the offline test relies on.
        return shadowOf(page()).getLastLoadedUrl();
    }

    private static void tap(HomeActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        idle();
    }

    private static void back(HomeActivity home) {
        home.onBackPressed();
        idle();
    }

    private static AlertDialog dialog() {
        // The latest dialog Robolectric saw, cast to the AndroidX AlertDialog; a dialog of another
        // type makes the cast fail.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void homeLoadsTheGroupPageAndRunsTheTopButtons() {
        HomeActivity home = launchHome();
        // At start the web view holds the group page from the string resources.
        assertEquals(home.getString(R.string.acumen_group_page), pageUrl());
        TextView left = home.findViewById(R.id.news_option);
        TextView right = home.findViewById(R.id.open_account_option);
        assertEquals("News", left.getText().toString());
        // Only the left top button carries an animation; the right one has none.
        assertNotNull(left.getAnimation());
        assertEquals("Open account", right.getText().toString());
        assertNull(right.getAnimation());

        tap(home, R.id.news_option);
        assertEquals("https://www.acumengroup.example/news", pageUrl());
        tap(home, R.id.open_account_option);
        // Open account does not load a page: it shows the options dialog under OPTIONS_DIALOG_TAG.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG) instanceof OptionsDialogFragment);
        tap(home, R.id.search_option);
        // Search replaces the screen with a WebViewFragment, so page() now reads that fragment's
        // web view.
        assertTrue(HomeActivity.CURRENT_FRAGMENT instanceof WebViewFragment);
        assertEquals(home.getString(R.string.search_url), pageUrl());
    }

    @Test
    public void aTopMenuWithOneButtonShowsItAndHidesTheOther() {
        Intent intent = launch(launcherIntent());
        // launch() returns the intent for home; the test waits until the fetched top and market
        // menus are filled before changing them.
        waitUntil(() -> Utils.topMenu.getPosition_left() != null && Utils.marketMenu.getMenu_1_1() != null);
        Utils.topMenu.setPosition_right(null); // as the server sent it
        // Home is built only after the right position is cleared, so its setup reads a top menu
        // with just the left button.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("News", ((TextView) home.findViewById(R.id.news_option)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.open_account_option).getVisibility());
    }

    @Test
    public void offlineShowsTheNoInternetDialogAndLoadsThePageOnPullToRefresh() throws Exception {
        HomeActivity home = launchHome();
        // A null active network is how the test makes the app see no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(home, R.id.nav_home);
        // With no network, choosing home loads nothing and shows the no-internet message instead.
        assertNull(pageUrl());
        assertEquals(home.getString(R.string.no_internet_msg), message());
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reads it and calls onRefresh() as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(HomeActivity.CURRENT_FRAGMENT.getView().findViewById(R.id.swipeContainer))).onRefresh();
        // The network is still absent here, yet the refresh loads the group page.
        assertEquals(home.getString(R.string.acumen_group_page), pageUrl());
    }

    @Test
    public void onlyAFailedPageLookupBlanksThePage() {
        HomeActivity home = launchHome();
        tap(home, R.id.search_option);
        WebViewClient client = shadowOf(page()).getWebViewClient();
        // A host-lookup failure, used for both a sub-resource and the main frame.
        WebResourceError lookup = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // A failed lookup for a request outside the main frame leaves the search page loaded.
        client.onReceivedError(page(), request(false), lookup); // an image on another host
        assertEquals(home.getString(R.string.search_url), pageUrl());
        // The same error on the main frame replaces the page with about:blank.
        client.onReceivedError(page(), request(true), lookup);
        assertEquals("about:blank", pageUrl());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Each method of the proxy answers with mainFrame, so isForMainFrame() reports the chosen
        // value; the client under test is expected to call only methods that return a boolean.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInThePageThenPopsThenAsksBeforeLeaving() {
        HomeActivity home = launchHome();
        tap(home, R.id.search_option);
        WebView search = page();
        // Two history entries give the page something to step back through.
        shadowOf(search).pushEntryToHistory("https://www.acumengroup.example/search");
        shadowOf(search).pushEntryToHistory("https://www.acumengroup.example/search?q=gold");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        back(home);
        // Runs the drawer's closing animation through to the end before its state is checked.
        drawFrames(home, 2000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and leaves the page history alone.
        assertEquals(0, shadowOf(search).getGoBackInvocations());
        back(home);
        // The second goes back in the page's history and stays on the WebViewFragment.
        assertEquals(1, shadowOf(search).getGoBackInvocations());
        assertTrue(HomeActivity.CURRENT_FRAGMENT instanceof WebViewFragment);
        // The third pops the WebViewFragment off the back stack, leaving HomeFragment.
        back(home);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName()));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()));

        // On home, back asks with the exit dialog: No keeps the activity, Yes finishes it.
        back(home);
        assertEquals(home.getString(R.string.exit_message), message());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        back(home);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void downloadAsksAndEnqueuesWithStoragePermissionElseHandsTheUrlOver() {
        HomeActivity home = launchHome();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        String url = "https://www.acumengroup.example/files/ledger.pdf";
        // Without storage permission the download is handed to another app as an intent whose data
        // is the file URL.
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(page()).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 10);
        assertEquals(url, app.getNextStartedActivity().getDataString());

        // With permission, the download waits for confirmation in a dialog and then becomes the
        // first DownloadManager request.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(page()).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 10);
        idle();
        answer(AlertDialog.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(url, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void aDownloadedUpdateOffersARestart() {
        HomeActivity home = launchHome();
        home.onStateUpdate(InstallState.a(InstallStatus.DOWNLOADING, 1, 2, 0, home.getPackageName()));
        idle();
        // A state that is still downloading shows no snackbar; only the downloaded state shows
        // one, with a restart action.
        assertNull(home.findViewById(id.snackbar_text));
        home.onStateUpdate(InstallState.a(InstallStatus.DOWNLOADED, 2, 2, 0, home.getPackageName()));
        idle();
        assertEquals(home.getString(R.string.update_downloaded), ((TextView) home.findViewById(id.snackbar_text)).getText().toString());
        assertEquals(home.getString(R.string.restart), ((TextView) home.findViewById(id.snackbar_action)).getText().toString());
    }
}
