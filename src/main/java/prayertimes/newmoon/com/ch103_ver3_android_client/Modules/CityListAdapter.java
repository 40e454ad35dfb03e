/*
 * Renders CityLoader's list as two kinds of rows: letter headers, which are disabled, and city
 * rows, which show the district, then the province and country code. A row's kind comes from its
 * "type" value, so getViewTypeCount, getItemViewType and isEnabled agree, and a recycled view is
 * only handed back for the same kind. selectedIndex is a public field read in getView, so a
 * changed selection shows only when the rows are drawn again.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * Rows of CityLoader: letter headers and cities. The city at selectedIndex (a position in this
 * adapter's list, or null) is highlighted.
 */
public class CityListAdapter extends BaseAdapter {

    public Integer selectedIndex;

    private Context context;
    private List<Map<String, Object>> cities;

    public CityListAdapter(Context context, List<Map<String, Object>> cities, Integer selectedIndex) {
        this.context = context;
        this.cities = cities;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row whose type is not "city_info" counts as a header of view type 1, including a row
        // with no type at all.
        return isCity(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return isCity(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> info = cities.get(position);
        if (!isCity(position)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.prayer_time_city_list_letter_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.prayer_time_city_list_letter_label)).setText((String) info.get("letter"));
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.prayer_time_city_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.prayer_time_city_list_item_title_label);
        TextView subtitle = (TextView) convertView.findViewById(R.id.prayer_time_city_list_item_subtitle_label);
        title.setText((String) info.get("district"));
        subtitle.setText(info.get("province") + " · " + info.get("iso2"));
        // Comparing with == unboxes the Integer, so the null check must come first or an
        // unselected list would throw a NullPointerException.
        boolean selected = (selectedIndex != null) && (selectedIndex == position);
        // Both branches set the background and title color, so a recycled row that was highlighted
        // is reset when reused for another city.
        convertView.setBackgroundResource(selected ? R.color.prayer_city_selected_bg : android.R.color.transparent);
        title.setTextColor(context.getResources().getColor(selected ? R.color.prayer_green : R.color.prayer_text_dark));
        return convertView;
    }

    private boolean isCity(int position) {
        return "city_info".equals(cities.get(position).get("type"));
    }
}
