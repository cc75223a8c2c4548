/*
 * Shows the account reactivation screen: two texts that open web pages, and four buttons for
 * email, phone, wa and SMS contact. onCreateView colours the word "here" in both texts. It then
 * wires each view to a Utils helper, with string resources giving the targets and the message
 * text. A shared flag in FragmentUtils can replace the enter and exit transitions with an instant
 * one.
 */
package in.weldetor.acumengroup.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReactivationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReactivationFragment extends Fragment {

    public ReactivationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReactivationFragment.
     */
    public static ReactivationFragment newInstance() {
        return new ReactivationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reactivation_layout, container, false);

        // replaceAll treats "here" as a regular expression and matches every occurrence, including
        // inside longer words such as "where" or "there". Each match is wrapped in a font tag,
        // which Html.fromHtml turns into coloured text.
        String forgotClientCodeString = ((TextView) view.findViewById(R.id.forgot_client_code))
                .getText()
                .toString()
                .replaceAll("here", "<font color='#0083E6'>here</font>");
        ((TextView) view.findViewById(R.id.forgot_client_code)).setText(
                Html.fromHtml(forgotClientCodeString));

        String accountStatusString = ((TextView) view.findViewById(R.id.account_status)).getText()
                .toString()
                .replaceAll("here", "<font color='#0083E6'>here</font>");
        ((TextView) view.findViewById(R.id.account_status)).setText(
                Html.fromHtml(accountStatusString));

        // The whole text view is clickable, not only the coloured word, and a tap anywhere on it
        // opens the client-code page.
        view.findViewById(R.id.forgot_client_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(getActivity(), getString(R.string.get_client_code_url), false);
            }
        });

        view.findViewById(R.id.account_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openLink(getActivity(), getString(R.string.reactivate_account_status_link),
                        false);
            }
        });

        // Every contact button reads its target and text from string resources when clicked, not
        // when the view is built.
        view.findViewById(R.id.email_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.sendEmail(getActivity(),
                                getString(R.string.reactivate_email),
                                getString(R.string.customer_care_reactivate),
                                getString(R.string.reactivate_email_body));
                    }
                });

        view.findViewById(R.id.phone_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone and SMS buttons both use the reactivate_phone resource, so one
                        // number serves both.
                        Utils.dialPhoneNumber(getActivity(), getString(R.string.reactivate_phone));
                    }
                });

        view.findViewById(R.id.wa_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getString with an argument formats customer_care_wa_url, inserting the
                        // reactivate_whatsapp_text string into it before the resulting link is
                        // opened.
                        Utils.openLink(getActivity(),
                                getString(R.string.customer_care_wa_url,
                                        getString(R.string.reactivate_whatsapp_text)), false);
                    }
                });

        view.findViewById(R.id.sms_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.sendSMS(getActivity(),
                                getString(R.string.reactivate_phone),
                                getString(R.string.reactivate_sms_body));
                    }
                });

        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While the shared flag is set, a zero-duration Animation with no transformation makes the
        // transition instant. Otherwise the default handling for nextAnim is used.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {
            };
            a.setDuration(0);
            return a;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
