/*
 * Exercises OTP login in OTPActivity against the stub server. The tests cover requesting a code
 * for a phone, the 30-second resend countdown, checking a wrong and then the right code, taking
 * the code from an SMS Retriever broadcast, and behaviour while the server is stopped. Each OTP
 * result is handed back to HomeActivity with the OTP activity's result code and intent. The tests
 * then check that HomeActivity shows the reports menu, holds the phone and stores the
 * otp_validated and phone_sent_to_server preference keys. requestCode and verify poll for the
 * screen change or dialog that ends each request, because requests complete off the main thread.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.activity.OTPActivity;
import in.weldetor.acumengroup.fragments.MenuFragment;
import in.weldetor.acumengroup.pojo.MenuType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import server.StubServer;

public class OtpLoginTest extends AppHost {

    /**
     * The stub server remembers the last code it sent per phone, which lastCode(PHONE) reads back.
     */
    private static final String PHONE = "9876543210";

    @Test
    public void restrictedMenuAsksForOtpOnceThenShowsItAndPostsThePhone() {
        HomeActivity home = launchHome();
        home.findViewById(R.id.nav_reports).performClick();
        // The reports tab starts OTPActivity for a result; that request is reused later to deliver
        // the result back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OTPActivity.class.getName(), request.intent.getComponent().getClassName());

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, request.intent).setup().get();
        requestCode(otp, PHONE);
        TextView counter = otp.findViewById(R.id.counter);
        View resend = otp.findViewById(R.id.resend_option);
        // At 29 seconds the countdown still runs and resend is disabled. One more second clears
        // the counter and enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(counter.getText().toString().startsWith("Retry in: "));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", counter.getText().toString());
        assertTrue(resend.isEnabled());
        resend.performClick();
        // Resend is disabled again at once. A fresh countdown text appears once the new request
        // returns.
        assertFalse(resend.isEnabled());
        waitUntil(() -> counter.getText().length() > 0);

        // Picks a six-digit code that differs from the one just sent: "111111" if the stub sent
        // "000000", otherwise "000000".
        verify(otp, "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        assertEquals(home.getString(R.string.otp_mismatch), shownMessage());
        // A mismatch shows a dialog and leaves the OTP screen open for another try.
        assertFalse(otp.isFinishing());

        verify(otp, server.lastCode(PHONE));
        shadowOf(home).receiveResult(request.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        idle();
        assertEquals(MenuType.REPORTS, ((MenuFragment) HomeActivity.CURRENT_FRAGMENT).getType());
        assertEquals(PHONE, HomeActivity.phone);
        assertTrue(key(R.string.otp_validated));
        // The phone is posted to the server asynchronously, so the test waits for the stored flag
        // before checking the server.
        waitUntil(() -> key(R.string.phone_sent_to_server));
        assertTrue(server.postedPhones().contains(PHONE));

        // Drains any queued started activities, so the null check below only concerns the next
        // tap.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.nav_home).performClick();
        home.findViewById(R.id.nav_reports).performClick();
        idle();
        // Once validated, the reports tab opens its menu without starting OTPActivity again.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(MenuType.REPORTS, ((MenuFragment) HomeActivity.CURRENT_FRAGMENT).getType());
    }

    @Test
    public void drawerReportsAsksForOtpAndAnEmptyPhoneOrCancelLeavesItClosed() {
        HomeActivity home = launchHome();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ExpandableListView list = home.findViewById(R.id.expandable_menu);
        list.expandGroup(8);
        idle();
        // performItemClick needs a flat position, so the packed group-8, child-0 position is
        // converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(8, 0)), 0);
        idle();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(OTPActivity.class.getName(), request.intent.getComponent().getClassName());

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, request.intent).setup().get();
        // With the phone field empty, the button only shows the enter_phone_number message.
        otp.findViewById(R.id.button).performClick();
        assertEquals(otp.getString(R.string.enter_phone_number), shownMessage());
        otp.findViewById(R.id.cancel).performClick();
        assertTrue(otp.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        idle();
        // A cancelled result leaves no menu shown and stores no otp_validated key.
        assertFalse(HomeActivity.CURRENT_FRAGMENT instanceof MenuFragment);
        assertFalse(key(R.string.otp_validated));
    }

    @Test
    public void smsRetrievedBroadcastFillsTheCodeAndVerifiesIt() {
        ActivityController<OTPActivity> controller = Robolectric.buildActivity(OTPActivity.class).setup();
        OTPActivity otp = controller.get();
        requestCode(otp, PHONE);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Acumen verification code is " + server.lastCode(PHONE) + "\nFA+9qCX9VSu");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        idle();
        assertEquals(server.lastCode(PHONE), ((EditText) otp.findViewById(R.id.userOTP)).getText().toString());
        // After one more second of main-looper time, verification runs on its own and the activity
        // finishes with RESULT true and the phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(otp::isFinishing);
        assertTrue(shadowOf(otp).getResultIntent().getBooleanExtra("RESULT", false));
        assertEquals(PHONE, shadowOf(otp).getResultIntent().getStringExtra("PHONE"));

        // Destroying the activity leaves no receiver registered for the SMS action.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).isEmpty());
    }

    @Test
    public void withTheServerDownNoCodeNoVerificationAndThePhoneIsPostedAtTheNextStart() {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        requestCode(otp, PHONE);
        HomeActivity home = launchHome();
        // The server stops after a code was issued, so verifying the right code fails with the
        // no_internet_msg dialog.
        server.stop();
        try {
            verify(otp, server.lastCode(PHONE));
            assertEquals(otp.getString(R.string.no_internet_msg), shownMessage());
            assertFalse(otp.isFinishing());
            // Thirty seconds later resend is enabled. ShadowDialog.reset lets the wait see only
            // the dialog from the failed resend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            View resend = otp.findViewById(R.id.resend_option);
            ShadowDialog.reset();
            resend.performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(resend.isEnabled()); // no countdown follows a failed request

            // A second OTP screen requesting a code while the server is down shows the same
            // message.
            OTPActivity second = Robolectric.buildActivity(OTPActivity.class).setup().get();
            ((EditText) second.findViewById(R.id.userPhone)).setText(PHONE);
            ShadowDialog.reset();
            second.findViewById(R.id.button).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(otp.getString(R.string.no_internet_msg), shownMessage());

            home.findViewById(R.id.nav_reports).performClick();
            Intent result = new Intent().putExtra("RESULT", true).putExtra("PHONE", PHONE);
            // A successful result is injected by hand. HomeActivity still stores PHONE in default
            // preferences while the server is down.
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 2, result);
            waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(home).contains("PHONE"));
        } finally {
            // Restarts the stub on the same port and data, so the rest of this test and later
            // tests have a server even if an assertion above failed.
            server = StubServer.start(18089, new File("stubs/server/data"));
        }
        // The next HomeActivity start posts the stored phone exactly once.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> key(R.string.phone_sent_to_server));
        assertEquals(1, server.postedPhones().size());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // A post that should not happen gives nothing to wait on, so the test waits one second of
        // wall time before checking the count is still 1.
        long later = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(1, server.postedPhones().size());
    }

    private static void requestCode(OTPActivity otp, String phone) {
        ((EditText) otp.findViewById(R.id.userPhone)).setText(phone);
        otp.findViewById(R.id.button).performClick();
        // secondStep appears only after the code request returns; at that point first_step must be
        // gone.
        waitUntil(() -> otp.findViewById(R.id.secondStep).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, otp.findViewById(R.id.first_step).getVisibility());
    }

    private static void verify(OTPActivity otp, String code) {
        // Resetting first ensures the dialog awaited below comes from this attempt. The wait ends
        // on either success (finishing) or an error dialog.
        ShadowDialog.reset();
        ((EditText) otp.findViewById(R.id.userOTP)).setText(code);
        otp.findViewById(R.id.button).performClick();
        waitUntil(() -> otp.isFinishing() || ShadowDialog.getLatestDialog() != null);
    }

    private static String shownMessage() {
        // Reads the latest dialog's android.R.id.message text; this fails if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean key(int key) {
        // Only the key's presence is checked, not its stored value.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains(RuntimeEnvironment.getApplication().getString(key));
    }
}
