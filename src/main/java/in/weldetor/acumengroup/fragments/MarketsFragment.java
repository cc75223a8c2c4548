/*
 * Builds a market menu of nine link sections from the Market in the market field: four on the left
 * (MENU_1_1 to MENU_1_4) and five on the right (MENU_2_1 to MENU_2_5). In each section,
 * inflateItems turns item entries into tappable rows, and an entry keyed "_self" instead becomes
 * the heading's own link. Sections left with no rows hide their list and give the heading a
 * ripple. Afterwards, a dialog is shown when there is no network, and the view is hidden when the
 * first section has no item map. Back presses are passed on to a fragment tagged with
 * WebViewFragment's simple name.
 */
package in.weldetor.acumengroup.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.activity.HomeActivity;
import in.weldetor.acumengroup.pojo.FragmentUtils;
import in.weldetor.acumengroup.pojo.Market;
import in.weldetor.acumengroup.pojo.MarketCategory;
import in.weldetor.acumengroup.utils.Utils;

import java.util.Map;

public class MarketsFragment extends Fragment implements HomeActivity.HomeListener {

    /**
     * Starts as an empty Market, so the field is non-null even without newInstance. newInstance
     * replaces it with the caller's object, which is held only here and not in arguments.
     */
    public Market market = new Market();

    public static MarketsFragment newInstance(Market market) {
        MarketsFragment frag = new MarketsFragment();
        frag.market = market;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_market, container, false);

