/*
 * Feeds an eleven-row settings list: a header, seven calculation-method rows, a second header and
 * two juristic-method rows. Each row is a map holding a string resource id for its title, an
 * optional subtitle id and a Boolean checked flag. The constructor builds the rows from the chosen
 * method indices. updateCell recomputes the flags after the public fields change. getItemViewType,
 * isEnabled, getView and updateCell all depend on the fixed positions 0 and 8 being headers, so
 * reordering rows means changing them together.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsCalculationListAdapter extends BaseAdapter {
    // public properties
    public int selectedCalculationMethod;
    /**
     * Index 0 or 1 of the juristic method, shown as rows 9 and 10.
     */
    public int selectedJuristicMethod;

    // Private properties
    private String Type_Key = "type";
    private String Title_Key = "title";
    private String Subtitle_Key = "subtitle";
    private String Selected_Key = "selected";
    /**
     * The view type is chosen by position in getItemViewType, not by this stored value.
     */
    private String Type_Kind_Header = "header";
    private String Type_Kind_Item = "item";
    /**
     * The list index equals the list position.
     */
    private ArrayList<HashMap<String, Object>> dataArray;
    private LayoutInflater inflater;
    private Context adapterContext;

    //////////////////////////////// Ini Method ///////////////////////////////////

    //Init Method
    public SettingsCalculationListAdapter(Context context, int calculationMethod, int juristicMethod) {
        super();
        adapterContext = context;
        inflater = (LayoutInflater) adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // update the information
        selectedCalculationMethod = calculationMethod;
        selectedJuristicMethod = juristicMethod;

        //////////////////// update the information //////////////////////////////
        //update Title 1
        HashMap<String, Object> title_1_Info = new HashMap<>();
        title_1_Info.put(Type_Key, Type_Kind_Header);
        // Titles hold int resource ids, boxed as Integer; getView casts them back to int for
        // setText.
        title_1_Info.put(Title_Key, R.string.settings_calculation_method_title_prayer_time_method);


        // update Title 2
        HashMap<String, Object> title_2_Info = new HashMap<>();
        title_2_Info.put(Type_Key, Type_Kind_Header);
        title_2_Info.put(Title_Key, R.string.settings_calculation_method_title_juristic_method);

        // update Item 1
        HashMap<String, Object> item_1_Info = new HashMap<>();
        item_1_Info.put(Type_Key, Type_Kind_Item);
        item_1_Info.put(Title_Key, R.string.settings_calculation_method_item_jafari_title);
        item_1_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_jafari_subtitle);
        // For example, selectedCalculationMethod 0 checks this first item, at position 1.
        if (selectedCalculationMethod == 0) {
            item_1_Info.put(Selected_Key, true);
        } else {
            item_1_Info.put(Selected_Key, false);
        }

        // update Item 2
        HashMap<String, Object> item_2_Info = new HashMap<>();
        item_2_Info.put(Type_Key, Type_Kind_Item);
        item_2_Info.put(Title_Key, R.string.settings_calculation_method_item_karachi_title);
        item_2_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_karachi_subtitle);
        if (selectedCalculationMethod == 1) {
            item_2_Info.put(Selected_Key, true);
        } else {
            item_2_Info.put(Selected_Key, false);
        }

        // update Item 3
        HashMap<String, Object> item_3_Info = new HashMap<>();
        item_3_Info.put(Type_Key, Type_Kind_Item);
        item_3_Info.put(Title_Key, R.string.settings_calculation_method_item_isna_title);
        item_3_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_isna_subtitle);
        if (selectedCalculationMethod == 2) {
            item_3_Info.put(Selected_Key, true);
        } else {
            item_3_Info.put(Selected_Key, false);
        }

        // update Item 4
        HashMap<String, Object> item_4_Info = new HashMap<>();
        item_4_Info.put(Type_Key, Type_Kind_Item);
        item_4_Info.put(Title_Key, R.string.settings_calculation_method_item_mwl_title);
        item_4_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_mwl_subtitle);
        if (selectedCalculationMethod == 3) {
            item_4_Info.put(Selected_Key, true);
        } else {
            item_4_Info.put(Selected_Key, false);
        }

        // update Item 5
        HashMap<String, Object> item_5_Info = new HashMap<>();
        item_5_Info.put(Type_Key, Type_Kind_Item);
        item_5_Info.put(Title_Key, R.string.settings_calculation_method_item_makkah_title);
        item_5_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_makkah_subtitle);
        if (selectedCalculationMethod == 4) {
            item_5_Info.put(Selected_Key, true);
        } else {
            item_5_Info.put(Selected_Key, false);
        }

        // update Item 6
        HashMap<String, Object> item_6_Info = new HashMap<>();
        item_6_Info.put(Type_Key, Type_Kind_Item);
        item_6_Info.put(Title_Key, R.string.settings_calculation_method_item_egypt_title);
        item_6_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_egypt_subtitle);
        if (selectedCalculationMethod == 5) {
            item_6_Info.put(Selected_Key, true);
        } else {
            item_6_Info.put(Selected_Key, false);
        }

        // update Item 7
        HashMap<String, Object> item_7_Info = new HashMap<>();
        item_7_Info.put(Type_Key, Type_Kind_Item);
        item_7_Info.put(Title_Key, R.string.settings_calculation_method_item_tehran_title);
        item_7_Info.put(Subtitle_Key, R.string.settings_calculation_method_item_tehran_subtitle);
        if (selectedCalculationMethod == 6) {
            item_7_Info.put(Selected_Key, true);
        } else {
            item_7_Info.put(Selected_Key, false);
        }

        // update Item 8
        HashMap<String, Object> item_8_Info = new HashMap<>();
        item_8_Info.put(Type_Key, Type_Kind_Item);
        // The juristic rows carry no subtitle, and their layout has no subtitle label.
        item_8_Info.put(Title_Key, R.string.settings_calculation_method_item_shafii_title);
        // selectedJuristicMethod 0 checks this row, at position 9.
        if (selectedJuristicMethod == 0) {
            item_8_Info.put(Selected_Key, true);
        } else {
            item_8_Info.put(Selected_Key, false);
        }

        // update Item 9
        HashMap<String, Object> item_9_Info = new HashMap<>();
        item_9_Info.put(Type_Key, Type_Kind_Item);
        item_9_Info.put(Title_Key, R.string.settings_calculation_method_item_hanafi_title);
        if (selectedJuristicMethod == 1) {
            item_9_Info.put(Selected_Key, true);
        } else {
            item_9_Info.put(Selected_Key, false);
        }

        // This order puts the headers at positions 0 and 8, the calculation items at 1 to 7 and
        // the juristic items at 9 and 10, which the position checks elsewhere rely on.
        dataArray = new ArrayList<>();
        dataArray.add(title_1_Info);
        dataArray.add(item_1_Info);
        dataArray.add(item_2_Info);
        dataArray.add(item_3_Info);
        dataArray.add(item_4_Info);
        dataArray.add(item_5_Info);
        dataArray.add(item_6_Info);
        dataArray.add(item_7_Info);
        dataArray.add(title_2_Info);
        dataArray.add(item_8_Info);
        dataArray.add(item_9_Info);
    }

    //////////////////////////////// Class Public Method ///////////////////////////////////
    @Override
    public int getCount() {
        // Fixed to the size of dataArray; adding a row means changing this along with the position
        // ranges below.
        return 11;
    }

    @Override
    public int getViewTypeCount() {
        // The three types are 0 for headers, 1 for calculation rows and 2 for juristic rows;
        // getItemViewType must stay within 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        // Positions 9 and 10 fall through to type 2.
        if (position == 0 || position == 8) {
            viewType = 0;
        } else if (position >= 1 && position <= 7) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        Log.v("position print", String.valueOf(viewType) + "  pos: " + String.valueOf(position));
        // Header rows are disabled, so only method rows respond to clicks.
        return viewType != 0;
    }

    @Override
    public Object getItem(int position) {
        return dataArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // distinguish three different kinds of cell
        View view;
        // convertView is ignored, so a new cell is inflated on every call.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.settings_view_title_cell, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_view_calculation_method_cell, null);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_view_juristic_method_cell, null);
                break;
            // This branch is never reached, because getItemViewType returns only 0, 1 or 2.
            default:
                view = inflater.inflate(R.layout.settings_view_title_cell, null);
                break;
        }

        Log.v("position", String.valueOf(position));
        Log.v("type", String.valueOf(viewType));

        // fill the cell according to its type
        HashMap<String, Object> info = dataArray.get(position);
        if (viewType == 0) {
            TextView titleView = (TextView) view.findViewById(R.id.settings_view_title_cell_title_label);
            // setText(int) resolves the string resource whose id was stored in the constructor.
            titleView.setText((int) info.get(Title_Key));
        } else if (viewType == 1) {

            TextView titleView = (TextView) view.findViewById(R.id.settings_view_calculation_cell_title_label);
            TextView subtitleView = (TextView) view.findViewById(R.id.settings_view_calculation_cell_subtitle_label);
            CheckBox selectedBox = (CheckBox) view.findViewById(R.id.settings_view_calculation_cell_checkbox);
            // Every item row was given a Boolean flag in the constructor, so unboxing it here
            // finds a value.
            Boolean selected = (Boolean) info.get(Selected_Key);
            titleView.setText((int)info.get(Title_Key));
            subtitleView.setText((int)info.get(Subtitle_Key));
            selectedBox.setChecked(selected);
        } else {
            TextView titleView = (TextView) view.findViewById(R.id.settings_view_juristic_cell_title_label);
            CheckBox selectedBox = (CheckBox) view.findViewById(R.id.settings_view_juristic_cell_checkbox);
            Boolean selected = (Boolean) info.get(Selected_Key);
            titleView.setText((int)info.get(Title_Key));
            selectedBox.setChecked(selected);
        }
        return view;
    }



    /**
     * Rewrites the checked flags from the two public fields; the checkboxes only show the change
     * once getView runs again. For example, a calculation value of 2 checks row 3 and clears rows
     * 1 to 7 otherwise, and a juristic value of 1 checks row 10.
     */
    public void updateCell() {
        for (int i = 0; i < dataArray.size(); ++i) {
            HashMap<String, Object> info = dataArray.get(i);
            if (i == 0 || i == 8) {
                // header rows carry no selection
            } else if (i >= 1 && i <= 7) {
                // Row i holds calculation method i - 1.
                if (i == (selectedCalculationMethod + 1)) {
                    info.put(Selected_Key, true);
                } else {
                    info.put(Selected_Key, false);
                }
            } else {
                // Rows 9 and 10 map to juristic methods 0 and 1.
                if (i - 9 == selectedJuristicMethod) {
                    info.put(Selected_Key, true);
                } else {
                    info.put(Selected_Key, false);
                }
            }
        }
    }
}
