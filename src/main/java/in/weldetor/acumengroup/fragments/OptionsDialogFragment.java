/*
 * Shows a selectable list of options in an untitled dialog as wide as the display. The list
 * travels through the arguments Bundle, is read back in onCreate and is bound to
 * OptionsRecyclerAdapter in onViewCreated. A tap comes back to onSelect, which may close the
 * dialog before passing the option to Utils.onSelect. Back and cancel tell a HomeActivity host
 * through dialogDismissed().
 */
package in.weldetor.acumengroup.fragments;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.adapters.OptionsRecyclerAdapter;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that displays options to select from.
 */
public class OptionsDialogFragment extends DialogFragment
        implements OptionsRecyclerAdapter.OptionsListener {
    public static final String TAG = "in.weldetor.acumengroup.fragments.OptionsDialogFragment";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private List<Option> options = new ArrayList<>();

    public OptionsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OptionsDialogFragment.
     */
    public static OptionsDialogFragment newInstance(List<Option> options) {
        // The list is kept in the arguments, so a restored dialog shows it too.
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        Bundle args = new Bundle();
        // The list passed in must implement Serializable, or this cast throws ClassCastException.
        args.putSerializable("OPTIONS", (Serializable) options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read back from the arguments on every create, so it is shown again when the
        // dialog is recreated. Missing arguments throw a NullPointerException here.
        options = (List<Option>) getArguments().getSerializable("OPTIONS");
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
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog) {
            @Override
            public void onBackPressed() {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).dialogDismissed();
                }
                // Calling dismiss skips the default back path through cancel, so dialogDismissed
                // runs once per back press.
                super.dismiss();
            }

            @Override
            public void cancel() {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).dialogDismissed();
                }
                super.cancel();
            }
        };

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = getResources().getDisplayMetrics().density;
        // The width works out to the display's pixel width rounded to the nearest int. No gravity
        // is set, so the window keeps the position its theme gives it.
        float widthDp = metrics.widthPixels / logicalDensity;
        dialog.getWindow()
                .setLayout((int) (widthDp * logicalDensity + 0.5f), WRAP_CONTENT);

        // This is requested before the fragment's view becomes the dialog content, which
        // requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.options_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new OptionsRecyclerAdapter(options, this);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration decoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // With no drawable set, the decoration draws the theme's list divider between rows.
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onSelect(Option option) {
        // Dismissing first means the dialog is already closing when the option's action runs. An
        // option that does not ask to close leaves the dialog open behind that action.
        if (option.shouldCloseDialog()) {
            dismiss();
        }
        Utils.onSelect(getActivity(), option);
    }
}