        // Every section repeats this block: title, rows, optional heading link, then the empty
        // check. Changing one section's behaviour means changing all nine copies.
        LinearLayout first_items = view.findViewById(R.id.first_items);
        ((TextView) view.findViewById(R.id.first_heading)).setText(market.getTitle(MarketCategory.MENU_1_1));
        // The null check must come before inflateItems, which iterates the map without one; a null
        // or empty map adds no rows.
        if (market.getItems(MarketCategory.MENU_1_1) != null && market.getItems(MarketCategory.MENU_1_1).size() > 0) {
            // The heading listener is set only when a "_self" entry exists. It looks the link up
            // again from market when tapped, so it follows whatever map market returns at that
            // time.
            if (inflateItems(inflater, first_items, MarketCategory.MENU_1_1))
                // Set External Link for Self
                view.findViewById(R.id.first_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_1_1).get("_self"), true);
                    }
                });
        }

        // True when the map was null, empty, or held only "_self". For {"_self": url},
        // inflateItems adds zero rows, so the list is hidden and the heading, which then carries
        // the link, gets a ripple. getContext() is usable here because onCreateView runs while
        // attached.
        if (hasNoChildren(first_items)) {
            view.findViewById(R.id.first_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            first_items.setVisibility(View.GONE);
        }

        LinearLayout second_items = view.findViewById(R.id.second_items);
        ((TextView) view.findViewById(R.id.second_heading)).setText(market.getTitle(MarketCategory.MENU_1_2));
        if (market.getItems(MarketCategory.MENU_1_2) != null && market.getItems(MarketCategory.MENU_1_2).size() > 0) {
            if (inflateItems(inflater, second_items, MarketCategory.MENU_1_2))
                // Set External Link for Self
                view.findViewById(R.id.second_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_1_2).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(second_items)) {
            view.findViewById(R.id.second_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            second_items.setVisibility(View.GONE);
        }

        LinearLayout third_items = view.findViewById(R.id.third_items);
        ((TextView) view.findViewById(R.id.third_heading)).setText(market.getTitle(MarketCategory.MENU_1_3));
        if (market.getItems(MarketCategory.MENU_1_3) != null && market.getItems(MarketCategory.MENU_1_3).size() > 0) {
            if (inflateItems(inflater, third_items, MarketCategory.MENU_1_3))
                // Set External Link for Self
                view.findViewById(R.id.third_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_1_3).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(third_items)) {
            view.findViewById(R.id.third_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            third_items.setVisibility(View.GONE);
        }

        LinearLayout fourth_items = view.findViewById(R.id.fourth_items);
        ((TextView) view.findViewById(R.id.fourth_heading)).setText(market.getTitle(MarketCategory.MENU_1_4));
        if (market.getItems(MarketCategory.MENU_1_4) != null && market.getItems(MarketCategory.MENU_1_4).size() > 0) {
            if (inflateItems(inflater, fourth_items, MarketCategory.MENU_1_4))
                // Set External Link for Self
                view.findViewById(R.id.fourth_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_1_4).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(fourth_items)) {
            view.findViewById(R.id.fourth_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            fourth_items.setVisibility(View.GONE);
        }

        // The right column uses the MENU_2 categories and has a fifth section, MENU_2_5, that the
        // left column lacks.
        LinearLayout first_right_items = view.findViewById(R.id.first_right_items);
        ((TextView) view.findViewById(R.id.first_right_heading)).setText(market.getTitle(MarketCategory.MENU_2_1));
        if (market.getItems(MarketCategory.MENU_2_1) != null && market.getItems(MarketCategory.MENU_2_1).size() > 0) {
            if (inflateItems(inflater, first_right_items, MarketCategory.MENU_2_1))
                // Set External Link for Self
                view.findViewById(R.id.first_right_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_2_1).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(first_right_items)) {
            view.findViewById(R.id.first_right_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            first_right_items.setVisibility(View.GONE);
        }

        LinearLayout second_right_items = view.findViewById(R.id.second_right_items);
        ((TextView) view.findViewById(R.id.second_right_heading)).setText(market.getTitle(MarketCategory.MENU_2_2));
        if (market.getItems(MarketCategory.MENU_2_2) != null && market.getItems(MarketCategory.MENU_2_2).size() > 0) {
            if (inflateItems(inflater, second_right_items, MarketCategory.MENU_2_2))
                // Set External Link for Self
                view.findViewById(R.id.second_right_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_2_2).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(second_right_items)) {
            view.findViewById(R.id.second_right_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            second_right_items.setVisibility(View.GONE);
        }

        LinearLayout third_right_items = view.findViewById(R.id.third_right_items);
        ((TextView) view.findViewById(R.id.third_right_heading)).setText(market.getTitle(MarketCategory.MENU_2_3));
        if (market.getItems(MarketCategory.MENU_2_3) != null && market.getItems(MarketCategory.MENU_2_3).size() > 0) {
            if (inflateItems(inflater, third_right_items, MarketCategory.MENU_2_3))
                // Set External Link for Self
                view.findViewById(R.id.third_right_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_2_3).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(third_right_items)) {
            view.findViewById(R.id.third_right_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            third_right_items.setVisibility(View.GONE);
        }

        LinearLayout fourth_right_items = view.findViewById(R.id.fourth_right_items);
        ((TextView) view.findViewById(R.id.fourth_right_heading)).setText(market.getTitle(MarketCategory.MENU_2_4));
        if (market.getItems(MarketCategory.MENU_2_4) != null && market.getItems(MarketCategory.MENU_2_4).size() > 0) {
            if (inflateItems(inflater, fourth_right_items, MarketCategory.MENU_2_4))
                // Set External Link for Self
                view.findViewById(R.id.fourth_right_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_2_4).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(fourth_right_items)) {
            view.findViewById(R.id.fourth_right_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            fourth_right_items.setVisibility(View.GONE);
        }

        // Last section, built the same way as the other eight.
        LinearLayout fifth_right_items = view.findViewById(R.id.fifth_right_items);
        ((TextView) view.findViewById(R.id.fifth_right_heading)).setText(market.getTitle(MarketCategory.MENU_2_5));
        if (market.getItems(MarketCategory.MENU_2_5) != null && market.getItems(MarketCategory.MENU_2_5).size() > 0) {
            if (inflateItems(inflater, fifth_right_items, MarketCategory.MENU_2_5))
                // Set External Link for Self
                view.findViewById(R.id.fifth_right_heading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.openLink(getActivity(), market.getItems(MarketCategory.MENU_2_5).get("_self"), true);
                    }
                });
        }

        if (hasNoChildren(fifth_right_items)) {
            view.findViewById(R.id.fifth_right_heading).setBackground(getContext().getDrawable(R.drawable.ripple_effect));
            fifth_right_items.setVisibility(View.GONE);
        }

        // Runs after every section is built, so the dialog appears over a filled view; the
        // getContext check guards the network query.
        if (getContext() != null) {
            if (!Utils.haveNetworkConnection(getContext())) {
                Utils.showNoInternetDialog(getActivity());
            }
        }

        // Only the first section's map decides this. When it is null, the root is hidden even if
        // other sections have rows.
        if (market.getItems(MarketCategory.MENU_1_1) == null) {
            view.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Static and stateless; counts direct children only, so a "_self" entry, never added as a row,
     * does not count.
     */
    public static boolean hasNoChildren(LinearLayout linearLayout) {
        return linearLayout.getChildCount() == 0;
    }

    /**
     * Returns whether the category's map had a "_self" key and skips that key, so it never becomes
     * a row. Every other entry becomes one market_item TextView: the key is its text, and a tap
     * opens the value with the same true flag the heading uses. Rows follow the map's iteration
     * order. The caller must check the map is non-null first.
     */
    private boolean inflateItems(LayoutInflater inflater, LinearLayout list, MarketCategory category) {
        boolean selfFound = false;

        for (Map.Entry<String, String> entry : market.getItems(category).entrySet()) {
            // An exact, case-sensitive match, so a key such as "_Self" becomes an ordinary row.
            if (entry.getKey().equals("_self")) {
                selfFound = true;
                continue;
            }
            // Inflated without a parent, so the root's XML layout_ attributes are dropped and
            // addView applies the list's default params.
            TextView child = (TextView) inflater.inflate(R.layout.market_item, null);
            child.setText(entry.getKey());

            // Held in a final local so each row's listener keeps its own entry's link.
            final String link = entry.getValue();
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openLink(getActivity(), link, true);
                }
            });

            list.addView(child);
        }

        return selfFound;
    }

    @Override
    public void onAttach(Context context) {
        // Only delegates to the superclass; nothing is taken from the context.
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        // Forward the back press to the web view fragment, if it is shown
        if (getActivity() != null) {
            // Looked up by tag, so it is found only when the web view fragment was added with its
            // simple class name as its tag.
            Fragment toBeProcessed = getActivity().getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getSimpleName());

            // instanceof is false for a null result, so a missing tag match falls through to
            // false, as does a missing activity.
            if (toBeProcessed instanceof HomeActivity.HomeListener) {
                return ((HomeActivity.HomeListener) toBeProcessed).onBackPressed();
            }
        }

        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Same zero-duration switch as in KYCFormFragment: when the shared flag is set, the
        // transition finishes at once.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
