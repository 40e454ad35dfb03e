/*
 * Shows the reciters list and lets the user pick one. Rows come from BookRecitersLoader. The
 * adapter ticks the row whose "reciter_number" equals selectedReciter. A tap changes that value in
 * memory and redraws the list. tapBack then writes it to UserSettings and leaves.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookRecitersLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookRecitersListActivity extends BasicLogicActivity{
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Holds a reciter_number value, not a list position. It starts from the saved setting and
     * changes only in memory until tapBack saves it.
     */
    private int selectedReciter;
    private List<Map<String,Object>> dataArray;

    private BookRecitersLoader recitersLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityName = "Quran_Reciter_Page";

        recitersLoader = new BookRecitersLoader(this);
        selectedReciter = UserSettings.getSelectedBookReciter(this);

        dataArray = recitersLoader.getReciters();

        // Only "name" is bound automatically, to the title label. The override below handles the
        // tick on every redraw, including recycled rows.
        adapter = new SimpleAdapter(this,dataArray,R.layout.book_reciters_list_item,new String[]{"name"},new int[]{R.id.book_reciters_list_item_title_label}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                TextView subtitleLabel = (TextView) v.findViewById(R.id.book_reciters_list_item_subtitle_label);
                ImageView tickImageView = (ImageView)v.findViewById(R.id.book_reciters_list_item_tick_image_view);

                // Each row map must hold an Integer under "reciter_number", or this cast fails.
                // Alpha 0 hides the tick but keeps its space in the layout.
                if(((int)dataArray.get(position).get("reciter_number")) == selectedReciter){
                    tickImageView.setAlpha(1.0f);
                }else{
                    tickImageView.setAlpha(0.0f);
                }

                return v;
            }
        };

        // listView must already have been assigned by connectLayouts at this point, or this call
        // throws.
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectAReciter(position);

            }
        });

    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.book_reciters_list);

        listView = (ListView)findViewById(R.id.book_reciters_list_list_view);
    }

    /**
     * Saving before onBackPressed is what persists the choice. Item taps alone only change the
     * in-memory value.
     */
    public void tapBack(View v){
        saveSelectedReciter();
        onBackPressed();
    }

    /**
     * Maps the tapped position to its reciter number; for example, position 2 holding
     * reciter_number 5 sets selectedReciter to 5. notifyDataSetChanged reruns getView so the tick
     * moves to that row.
     */
    private void selectAReciter(int position){
        selectedReciter = (int)dataArray.get(position).get("reciter_number");
        adapter.notifyDataSetChanged();
    }

    private void saveSelectedReciter(){
        UserSettings.saveSelectedBookReciter(this,selectedReciter);
    }
}
