package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.HomeFragment;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;

public class LaunchTest extends AppHost {

    @Test
    public void launchLoadsTheMenusAndOpensHome() {
        Intent next = launch(launcherIntent());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Utils.drawerExpandMenuDynamic);

        HomeActivity home = launchHome();
        assertEquals(HomeFragment.class, HomeActivity.CURRENT_FRAGMENT.getClass());
        assertEquals(Utils.drawerExpandMenuDynamic, Utils.drawerExpandMenu);
    }
}
