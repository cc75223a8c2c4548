/*
 * A ListView adapter that shows one row per title, with the icon taken from the Option stored
 * under that same title in the map. Each call inflates a fresh row; convertView is not reused.
 */
package in.weldetor.acumengroup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.weldetor.acumengroup.R;
import in.weldetor.acumengroup.pojo.Option;

import java.util.HashMap;
import java.util.List;

public class OptionsAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final List<String> titles;
    private final HashMap<String, Option> options;

    public OptionsAdapter(Context context, List<String> titles, HashMap<String, Option> options) {
        // -1 is passed as the layout id because getView is overridden and inflates its own layout.
        super(context, -1, titles);
        this.context = context;
        this.titles = titles;
        this.options = options;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String title = titles.get(position);
        // Options are looked up by title, so every title in the list needs an entry in the map.
        Option option = options.get(title);
        View rowView = inflater.inflate(R.layout.options_items, parent, false);
        TextView label = rowView.findViewById(R.id.label);
        ImageView icon = rowView.findViewById(R.id.icon);

        label.setText(title);
        // With -1 the icon is left at whatever the layout defines.
        if (option.getImageResource() != -1) {
            icon.setImageResource(option.getImageResource());
        }

        return rowView;
    }
}
