/*
 * Flattens two lists of mosque maps, a nearby list and a list grouped by initial, into one
 * sectioned list view with header rows. The constructor runs convertDataSource, which tags each
 * row map with a cell type string under CELL_TYPE_KEY and inserts header maps. getItemViewType
 * turns that string into a view type from 0 to 3, getView inflates and fills the matching layout,
 * and isEnabled makes both kinds of header unclickable. The row maps are the caller's own maps,
 * which gain the added tag.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MosqueListViewAdapter extends BaseAdapter {

    /**
     * Tag values stored under CELL_TYPE_KEY; getItemViewType maps nearby cell, order cell, nearby
     * header and order header to 0, 1, 2 and 3.
     */
    public static String CELL_TYPE_KEY = "cell_type";
    public static String CELL_TYPE_NEARBY = "nearby_cell";
    public static String HEAD_TYPE_NEARBY = "nearby_head";

    public static String CELL_TYPE_ORDER = "order_cell";
    /**
     * Key in an order header map that holds the initial letter the header shows.
     */
    public static String ORDER_HEAD_VALUE_KEY = "initial";
    public static String HEAD_TYPE_ORDER = "order_head";

    private Context adapterContext;
    private LayoutInflater inflater;
    /**
     * Flattened rows in display order: the nearby header and nearby rows first, then order
     * headers, each followed by the rows sharing its initial.
     */
    public ArrayList<HashMap<String, String>> dataArray;

    public MosqueListViewAdapter(Context c, ArrayList<ArrayList<HashMap<String, String>>> array) {
        this.adapterContext = c;
        this.inflater = (LayoutInflater) this.adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.convertDataSource(array);
    }

    @Override
    public int getCount() {
        return dataArray != null ? dataArray.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four types, matching the values 0 to 3 returned by getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int i = 0;
        HashMap<String, String> mInfo = this.dataArray.get(position);

        // Every row in dataArray carries a tag because convertDataSource sets one on each map it
        // adds; an unrecognised tag falls back to type 0.
        String cellType = mInfo.get(CELL_TYPE_KEY);
        if(cellType.equals(CELL_TYPE_NEARBY)) {
            i = 0;
        } else if(cellType.equals(CELL_TYPE_ORDER)) {
            i = 1;
        } else if(cellType.equals(HEAD_TYPE_NEARBY)) {
            i = 2;
        } else if(cellType.equals(HEAD_TYPE_ORDER)) {
            i = 3;
        }

        return i;
    }

    @Override
    public Object getItem(int position) {
        return this.dataArray != null && position < this.dataArray.size() ? this.dataArray.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A new view is inflated for every row from the layout of its type; convertView is not
        // reused.
        int t = this.getItemViewType(position);
        switch (t) {
            case 0:
                v = this.inflater.inflate(R.layout.mosque_list_view_nearby_cell, null);
                break;
            case 1:
                v = this.inflater.inflate(R.layout.mosque_list_view_order_cell, null);
                break;
            case 2:
                v = this.inflater.inflate(R.layout.mosque_list_view_nearby_header, null);
                break;
            case 3:
                v = this.inflater.inflate(R.layout.mosque_list_view_order_header, null);
                break;
            default:
                v = this.inflater.inflate(R.layout.mosque_list_view_nearby_cell, null);
                break;
        }

        HashMap<String, String> mInfo = this.dataArray.get(position);
        if(t == 0) {
            String titleString = mInfo.get("name");
            String subtitleString = mInfo.get("address");
            String distanceString = mInfo.get("distance");
            // The distance arrives as a string. It is parsed and printed with two decimals in the
            // default locale, so "0.8567" becomes "0.86KM".
            double distance = Double.valueOf(distanceString).doubleValue();
            String convertedDistanceString = String.format("%.2f", distance);

            TextView titleLabel = (TextView) v.findViewById(R.id.mosque_list_view_nearby_cell_title_label);
            titleLabel.setText(titleString);
            TextView subtitleLabel = (TextView) v.findViewById(R.id.mosque_list_view_nearby_cell_subtitle_label);
            subtitleLabel.setText(subtitleString);
            TextView distanceLabel = (TextView) v.findViewById(R.id.mosque_list_view_nearby_cell_distance_label);
            distanceLabel.setText(convertedDistanceString+"KM");
        } else if(t == 1) {
            String titleString = mInfo.get("name");
            TextView titleLabel = (TextView) v.findViewById(R.id.mosque_list_view_order_cell_title_label);
            titleLabel.setText(titleString);
        } else if(t == 3) {
            String initialString = mInfo.get(ORDER_HEAD_VALUE_KEY);
            TextView initialLabel = (TextView) v.findViewById(R.id.mosque_list_view_order_header_initial_Label);
            initialLabel.setText(initialString.toUpperCase());
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, types 2 and 3, report themselves as disabled, so the list does not treat
        // them as selectable items.
        int viewTypeInt = getItemViewType(position);
        return viewTypeInt != 2 && viewTypeInt != 3;
    }

    /**
     * Rebuilds dataArray from array, whose element 0 is the nearby list and element 1 the ordered
     * list. Both elements must be present, though either may be empty.
     */
    private void convertDataSource(ArrayList<ArrayList<HashMap<String, String>>> array) {
        if(this.dataArray == null) {
            this.dataArray = new ArrayList<HashMap<String, String>>();
        } else {
            this.dataArray.clear();
        }

        ArrayList<HashMap<String, String>> nearbyArr = array.get(0);
        //nearby cells
        if(nearbyArr.size() > 0) {
            // A single nearby header is added only when there is at least one nearby row.
            HashMap<String, String> headInfo = new HashMap<String, String>();
            headInfo.put(CELL_TYPE_KEY, HEAD_TYPE_NEARBY);
            this.dataArray.add(headInfo);
            for(int i = 0; i < nearbyArr.size(); i++) {
                HashMap<String, String> mInfo = nearbyArr.get(i);
                // Tags the caller's map in place rather than a copy.
                mInfo.put(CELL_TYPE_KEY, CELL_TYPE_NEARBY);
                this.dataArray.add(mInfo);
            }
        }

        ArrayList<HashMap<String, String>> orderedArr = array.get(1);
        //order cells

        if(orderedArr.size() > 0) {
            // Holds the initial of the previous order row. Starting at "@" means the first row
            // opens a header unless its name_pinyin starts with "@".
            String lastInitial = "@";
            for(int i = 0; i < orderedArr.size(); i++) {
                HashMap<String, String> mInfo = orderedArr.get(i);
                String pinyin = mInfo.get("name_pinyin");
                // Rows with an empty name_pinyin are left out of the list entirely.
                if(pinyin.length() > 0) {
                    String initialPinyin = pinyin.substring(0, 1);
                    // A header is inserted each time the first character changes, compared
                    // case-sensitively. For example, pinyins "an", "ao" and "bei" give header a,
                    // an, ao, header b, bei. If the input is not grouped by initial, the same
                    // initial gets more than one header.
                    if(!initialPinyin.equals(lastInitial)) {
                        lastInitial = initialPinyin;
                        HashMap<String, String> orderHeadInfo = new HashMap<String, String>();
                        orderHeadInfo.put(CELL_TYPE_KEY, HEAD_TYPE_ORDER);
                        orderHeadInfo.put(ORDER_HEAD_VALUE_KEY, initialPinyin);
                        this.dataArray.add(orderHeadInfo);
                    }
                    mInfo.put(CELL_TYPE_KEY, CELL_TYPE_ORDER);
                    this.dataArray.add(mInfo);
                }
            }
        }
    }
}
