/*
 * Binds a list of Option rows for a RecyclerView shown by a DialogFragment. Each Option's
 * ListItemType picks a header row or an item row. Item rows show a numeric icon resource, the
 * title, an optional blinking "live" marker and an optional description. Tapping an item row
 * passes its Option to the dialog fragment, which must implement OptionsListener. Header rows are
 * not clickable.
 */
package in.weldetor.acumengroup.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.ListItemType;
import in.weldetor.acumengroup.pojo.Option;
import in.weldetor.acumengroup.utils.Utils;

import java.util.List;

public class OptionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Option> optionsList;
    private OptionsListener mListener;


    public OptionsRecyclerAdapter(List<Option> optionsList, DialogFragment fragment) {
        this.optionsList = optionsList;
        // The cast happens here, so a DialogFragment that does not implement OptionsListener fails
        // at construction.
        this.mListener = (OptionsListener)fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only HEADER gets the header layout; every other type uses the item layout.
        if(viewType == ListItemType.HEADER.getType()) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.options_header, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_items, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Option option = optionsList.get(position);
        if(holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindData(option);
            // The listener is set again on each bind so that the captured Option matches the
            // current position of the recycled holder.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelect(option);
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.bindData(option);
        }
    }

    @Override
    public int getItemCount() {
        return optionsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each Option must have a non-null ListItemType for the view type lookup.
        return optionsList.get(position).getListItemType()
                .getType();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        TextView description;
        TextView live;
        View mView;

        public ViewHolder(View view){
            super(view);
            mView = view;
            icon = view.findViewById(R.id.icon);
            label = view.findViewById(R.id.label);
            description = view.findViewById(R.id.description);
            live = view.findViewById(R.id.live);
        }

        void bindData(Option option) {
            // -1 means no icon. The drawable is cleared so a recycled row does not keep the icon
            // of an earlier option.
            if(option.getImageResource() != -1)
                icon.setImageResource(option.getImageResource());
            else
                icon.setImageDrawable(null);
            label.setText(option.getTitle());
            // The live marker shows and blinks only when shouldBlink is true; otherwise GONE
            // removes it from the layout.
            if(option.shouldBlink()){
                live.setVisibility(View.VISIBLE);
                Utils.blinkText(live);
            } else {
                live.setVisibility(View.GONE);
            }
            // A null or empty description is hidden with GONE so the row shrinks instead of
            // leaving a blank gap.
            if(TextUtils.isEmpty(option.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
                description.setText(option.getDescription());
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView mHeader;
        public HeaderViewHolder(View view) {
            super(view);
            mHeader = view.findViewById(R.id.header);
        }

        void bindData(Option option){
            mHeader.setText(option.getTitle());
        }
    }

    /**
     * Implemented by the DialogFragment passed to the constructor; it receives the Option of the
     * tapped item row.
     */
    public interface OptionsListener{
        void onSelect(Option option);
    }
}
