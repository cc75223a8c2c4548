/*
 * Shows a tabbed menu in which each tab's page is a MenuOptionFragment built from one entry of the
 * options list and shows that entry's sub-options. onCreateView adds one tab per HEADER option and
 * sizes the pager adapter from that tab count. The second setupWithViewPager call then rebuilds
 * the tabs from the adapter's page titles. Selections go through Utils.onSelect, back presses are
 * forwarded to an attached WebViewFragment, and a shared flag can make transitions instant.
 */
package in.weldetor.acumengroup.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.adapters.MenuRecyclerAdapter;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.MenuType;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays menu options.
 */
public class MenuFragment extends Fragment
        implements MenuRecyclerAdapter.OptionsListener, HomeActivity.HomeListener {
    public static final String TAG = "in.weldetor.acumengroup.fragments.MenuFragment";

    /**
     * The inner adapter reads this list in getItem and getPageTitle, so the pages come from
     * whatever list the caller passed to newInstance.
     */
    public List<Option> options = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MenuType type;

    public MenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance(List<Option> options, MenuType type) {
        // options and type are stored only in fields; the Bundle set as arguments stays empty.
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.options = options;
        fragment.type = type;
        fragment.setArguments(args);
        return fragment;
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
        View view = inflater.inflate(R.layout.fragment_menu_layout, container, false);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.pager);

        // Once the adapter is set, this link is made again, and that second call replaces every
        // tab added by the loop below with tabs taken from the adapter.
        tabLayout.setupWithViewPager(viewPager);

        // Create tab titles
        for (Option option : options) {
            // Only HEADER entries add a tab, so the tab count is the number of headers: for
            // example, 5 options with 3 headers give 3 tabs.
            if (option.getListItemType() == ListItemType.HEADER) {
                tabLayout.addTab(tabLayout.newTab().setText(option.getTitle()));
            }
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The page count is fixed here, when the view is created, so later changes to options do
        // not change how many pages exist.
        MyAdapter myAdapter =
                new MyAdapter(getActivity(), getChildFragmentManager(),
                        tabLayout.getTabCount());
        viewPager.setAdapter(myAdapter);
        // With an adapter in place this rebuilds the tab row from getCount and getPageTitle, so
        // the visible titles are the titles of the first totalTabs options.
        tabLayout.setupWithViewPager(viewPager);

        return view;

    }

    @Override
    public void onSelect(Option option) {
        // Selection handling lives in Utils.onSelect, and the host activity is passed to it as the
        // context.
        Utils.onSelect(getActivity(), option);
    }

    @Override
    public boolean onBackPressed() {
        // A back press is handled only when the activity's manager holds a fragment tagged with
        // WebViewFragment's simple class name that implements HomeListener, and that fragment's
        // answer is returned. In every other case false reports the press as not handled.
        if (getActivity() != null) {
            Fragment webViewFragment = getActivity().getSupportFragmentManager()
                    .findFragmentByTag(WebViewFragment.class.getSimpleName());
            if (webViewFragment instanceof HomeActivity.HomeListener) {
                return ((HomeActivity.HomeListener) webViewFragment).onBackPressed();
            }
        }
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // While the shared flag is set, an anonymous Animation with zero duration and no
        // transformation replaces the transition, so the fragment appears or leaves at once.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {
            };
            a.setDuration(0);
            return a;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public MenuType getType() {
        return type;
    }

    /**
     * The page count is fixed at construction, and page i is built from options.get(i).
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {

        private Context myContext;
        int totalTabs;

        public MyAdapter(Context context, FragmentManager fm, int totalTabs) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            myContext = context;
            this.totalTabs = totalTabs;
        }

        // One page per option, showing its sub-options
        @Override
        public Fragment getItem(int position) {
            // The position runs from 0 to totalTabs - 1 and indexes the whole options list,
            // headers or not. Each call creates a fresh MenuOptionFragment.
            Option o = options.get(position);
            return MenuOptionFragment.newInstance(o.getSubOptions(), o.getBottomTitle(),
                    o.getBottomDescription());
        }

        // this counts total number of tabs
        @Override
        public int getCount() {
            return totalTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return options.get(position).getTitle();
        }
    }

}
