/*
 * Checks the launcher's handoff to HomeActivity: launch() from AppHost gives back the intent it
 * started next. One test checks that the menus are loaded and reused by home. The other checks
 * that a notification payload or a view link reaches home as extras on a fresh task.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.HomeFragment;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;

public class LaunchTest extends AppHost {

    @Test
    public void launchLoadsTheMenusAndOpensHome() {
        Intent next = launch(launcherIntent());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The side menu from the server is already loaded when the launcher hands over.
        assertNotNull(Utils.drawerExpandMenuDynamic);

        HomeActivity home = launchHome();
        assertEquals(HomeFragment.class, HomeActivity.CURRENT_FRAGMENT.getClass());
        // Home then uses the fetched drawer menu in place of its built-in one.
        assertEquals(Utils.drawerExpandMenuDynamic, Utils.drawerExpandMenu);
    }

    @Test
    public void launchForwardsANotificationPayloadOrAViewLinkToHome() {
        Intent fromNotification = launch(launcherIntent().putExtra("action_url", "https://www.acumengroup.example/news")
                .putExtra("title", "Markets open"));
        assertEquals("https://www.acumengroup.example/news", fromNotification.getStringExtra("action_url"));
        assertEquals("Markets open", fromNotification.getStringExtra("title"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masked so that only these two flags are compared; other flags on the intent do not
        // matter.
        assertEquals(flags, fromNotification.getFlags() & flags);

        Intent fromLink = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.acumengroup.example/ipo")));
        assertEquals(HomeActivity.class.getName(), fromLink.getComponent().getClassName());
        // A view link's URI reaches home as the same action_url extra a notification uses.
        assertEquals("https://www.acumengroup.example/ipo", fromLink.getStringExtra("action_url"));
    }
}
