/*
 * Backs a settings list that mixes section title rows with selectable name rows, each row
 * described by a map. getView chooses one of two layouts per row and reuses inflated views through
 * holder objects kept in each view's tag. For name rows, the selected calculation or Asr method is
 * converted into the list position that represents it, and the check image is shown only on the
 * row at that position. The conversion tables assume calculation entries sit at positions 1 to 7
 * and Asr entries at positions 9 and 10.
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

public class SettingsAlgorithmListAdapter extends BaseAdapter {
    /**
     * Public and read on every getView call, so a new value shows up the next time the rows are
     * drawn; the constructor overwrites these defaults.
     */
    public int selectedCalculationMethod = 2;
    public int selectedAsrMethod = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Each map holds "type" ("title" or anything else for a name row), "title" and "subtitle"
     * string resource ids, and "sub_type" ("calculation" or anything else for Asr).
     */
    private List<Map<String, Object>> dataArray;

    public SettingsAlgorithmListAdapter(Context aContext, List<Map<String,Object>> mList, int calculationMethod, int asrMethod) {
        context = aContext;
        dataArray = mList;
        selectedCalculationMethod = calculationMethod;
        selectedAsrMethod = asrMethod;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private static class ViewHolder_Title {
        TextView titleLabel;
    }

    private static class ViewHolder_Name {
        TextView titleLabel;
        TextView subtitleLabel;
        ImageView checkImageView;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        if (dataArray == null) {
            return 0;
        }
        return dataArray.size();
    }

    @Override
    public Object getItem(int position) {
        if (dataArray != null) {
            return dataArray.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (dataArray == null) {
            return super.getItemViewType(position);
        }

        // Any type other than "title", not only "name", is drawn as a name row.
        String dataTypeString = (String) dataArray.get(position).get("type");
        if (dataTypeString.equals("title")) {
            return 0;
        }
        else {
            // name
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values 0 and 1 from getItemViewType, so the list keeps a separate
        // recycling pool for each layout and a recycled view always carries the holder class of
        // its own type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            ViewHolder_Title holder = null;
            // Inflates and looks up the child views only once per recycled view; afterwards the
            // holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_prayer_algorithm_list_title_item, parent, false);
                holder = new ViewHolder_Title();
                holder.titleLabel = (TextView) convertView.findViewById(R.id.settings_prayer_algorithm_list_item_title_label);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder_Title) convertView.getTag();
            }
            Map<String,Object> item = dataArray.get(position);
            if (item != null) {
                // The "title" entry is a string resource id, unboxed to int for setText.
                int titleRes = (Integer) item.get("title");
                holder.titleLabel.setText(titleRes);
            }
        }
        else {
            // Name
            ViewHolder_Name holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settings_prayer_algorithm_list_name_item, parent, false);
                holder = new ViewHolder_Name();
                holder.titleLabel = (TextView) convertView.findViewById(R.id.settings_prayer_algorithm_list_name_item_title_label);
                holder.subtitleLabel = (TextView) convertView.findViewById(R.id.settings_prayer_algorithm_list_name_item_subtitle_label);
                holder.checkImageView = (ImageView) convertView.findViewById(R.id.ettings_prayer_algorithm_list_name_item_check_image_view);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder_Name) convertView.getTag();
            }
            Map<String,Object> item = dataArray.get(position);
            if (item != null) {
                Integer titleRes = (Integer) item.get("title");
                Integer subtitleRes = (Integer) item.get("subtitle");
                String subType = (String) item.get("sub_type");

                holder.titleLabel.setText(titleRes);
                // A subtitle id of 0 means no subtitle; the label is cleared so a recycled row
                // does not keep the text of an earlier row.
                if (subtitleRes != 0) {
                    holder.subtitleLabel.setText(subtitleRes);
                }
                else {
                    holder.subtitleLabel.setText("");
                }

                // Example: selectedCalculationMethod 2 converts to position 3, so only the
                // calculation row at position 3 shows the check; selectedAsrMethod 1 converts to
                // position 10.
                Integer selectedArrayIndex = -1;
                if (subType.equals("calculation")) {
                    selectedArrayIndex = convertToCalculationArrayIndex(selectedCalculationMethod);
                }
                else {
                    selectedArrayIndex = convertToAsrArrayIndex(selectedAsrMethod);
                }

                // Alpha 0 hides the check image while it keeps its place in the layout, so the row
                // does not shift.
                if (selectedArrayIndex == position) {
                    holder.checkImageView.setAlpha(1.0f);
                }
                else {
                    holder.checkImageView.setAlpha(0.0f);
                }
            }
        }

        return convertView;
    }

    /**
     * Maps a list position back to a method number: positions 1 to 7 give 0 to 6, positions 9 and
     * 10 give 0 and 1, and title positions 0 and 8 or any other value give null.
     */
    private Integer convertToRealIndex(int arrayIndex) {
        if (arrayIndex == 0) {
            return null;
        }
        else if (arrayIndex == 1) {
            return 0;
        }
        else if (arrayIndex == 2) {
            return 1;
        }
        else if (arrayIndex == 3) {
            return 2;
        }
        else if (arrayIndex == 4) {
            return 3;
        }
        else if (arrayIndex == 5) {
            return 4;
        }
        else if (arrayIndex == 6) {
            return 5;
        }
        else if (arrayIndex == 7) {
            return 6;
        }
        else if (arrayIndex == 8) {
            return null;
        }
        else if (arrayIndex == 9) {
            return 0;
        }
        else if (arrayIndex == 10) {
            return 1;
        }
        return null;
    }

    /**
     * Inverse table for calculation methods: method n from 0 to 6 maps to position n + 1, and any
     * other value gives null.
     */
    private Integer convertToCalculationArrayIndex(int realIndex) {
        if (realIndex == 0) {
            return 1;
        }
        else if (realIndex == 1) {
            return 2;
        }
        else if (realIndex == 2) {
            return 3;
        }
        else if (realIndex == 3) {
            return 4;
        }
        else if (realIndex == 4) {
            return 5;
        }
        else if (realIndex == 5) {
            return 6;
        }
        else if (realIndex == 6) {
            return 7;
        }

        return null;
    }

    /**
     * Asr method 0 maps to position 9 and method 1 to position 10; any other value gives null.
     */
    private Integer convertToAsrArrayIndex(int realIndex) {
        if (realIndex == 0) {
            return 9;
        }
        else if (realIndex == 1) {
            return 10;
        }
        return null;
    }
}
