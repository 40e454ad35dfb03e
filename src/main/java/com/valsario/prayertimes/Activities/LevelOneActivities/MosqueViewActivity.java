package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LevelTwoActivities.MosqueDetailWithPrayerTimeSyncActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.Modules.MosqueListViewAdapter;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

// Level one mosque list view activity
public class MosqueViewActivity extends LevelOneLogicActivity {

    // Class variable
    ArrayList<ArrayList<HashMap<String,String>>> mosques;

    // UI components and related values
    ListView mosqueList;
    MosqueListViewAdapter mosqueAdapter;

    // Helpers
    SQLiteHelper sHelper;

    //------------------ Inherited implementations ------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosque_view_activity);
        setupActivity();
    }

    // Set up essential activity variables
    @Override
    protected void setupActivity(){
        super.setupActivity();
        activityNumber = 3;
        activityName = "Mosques_Page";

        // SQLite Helper
        sHelper = new SQLiteHelper(this);

        //Load and display mosques
        loadMosques();
    }

    // Connect UI components and set up UI customization
    @Override
    protected void connectOutlets(){
        super.connectOutlets();

        // Connect UI components
        overallLayout = (RelativeLayout)findViewById(R.id.mosque_view_overall_layout);
        mosqueList = (ListView)findViewById(R.id.mosque_list_view);
    }

    // Sets up specific navigation bar action for the left button of the top bar
    @Override
    protected void setTopBarLeftButtonAction(){
        super.setTopBarLeftButtonAction();
        ImageView imageView = (ImageView)findViewById(R.id.mosque_section_view_back_arrow_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //------------------ Private methods ------------------//

    // Load and display mosques
    private void loadMosques(){
        // Initialize the mosques data array
        if(mosques == null){
            // Cleared on reuse so that reloading does not append duplicate sections.
            mosques = new ArrayList<>();
        }
        else{
            mosques.clear();
        }

        // Load nearby mosques info
        Double[] coordinates = UserSettingsManager.getLatestLocation(this);
        // With no stored location an empty nearby section is still added, so the full list always
        // stays second.
        if(coordinates != null){
            // The database is opened only around each query and closed right after.
            sHelper.openDB();
            // Uses a radius of 10.0 around the stored coordinates: index 0 is passed first, then
            // index 1.
            ArrayList<HashMap<String,String>> ms = sHelper.getMosquesNearby(10.0, coordinates[0], coordinates[1]);
            sHelper.closeDB();
            mosques.add(ms);
        }else{
            mosques.add(new ArrayList<HashMap<String, String>>());
        }

        // Load all mosques order by name info
        sHelper.openDB();
        ArrayList<HashMap<String,String>> ms = sHelper.getAllMosques(null);
        sHelper.closeDB();

        // Set the array into adapter and set up proper layout and list element click listener
        mosques.add(ms);
        mosqueAdapter = new MosqueListViewAdapter(this, mosques);
        mosqueList.setAdapter(mosqueAdapter);
        mosqueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own dataArray, not the sections list above.
                HashMap<String,String> mInfo = mosqueAdapter.dataArray.get(position);
                String cellType = mInfo.get(MosqueListViewAdapter.CELL_TYPE_KEY);
                // Only the two mosque cell types open the detail page. Taps on any other cell are
                // ignored.
                if(cellType == MosqueListViewAdapter.CELL_TYPE_NEARBY || cellType == MosqueListViewAdapter.CELL_TYPE_ORDER){
                    Log.v("tap mosque list", "cell");
                    // The id is stored as a string in the row and passed to the detail page as an
                    // Integer extra named "id".
                    Integer mID = Integer.valueOf(mInfo.get("id"));
                    Intent intent = new Intent(MosqueViewActivity.this, MosqueDetailWithPrayerTimeSyncActivity.class);
                    intent.putExtra("id", mID);
                    startActivity(intent);
                }
            }
        });
    }
}
