/*
 * Opens the markets, research, trade-now and reports screens and checks what each lays out and
 * where its taps lead. Rows, chips and headings are read by child index and compared as the "[a,
 * b]" text of a list. A tap on a link shows a WebViewFragment, and shownUrl() reads the URL it
 * loaded. The last tests check that an options dialog survives activity recreation, and which
 * screen each option type opens.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.*;
import in.weldetor.acumengroup.pojo.*;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** On a tall screen, so that every row of a page is laid out. */
@Config(qualifiers = "h1000dp")
public class MenuScreensTest extends AppHost {

    /**
     * The menu links in these tests all start with this address.
     */
    private static final String SITE = "https://www.acumengroup.example/";

    private static String shownUrl() {
        // The web view of the screen shown now; valid only when that screen has one.
        return shadowOf((WebView) HomeActivity.CURRENT_FRAGMENT.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The texts of the group's children, or of the views with that id in them. */
    private static String texts(View group, int textId) {
        List<String> texts = new ArrayList<>();
        // With textId 0 each child must itself be a TextView; otherwise the view with that id
        // inside each child is read.
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
            View child = ((ViewGroup) group).getChildAt(i);
            texts.add(((TextView) (textId == 0 ? child : child.findViewById(textId))).getText().toString());
        }
        // List.toString() gives the "[a, b]" form the assertions compare against.
        return texts.toString();
    }

    /** The options list of the menu's page at that position. */
    private static RecyclerView page(MenuFragment menu, int position) {
        ViewPager pager = menu.getView().findViewById(R.id.pager);
        // The adapter gives the page fragment for that position, and its options list is returned.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.options_list);
    }

    private static MenuFragment openMenu(HomeActivity home, int navId, MenuType type, String tabs) {
        tap(home.findViewById(navId));
        MenuFragment menu = (MenuFragment) HomeActivity.CURRENT_FRAGMENT;
        // The drawer item chose the screen, so its menu type is checked before its tab titles.
        assertEquals(type, menu.getType());
        TabLayout tabLayout = menu.getView().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.add(tabLayout.getTabAt(i).getText().toString());
        }
        assertEquals(tabs, titles.toString());
        return menu;
    }

    @Test
    public void marketsShowsEachCategoryInOrderAndOpensItsLinks() {
        HomeActivity home = launchHome();
        tap(home.findViewById(R.id.nav_markets));
        View screen = HomeActivity.CURRENT_FRAGMENT.getView();
        // The first child of the screen holds the two columns; in each column a heading TextView
        // is followed by the group of its items.
        ViewGroup columns = (ViewGroup) ((ViewGroup) screen).getChildAt(0);
        StringBuilder shown = new StringBuilder();
        for (int c = 0; c < 2; c++) {
            ViewGroup column = (ViewGroup) columns.getChildAt(c);
            // Steps by two so that each heading is read together with the items group that follows
            // it.
            for (int i = 0; i < column.getChildCount(); i += 2) {
                shown.append(((TextView) column.getChildAt(i)).getText()).append(texts(column.getChildAt(i + 1), 0));
            }
        }
        // Indices[] shows a category with no items: its heading is still listed.
        assertEquals("Equity[Top gainers, Top losers]Derivatives[Futures, Options]Indices[]Currency[USD/INR]"
                + "Commodities[Gold, Crude oil]Mutual funds[Top rated]IPO[Upcoming, Listed]Bonds[Government bonds]"
                + "Global markets[US, Asia]", shown.toString());

        // The second heading has no click listener, while the first and third headings open their
        // pages.
        assertFalse(screen.findViewById(R.id.second_heading).hasOnClickListeners());
        // The third category's items group is hidden because it has no items.
        assertEquals(View.GONE, screen.findViewById(R.id.third_items).getVisibility());
        tap(screen.findViewById(R.id.third_heading));
        assertEquals(SITE + "markets/indices", shownUrl());
        tap(screen.findViewById(R.id.first_heading));
        assertEquals(SITE + "markets/equity", shownUrl());
        // Child 1 of the first items group is the second item, Top losers.
        tap(((ViewGroup) screen.findViewById(R.id.first_items)).getChildAt(1));
        assertEquals(SITE + "markets/equity/losers", shownUrl());

        // With an empty market menu the markets screen still opens, but its view is hidden.
        Utils.marketMenu = new MarketMenuModal();
        tap(home.findViewById(R.id.nav_markets));
        assertTrue(HomeActivity.CURRENT_FRAGMENT instanceof MarketsFragment);
        assertEquals(View.GONE, HomeActivity.CURRENT_FRAGMENT.getView().getVisibility());
    }

