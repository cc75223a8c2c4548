/*
 * Checks where links go: links inside a page through the web view client, Utils.openLink calls,
 * and options chosen through Utils.onSelect. A link either stays in the app as a WebViewFragment
 * or leaves as an intent to another app. Started activities are read from the application's queue.
 * home() empties that queue after launch, so next() returns only intents from the step under test,
 * and a null next() means nothing was started. install() registers a fake app with a launcher
 * activity, so the package manager finds it.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.R.id;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.WebViewFragment;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.pojo.Type;
import in.weldetor.acumengroup.utils.Constants;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinksTest extends AppHost {

    /** Home, without the intents the launch started. */
    private static HomeActivity home() {
        HomeActivity home = launchHome();
        // Launch itself starts activities; clearing them keeps them out of the later checks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    private static WebView page() {
        return HomeActivity.CURRENT_FRAGMENT.getView().findViewById(R.id.webview);
    }

    private static Intent next() {
        // Removes the intent from the queue, so each started activity is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertHandedOver(String action, String url) {
        Intent intent = next();
        assertEquals(action, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static void install(HomeActivity home, String app) throws Exception {
        // The activity is named after the package, so an option can be checked against app +
        // ".Main" once it is launched.
        ComponentName main = new ComponentName(app, app + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Follows each kind of link in the page shown. */
    private static void assertPageLinks() {
        WebView page = page();
        // The second entry is the action expected for the handed-over intent; null marks the
        // site's own page, which stays in the web view.
        String[][] links = {{"tel:+911234567890", Intent.ACTION_DIAL}, {"mailto:care@acumengroup.example", Intent.ACTION_VIEW},
                {"https://api.whatsapp.com/send?phone=910000000000", Intent.ACTION_VIEW}, {"https://www.acumengroup.example/about", null}};
        for (String[] link : links) {
            // Every link is overridden, the site's own page too: the client loads that page
            // itself, as checked after the loop.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link[0]));
            if (link[1] != null) {
                assertHandedOver(link[1], link[0]);
            }
        }
        // Only the last link was loaded in the page, and nothing was started for it.
        assertEquals(links[3][0], shadowOf(page).getLastLoadedUrl());
        assertNull(next());
    }

    private static void assertShown(HomeActivity home, String url, int progressText) {
        // The fragment shown is the one registered under the WebViewFragment tag.
        assertSame(HomeActivity.CURRENT_FRAGMENT, home.getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName()));
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        // progressText is a visibility constant, View.VISIBLE or View.GONE, for the progress text.
        assertEquals(progressText, HomeActivity.CURRENT_FRAGMENT.getView().findViewById(R.id.progress_text).getVisibility());
    }

    @Test
    public void phoneMailAndWhatsAppLinksInAPageGoToOtherApps() {
        HomeActivity home = home();
        assertPageLinks();
        // Repeated on the search page, so the check covers both screens' web views.
        home.findViewById(R.id.search_option).performClick();
        idle();
        assertPageLinks();
    }

    @Test
    public void openLinkKeepsOwnPagesAndDocumentsInTheAppAndHandsTheRestOver() throws Exception {
        HomeActivity home = home();
        String own = "https://www.acumengroup.example/research/daily";
        // The third argument decides whether the progress text is shown: true gives VISIBLE, false
        // gives GONE.
        Utils.openLink(home, own, true);
        idle();
        assertShown(home, own, View.VISIBLE);
        Utils.openLink(home, own, false);
        idle();
        assertShown(home, own, View.GONE);
        // Documents on other hosts stay in the app, loaded through the Constants.DOC_URL format
        // with the file URL inserted.
        for (String document : new String[]{"https://files.other.example/a.pdf", "https://files.other.example/b.xlsx"}) {
            Utils.openLink(home, document, false);
            idle();
            assertShown(home, String.format(Constants.DOC_URL, document), View.GONE);
        }
        // Each of the four in-app opens pushed one back stack entry: two for the own page and two
        // for the documents.
        assertEquals(4, home.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(next());

        Fragment shown = HomeActivity.CURRENT_FRAGMENT;
        // An outside host, the own getintouch page, the Play store, WhatsApp and Telegram all
        // leave the app as view intents; the empty string starts nothing.
        for (String url : new String[]{"https://www.other.example/", "https://www.acumengroup.example/getintouch",
                "https://play.google.com/store/apps/details?id=x", "https://api.whatsapp.com/send?phone=1", "https://t.me/acumen", ""}) {
            Utils.openLink(home, url, true);
            idle();
            if (!url.isEmpty()) {
                assertHandedOver(Intent.ACTION_VIEW, url);
            }
        }
        assertNull(next());
        // None of these changed the screen shown.
        assertSame(shown, HomeActivity.CURRENT_FRAGMENT);
        // Once Telegram is installed, a t.me link is sent to its package.
        install(home, Constants.TELEGRAM_PACKAGE);
        Utils.openLink(home, "https://t.me/acumen", true);
        assertEquals(Constants.TELEGRAM_PACKAGE, next().getPackage());
    }

    @Test
    public void optionsDialMailOpenAppsOrSayTheyAreNotAvailable() throws Exception {
        HomeActivity home = home();
        Fragment shown = HomeActivity.CURRENT_FRAGMENT;
        String app = "in.acumengroup.example.trade";
        Utils.onSelect(home, new Option(true, Type.DIAL, "+911234567890", -1));
        assertHandedOver(Intent.ACTION_DIAL, "tel:+911234567890");
        Utils.onSelect(home, new Option(true, Type.EMAIL, "care@acumengroup.example", -1));
        assertHandedOver(Intent.ACTION_SENDTO, "mailto:care@acumengroup.example");
        // An app that is not installed is opened at its Play store page; after install() its
        // launcher activity is started instead.
        Utils.onSelect(home, new Option(true, Type.APPLINK, app, app, -1));
        assertHandedOver(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=" + app);
        install(home, app);
        Utils.onSelect(home, new Option(true, Type.APPLINK, app, app, -1));
        assertEquals(app + ".Main", next().getComponent().getClassName());

        // Neither an unavailable option nor an empty one starts anything; they show the
        // not-available snackbar.
        Utils.onSelect(home, new Option(true, Type.NOT_AVAILABLE, null, -1));
        Utils.onSelect(home, new Option());
        idle();
        assertEquals(home.getString(R.string.not_available), ((TextView) home.findViewById(id.snackbar_text)).getText().toString());
        assertNull(next());
        assertSame(shown, HomeActivity.CURRENT_FRAGMENT);
    }
}
