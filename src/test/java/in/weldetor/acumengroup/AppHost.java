package in.weldetor.acumengroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.activity.SplashActivity;
import in.weldetor.acumengroup.pojo.MarketMenuModal;
import in.weldetor.acumengroup.pojo.MenuOptions;
import in.weldetor.acumengroup.pojo.TopMenuModal;
import in.weldetor.acumengroup.utils.ThemeUtils;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The host's part: the app's server stand-in on the port the app's settings name, the content
 * providers a device runs before the app, and a launch as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static StubServer server;
    /** The last HomeActivity launchHome opened, to recreate it as a rotation does. */
    protected static ActivityController<HomeActivity> homeController;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(18089, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // The app's static state outlives an activity, as in one process; each test starts a new one.
        Utils.topMenu = new TopMenuModal();
        Utils.marketMenu = new MarketMenuModal();
        Utils.researchMenu = new MenuOptions();
        Utils.tradeNowMenu = new MenuOptions();
        Utils.reportsMenu = new MenuOptions();
        Utils.drawerExpandMenuDynamic = null;
        Utils.drawerExpandMenu = new MenuOptions();
        HomeActivity.CURRENT_FRAGMENT = null;
        HomeActivity.NEXT_FRAGMENT = null;
        HomeActivity.phone = null;
        HomeActivity.notifications = new ArrayList<>();
        ThemeUtils.CURRENT_THEME = -1;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "in.weldetor.acumengroup.firebaseinitprovider");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the background work the condition waits for is done.
     */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Runs the main looper for that time, drawing a frame each 100 ms as the screen would (the
     * drawer only finishes sliding when frames are drawn).
     */
    protected static void drawFrames(Activity activity, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    protected static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Starts SplashActivity with the intent, grants the permissions it asks for as a user would,
     * and returns the intent it starts HomeActivity with.
     */
    protected static Intent launch(Intent intent) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitUntil(() -> splash.proceedFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return shadow.getNextStartedActivity();
    }

    /**
     * Launches the app with the launcher intent and opens the HomeActivity it starts, once the
     * menus the server sends have arrived.
     */
    protected static HomeActivity launchHome() {
        Intent home = launch(launcherIntent());
        waitUntil(() -> Utils.marketMenu.getMenu_1_1() != null && Utils.topMenu.getPosition_left() != null
                && !Utils.researchMenu.getTabs().isEmpty() && !Utils.tradeNowMenu.getTabs().isEmpty()
                && !Utils.reportsMenu.getTabs().isEmpty());
        homeController = Robolectric.buildActivity(HomeActivity.class, home).setup();
        idle();
        return homeController.get();
    }
}
