/*
 * Feeds a list view from a list of maps, one map per row, and picks between two row layouts from
 * each map's "type" value. Title rows show plain text. Content rows show text at an adjustable
 * size, with bookmark and note icons driven by optional Boolean flags. The size comes from the
 * constructor and can later be changed through fontSize from AdjustTafsirFontSizeDelegate.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class TafsirAdapter extends BaseAdapter implements AdjustTafsirFontSizeDelegate {

    /**
     * Applied only to content rows, in the scaled-pixel units that TextView.setTextSize(float)
     * uses; title rows keep their layout's size.
     */
    private float textSize = 0;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each map holds a String under "text" and "type", and content rows may add Boolean
     * "has_bookmark" and "has_note". When the list is null, getCount reports 0, so no row is
     * requested.
     */
    private List<Map<String, Object>> dataArray;


    public TafsirAdapter(Context context, List<Map<String, Object>> dataArray, float textSize) {
        this.context = context;
        this.dataArray = dataArray;
        this.textSize = textSize;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        int size = 0;
        if (dataArray == null) {
            size = 0;
        } else {
            size = dataArray.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {

        Object o = null;
        if (dataArray == null) {
            o = null;
        } else {
            o = dataArray.get(position);
        }

        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 and 1), since the list keeps a
        // separate recycling pool per type.
        return 2;//return the number of the view style count
    }

    @Override
    public int getItemViewType(int position) {

        int style = 0;

        // Every map needs a String "type". Only the exact value "title" gives style 0; anything
        // else, such as "content", gives style 1.
        String type = (String) dataArray.get(position).get("type");
        if (type.equals("title")) {
            style = 0;
        } else {
            style = 1;
        }

        return style;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh row is inflated on each call, so the current textSize
        // and icon states always apply and nothing stale comes back from a recycled row.
        View v = null;


        int style = getItemViewType(position);

        if (style == 0) {
            //initial the tafsir title view
            v = inflater.inflate(R.layout.tafsir_list_title_item, parent, false);

            TextView titleLabel = (TextView) v.findViewById(R.id.tafsir_list_title_item_title_label);

            //fetch data
            Map<String, Object> data = (Map<String, Object>) this.getItem(position);
            if (data != null) {
                String text = (String) data.get("text");
                titleLabel.setText(text);
            }

        } else {
            //initial the tafsir content view
            v = inflater.inflate(R.layout.tafsir_list_content_item, parent, false);

            TextView contentLabel = (TextView) v.findViewById(R.id.tafsir_list_content_item_title_label);
            ImageView bookmarkIcon = (ImageView) v.findViewById(R.id.tafsir_list_content_item_bookmark_icon_image_view);
            ImageView noteIcon = (ImageView) v.findViewById(R.id.tafsir_list_content_item_note_icon_image_view);

            contentLabel.setTextSize(textSize);

            //fetch data
            Map<String, Object> data = (Map<String, Object>) this.getItem(position);

            if (data != null) {
                String text = (String) data.get("text");
                String type = (String) data.get("type");
                // A style-1 row whose type is not "content" gets only the text size, keeping the
                // layout's default text and icons.
                if (type.equals("content")) {
                    //set bookmark icon's visibility
                    if (data.containsKey("has_bookmark")) {
                        // A missing key hides the icon just as false does.
                        Boolean hasBookmark = (Boolean) data.get("has_bookmark");
                        if (hasBookmark) {
                            bookmarkIcon.setVisibility(View.VISIBLE);
                        } else {
                            bookmarkIcon.setVisibility(View.GONE);
                        }
                    } else {
                        bookmarkIcon.setVisibility(View.GONE);
                    }


                    //set note icon's visibility
                    if (data.containsKey("has_note")) {
                        Boolean hasNote =(Boolean)data.get("has_note");
                        if (hasNote) {
                            noteIcon.setVisibility(View.VISIBLE);
                        } else {
                            noteIcon.setVisibility(View.GONE);
                        }
                    } else {
                        noteIcon.setVisibility(View.GONE);
                    }

                    contentLabel.setText(text);
                }
            }
        }

        return v;
    }

    @Override
    public void fontSize(float value) {
        textSize = value;
    }
}
