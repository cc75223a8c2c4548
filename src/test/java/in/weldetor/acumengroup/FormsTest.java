/*
 * Opens the customer-care form screens (KYC, dematerialisation, reactivation and a form built in
 * the test) and checks what they show and what each button sends. A screen is reached through the
 * drawer's navigation menu, through HomeActivity.startRequestOTPActivity with a fragment, or
 * through Utils.onSelect with a server menu option; shown then reads the view of
 * HomeActivity.CURRENT_FRAGMENT. tap and marked turn a click's intent or page, and a text's
 * coloured spans, into strings, so each check is a single equality.
 */
package in.weldetor.acumengroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.fragments.FormFragment;
import in.weldetor.acumengroup.fragments.KYCFormFragment;
import in.weldetor.acumengroup.pojo.BasicForm;
import in.weldetor.acumengroup.utils.Utils;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FormsTest extends AppHost {

    private static final String SITE = "https://www.acumengroup.example/";
    /**
     * The trailing space is there because tap appends the mail intent's subject after its address.
     */
    private static final String MAIL = "SENDTO mailto:care@acumengroup.example ";
    /**
     * Each expected WhatsApp message is appended to this prefix as its text parameter.
     */
    private static final String WA = "VIEW https://api.whatsapp.com/send?phone=910000000000&text=";
    private HomeActivity home;

    private void start() {
        home = launchHome();
        // Intents from the launch are cleared so getNextStartedActivity in tap returns only what
        // that tap started.
        shadowOf(home).clearNextStartedActivities();
    }

    private View fromDrawer(int item) {
        start();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shown();
    }

    private View shown() {
        // 100 ms of main-looper time lets the fragment transaction commit before the current
        // fragment's view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return HomeActivity.CURRENT_FRAGMENT.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view; the intent it sent to another app, or the page it opened in the app. */
    private String tap(View root, int id) {
        root.findViewById(id).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        // No intent means the click opened a page inside the app, so the WebView of the screen now
        // shown is read.
        if (sent == null) {
            return "page " + shadowOf((WebView) shown().findViewById(R.id.webview)).getLastLoadedUrl();
        }
        // An SMS intent carries its text in sms_body and a mail intent a subject; view and dial
        // intents have neither and yield no trailing text, e.g. "DIAL tel:+910000000000".
        String text = sent.hasExtra("sms_body") ? sent.getStringExtra("sms_body") : sent.getStringExtra(Intent.EXTRA_SUBJECT);
        return sent.getAction().replace("android.intent.action.", "") + " " + sent.getDataString() + (text != null ? " " + text : "");
    }

    /** The parts drawn in the link colour. */
    private static String marked(View view) {
        Spanned text = (Spanned) ((TextView) view).getText();
        StringBuilder marked = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Every coloured span must use this opaque link colour; each span's text is bracketed,
            // so two marked words give "[a][b]".
            assertEquals(0xFF0083E6, span.getForegroundColor());
            marked.append('[').append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append(']');
        }
        return marked.toString();
    }

    @Test
    public void kycScreenShowsThreeFormsStepsAndContacts() {
        View screen = fromDrawer(R.id.nav_customer_care_kyc);
        View kyc = screen.findViewById(R.id.kyc_card);
        View nomination = screen.findViewById(R.id.nomination_card);
        View poa = screen.findViewById(R.id.poa_card);
        ViewGroup documents = kyc.findViewById(R.id.documents);
        // Two document rows on the KYC card, while the nomination card hides its document list.
        assertEquals(2, documents.getChildCount());
        assertEquals("Identity proof", text(documents.getChildAt(1), R.id.heading));
        assertEquals(View.GONE, nomination.findViewById(R.id.documents).getVisibility());
        assertEquals("Power of attorney form", text(poa, R.id.form_name));
        assertEquals("VIEW " + SITE + "forms/poa.pdf", tap(poa, R.id.form_link));

        ViewGroup steps = screen.findViewById(R.id.process_steps);
        assertEquals(4, steps.getChildCount());
        assertEquals("4.", text(steps.getChildAt(3), R.id.bullet));
        assertEquals("Or email it to us", text(screen.findViewById(R.id.step_email), R.id.step));

        View scroll = screen.findViewById(R.id.scroll_view);
        int diagram = screen.findViewById(R.id.process_diagram).getTop();
        // Clicking the nomination card's link scrolls the shared scroll view; the check demands it
        // moved and that the diagram's top now lies in the visible window from y to y plus the
        // view height.
        nomination.findViewById(R.id.process_scroll).performClick();
        int y = scroll.getScrollY();
        assertTrue(y > 0 && diagram >= y && diagram < y + scroll.getHeight());

        assertEquals(MAIL + "KYC modification", tap(kyc, R.id.email_button));
        assertEquals("DIAL tel:+910000000000", tap(kyc, R.id.phone_button));
        assertEquals(WA + "Hi, I need help with KYC modification.", tap(kyc, R.id.wa_button));
        assertEquals(WA + "Hi, I need help with nomination.", tap(nomination, R.id.wa_button));
    }

    @Test
    public void dematFormShowsItsFormAndOpensItsLinks() {
        View screen = fromDrawer(R.id.nav_customer_care_dematerialisation_req_form);
        assertEquals("Dematerialisation request", text(screen, R.id.title));
        // Only the words "depository page" are coloured; clicking the description opens that page
        // in the app, checked last.
        assertEquals("[depository page]", marked(screen.findViewById(R.id.description)));
        assertEquals("Original share certificates", text(screen, R.id.document));
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.process_steps)).getChildCount());
        assertEquals("VIEW " + SITE + "forms/demat-request.pdf", tap(screen, R.id.form_link));
        assertEquals(MAIL + "Dematerialisation request", tap(screen, R.id.email_button));
        assertEquals("DIAL tel:+910000000000", tap(screen, R.id.phone_button));
        assertEquals(WA + "Hi, I need help with dematerialisation.", tap(screen, R.id.wa_button));
        assertEquals("page " + SITE + "depository", tap(screen, R.id.description));
    }

    @Test
    public void formWithoutDocumentsOrLinksHidesBothBlocksAndShowsItsBottomText() {
        start();
        // A form with an empty list and empty maps, whose text "Bottom" the screen is expected to
        // show in its form_links block.
        BasicForm plain = new BasicForm("Plain", "No link", new ArrayList<>(),
                new LinkedHashMap<>(), new LinkedHashMap<>(), "Bottom", "a@b.example", "", "+911", "");
        home.startRequestOTPActivity(false, FormFragment.newInstance(plain));
        View screen = shown();
        // With nothing to list, the document block, its divider and the steps are all hidden.
        for (int id : new int[]{R.id.documents, R.id.divider5, R.id.process_steps}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        assertEquals("[Bottom]", texts(screen.findViewById(R.id.form_links)));
        // performClick returns false when no click listener is set, so the description carries no
        // link here.
        assertFalse(screen.findViewById(R.id.description).performClick());
        // The same form fills all three cards of the KYC screen, and the KYC card shows the bottom
        // text the same way.
        home.startRequestOTPActivity(false, KYCFormFragment.newInstance(plain, plain, plain));
        assertEquals("[Bottom]", texts(shown().findViewById(R.id.kyc_card).findViewById(R.id.form_links)));
    }

    /** The texts a container shows. */
    private static String texts(View container) {
        List<String> shown = new ArrayList<>();
        // A hidden container yields "[]", so an expected "[Bottom]" also proves the block is
        // shown.
        for (int i = 0; container.isShown() && i < ((ViewGroup) container).getChildCount(); i++) {
            shown.add(((TextView) ((ViewGroup) container).getChildAt(i)).getText().toString());
        }
        return shown.toString();
    }

    @Test
    public void reactivationScreenMarksItsLinksAndSendsEachContact() {
        start();
        // The reports menu's option, as MenuFragment hands it on when tapped.
        Utils.onSelect(home, Utils.reportOptions(home).get(1).getSubOptions().get(0));
        View screen = shown();
        // Both help texts mark only the word "here", and tapping each opens its own page in the
        // app.
        assertEquals("[here]", marked(screen.findViewById(R.id.forgot_client_code)));
        assertEquals("[here]", marked(screen.findViewById(R.id.account_status)));
        assertEquals("SENDTO mailto:reactivate@acumengroup.example Reactivate account", tap(screen, R.id.email_button));
        assertEquals("DIAL tel:+910000000001", tap(screen, R.id.phone_button));
        assertEquals(WA + "Hi, I would like to reactivate my account.", tap(screen, R.id.wa_button));
        // The SMS button sends to an smsto: address with a body, which tap reads from sms_body.
        assertEquals("SENDTO smsto:+910000000001 Please reactivate my account.", tap(screen, R.id.sms_button));
        assertEquals("page " + SITE + "client-code", tap(screen, R.id.forgot_client_code));
        assertEquals("page " + SITE + "account-status", tap(screen, R.id.account_status));
    }
}
