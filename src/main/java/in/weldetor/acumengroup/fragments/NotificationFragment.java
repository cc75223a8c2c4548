/*
 * Shows a list of notifications in an untitled dialog placed near the top-right corner of the
 * screen. newInstance serializes the list into the arguments and onCreate reads it back.
 * onCreateDialog builds and positions the window, and onViewCreated binds the list to
 * NotificationsRecyclerAdapter. Back, cancel and opening a link each call dialogOpened() on a
 * HomeActivity host; opening a link also dismisses the dialog.
 */
package in.weldetor.acumengroup.fragments;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.adapters.NotificationsRecyclerAdapter;
import in.weldetor.acumengroup.pojo.WeldetorNotification;
import in.weldetor.acumengroup.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that displays notifications.
 */
public class NotificationFragment extends DialogFragment
        implements NotificationsRecyclerAdapter.NotificationListener {
    public static final String TAG = "in.weldetor.acumengroup.fragments.NotificationFragment";

    private RecyclerView mList;
    private RecyclerView.Adapter mAdapter;
    private List<WeldetorNotification> notifications = new ArrayList<>();

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NotificationFragment.
     */
    public static NotificationFragment newInstance(List<WeldetorNotification> notifications) {
        // The list is kept in the arguments, so a restored dialog shows it too.
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        // The cast requires a Serializable list such as ArrayList; any other list type throws
        // ClassCastException here.
        args.putSerializable("NOTIFICATIONS", (Serializable) notifications);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is an unchecked cast back to the list type. getArguments must be non-null, so the
        // fragment has to be created through newInstance.
        notifications = (List<WeldetorNotification>) getArguments().getSerializable("NOTIFICATIONS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.options_layout, container);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous subclass hooks both back and cancel, so the host hears about each close
        // made by the user.
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog) {
            @Override
            public void onBackPressed() {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).dialogOpened();
                }
                // dismiss is called instead of the default back handling, which would go through
                // cancel and notify the host a second time.
                super.dismiss();
            }

            @Override
            public void cancel() {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).dialogOpened();
                }
                super.cancel();
            }
        };

        DisplayMetrics metrics = new DisplayMetrics();
        // Multiplying widthDp by the density undoes the division, so the width is the display's
        // pixel width rounded. For example, 1080 px at density 2.75 gives 392.7 dp, then 1080.0 +
        // 0.5, which casts to 1080.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;
        float widthDp = metrics.widthPixels / logicalDensity;
        dialog.getWindow()
                .setLayout((int) (widthDp * logicalDensity + 0.5f), WRAP_CONTENT);

        Window window = dialog.getWindow();
        // Only gravity and offsets change on the window's own LayoutParams. With RIGHT gravity, x
        // is measured from the right edge, so the dialog sits 100 px in from the top-right corner.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        wlp.x = 100;
        wlp.y = 100;

        window.setAttributes(wlp);

        // requestWindowFeature must run before the dialog gets content, and DialogFragment sets
        // its view as the content only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.options_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment as its listener, so a tapped notification's link arrives
        // in openLink.
        mAdapter = new NotificationsRecyclerAdapter(this, getActivity(), notifications);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void openLink(String link) {
        // A null link is ignored and the dialog stays open. Otherwise the link opens first, then
        // the dialog closes and the host is told.
        if (link != null) {
            Utils.openLink(getActivity(), link, false);
            dismiss();
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).dialogOpened();
            }
        }
    }
}
