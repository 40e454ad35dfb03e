/*
 * Adapts the chapter maps built by BookStudiesLoader.getStudiesList to list rows, one row per map
 * in the given list. Each row shows the chapter name, place name, percentage text and
 * learned/total sections as stored strings, while a ProgressPercentageView is filled from the
 * float fraction.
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
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.ProgressPercentageView;

public class BookStudiesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Kept by reference, so edits to the caller's list appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataArray;


    public BookStudiesListAdapter(Context context,
                                  List<Map<String, Object>> dataArray)
    {
        this.dataArray = dataArray;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as a Long rather than the row's map.
        return this.getItemId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> model = dataArray.get(position);
        // A new row is inflated on every call and the passed convertView is not reused.
        convertView = inflater.inflate(R.layout.book_study_item, null);

        TextView titleLabel = (TextView) convertView.findViewById(R.id.book_study_item_title_label);
        TextView subtitleLabel = (TextView) convertView.findViewById(R.id.book_study_item_subtitle_label);
        TextView percentageLabel = (TextView) convertView.findViewById(R.id.book_study_item_percentage_label);
        TextView completionLabel = (TextView) convertView.findViewById(R.id.book_study_item_completion_label);


        ProgressPercentageView percentageView = (ProgressPercentageView) convertView.findViewById(R.id.book_study_item_background_color_view);

        // Each map must hold a Float under "percentage": a missing value fails on unboxing, and an
        // Integer fails the cast.
        float percentage = (Float)model.get("percentage");
        // A fraction at or below 0.000001 leaves the view's percentage as inflated and skips the
        // redraw.
        if (percentage > 0.000001f)
        {
            percentageView.percentage = percentage;
            percentageView.invalidate();
        }



        // Each text key must hold a String or null, since another type fails the cast.
        titleLabel.setText((String)model.get("chapter_name"));
        subtitleLabel.setText((String)model.get("come_to_the_world_place_name"));
        percentageLabel.setText((String)model.get("completion_percentage"));
        completionLabel.setText((String)model.get("learned_sections"));

        return convertView;
    }
}