    @Test
    public void researchShowsATabPerHeaderAndRunsRowsChipsAndTheDialog() {
        HomeActivity home = launchHome();
        // An empty option at the front of the tabs does not appear as a tab.
        Utils.researchMenu.getTabs().add(0, new Option());
        MenuFragment research = openMenu(home, R.id.nav_research, MenuType.RESEARCH, "[Reports, Talk to an analyst]");
        assertEquals("[Call the desk, Email the desk, See the markets]", texts(page(research, 1), R.id.label));
        RecyclerView list = page(research, 0);
        assertEquals("[Daily market outlook, Sector reports]", texts(list, R.id.label));
        // The page shows the header's title above its options list.
        assertEquals("Research desk", ((TextView) ((View) list.getParent()).findViewById(R.id.title)).getText().toString());
        View daily = list.getChildAt(0);
        View sectors = list.getChildAt(1);
        // The first row shows a live marker with an animation; the second row's description is
        // hidden.
        assertEquals(View.VISIBLE, daily.findViewById(R.id.live).getVisibility());
        assertNotNull(daily.findViewById(R.id.live).getAnimation());
        assertEquals(View.GONE, sectors.findViewById(R.id.description).getVisibility());
        // One holder is bound to the row without a description and then to the one with it, so the
        // description must be shown again when a hidden one is reused.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 1);
        list.getAdapter().bindViewHolder(row, 0); // recycled for a row with a description
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.description).getVisibility());

        tap(daily);
        assertEquals(SITE + "research/daily", shownUrl());
        // The second row lists its suboptions as chips; a chip opens its own page.
        ViewGroup chips = sectors.findViewById(R.id.suboptions);
        assertEquals("[Banking, IT, Pharma]", texts(chips, 0));
        tap(chips.getChildAt(1));
        assertEquals(SITE + "research/sectors/it", shownUrl());

        // Tapping the row opens the options dialog with the same suboptions.
        tap(sectors);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG);
        RecyclerView rows = dialog.getView().findViewById(R.id.options_list);
        assertEquals("[Banking, IT, Pharma]", texts(rows, R.id.label));
        // Tapping the third entry leaves the dialog open, while the first closes it and loads its
        // page.
        tap(rows.getChildAt(2));
        assertTrue(dialog.getDialog().isShowing());
        tap(rows.getChildAt(0));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG));
        assertEquals(SITE + "research/sectors/banking", shownUrl());
    }

    @Test
    public void recreationKeepsTheOpenListsAndLeavesNoPagesBehind() {
        // One stored notification, so that the notification list later has exactly one row.
        Utils.setNotifications(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new WeldetorNotification("a", "b", null, null, 1L))));
        HomeActivity home = launchHome();
        tap(home.findViewById(R.id.nav_research));
        // Opens the options dialog of the second research row, which has three entries.
        tap(page((MenuFragment) HomeActivity.CURRENT_FRAGMENT, 0).getChildAt(1)); // its options
        // After recreation the dialog returns with its three entries, and no MenuOptionFragment
        // pages are left among the fragments.
        homeController.recreate();
        idle();
        assertEquals(3, shownList().getAdapter().getItemCount());
        for (Fragment fragment : homeController.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof MenuOptionFragment);
        }
        ((DialogFragment) homeController.get().getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG)).dismiss();
        ((Toolbar) homeController.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // The notification action shows its list under the same dialog tag; after another
        // recreation it holds the one stored notification.
        idle();
        homeController.recreate();
        idle();
        assertEquals(1, shownList().getAdapter().getItemCount());
    }

    private static RecyclerView shownList() {
        return ((DialogFragment) homeController.get().getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG))
                .getDialog().findViewById(R.id.options_list);
    }

    @Test
    public void tradeNowAndReportsShowTheirHeadersAndOptions() {
        HomeActivity home = launchHome();
        Utils.putKey(home, home.getString(R.string.otp_validated));
        MenuFragment trade = openMenu(home, R.id.nav_trade, MenuType.TRADENOW, "[Apps, More]");
        assertEquals("[Acumen Trade, Web trading, Desktop terminal]", texts(page(trade, 0), R.id.label));
        assertEquals("[Choose a way to trade, Settings]", texts(page(trade, 1), R.id.label));
        MenuFragment reports = openMenu(home, R.id.nav_reports, MenuType.REPORTS, "[Statements, Account services]");
        assertEquals("[Ledger, Holdings, All my reports]", texts(page(reports, 0), R.id.label));
    }

    @Test
    public void optionTypesShowTheirScreens() {
        HomeActivity home = launchHome();
        Utils.putKey(home, home.getString(R.string.otp_validated));
        StringBuilder shown = new StringBuilder();
        for (Type type : new Type[]{Type.MARKET, Type.RESEARCH, Type.TRADE_NOW, Type.MY_REPORTS, Type.SETTINGS,
                Type.REACTIVATE_ACCOUNT, Type.KYC_MODIFICATIONS, Type.DEMAT, Type.URL}) {
            // Every type gets the same URL; only Type.URL loads it, which is why the final screen
            // shows that address.
            Utils.onSelect(home, new Option(true, type, SITE + "research/daily", -1));
            idle();
            Fragment screen = HomeActivity.CURRENT_FRAGMENT;
            shown.append(screen.getClass().getSimpleName()).append(screen instanceof MenuFragment ? ((MenuFragment) screen).getType() : "").append(' ');
        }
        assertEquals("MarketsFragment MenuFragmentRESEARCH MenuFragmentTRADENOW MenuFragmentREPORTS SettingsFragment "
                + "ReactivationFragment KYCFormFragment FormFragment WebViewFragment ", shown.toString());
        assertEquals(SITE + "research/daily", shownUrl());
    }
}
