/*
 * Shows a settings list built from an array of title strings. Positions 0 and 2 are disabled
 * header rows that use the title layout. Every other position is an item row with its separator
 * line hidden. isEnabled, getItemViewType and getView each test the same two positions, so the
 * headers must move together in all three.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.R;

public class SettingsViewMainListAdapter extends BaseAdapter {
    private String[] titles;
    private Context adapterContext;
    private LayoutInflater inflater;

    // Init method
    public SettingsViewMainListAdapter(Context context, String[] items) {
        super();
        adapterContext = context;
        inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null array becomes an empty one, so getCount returns 0 instead of throwing.
        if (items != null) {
            titles = items;
        } else {
            titles = new String[0];
        }
    }

    ////////////////////// Class Public Methods ///////////////////////////
    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows at 0 and 2 cannot be clicked.
        return (position != 0 && position != 2);
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 || position == 2) ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // distinguish two different kind of cell
        View view;
        // convertView is not reused; each call inflates a fresh cell.
        if (position == 0 || position == 2) {
            view = inflater.inflate(R.layout.settings_view_title_cell, null);
        } else {
            view = inflater.inflate(R.layout.settings_view_item_cell, null);
        }

        boolean isViewCreated = (view != null);
        Log.v("v is exist", String.valueOf(isViewCreated));

        // assign value to the view
        boolean isTitleCell = (position == 0 || position == 2);
        TextView titleTextView;
        if (isTitleCell) {
            titleTextView = (TextView) view.findViewById(R.id.settings_view_title_cell_title_label);
        } else {
            titleTextView = (TextView) view.findViewById(R.id.settings_view_item_cell_title_label);
            View line = view.findViewById(R.id.settings_view_item_cell_line);
            // INVISIBLE hides the line but keeps its space in the layout, so item rows keep the
            // same height.
            line.setVisibility(View.INVISIBLE);
        }
        String tStr = titles[position];
        Log.v("string", tStr);
        titleTextView.setText(titles[position]);
        return view;
    }
}
