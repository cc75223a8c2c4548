/*
 * Binds a mixed list of Option rows for a RecyclerView, in which each Option's ListItemType picks
 * either a plain header row or a menu item row. Item rows show an icon resolved from a drawable
 * name or downloaded from a URL. They also show the title, an optional blinking "live" marker, an
 * optional description, and a ChipGroup with one chip per sub-option. Tapping an item row reports
 * that Option to the fragment given at construction, which must implement OptionsListener. Tapping
 * a chip reports the sub-option instead. The fragment's activity is read once in the constructor
 * and used later for drawable lookups.
 */
package in.weldetor.acumengroup.adapters;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.tasks.DownloadImageTask;
import in.weldetor.acumengroup.utils.ThemeUtils;
import in.weldetor.acumengroup.utils.Utils;

import java.util.List;

public class MenuRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Option> optionsList;
    private Fragment fragment;
    private FragmentActivity activity;
    private OptionsListener mListener;


    public MenuRecyclerAdapter(List<Option> optionsList, Fragment fragment) {
        this.optionsList = optionsList;
        // The cast runs at construction, so a fragment that does not implement OptionsListener
        // fails here with a ClassCastException rather than on the first tap.
        this.mListener = (OptionsListener) fragment;
        this.fragment = fragment;
        // getActivity is read once, so the fragment should be attached when the adapter is built;
        // bindData uses this activity for resource lookups.
        this.activity = fragment.getActivity();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the HEADER type gets the header layout. Every other ListItemType value falls
        // through to the item layout with chips.
        if (viewType == ListItemType.HEADER.getType()) {
            return new MenuRecyclerAdapter.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.options_header, parent, false));
        }
        return new MenuRecyclerAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_items_suboptions, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Option option = optionsList.get(position);
        // The branch follows the holder's class, which onCreateViewHolder chose from the same view
        // type.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(option);
            // The listener is replaced on each bind so that the closure reports the Option now at
            // this position, not the one the recycled holder first showed.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelect(option);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindData(option);
        }
    }

    @Override
    public int getItemCount() {
        return optionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every Option must carry a non-null ListItemType, or this call fails.
        return optionsList.get(position).getListItemType()
                .getType();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        TextView description;
        TextView live;
        View mView;
        ChipGroup mSubOptions;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
            description = view.findViewById(R.id.description);
            live = view.findViewById(R.id.live);
            mSubOptions = view.findViewById(R.id.suboptions);
        }

        void bindData(Option option) {
            // An icon string is resolved in one of two ways. "R.drawable.name" is looked up by
            // name in the activity's package and skipped when the lookup returns 0. Any other
            // string containing "http" is downloaded asynchronously into the icon. The icon a
            // recycled row showed is cleared first.
            icon.setImageDrawable(null);
            if (option.getImageResourceString() != null && option.getImageResourceString().contains("R.drawable")) {
                int imageResource = activity.getResources().getIdentifier(option.getImageResourceString().substring(option.getImageResourceString().lastIndexOf(".") + 1), "drawable", activity.getPackageName());
                if (imageResource != 0)
                    icon.setImageResource(imageResource);
            } else if (option.getImageResourceString() != null && option.getImageResourceString().contains("http")) {
                new DownloadImageTask(icon).execute(option.getImageResourceString());
            }
            label.setText(option.getTitle());
            // GONE in the else branch hides a live marker that a recycled row showed for an
            // earlier option.
            if (option.shouldBlink()) {
                live.setVisibility(View.VISIBLE);
                Utils.blinkText(live);
            } else {
                live.setVisibility(View.GONE);
            }
            // A null or empty description removes the line completely, so the row shrinks instead
            // of leaving a blank gap.
            if (TextUtils.isEmpty(option.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(option.getDescription());
            }
            // This assumes getSubOptions returns a list and not null. An empty list hides the chip
            // group.
            if(option.getSubOptions().size() > 0) {
                mSubOptions.setVisibility(View.VISIBLE);
                // Chips left by the previous bind of this recycled holder are removed first;
                // without this, chips would pile up on every rebind.
                mSubOptions.removeAllViews();
                for (int i = 0; i < option.getSubOptions().size(); i++) {
                    // Each chip's listener captures its own sub-option, so a chip tap reports the
                    // sub-option while a tap elsewhere on the row reports the parent.
                    Option subOption = option.getSubOptions().get(i);
                    Chip chip = new Chip(fragment.getActivity());
                    chip.setText(subOption.getTitle());
                    // The chip's fill and stroke colours come from the resources that the theme's
                    // colorSecondary and textRippleColor attributes point to, so chips follow the
                    // current theme.
                    chip.setChipBackgroundColor(ColorStateList.valueOf(fragment.getResources().getColor(ThemeUtils.getColorRes(fragment.getContext(), R.attr.colorSecondary))));
                    chip.setChipStrokeColorResource(ThemeUtils.getColorRes(fragment.getContext(), R.attr.textRippleColor));
                    chip.setTextAppearanceResource(R.style.Chip_Style);
                    chip.setChipStrokeWidth(fragment.getResources().getDimension(R.dimen.chip_width));
                    chip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onSelect(subOption);
                        }
                    });
                    mSubOptions.addView(chip);
                }
            }else{
                mSubOptions.setVisibility(View.GONE);
            }

        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeader;

        public HeaderViewHolder(View view) {
            super(view);
            mHeader = view.findViewById(R.id.header);
        }

        void bindData(Option option) {
            mHeader.setText(option.getTitle());
        }
    }

    /**
     * Implemented by the fragment passed to the constructor; it receives both row taps and chip
     * taps.
     */
    public interface OptionsListener {
        void onSelect(Option option);
    }
}
