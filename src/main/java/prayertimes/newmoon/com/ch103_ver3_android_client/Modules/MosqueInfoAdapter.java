/*
 * Feeds a ListView of mosques; each row shows its 1-based position, the name, the address and the
 * distance from the point given to the constructor. Rows are recycled through a ViewHolder kept in
 * the view's tag, so findViewById runs only when a new row is inflated.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class MosqueInfoAdapter extends BaseAdapter {

    private LatLng currentLatLng;
    private List<Map<String, Object>> mosqueInfoLists;
    private LayoutInflater inflater;

    /**
     * The list reference is kept, not copied. Each map needs a non-null name and address and a
     * LatLng under "latLng".
     */
    public MosqueInfoAdapter(Context context, LatLng latLngA, List<Map<String,Object>> mosqueInfoliss) {
        this.currentLatLng = latLngA;
        this.mosqueInfoLists = mosqueInfoliss;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return mosqueInfoLists.get(position);
    }

    @Override
    public int getCount() {
        return mosqueInfoLists.size();
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so an id does not stay with an item when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.place_main_content_mosque_info_listview_item,null, false);

            holder.name = (TextView) convertView.findViewById(R.id.mosque_adapter_item_name_label);
            holder.address = (TextView) convertView.findViewById(R.id.mosque_adapter_item_address_label);
            holder.distance = (TextView) convertView.findViewById(R.id.mosque_adapter_item_distance_label);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv.setText(String.valueOf(position+1));
        holder.name.setText(mosqueInfoLists.get(position).get("name").toString());
        holder.address.setText(mosqueInfoLists.get(position).get("address").toString());
        double meters = LatLngDistanceUtil.getDistance(currentLatLng, (LatLng)mosqueInfoLists.get(position).get("latLng"));
        // The value from LatLngDistanceUtil is divided by 1000 and printed unrounded, so 2500
        // shows as 2.5km and 1234 as 1.234km.
        holder.distance.setText(meters / 1000 + "km");

        return convertView;
    }

    class ViewHolder{
        TextView tv;
        TextView name;
        TextView address;
        TextView distance;
    }
}
