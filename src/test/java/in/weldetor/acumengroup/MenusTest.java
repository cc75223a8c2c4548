/*
 * Checks how the app fetches its menus from the stub server and what it falls back to. A stopped
 * server, an invalid side menu, and no answer keep the built-in drawer or the last accepted one; a
 * returning connection and a new process restore the menus. restoreServer() runs after each test
 * and starts the shared server again on port 18089 with the default data, because tests stop it or
 * swap it for one serving a temporary folder. sideMenu() writes one language folder, and
 * assertDefaultDrawer() checks the built-in five-group drawer that is used when no fetched menu is
 * accepted.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ExpandableListView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.HomeFragment;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.interfaces.ApiInterface;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.tasks.FetchMenu;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.StubServer;

public class MenusTest extends AppHost {

    /**
     * A valid header tab, placed first so that each test menu fails only through the tab added
     * after it.
     */
    private static final String MARKETS = "{'listItemType':'HEADER','title':'Markets','type':'MARKET'}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreServer() {
        server.stop();
        server = StubServer.start(18089, new File("stubs/server/data"));
    }

    @Test
    public void launchWithTheServerStoppedOpensHomeWithEmptyMenus() {
        // With the server stopped, launch still reaches home, with every fetched menu left empty.
        server.stop();
        HomeActivity home = openHome(launch(launcherIntent()));
        assertTrue(HomeActivity.CURRENT_FRAGMENT instanceof HomeFragment);
        assertNull(Utils.marketMenu.getMenu_1_1());
        assertNull(Utils.topMenu.getPosition_left());
        assertTrue(Utils.researchMenu.getTabs().isEmpty() && Utils.tradeNowMenu.getTabs().isEmpty()
                && Utils.reportsMenu.getTabs().isEmpty());
        assertDefaultDrawer(home);
    }

    @Test
    public void launchRejectsASideMenuWithAnUntitledHeader() throws Exception {
        File data = tmp.newFolder();
        // One header without a title rejects the whole side menu, not just that tab.
        sideMenu(data, "en", withMarkets("{'listItemType':'HEADER','type':'SETTINGS'}"));
        server.stop();
        server = StubServer.start(18089, data);
        assertDefaultDrawer(openHome(launch(launcherIntent())));
    }

    @Test
    public void fetchMenuRejectsABrokenSideMenuWholeAndKeepsItOnNoAnswer() throws Exception {
        HomeActivity home = launchHome();
        File data = tmp.newFolder();
        String call = "{'listItemType':'ITEM','title':'Call','type':'DIAL'}";
        String contact = "{'listItemType':'HEADER','title':'Contact','subOptions':[%s]}";
        // The good menu has three groups: Markets, Contact with one Call item, and Settings, whose
        // empty subOptions is accepted because it has a type.
        sideMenu(data, "ok", withMarkets(String.format(contact, call) + ",{'listItemType':'HEADER','title':'Settings','type':'SETTINGS','subOptions':[]}"));
        // After a good first tab, each breaks one rule.
        String[] broken = {null, "[]", withMarkets(call), withMarkets("{'listItemType':'HEADER','title':'','type':'DIAL'}"),
                withMarkets("{'listItemType':'HEADER','title':'Contact'}"), withMarkets(String.format(contact, "")),
                withMarkets(String.format(contact, call.replace("ITEM", "HEADER"))),
                withMarkets(String.format(contact, call.replace(",'type':'DIAL'", ""))),
                withMarkets(String.format(contact, call.replace("'title':'Call',", "")))};
        // In order, the bad menus have null tabs, no tabs, an item at the top level, a blank
        // header title, a header with neither type nor suboptions, an empty suboption list, a
        // header as a suboption, a suboption without a type, and one without a title.
        for (int i = 0; i < broken.length; i++) {
            sideMenu(data, "bad" + i, broken[i]);
        }
        // Port 0 lets the second server take any free port, read back through port().
        StubServer other = StubServer.start(0, data);
        try {
            ApiInterface api = new Retrofit.Builder().baseUrl("http://localhost:" + other.port() + "/mob/")
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class);
            for (int i = 0; i < broken.length; i++) {
                // The good menu is loaded before each bad one, so the check shows that a bad
                // answer drops an accepted menu rather than keeping it.
                fetch(home, api, "ok");
                assertEquals(3, drawer(home).getExpandableListAdapter().getGroupCount());
                fetch(home, api, "bad" + i);
                assertNull("bad" + i, Utils.drawerExpandMenuDynamic);
                assertDefaultDrawer(home);
            }
            fetch(home, api, "ok");
            MenuOptions accepted = Utils.drawerExpandMenuDynamic;
            // The "none" folder does not exist, so the server has no answer; the accepted menu is
            // kept, as it is when the server is down.
            fetch(home, api, "none");
            assertSame(accepted, Utils.drawerExpandMenuDynamic);
            other.stop();
            fetch(home, api, "ok");
            assertSame(accepted, Utils.drawerExpandMenu);
        } finally {
            other.stop();
        }
    }

    @Test
    public void connectionBackFetchesTheMenusIntoTheOpenScreen() throws Exception {
        // Home opens offline, so the research screen starts with no tabs.
        setConnected(false);
        HomeActivity home = openHome(launch(launcherIntent()));
        home.findViewById(R.id.nav_research).performClick();
        idle();
        MenuFragment research = (MenuFragment) HomeActivity.CURRENT_FRAGMENT;
        assertEquals(0, tabs(research).getTabCount());

        // Reconnecting broadcasts the change, and the fetched menus fill the screen that is
        // already open.
        setConnected(true);
        waitUntil(() -> tabs(research).getTabCount() > 0);
        assertEquals(Utils.researchMenu.getTabs().get(0).getTitle(), tabs(research).getTabAt(0).getText().toString());
        waitUntil(() -> Utils.marketMenu.getMenu_1_1() != null && Utils.drawerExpandMenuDynamic != null);

        Dialog before = ShadowDialog.getLatestDialog();
        // Losing the connection again shows a new no-internet dialog.
        setConnected(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != before && dialog.isShowing());
        assertEquals(home.getString(R.string.no_internet_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void menusSurviveRecreationInANewProcess() {
        HomeActivity first = launchHome();
        Bundle saved = new Bundle();
        // The state is saved from a second activity; the parcel round trip and resetApp() stand
        // for the loss of the process and of all static menus.
        Robolectric.buildActivity(HomeActivity.class, first.getIntent()).setup().saveInstanceState(saved);
        String menus = menus();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        // Read back with the test's class loader, so the app's own parcelables in the bundle can
        // be rebuilt.
        saved = parcel.readBundle(getClass().getClassLoader());

        resetApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, first.getIntent()).setup(saved).get();
        // The menus restored from the bundle match the fetched ones, and the drawer shows one
        // group per fetched tab.
        assertEquals(menus, menus());
        assertEquals(Utils.drawerExpandMenuDynamic.getTabs().size(), drawer(home).getExpandableListAdapter().getGroupCount());
    }

    private static String menus() {
        // A short fingerprint of all the menus: two titles and the tab counts.
        return Utils.marketMenu.getMenu_1_1().getTitle() + Utils.topMenu.getPosition_left().getTitle() + Utils.researchMenu.getTabs().size()
                + Utils.tradeNowMenu.getTabs().size() + Utils.reportsMenu.getTabs().size() + Utils.drawerExpandMenuDynamic.getTabs().size();
    }

    private static HomeActivity openHome(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static void sideMenu(File data, String lang, String tabs) throws Exception {
        File dir = new File(data, lang);
        dir.mkdirs();
        // The JSON is written with single quotes, which are turned into double quotes here.
        Files.write(new File(dir, "menu_side_drawer.json").toPath(),
                ("{'tabs':" + tabs + "}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private static String withMarkets(String tab) {
        return "[" + MARKETS + "," + tab + "]";
    }

    private static void fetch(HomeActivity home, ApiInterface api, String lang) throws Exception {
        // get() blocks until the fetch finishes; idle() then runs the updates it posted to the
        // main thread.
        new FetchMenu(home, api, lang).execute().get();
        idle();
    }

    private static ExpandableListView drawer(HomeActivity home) {
        return home.findViewById(R.id.expandable_menu);
    }

    private static void assertDefaultDrawer(HomeActivity home) {
        assertNull(Utils.drawerExpandMenuDynamic);
        ExpandableListView drawer = drawer(home);
        // The built-in drawer has five groups, and the fourth is customer care.
        assertEquals(5, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals(home.getString(R.string.side_customer_care), Utils.drawerExpandMenu.getTabs().get(3).getTitle());
    }

    private static TabLayout tabs(MenuFragment fragment) {
        return fragment.getView().findViewById(R.id.tabs);
    }

    private static void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        // The broadcast lets the app's connectivity receivers react to the change set just above.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }
}
