/*
 * Drives the home screen's bottom navigation and checks which screen each tab tap leaves in
 * HomeActivity.CURRENT_FRAGMENT. The reports tab is the only one whose result depends on login
 * state. Before the otp_validated key is stored, the tap starts OTPActivity, parks the reports
 * menu in NEXT_FRAGMENT and keeps the home screen showing. Once the key is stored, the same tap
 * shows the reports menu directly. The home field is set at launch so the tab helper can click on
 * that activity.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.activity.OTPActivity;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.pojo.MenuType;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;

public class NavigationTest extends AppHost {

    private HomeActivity home;

    /** Taps the tab and tells which screen shows. */
    private String tab(int id) {
        // Clicks the tab view and waits for idle, so the fragment transaction has run before
        // CURRENT_FRAGMENT is read.
        home.findViewById(id).performClick();
        idle();
        Fragment shown = HomeActivity.CURRENT_FRAGMENT;
        // Fails a tab that records a fragment without attaching it.
        assertTrue(shown.isAdded());
        // The menu tabs all share MenuFragment, so its type is appended to tell them apart. For
        // example, the research tab yields "menu RESEARCH", while other screens yield their simple
        // class name.
        return shown instanceof MenuFragment ? "menu " + ((MenuFragment) shown).getType() : shown.getClass().getSimpleName();
    }

    @Test
    public void tabsShowTheirScreensAndReportsAsksForLogin() {
        home = launchHome();
        // The research tab carries a badge as soon as the activity has launched, before any tab is
        // tapped.
        assertNotNull(((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getBadge(R.id.nav_research));
        assertEquals("MarketsFragment", tab(R.id.nav_markets));
        assertEquals("menu RESEARCH", tab(R.id.nav_research));
        assertEquals("menu TRADENOW", tab(R.id.nav_trade));
        assertEquals("HomeFragment", tab(R.id.nav_home));

        // The reports menu the server sent is restricted: the OTP login comes first.
        assertEquals("HomeFragment", tab(R.id.nav_reports));
        // getNextStartedActivity removes the intent it returns, so this start is counted only
        // once.
        assertEquals(OTPActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MenuType.REPORTS, ((MenuFragment) HomeActivity.NEXT_FRAGMENT).getType());

        // Once logged in, it opens at once.
        Utils.putKey(home, home.getString(R.string.otp_validated));
        assertEquals("menu REPORTS", tab(R.id.nav_reports));
    }
}
