/*
 * Turns one mosque's info map into a fixed list of detail rows and renders them in a list view.
 * The constructor calls convertMosqueInfoToArray, which builds one small map per row and tags it
 * with a view type under Mosque_Detail_Type_Key. getItemViewType reads that tag, and getView uses
 * it both to pick a layout and to decide how to fill it. Type 1 shows the name with an image found
 * through the MD5 of the name, type 2 shows the description or the address, and type 7 is a
 * trailing row whose layout is inflated but not filled.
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
import java.util.ArrayList;
import java.util.HashMap;

public class MosqueDetailAdapter extends BaseAdapter {
    /**
     * Map key holding each row's view type as an Integer; getItemViewType casts the stored value
     * to Integer and unboxes it.
     */
    public static String Mosque_Detail_Type_Key = "info_type";
    /**
     * Row maps built once in the constructor, in display order: name, description, address, then
     * the type 7 row.
     */
    private ArrayList<HashMap<String, Object>> dataArray;
    private LayoutInflater inflater;
    private Context context;

    public MosqueDetailAdapter(Context c, HashMap<String, Object> info) {
        this.context = c;
        this.dataArray = this.convertMosqueInfoToArray(info);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return this.dataArray != null ? this.dataArray.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Returns 8 so that tag values 0 through 7 are all valid view types for the list; the tags
        // actually stored are 1, 2 and 7.
        int count = 0;
        if(this.dataArray != null && this.dataArray.size() != 0) {
            count = 8;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        System.out.println("~~~~~~~ here 1 position: "+position);

        // Type 0 is returned only when there are no rows; the unboxing below needs a tag in every
        // row, and convertMosqueInfoToArray puts one in each map it builds.
        if(this.dataArray != null && this.dataArray.size() != 0) {
            HashMap<String, Object> tempInfo = this.dataArray.get(position);
            Integer i = (Integer)tempInfo.get(MosqueDetailAdapter.Mosque_Detail_Type_Key);
            System.out.println("type: "+ i);
            type = i;
        }

        return type;
    }

    @Override
    public Object getItem(int position) {
        System.out.println("~~~~~~~ here 2 position: "+position);

        return this.dataArray != null && this.dataArray.size() != 0 ? this.dataArray.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Placeholder returned as is if the type matches none of the layouts below; every call
        // inflates a new view and does not reuse convertView.
        View v = new View(this.context);

        int viewType = this.getItemViewType(position);
        System.out.println("get view 1");

        if(viewType == 1) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_1, null);
        } else if(viewType == 2) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_2, null);
        } else if(viewType == 3) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_3, null);
        } else if(viewType == 4) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_4, null);
        } else if(viewType == 5) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_5, null);
        } else if(viewType == 6) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_6, null);
        } else if(viewType == 7) {
            v = this.inflater.inflate(R.layout.mosque_detail_cell_7, null);
        }

        System.out.println("get view 2");
        // Only types 1 and 2 are filled with data; a type 7 view is returned exactly as inflated.
        if(viewType == 1) {
            HashMap<String, Object> info = (HashMap<String, Object>)this.getItem(position);
            String nameStr = (String)info.get("name");
            TextView titleTextView = (TextView)v.findViewById(R.id.mosque_detail_cell_1_title_label);
            titleTextView.setText(nameStr);
            Resources res = this.context.getResources();
            // The thumbnail is a drawable resource named mosque_image_ plus the lowercase hex MD5
            // of the mosque name, resolved by name at runtime through getIdentifier.
            String mDrawableName = "drawable/mosque_image_"+this.md5(nameStr).toLowerCase();
            int resID = res.getIdentifier(mDrawableName , null, this.context.getPackageName());
            Drawable drawable;
            // The getDrawable overload that takes a theme, passed as null here, exists from API
            // 21; older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = res.getDrawable(resID, null);
            } else {
                drawable = res.getDrawable(resID);
            }
            ImageView thumbnailImageView = (ImageView)v.findViewById(R.id.mosque_detail_cell_1_image_view);
            thumbnailImageView.setImageDrawable(drawable);
        } else if(viewType == 2) {
            HashMap<String, Object> info = (HashMap<String, Object>)this.getItem(position);
            // Defaults kept when neither the description nor the address key has a value.
            String titleStr = "";
            String contentStr = "";
            int iconID = R.drawable.mosque_icon;
            String contentTextColor = "#777777";
            // Each type 2 row carries only one of the two keys, so the description row takes this
            // branch and the address row takes the next. A row whose value is null keeps the empty
            // strings, the mosque icon and the grey text set above.
            if(info.get("description") != null) {
                titleStr = this.context.getResources().getString(R.string.mosque_detail_view_cell_2_title_description);
                contentStr = (String)info.get("description");
                iconID = R.drawable.mosque_icon;
                contentTextColor = "#777777";
            } else if(info.get("address") != null) {
                titleStr = this.context.getResources().getString(R.string.mosque_detail_view_cell_2_title_address);
                contentStr = (String)info.get("address");
                iconID = R.drawable.a_green_location_icon;
                contentTextColor = "#25AD48";
            }
            System.out.println("get view 3");

            TextView tTV = (TextView)v.findViewById(R.id.mosque_detail_cell_2_title_label);
            tTV.setText(titleStr);
            TextView cTV = (TextView)v.findViewById(R.id.mosque_detail_cell_2_subtitle_label);
            cTV.setText(contentStr);
            // The colour string is parsed on every bind: grey #777777 for a description and green
            // #25AD48 for an address.
            cTV.setTextColor(Color.parseColor(contentTextColor));
            ImageView iIV = (ImageView)v.findViewById(R.id.mosque_detail_cell_2_icon_image_view);
            if (Build.VERSION.SDK_INT >= 21) {
                iIV.setImageDrawable(this.context.getResources().getDrawable(iconID, null));
            } else {
                iIV.setImageDrawable(this.context.getResources().getDrawable(iconID));
            }
            System.out.println("get view 4");
        }

        System.out.println("get view 5 \n\n\n");
        return v;
    }

    /**
     * Builds four rows whatever the input holds: the name as type 1, the description and the
     * address as type 2, then a final type 7 row with no data. Each row copies the value under its
     * own key, which is null if info lacks that key. For example, a map holding only name and
     * address still yields four rows, and the description row holds null.
     */
    private ArrayList<HashMap<String, Object>> convertMosqueInfoToArray(HashMap<String, Object>info) {
        ArrayList<HashMap<String, Object>>arr = new ArrayList<HashMap<String, Object>>();
        String[] infoKeys = {"name", "description", "address"};
        for(int i = 0; i < infoKeys.length; i++) {

            HashMap<String, Object> tempInfo = new HashMap<String, Object>();
            String key = infoKeys[i];
            // The type tag depends only on the key, so the description and address rows share type
            // 2 and share the type 2 layout.
            if(key.equals("name")) {
                tempInfo.put(MosqueDetailAdapter.Mosque_Detail_Type_Key, 1);
            } else if(key.equals("description")) {
                tempInfo.put(MosqueDetailAdapter.Mosque_Detail_Type_Key, 2);
            } else if(key.equals("address")) {
                tempInfo.put(MosqueDetailAdapter.Mosque_Detail_Type_Key, 2);
            }
            tempInfo.put(key, info.get(key));
            arr.add(tempInfo);
        }

        // The trailing row holds only the type tag; getView inflates mosque_detail_cell_7 for it
        // and fills nothing.
        HashMap<String, Object> lastInfo = new HashMap<String, Object>();
        lastInfo.put(MosqueDetailAdapter.Mosque_Detail_Type_Key, 7);
        arr.add(lastInfo);

        return arr;
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
     * hex digits, or null if the MD5 algorithm is unavailable.
     */
    public String md5(String s) {
        String s1 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(s.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits so the substring keeps any leading
                // zero: byte 0x0A becomes 0x10A, which is "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            s1 = sb.toString();
        } catch (NoSuchAlgorithmException ex) {

        }


        return s1;
    }

}
