/*
 * Lists mosques from a local SQLite database, nearest first, around the user's last saved
 * location. onCreateView fixes the reference point, using the saved coordinates or a built-in pair
 * when either one is zero. loadMosquesResourcesFromDB then fills mosqueInfoLists with one map per
 * row, and initListView checks whether any mosque lies under 50 once its computed distance is
 * divided by 1000, then hands the list to MosqueInfoAdapter. bindActions wires the menu, search
 * and back buttons, a "no mosque info" banner and panel whose visibility the handlers toggle, and
 * list taps that open a detail screen. The class also implements MosqueSearchDelegate by starting
 * MosqueSearchActivity from whatever activity is passed in.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LatLngDistanceUtil;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.MosqueInfoAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.MosqueSearchDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class MosqueFragment extends LevelOneFragment implements MosqueSearchDelegate {

    private ImageButton mainBtn;

    private ImageButton searchBtn;

    private ImageButton ibBack;

    /**
     * Reference point for both the distance check in initListView and the adapter; set once in
     * onCreateView.
     */
    private LatLng currentLatLng;

    /**
     * One map per mosque with the keys name, address, latLng (a LatLng) and description, kept in
     * the query's nearest-first order; the item-click handler indexes it by list position.
     */
    private List<Map<String, Object>> mosqueInfoLists;

    private ListView listView;

    private static final int REQUEST_CODE = 1001;

    /**
     * These fields are bound into the query in loadMosquesResourcesFromDB; the loop locals there
     * with the same names are separate variables.
     */
    private Double latitude;
    private Double longitude;

    /**
     * noMosqueInfoTagLabelRl is the banner that initListView shows when no mosque is near; tapping
     * it opens the noMosqueInfoRl panel, and deleteNoMosqueInfoLabelTv dismisses the banner.
     */
    private RelativeLayout noMosqueInfoRl;
    private TextView noMosqueInfoTagLabel;
    private RelativeLayout noMosqueInfoTagLabelRl;
    private TextView deleteNoMosqueInfoLabelTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activityName = "Mosques_Page";

        // Both values must be present, because comparing the Double fields with 0d unboxes them
        // and a null value would throw NullPointerException.
        HashMap<String, Double> latestLocation = UserSettings.getLatestLocation(this.getActivity());
        this.latitude = latestLocation.get("latitude");
        this.longitude = latestLocation.get("longitude");

        // The saved point is used only when both coordinates are nonzero; for example, latitude 0
        // with longitude 100 falls back to the fixed pair. The fields are overwritten as well, so
        // the query uses the same point as currentLatLng.
        if (this.latitude != 0d && this.longitude != 0d) {
            this.currentLatLng = new LatLng(latitude,longitude);
        } else {
            this.latitude = 34.21454;
            this.longitude = 108.88557;
            this.currentLatLng = new LatLng(34.21454,108.88557);
        }

        // Order matters: initListView reads the list that the load fills, and it uses listView and
        // noMosqueInfoTagLabelRl, which connectLayouts must already have found.
        loadMosquesResourcesFromDB();
        initListView();

        return overallView;
    }

    private void loadMosquesResourcesFromDB() {

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(UserConfigurations.MosqueDatabasePath(this.getActivity()), null);
        this.mosqueInfoLists = new ArrayList<Map<String, Object>>();
        // Sorts by the sum of absolute degree differences, a rough nearness measure. From (34,
        // 108), a row at (34.5, 108.5) scores 1.0 and comes before a row at (35, 107), which
        // scores 2.0. The bound text parameters are converted to numbers by SQLite for the
        // subtraction.
        Cursor cursor = db.rawQuery("select * from mosques order by ABS(?-latitude)+ABS(?-longitude) asc", new String[]{String.valueOf(latitude), String.valueOf(longitude)});
        while (cursor.moveToNext()) {
            // Columns are read by position 1 to 5, skipping column 0, so this depends on the
            // column order of the mosques table. Coordinates are stored as text, and
            // Double.parseDouble throws NumberFormatException on a non-numeric value.
            String latitude = cursor.getString(1);
            String longitude = cursor.getString(2);
            String name = cursor.getString(3);
            String address = cursor.getString(4);
            String description = cursor.getString(5);

            LatLng mosqueLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            Map<String, Object> mosqueMap = new HashMap<>();
            mosqueMap.put("name", name);
            mosqueMap.put("address", address);
            mosqueMap.put("latLng",mosqueLatLng);
            mosqueMap.put("description",description);

            mosqueInfoLists.add(mosqueMap);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
    }

    private void initListView() {
        boolean isActive = false;
        // Stops at the first mosque whose distance divided by 1000 is below 50. For example, a raw
        // distance of 62000 gives 62 and the scan goes on, while 12000 gives 12 and ends the scan.
        for (int i = 0; i < this.mosqueInfoLists.size(); i++) {

            LatLng mosquesLatLng = (LatLng) this.mosqueInfoLists.get(i).get("latLng");
            double distance = LatLngDistanceUtil.getDistance(this.currentLatLng, mosquesLatLng);
            distance = distance/1000;
            System.out.println(distance);
            if(distance < 50) {
                isActive = true;
                break;
            }
        }

        // Also taken when the list is empty, so the banner shows when no rows were loaded.
        if(!isActive){
            this.noMosqueInfoTagLabelRl.setVisibility(View.VISIBLE);
        }

        // The adapter receives mosqueInfoLists and currentLatLng; the item-click handler later
        // reads mosqueInfoLists by the clicked position, so the two must keep the same order.
        MosqueInfoAdapter adapter = new MosqueInfoAdapter(this.getActivity(), this.currentLatLng, this.mosqueInfoLists);
        this.listView.setAdapter(adapter);
    }


    @Override
    public void connectLayouts() {
        this.mainBtn = (ImageButton) this.overallView.findViewById(R.id.level_one_fragment_place_main_menu_button);
        this.searchBtn = (ImageButton) this.overallView.findViewById(R.id.place_main_content_title_tab_imageButton);
        this.ibBack = (ImageButton) this.overallView.findViewById(R.id.level_one_fragment_place_back_button);
        this.listView = (ListView) this.overallView.findViewById(R.id.listView);
        this.noMosqueInfoTagLabel = (TextView) this.overallView.findViewById(R.id.no_mosque_info_tag_label);
        this.deleteNoMosqueInfoLabelTv = (TextView) this.overallView.findViewById(R.id.delete_no_mosque_info_tag_label_tv);
        this.noMosqueInfoRl = (RelativeLayout) this.overallView.findViewById(R.id.no_mosque_info_rl);
        this.noMosqueInfoTagLabelRl = (RelativeLayout) this.overallView.findViewById(R.id.no_mosque_info_tag_label_rl);
    }

    @Override
    public void bindActions() {
        this.mainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        // Only the panel is hidden here; mainBtn and ibBack keep whatever visibility the banner
        // and back handlers last gave them.
        this.searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MosqueFragment.this.getActivity(), MosqueSearchActivity.class);
                MosqueFragment.this.startActivity(intent);

                if(MosqueFragment.this.noMosqueInfoRl.getVisibility() == View.VISIBLE) {
                    MosqueFragment.this.noMosqueInfoRl.setVisibility(View.GONE);
                }
            }
        });

        // Opens the panel and swaps the menu button for the back button; ibBack reverses the panel
        // and the buttons but does not bring the banner back.
        this.noMosqueInfoTagLabelRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueFragment.this.noMosqueInfoRl.setVisibility(View.VISIBLE);
                MosqueFragment.this.mainBtn.setVisibility(View.GONE);
                MosqueFragment.this.ibBack.setVisibility(View.VISIBLE);
                MosqueFragment.this.noMosqueInfoTagLabelRl.setVisibility(View.GONE);
            }
        });

        this.ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueFragment.this.noMosqueInfoRl.setVisibility(View.GONE);
                MosqueFragment.this.mainBtn.setVisibility(View.VISIBLE);
                MosqueFragment.this.ibBack.setVisibility(View.GONE);
            }
        });

        // Dismisses only the banner; the panel and the buttons are left unchanged.
        this.deleteNoMosqueInfoLabelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueFragment.this.noMosqueInfoTagLabelRl.setVisibility(View.GONE);
            }
        });

        // The size check skips the detail screen when the list is empty. Otherwise the clicked
        // position indexes mosqueInfoLists directly, and name, address, latitude, longitude and
        // description are copied from that map as extras. A null name, address or description
        // would throw on toString.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MosqueFragment.this.getActivity(), PlaceMosquesDescriptionActivity.class);
                if(MosqueFragment.this.mosqueInfoLists.size() > 0){
                    intent.putExtra("name", MosqueFragment.this.mosqueInfoLists.get(position).get("name").toString());
                    intent.putExtra("address", MosqueFragment.this.mosqueInfoLists.get(position).get("address").toString());

                    LatLng latLng = (LatLng)MosqueFragment.this.mosqueInfoLists.get(position).get("latLng");
                    double latitude = latLng.latitude;
                    double longitude = latLng.longitude;
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);

                    intent.putExtra("description", MosqueFragment.this.mosqueInfoLists.get(position).get("description").toString());
                    MosqueFragment.this.startActivity(intent);

                    MosqueFragment.this.closeDrawer();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses only the given activity and none of this fragment's fields or views, which is why
     * LifeFragment can call it on an instance that was never attached.
     */
    @Override
    public void search(Activity activity) {
        activity.startActivity(new Intent(activity, MosqueSearchActivity.class));
    }
}
