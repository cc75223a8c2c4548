/*
 * Builds a customer-care screen that shows three forms in three cards, then a numbered list of
 * process steps and four fixed step tiles. newInstance stores the three BasicForm objects in
 * fields. onCreateView hands each card and its form to a PopulateForm helper, then builds the step
 * list from the first form's process list only. PopulateForm fills one card's text, document rows
 * and link rows, and wires contact buttons that read the form when tapped. All three forms must be
 * set before the view is created, because both paths dereference them without null checks.
 */
package in.weldetor.acumengroup.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.BasicForm;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KYCFormFragment extends Fragment {

    /**
     * Source of the first card and of the numbered process steps; onCreateView calls getProcess()
     * on it directly, so it must not be null.
     */
    private BasicForm kycForm;
    private BasicForm nominationForm;
    private BasicForm poaForm;

    /**
     * Sets the forms straight onto the new instance's fields rather than into an arguments Bundle,
     * so they live only on this object and are read when onCreateView runs.
     */
    public static KYCFormFragment newInstance(BasicForm kycForm, BasicForm nominationForm, BasicForm poaForm) {
        KYCFormFragment kyc = new KYCFormFragment();
        kyc.kycForm = kycForm;
        kyc.nominationForm = nominationForm;
        kyc.poaForm = poaForm;
        return kyc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kyc_form_layout, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.customer_care_kyc_modification));
        // Both scroll views are passed to every card so that each card's process_scroll button can
        // move the vertical scroll to the diagram.
        ScrollView scrollView = view.findViewById(R.id.scroll_view);
        HorizontalScrollView horizontalScrollView = view.findViewById(R.id.process_diagram);

        CardView kyc = view.findViewById(R.id.kyc_card);
        // invoke() fills the card at once; the helper is then dropped, but its click listeners
        // keep it and its form reachable.
        new PopulateForm(inflater, kyc, kycForm, scrollView, horizontalScrollView).invoke();

        CardView nomination = view.findViewById(R.id.nomination_card);
        new PopulateForm(inflater, nomination, nominationForm, scrollView, horizontalScrollView).invoke();

        CardView poa = view.findViewById(R.id.poa_card);
        new PopulateForm(inflater, poa, poaForm, scrollView, horizontalScrollView).invoke();

        LinearLayout process_steps = view.findViewById(R.id.process_steps);

        // Steps come only from the first form, and the other two forms' process lists are never
        // shown. An empty list hides the container rather than leaving a blank block.
        if (!kycForm.getProcess().isEmpty()) {
            for (int i = 0; i < kycForm.getProcess().size(); i++) {
                // Index i is shown one-based, so the first step gets "1." and the third "3.";
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Inflating with
                // a null parent drops the root's XML layout_ attributes, so addView supplies the
                // container's default params.
                View step = inflater.inflate(R.layout.process_steps, null);

                ((TextView) step.findViewById(R.id.bullet)).setText(String.format(Locale.ENGLISH, "%d.", i + 1));
                ((TextView) step.findViewById(R.id.step)).setText(kycForm.getProcess().get(i));

                process_steps.addView(step);
            }
        } else {
            process_steps.setVisibility(View.GONE);
        }

        // The four tiles share one inner layout, so each is found by its own id before its
        // step_image and step text are set; their order on screen comes from the layout.
        ConstraintLayout download = view.findViewById(R.id.step_download);
        ((ImageView) download.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_download_form);
        ((TextView) download.findViewById(R.id.step)).setText(R.string.step_download);

        ConstraintLayout attach = view.findViewById(R.id.step_attach);
        ((ImageView) attach.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_attach_proof);
        ((TextView) attach.findViewById(R.id.step)).setText(R.string.step_attach);

        ConstraintLayout courier = view.findViewById(R.id.step_courier);
        ((ImageView) courier.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_courier);
        ((TextView) courier.findViewById(R.id.step)).setText(R.string.step_courier);

        ConstraintLayout email = view.findViewById(R.id.step_email);
        ((ImageView) email.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_email_to_ho);
        ((TextView) email.findViewById(R.id.step)).setText(R.string.step_email);

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the shared flag is set, a zero-length no-op animation is returned so the transition
        // completes at once; otherwise the default animation is resolved.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Fills one card from one form. As an inner class, its listeners call the fragment's
     * getActivity() and getString() when tapped, not when built.
     */
    private class PopulateForm {
        private LayoutInflater inflater;
        private CardView mCardView;
        private BasicForm form;
        private ScrollView scrollView;
        private HorizontalScrollView horizontalScrollView;

        public PopulateForm(LayoutInflater inflater, CardView mCardView, BasicForm form, ScrollView scrollView, HorizontalScrollView horizontalScrollView) {
            this.inflater = inflater;
            this.mCardView = mCardView;
            this.form = form;
            this.scrollView = scrollView;
            this.horizontalScrollView = horizontalScrollView;
        }

        /**
         * Title and description are parsed as HTML, so tags in them render as styled text. The
         * bottom-text step must run after the links step, because it can reverse the links step's
         * hiding.
         */
        public void invoke() {
            ((TextView) mCardView.findViewById(R.id.title)).setText(Html.fromHtml(form.getTitle()));
            ((TextView) mCardView.findViewById(R.id.description)).setText(Html.fromHtml(form.getDescription()));

            LinearLayout documents = mCardView.findViewById(R.id.documents);

            // Each document entry becomes one row with the key as heading; only the first string
            // of its list is shown, so every list needs at least one element. An empty map hides
            // the list and divider5 together.
            if (form.getDocuments().size() > 0) {
                documents.setVisibility(View.VISIBLE);
                mCardView.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
                for (Map.Entry<String, List<String>> entry : form.getDocuments().entrySet()) {
                    View document = inflater.inflate(R.layout.document_item, null);
                    ((TextView) document.findViewById(R.id.heading)).setText(entry.getKey());
                    ((TextView) document.findViewById(R.id.document)).setText(entry.getValue().get(0));

                    documents.addView(document);
                }
            } else {
                documents.setVisibility(View.GONE);
                mCardView.findViewById(R.id.divider5).setVisibility(View.GONE);
            }

            LinearLayout form_links = mCardView.findViewById(R.id.form_links);

            // An empty links map hides the links container; a bottom text below shows it again.
            if (!form.getLinks().isEmpty()) {

                for (Map.Entry<String, String> entry : form.getLinks().entrySet()) {
                    View link_item = inflater.inflate(R.layout.form_item, null);
                    ((TextView) link_item.findViewById(R.id.form_name)).setText(entry.getKey());

                    MaterialButton form_link = link_item.findViewById(R.id.form_link);

                    // Copied into a final local so the anonymous listener keeps this entry's link.
                    final String link = entry.getValue();

                    form_link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.openLinkExternal(getActivity(), link);
                        }
                    });

                    form_links.addView(link_item);
                }
            } else {
                form_links.setVisibility(View.GONE);
            }

            // Inflated every time but attached only when there is bottom text. TextUtils.isEmpty
            // treats null and "" alike, so both leave it hidden and unattached. When added, it
            // follows the link rows as the last child of form_links.
            TextView bottomDesc = (TextView) inflater.inflate(R.layout.bottom_desc_item, null);
            if (!TextUtils.isEmpty(form.getBottomDesc())) {
                bottomDesc.setText(form.getBottomDesc());
                form_links.setVisibility(View.VISIBLE);
                form_links.addView(bottomDesc);
            } else {
                bottomDesc.setVisibility(View.GONE);
            }

            MaterialButton email_form = mCardView.findViewById(R.id.email_button);

            email_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The form's title doubles as the email subject; all three values are read at
                    // tap time.
                    Utils.sendEmail(getActivity(), form.getEmail(), form.getTitle(), form.getEmailBody());
                }
            });

            MaterialButton phone_form = mCardView.findViewById(R.id.phone_button);

            phone_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.dialPhoneNumber(getActivity(), form.getPhone());
                }
            });

            MaterialButton wa_form = mCardView.findViewById(R.id.wa_button);

            wa_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The form's WA text fills the format argument of the customer_care_wa_url
                    // string resource to build the link.
                    Utils.openLink(getActivity(), getString(R.string.customer_care_wa_url, form.getWAText()), false);
                }
            });

            MaterialButton process_scroll = mCardView.findViewById(R.id.process_scroll);

            process_scroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getTop is measured from the diagram's parent, so the scroll lands on the
                    // diagram when that parent is the scroll view's content; x stays 0.
                    int y = horizontalScrollView.getTop();
                    scrollView.scrollTo(0, y);

                }
            });

        }
    }


}
