/*
 * Turns a list of Option objects into a two-level expandable drawer menu, where each Option is a
 * group row and the entries of its getSubOptions list are its child rows. The list is kept by
 * reference, so changes to it show up the next time rows are bound. Group and child rows are each
 * inflated once and rebound from a recycled convertView after that. Every bind sets the title, the
 * icon visibility and the expand arrow again, so a reused row never keeps state from another
 * position. A group shows an up or down arrow only when it has at least one child.
 */
package in.weldetor.acumengroup.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldetor.acumengroup.CustomViews.AnimatedExpandableListView;
import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.Option;

import java.util.List;

public class DrawerMenuAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private List<Option> listDataHeader;
    private Context context;

    public DrawerMenuAdapter(Context context, List<Option> listDataHeader) {
        this.context = context;
        this.listDataHeader = listDataHeader;
    }

    @Override
    public Option getChild(int groupPosition, int childPosition) {
        // Unlike getRealChildrenCount, this does not check for a null sub-option list, so it
        // relies on child positions that come from that count.
        return listDataHeader.get(groupPosition).getSubOptions().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the index within the group, so two groups can give their children the
        // same ids. hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

        final Option childOption = getChild(groupPosition, childPosition);
        // A layout is inflated only when no recycled view is offered. Everything below is set on
        // every call, because a recycled view still holds the last child bound to it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_item, null);
        }

        TextView txtListChild = convertView.findViewById(R.id.text);
        ImageView iconImage = convertView.findViewById(R.id.icon);

        txtListChild.setText(childOption.getTitle());

        // -1 means no image. INVISIBLE rather than GONE keeps the icon's space, so titles with and
        // without icons stay lined up.
        if(childOption.getImageResource() != -1) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setBackground(context.getResources().getDrawable(childOption.getImageResource()));
        } else {
            iconImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A null sub-option list counts as zero children, which also leaves the group header
        // without an arrow.
        if(listDataHeader.get(groupPosition).getSubOptions() == null) {
            return 0;
        }
        return listDataHeader.get(groupPosition).getSubOptions().size();
    }

    @Override
    public Option getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, so they change when the list is reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Option parentOption = getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_group_header, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        ImageView iconImage = convertView.findViewById(R.id.icon);

        lblListHeader.setText(parentOption.getTitle());

        // A string such as "R.drawable.name" is resolved by the text after its last dot, looked up
        // as a drawable in this package. It takes priority over the numeric image resource; a name
        // that is not found hides the icon.
        if(!TextUtils.isEmpty(parentOption.getImageResourceString()) && parentOption.getImageResourceString().contains("R.drawable")) {
            // For "R.drawable.ic_home", lastIndexOf(".") + 1 selects "ic_home". getIdentifier
            // returns 0 when no drawable of that name exists.
            int iconResource = context.getResources().getIdentifier(parentOption.getImageResourceString().substring(parentOption.getImageResourceString().lastIndexOf(".") + 1), "drawable", context.getPackageName());
            if (iconResource != 0) {
                iconImage.setBackground(context.getResources().getDrawable(iconResource));
            }
            iconImage.setVisibility(iconResource != 0 ? View.VISIBLE : View.INVISIBLE);
        } else if (parentOption.getImageResource() != -1) {
            iconImage.setBackground(context.getResources().getDrawable(parentOption.getImageResource()));
            iconImage.setVisibility(View.VISIBLE);
        } else {
            iconImage.setVisibility(View.INVISIBLE);

        }

        // The arrow is placed in the end (right) drawable slot. For example, an expanded group
        // with three children gets ic_up_arrow and a collapsed one gets ic_down_arrow. With zero
        // children, 0 clears any arrow left on a recycled header.
        lblListHeader.setCompoundDrawablesWithIntrinsicBounds(0,
                0,
                getRealChildrenCount(groupPosition) > 0
                        ? isExpanded ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow
                        : 0,
                0);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable; clicks are handled by whoever listens on the list view.
        return true;
    }

}
