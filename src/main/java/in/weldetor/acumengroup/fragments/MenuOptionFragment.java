/*
 * Shows one list of options in a vertical RecyclerView with a custom divider, plus an optional
 * title and description. newInstance stores the list and both texts in fields. onViewCreated
 * builds the list and reveals the texts, and each tapped item comes back through onSelect to
 * Utils.onSelect with the host activity.
 */
package in.weldetor.acumengroup.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.adapters.MenuRecyclerAdapter;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays menu options.
 */
public class MenuOptionFragment extends Fragment
        implements MenuRecyclerAdapter.OptionsListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView mTitle;
    private TextView mDesc;
    /**
     * With this default empty list, a fragment created without newInstance shows no rows.
     */
    private List<Option> options = new ArrayList<>();

    private String title;
    private String desc;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MenuOptionFragment.
     */
    public static MenuOptionFragment newInstance(List<Option> options, String title, String desc) {
        MenuOptionFragment fragment = new MenuOptionFragment();
        // The list reference is kept in a field rather than in arguments, and the adapter below
        // shows that same list.
        fragment.options = options;
        fragment.title = title;
        fragment.desc = desc;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_option_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.options_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This fragment is passed as the adapter's listener, so taps on rows arrive in onSelect
        // below.
        mAdapter = new MenuRecyclerAdapter(options, this);
        mRecyclerView.setAdapter(mAdapter);

        DividerItemDecoration decoration =
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the line that the decoration would otherwise draw by
        // default.
        decoration.setDrawable(getContext().getDrawable(R.drawable.divider));
        mRecyclerView.addItemDecoration(decoration);

        // The title and description views are made visible only when their text is non-empty. For
        // null or empty text they keep whatever visibility the layout gives them.
        if (!TextUtils.isEmpty(title)) {
            mTitle = view.findViewById(R.id.title);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        if (!TextUtils.isEmpty(desc)) {
            mDesc = view.findViewById(R.id.description);
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(desc);
        }
    }

    @Override
    public void onSelect(Option option) {
        Utils.onSelect(getActivity(), option);
    }
}
