/*
 * Builds a detail screen from one BasicForm: the title, a description that may carry a tappable
 * link, numbered process steps, four fixed step tiles, document headings, labelled download links,
 * an optional bottom note, and email, phone and WhatsApp buttons. The form is held only in a plain
 * field set by newInstance, and onCreateView and every click listener read it from there. So the
 * fragment must be created through newInstance before its view is built, because any other way
 * leaves form null.
 */
package in.weldetor.acumengroup.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class FormFragment extends Fragment {

    /**
     * Assigned only in newInstance and never written to a Bundle, so the value lives only as long
     * as this fragment object.
     */
    private BasicForm form;

    /**
     * Sets the field directly instead of using arguments, which keeps BasicForm free of any
     * Parcelable or Serializable requirement.
     */
    public static FormFragment newInstance(BasicForm form) {
        FormFragment fragment = new FormFragment();
        fragment.form = form;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.form_layout, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(form.getTitle());
        // When a link URL is present, the whole description view becomes the click target, not
        // only the coloured words.
        if (form.getDescriptionLinkURL() != null) {
            // For example, description "Read the terms here" with link text "terms" becomes "Read
            // the <font color='#0083E6'>terms</font> here" before HTML parsing.
            String linkHtml = "<font color='#0083E6'>" + form.getDescriptionLinkText() + "</font>";
            // Every occurrence of the link text, taken literally, is wrapped. The result is then
            // parsed as HTML.
            String description = form.getDescription().replace(form.getDescriptionLinkText(), linkHtml);
            ((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(description));
            view.findViewById(R.id.description).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openLink(getActivity(), form.getDescriptionLinkURL(), false);
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.description)).setText(Html.fromHtml(form.getDescription()));
        }
        LinearLayout process = view.findViewById(R.id.process_steps);
        // Steps are numbered from 1, so three entries show "1.", "2." and "3."; Locale.ENGLISH
        // keeps ASCII digits whatever the device locale.
        if (!form.getProcess().isEmpty()) {
            for (int i = 0; i < form.getProcess().size(); i++) {
                // With a null parent, the item's root layout attributes are not applied and
                // addView gives it the container's default layout params.
                View steps = inflater.inflate(R.layout.process_steps, null);
                ((TextView) steps.findViewById(R.id.bullet)).setText(String.format(Locale.ENGLISH, "%d.", i + 1));
                ((TextView) steps.findViewById(R.id.step)).setText(form.getProcess().get(i));
                process.addView(steps);
            }
        } else {
            process.setVisibility(View.GONE);
        }

        // All four tiles reuse the child ids step_image and step, so each lookup is scoped to its
        // own tile rather than to the whole view.
        ConstraintLayout stepDownload = view.findViewById(R.id.step_download);
        ((ImageView) stepDownload.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_download_form);
        ((TextView) stepDownload.findViewById(R.id.step)).setText(R.string.step_download);

        ConstraintLayout stepAttach = view.findViewById(R.id.step_attach);
        ((ImageView) stepAttach.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_attach_proof);
        ((TextView) stepAttach.findViewById(R.id.step)).setText(R.string.step_attach);

        ConstraintLayout stepCourier = view.findViewById(R.id.step_courier);
        ((ImageView) stepCourier.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_courier);
        ((TextView) stepCourier.findViewById(R.id.step)).setText(R.string.step_courier);

        ConstraintLayout stepEmail = view.findViewById(R.id.step_email);
        ((ImageView) stepEmail.findViewById(R.id.step_image)).setImageResource(R.drawable.ic_email_to_ho);
        ((TextView) stepEmail.findViewById(R.id.step)).setText(R.string.step_email);

        LinearLayout documentParent = view.findViewById(R.id.documents);
        // Entries appear in the map's iteration order, and only the first string of each value
        // list is shown, so every list needs at least one element.
        if (form.getDocuments().size() > 0) {
            documentParent.setVisibility(View.VISIBLE);
            // divider5 is shown and hidden together with the documents block so it never separates
            // an empty section.
            view.findViewById(R.id.divider5).setVisibility(View.VISIBLE);
            for (Map.Entry<String, List<String>> document : form.getDocuments().entrySet()) {
                View documentItem = inflater.inflate(R.layout.document_item, null);
                ((TextView) documentItem.findViewById(R.id.heading)).setText(document.getKey());
                ((TextView) documentItem.findViewById(R.id.document)).setText(document.getValue().get(0));
                documentParent.addView(documentItem);
            }
        } else {
            documentParent.setVisibility(View.GONE);
            view.findViewById(R.id.divider5).setVisibility(View.GONE);
        }

        LinearLayout links = view.findViewById(R.id.form_links);
        // Each map key becomes the row label and its value the URL behind that row's button.
        if (!form.getLinks().isEmpty()) {
            for (Map.Entry<String, String> formLink : form.getLinks().entrySet()) {
                View formItem = inflater.inflate(R.layout.form_item, null);
                ((TextView) formItem.findViewById(R.id.form_name)).setText(formLink.getKey());
                MaterialButton anchor = formItem.findViewById(R.id.form_link);
                // Copied into a final local on each iteration so every button's listener keeps its
                // own URL.
                final String link = formLink.getValue();
                anchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openLinkExternal(getActivity(), link);
                    }
                });
                links.addView(formItem);
            }
        } else {
            links.setVisibility(View.GONE);
        }

        // This view is added to the form_links container, which is shown for it even when there
        // are no links.
        TextView bottomDesc = (TextView) inflater.inflate(R.layout.bottom_desc_item, null);
        // TextUtils.isEmpty treats both null and "" as empty; in that case the view is hidden and
        // not added to the container.
        if(!TextUtils.isEmpty(form.getBottomDesc())){
            bottomDesc.setText(form.getBottomDesc());
            links.setVisibility(View.VISIBLE);
            links.addView(bottomDesc);
        }else {
            bottomDesc.setVisibility(View.GONE);
        }

        MaterialButton emailButton = view.findViewById(R.id.email_button);
        // The label comes from a string resource, while the click passes the form's email address,
        // title and email body to Utils.sendEmail.
        emailButton.setText(getString(R.string.email_template));
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendEmail(getActivity(), form.getEmail(), form.getTitle(), form.getEmailBody());
            }
        });

        MaterialButton phoneButton = view.findViewById(R.id.phone_button);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dialPhoneNumber(getActivity(), form.getPhone());
            }
        });

        MaterialButton whatsappButton = view.findViewById(R.id.wa_button);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WhatsApp URL is the customer_care_wa_url string resource formatted with the
                // form's WA text as its argument.
                Utils.openLink(getActivity(), getString(R.string.customer_care_wa_url, form.getWAText()), false);
            }
        });

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While the static flag is set, a zero-length empty animation is returned so the fragment
        // appears or leaves at once; otherwise the default transition runs.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
