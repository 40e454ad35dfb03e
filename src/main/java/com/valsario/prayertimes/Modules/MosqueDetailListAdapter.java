/*
 * Shows one mosque's name, description and address as a fixed three-row list. getItem maps
 * positions 0, 1 and 2 to the name, description and address strings of the info map, and
 * getItemViewType gives each position its own view type. getView inflates the first row from one
 * layout and the other two from a shared layout, then fills text, colour and icon by position. The
 * first row also loads an image resource whose name is built from the MD5 hex of the mosque name.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class MosqueDetailListAdapter extends BaseAdapter {
    /**
     * Source strings keyed by name, description and address. This map may be null, in which case
     * getItem returns null for every row.
     */
    private HashMap<String, String> mosqueInfo;
    private Context adapterContext;
    private LayoutInflater inflater;
    public MosqueDetailListAdapter(Context c, HashMap<String, String> info) {
        this.mosqueInfo = info;
        this.adapterContext = c;
        this.inflater = (LayoutInflater) this.adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count is fixed at three whichever keys the map holds; a missing key yields a
        // null item, not a shorter list.
        return 3;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, 0 to 2, matching getViewTypeCount; any other
        // position falls to type 0.
        int type = 0;
        switch (position)
        {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }

        return type;
    }

    @Override
    public Object getItem(int position) {
        Object o;
        if(this.mosqueInfo != null) {
            switch (position)
            {
                case 0:
                    o = this.mosqueInfo.get("name");
                    break;
                case 1:
                    o = this.mosqueInfo.get("description");
                    break;
                case 2:
                    o = this.mosqueInfo.get("address");
                    break;
                // Not reached for the three fixed positions; any other position returns the name.
                default:
                    o = this.mosqueInfo.get("name");
                    break;
            }
        } else {
            o = null;
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView can be reused as is because ListView only hands back a view for a row of the
        // same view type. Since each position has its own type, a recycled view already uses this
        // position's layout.
        View v = convertView;
        if (v == null) {
            if(position == 0) {
                v = this.inflater.inflate(R.layout.mosque_detail_list_cell_1, null);
            } else {
                v = this.inflater.inflate(R.layout.mosque_detail_list_cell_2, null);
            }
        }

        if(position == 0) {
            String nameStr = (String)this.getItem(position);
            TextView titleTextView = (TextView)v.findViewById(R.id.mosque_detail_view_cell_1_title);
            titleTextView.setText(nameStr);
            Resources res = this.adapterContext.getResources();
            Drawable drawable = null;
            // With no name there is nothing to hash, so the drawable stays null and the image view
            // is cleared.
            if (nameStr != null) {
                // The resource name is mosque_image_ followed by the lowercase MD5 hex of the
                // name, resolved at runtime through getIdentifier.
                String mDrawableName = "drawable/mosque_image_"+this.md5(nameStr).toLowerCase();
                int resID = res.getIdentifier(mDrawableName , null, this.adapterContext.getPackageName());
                if (Build.VERSION.SDK_INT >= 21) {
                    drawable = res.getDrawable(resID, null);
                } else {
                    drawable = res.getDrawable(resID);
                }
            }
            ImageView thumbnailImageView = (ImageView)v.findViewById(R.id.mosque_detail_view_cell_1_image_view);
            thumbnailImageView.setImageDrawable(drawable);
        } else if(position == 1) {
            String introStr = (String)this.getItem(position);
            TextView introTextView = (TextView)v.findViewById(R.id.mosque_detail_view_list_cell_2_content_text);
            introTextView.setText(introStr);
            // Positions 1 and 2 share a layout and differ only in what is set here: black text,
            // the mosque icon and the description title for 1; green text, the location icon and
            // the address title for 2.
            introTextView.setTextColor(Color.BLACK);
            ImageView iconImageView = (ImageView)v.findViewById(R.id.mosque_detail_view_list_cell_2_icon);
            if (Build.VERSION.SDK_INT >= 21) {
                iconImageView.setImageDrawable(this.adapterContext.getResources().getDrawable(R.drawable.mosque_icon, null));
            } else {
                iconImageView.setImageDrawable(this.adapterContext.getResources().getDrawable(R.drawable.mosque_icon));
            }
            TextView iconTextView = (TextView)v.findViewById(R.id.mosque_detail_view_list_cell_2_title);
            iconTextView.setText(R.string.mosque_detail_view_cell_2_title_description);
        } else if(position == 2) {
            String addressStr = (String)this.getItem(position);
            TextView introTextView = (TextView)v.findViewById(R.id.mosque_detail_view_list_cell_2_content_text);
            introTextView.setText(addressStr);
            introTextView.setTextColor(Color.parseColor("#25AD48"));
            ImageView iconImageView = (ImageView)v.findViewById(R.id.mosque_detail_view_list_cell_2_icon);
            if (Build.VERSION.SDK_INT >= 21) {
                iconImageView.setImageDrawable(this.adapterContext.getResources().getDrawable(R.drawable.a_green_location_icon, null));
            } else {
                iconImageView.setImageDrawable(this.adapterContext.getResources().getDrawable(R.drawable.a_green_location_icon));
            }
            TextView iconTextView = (TextView)v.findViewById(R.id.mosque_detail_view_list_cell_2_title);
            iconTextView.setText(R.string.mosque_detail_view_cell_2_title_address);
        }
        return v;
    }

    /**
     * Uses the same MD5 hex encoding as MosqueDetailAdapter: each byte becomes exactly two
     * lowercase hex digits, for example 0x0A gives "0a", and the result is null if MD5 is
     * unavailable.
     */
    public String md5(String s) {
        String s1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(s.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            s1 = sb.toString();
        } catch (NoSuchAlgorithmException ex) {

        }


        return s1;
    }
}
