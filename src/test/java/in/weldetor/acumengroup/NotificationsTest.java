/*
 * Feeds hand-built push message bundles to FireBaseMessagingService and checks both results: the
 * Android notification that is posted and the WeldetorNotification list kept through Utils. The
 * posted notification is checked for its title, text, picture and the tap intent to SplashActivity
 * carrying the link. Other tests open HomeActivity and check the toolbar bell. The bell's count is
 * read by drawing its layer onto a Canvas that records text, and its tap opens the
 * NotificationFragment dialog listing the stored notifications. The last test starts
 * SplashActivity as a notification tap would, then builds HomeActivity from the intent it
 * forwards. Every message is sent at NOW, so stored timestamps compare exactly.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.activity.SplashActivity;
import in.weldetor.acumengroup.fragments.NotificationFragment;
import in.weldetor.acumengroup.pojo.WeldetorNotification;
import in.weldetor.acumengroup.service.FireBaseMessagingService;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class NotificationsTest extends AppHost {

    /**
     * NOW is each message's google.sent_time in milliseconds. DAY is one day in milliseconds and
     * spaces the stored notes 100, 40 and 1 days before NOW.
     */
    private static final long NOW = 1_700_000_000_000L, DAY = 86_400_000L;
    private static final String LINK = "https://www.acumengroup.example/offer";

    /**
     * All posting and storage checks read through this one application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageIsPostedWithItsImageAndLinkAndStoredUnread() throws Exception {
        String png = png();
        Bundle bundle = message("123456", "Results", "Q3 is out", LINK);
        // The image is a file URI to a local 4x4 PNG, so the picture can load without network
        // access.
        bundle.putString("gcm.notification.image", png);
        receive(bundle);

        Notification n = posted().get(0);
        assertEquals("Results", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Q3 is out", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("NOTIFICATION", false));
        assertEquals(LINK, tap.getStringExtra("action_url"));

        WeldetorNotification stored = Utils.getNotifications(app).get(0);
        assertEquals("Q3 is out", stored.getBody());
        assertEquals(png, stored.getImageUrl());
        assertEquals(LINK, stored.getActionUrl());
        // The stored time equals the bundle's google.sent_time (NOW), not the time the message was
        // received.
        assertEquals(NOW, stored.getTimestamp());
        assertEquals(0, stored.getOpened());

        // This message comes from the same sender, yet both notifications stay posted. The loop
        // then checks that neither tap intent took the other's link.
        receive(message("123456", "Offer", "b", LINK + "?2"));
        assertEquals(2, posted().size());
        for (Notification each : posted()) { // each opens its own link
            String link = "Offer".equals(each.extras.getString(Notification.EXTRA_TITLE)) ? LINK + "?2" : LINK;
            assertEquals(link, shadowOf(each.contentIntent).getSavedIntent().getStringExtra("action_url"));
        }
    }

    @Test
    public void topicMessagesAreNotStoredAndNotificationsOffPostsNothing() {
        Bundle equity = message("/topics/equity", null, null, null);
        // Without gcm.n.e, and with title and body as top-level entries, the message has a data
        // payload only.
        equity.remove("gcm.n.e");
        equity.putString("title", "Nifty");
        equity.putString("body", "up 1%");
        receive(equity);
        Notification n = posted().get(0);
        assertEquals("Nifty", n.extras.getString(Notification.EXTRA_TITLE));
        // The equity topic shows up as the summary text "Equity".
        assertEquals("Equity", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        // With no action_url entry, the tap intent still carries the extra, as an empty string.
        assertEquals("", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("action_url"));
        assertTrue(Utils.getNotifications(app).isEmpty());

        // With the notifications setting off, the next message posts nothing (the count stays 1),
        // but it is still stored.
        Utils.putKeyForNotification(app, app.getString(R.string.settings_notification), false);
        receive(message("/topics/acumen", "Hello", "stored anyway", null));
        assertEquals(1, posted().size());
        assertEquals("Hello", Utils.getNotifications(app).get(0).getTitle());
    }

    @Test
    public void bellCountsUnreadAndListShowsNewestFirstAndClosingMarksRead() throws Exception {
        // Only the oldest note has an image; it is used below to check the image download.
        WeldetorNotification old = new WeldetorNotification("old", "body", png(), null, NOW - 100 * DAY);
        store(old, note("month", NOW - 40 * DAY, LINK), note("new", NOW - DAY, null));
        HomeActivity home = launchHome();
        // All three stored notes start unread, so the bell shows "3". One more received message
        // makes it "4".
        assertEquals("3", badge(home));
        receive(message("/topics/acumen", "newest", "b", null));
        idle();
        assertEquals("4", badge(home));

        RecyclerView list = openList(home);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) item(list, i).findViewById(R.id.title)).getText().toString());
        }
        // The list is sorted newest first by timestamp. Here newest is at NOW, new at NOW minus 1
        // day, month at minus 40 days and old at minus 100 days.
        assertEquals(Arrays.asList("newest", "new", "month", "old"), titles);
        ImageView image = item(list, 3).findViewById(R.id.notification_image);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable); // downloaded off the main thread
        item(list, 1).performClick();
        // The "new" note has no link, so clicking it keeps the list dialog open.
        assertTrue(listFragment(home).getDialog().isShowing());

        // Cancelling the dialog marks every stored note opened (1), and the bell then draws no
        // count text.
        listFragment(home).getDialog().cancel();
        idle();
        for (WeldetorNotification n : Utils.getNotifications(app)) {
            assertEquals(1, n.getOpened());
        }
        assertNull(badge(home));

        Bundle unread = message("/topics/acumen", "unread", "b", LINK + "?new");
        // A sent time of NOW + 1 puts this unread note at position 0, ahead of "newest" at NOW.
        unread.putLong("google.sent_time", NOW + 1);
        receive(unread);
        idle();
        list = openList(home);
        // One holder is bound to the unread item and then rebound to the read item. This shows
        // that binding sets the background to white rather than keeping what the earlier item set.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(card, 0);
        list.getAdapter().bindViewHolder(card, 2); // recycled for a read one without a link
        assertEquals(Color.WHITE, ((ColorDrawable) card.itemView.getBackground()).getColor());
        card.itemView.performClick();
        assertTrue(listFragment(home).getDialog().isShowing());
        // Position 3 is "month", which has a link. Clicking it opens a fragment whose param1 is
        // that link and dismisses the list dialog.
        item(list, 3).performClick();
        idle();
        assertEquals(LINK, HomeActivity.CURRENT_FRAGMENT.getArguments().getString("param1"));
        assertNull(listFragment(home));
    }

    @Test
    public void bellWithoutNotificationsSaysSo() {
        HomeActivity home = launchHome();
        bell(home).performIdentifierAction(R.id.action_notification, 0);
        idle();
        TextView text = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.no_notifications_msg), text.getText().toString());
    }

    @Test
    public void launchFromNotificationOpensItsLinkOnceOrTheList() {
        store(note("a", NOW, LINK));
        // This notification tap carries a link. After HomeActivity is set up, the link's fragment
        // is showing.
        Intent home = launch(new Intent(app, SplashActivity.class).putExtra("NOTIFICATION", true).putExtra("action_url", LINK));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        idle();
        assertEquals(LINK, HomeActivity.CURRENT_FRAGMENT.getArguments().getString("param1"));
        int stack = controller.get().getSupportFragmentManager().getBackStackEntryCount();
        // A full stop and restart must not open the link again, so the back-stack depth stays the
        // same.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(stack, controller.get().getSupportFragmentManager().getBackStackEntryCount());

        // With an empty action_url, the launch opens the notification list instead.
        home = launch(new Intent(app, SplashActivity.class).putExtra("NOTIFICATION", true).putExtra("action_url", ""));
        HomeActivity list = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        assertNotNull(listFragment(list));
    }

    private static String png() throws Exception {
        // Writes an all-black 4x4 RGB PNG to a temp file and returns its file: URI for use as an
        // image URL.
        File png = File.createTempFile("push", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toURI().toString();
    }

    /**
     * Lays out the keys RemoteMessage reads: gcm.notification.* for the notification payload and
     * gcm.n.e set to "1" to mark it as one. action_url is added as a data entry only when link is
     * non-null.
     */
    private static Bundle message(String from, String title, String body, String link) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putLong("google.sent_time", NOW);
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        if (link != null) {
            bundle.putString("action_url", link);
        }
        return bundle;
    }

    private static void receive(Bundle bundle) {
        // A fresh service instance is set up for each message, and onMessageReceived is called
        // directly.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        // Lists every notification posted so far in this test through the shadow
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static WeldetorNotification note(String title, long time, String link) {
        return new WeldetorNotification(title, "body", null, link, time);
    }

    private void store(WeldetorNotification... notifications) {
        // Copies into an ArrayList because Arrays.asList returns a fixed-size list.
        Utils.setNotifications(app, new ArrayList<>(Arrays.asList(notifications)));
    }

    private static NotificationFragment listFragment(HomeActivity home) {
        // Returns null when the dialog fragment is not attached, as the last assertion of the list
        // test expects.
        return (NotificationFragment) home.getSupportFragmentManager().findFragmentByTag(HomeActivity.OPTIONS_DIALOG_TAG);
    }

    private static RecyclerView openList(HomeActivity home) {
        bell(home).performIdentifierAction(R.id.action_notification, 0);
        idle();
        // Opening the list goes through the toolbar's bell action, then idles so the dialog exists
        // before its RecyclerView is looked up.
        return listFragment(home).getDialog().findViewById(R.id.options_list);
    }

    private static Menu bell(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        // Creates a detached holder of view type 0 and binds it, so any position can be checked
        // without scrolling the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text the bell's count layer draws, or null when it draws none. */
    private static String badge(HomeActivity home) {
        Drawable layer = ((LayerDrawable) bell(home).findItem(R.id.action_notification).getIcon()).findDrawableByLayerId(R.id.ic_group_count);
        // A one-element array lets the anonymous Canvas record the text. drawText keeps the last
        // string drawn, and null remains when the layer draws none.
        String[] drawn = {null};
        layer.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }
}
