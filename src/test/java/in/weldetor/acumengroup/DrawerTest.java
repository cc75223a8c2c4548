/*
 * Drives the home screen's side drawer through its expandable list and its navigation menu,
 * tapping rows as a user does and checking where each tap leads. start launches the app against
 * the stub server and clears the intents sent during launch; tap opens the drawer and clicks a
 * flat list position; outcome lets the drawer slide shut and reduces the result to one comparable
 * string. Every test relies on the static server from AppHost, which one test swaps for altered
 * data and then restores.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import in.weldetor.acumengroup.CustomViews.AnimatedExpandableListView;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.fragments.WebViewFragment;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

public class DrawerTest extends AppHost {

    /**
     * Serves both as the expected prefix for pages shown in the in-app WebView and, through its
     * first five characters "page ", as the label outcome puts before the loaded URL.
     */
    private static final String SITE = "page https://www.acumengroup.example/";
    /**
     * Prefix of the store links opened in another app with a view intent; the tests append the
     * last part of the package name.
     */
    private static final String STORE = "VIEW https://play.google.com/store/apps/details?id=in.acumengroup.example.";

    private HomeActivity home;
    private AnimatedExpandableListView list;
    private DrawerLayout drawer;

    private void start() {
        home = launchHome();
        list = home.findViewById(R.id.expandable_menu);
        drawer = home.findViewById(R.id.drawer_layout);
        // The launch itself starts activities, so they are cleared here and getNextStartedActivity
        // in outcome sees only what a tap started.
        shadowOf(home).clearNextStartedActivities();
    }

    private void tap(int flat) {
        // Opening without animation and then idling lays the rows out at once, so the row for the
        // flat position exists when it is clicked.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Flat positions count groups and the children of expanded groups in one sequence;
        // getChildAt indexes only rows on screen, hence the offset by the first visible position.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
    }

    private String childText(int flat) {
        return ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.text)).getText().toString();
    }

    /** The intent the last tap sent to another app, or the screen it showed; the drawer shut. */
    private String outcome() {
        // One second of drawn frames lets the drawer finish sliding shut before it is checked.
        drawFrames(home, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent sent = shadowOf(home).getNextStartedActivity();
        if (sent != null) {
            // A dial intent's action android.intent.action.DIAL becomes "DIAL", followed by its
            // tel: data.
            return sent.getAction().replace("android.intent.action.", "") + " " + sent.getDataString();
        }
        Fragment shown = HomeActivity.CURRENT_FRAGMENT;
        assertTrue(shown.isAdded());
        if (shown instanceof WebViewFragment) {
            return SITE.substring(0, 5) + shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        }
        // Other screens are named by class, except menu screens, which also give their type.
        return shown instanceof MenuFragment ? "menu " + ((MenuFragment) shown).getType() : shown.getClass().getSimpleName();
    }

    @Test
    public void serverMenuRowsDoTheirActions() {
        start();
        Utils.putKey(home, home.getString(R.string.otp_validated)); // the reports menu is restricted
        String[] groups = {"MarketsFragment", "menu RESEARCH", "menu TRADENOW", "DIAL tel:+911234567890",
                "SENDTO mailto:support@acumengroup.example", SITE + "about", STORE + "trade", "SettingsFragment"};
        for (int g = 0; g < groups.length; g++) {
            tap(g);
            assertEquals(groups[g], outcome());
        }
        String[] children = {"menu REPORTS", SITE + "reactivate", "KYCFormFragment", "FormFragment",
                "DIAL tel:+911234567891", "SENDTO mailto:help@acumengroup.example", SITE + "branches", STORE + "funds"};
        for (int c = 0; c < children.length; c++) {
            // c / 4 picks group 8 for the first four children and group 9 for the rest, and c % 4
            // the child; e.g. c = 5 taps group 9, waits for it to slide open, then taps flat
            // position 11, its second child.
            int group = 8 + c / 4;
            tap(group);
            drawFrames(home, 400);
            tap(group + 1 + c % 4);
            assertEquals(children[c], outcome());
        }
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void groupsSlideOpenAndShutOneAtATime() {
        start();
        tap(8);
        assertTrue(list.isGroupExpanded(8));
        // While the slide runs the adapter reports one child for the group; only after the frames
        // does the list count ten groups plus four children.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(8));
        drawFrames(home, 400);
        assertEquals(14, list.getCount());
        assertEquals("My reports", childText(9));

        // Flat 13 is group 9, after group 8's four children; opening it shuts group 8, so group 9
        // moves to flat 9 and its first child to flat 10.
        tap(13);
        drawFrames(home, 400);
        assertFalse(list.isGroupExpanded(8));
        assertEquals("Call support", childText(10));

        tap(9);
        assertTrue(list.isGroupExpanded(9));
        drawFrames(home, 400);
        // The group still counts as expanded while it slides shut; only the drawn frames finish
        // the collapse, leaving the ten group rows.
        assertFalse(list.isGroupExpanded(9));
        assertEquals(10, list.getCount());
    }

    @Test
    public void invalidServerMenuLeavesTheDefaultMenu() throws Exception {
        File dir = Files.createTempDirectory("menus").toFile(), en = new File(dir, "en");
        en.mkdir();
        for (File file : new File("stubs/server/data/en").listFiles()) {
            // A header without a title fails validation.
            Files.write(new File(en, file.getName()).toPath(), file.getName().equals("menu_side_drawer.json")
                    ? "{\"tabs\":[{\"listItemType\":\"HEADER\",\"type\":\"MARKET\"}]}".getBytes() : Files.readAllBytes(file.toPath()));
        }
        // The static server is restarted on the same port with the altered copy, and the finally
        // block brings back the normal data even if the launch fails.
        server.stop();
        server = StubServer.start(18089, dir);
        try {
            start();
        } finally {
            server.stop();
            server = StubServer.start(18089, new File("stubs/server/data"));
        }
        // The default menu has five groups; expanding group 3 gives twelve rows, with its first
        // child at flat 4 and its fifth at flat 8.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Customer care", Utils.drawerExpandMenu.getTabs().get(3).getTitle());
        tap(3);
        drawFrames(home, 400);
        assertEquals(12, list.getCount());
        assertEquals("My reports", childText(4));
        tap(8);
        assertEquals("SENDTO mailto:care@acumengroup.example", outcome());
    }

    @Test
    public void navigationItemsDoTheirActions() {
        start();
        // Set after launch so the client-code and open-account pages carry this number as their
        // mobile parameter.
        HomeActivity.phone = "9876543210";
        int[] items = {R.id.nav_get_client_code, R.id.nav_open_account, R.id.nav_partner_with_us, R.id.nav_start_sip,
                R.id.nav_payin, R.id.nav_customer_care_reactivate, R.id.nav_customer_care_dematerialisation_req_form,
                R.id.nav_customer_care_kyc, R.id.nav_customer_care_contact_find_us, R.id.nav_customer_care_contact_us_email,
                R.id.nav_customer_care_contact_us_phone, R.id.nav_customer_care_contact_us_whatsapp, R.id.nav_settings};
        String[] outcomes = {SITE + "client-code?mobile=9876543210", SITE + "open-account?source=app&mobile=9876543210",
                SITE + "partner", SITE + "sip", SITE + "fund-transfer", SITE + "reactivate", "FormFragment", "KYCFormFragment",
                "VIEW https://www.acumengroup.example/getintouch", "SENDTO mailto:care@acumengroup.example", "DIAL tel:+910000000000",
                "VIEW https://api.whatsapp.com/send?phone=910000000000&text=Hi", "SettingsFragment"};
        NavigationView nav = home.findViewById(R.id.nav_view);
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            // performIdentifierAction returns true only when the item is handled; items and
            // outcomes are paired by index.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(outcomes[i], outcome());
        }
    }
}
