/*
 * Shows one mosque's stored details, chosen by the "id" intent extra, as values typed as Object
 * rendered by MosqueDetailAdapter. setupActivity loads the rows from SQLite and keeps only the
 * first. The back arrow returns to the previous screen. The share button stores a screenshot
 * through PassImageHelper and then opens ShareImageActivity.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareImageActivity;
import com.valsario.prayertimes.Modules.MosqueDetailAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MosqueDetailWithPrayerTimeSyncActivity extends FunctionLogicActivity {
    // topbar 的leftbutton
    private ImageView topBarLeftButton;
    private ImageButton shareButton;

    private ListView infoListView;

    /**
     * Values come from getAllMosques_Object, so entries may hold non-string types for
     * MosqueDetailAdapter.
     */
    private HashMap<String, Object> mosqueInfo;

    MosqueDetailAdapter mAdapter;

    // 本地数据库
    private SQLiteHelper sHelper;

    // id
    private int mosqueID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosque_detail_activity_with_prayer_time_sync);

        // Defaults to 0 when no "id" extra is passed.
        mosqueID = getIntent().getIntExtra("id", 0);

        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        sHelper = new SQLiteHelper(this);
        // Opened only for the single query and closed before the adapter is set.
        sHelper.openDB();

        ArrayList<HashMap<String, Object>> mosques = sHelper.getAllMosques_Object(mosqueID);

        sHelper.closeDB();

        // Only the first row is kept. With no match, mosqueInfo stays null and the adapter gets
        // null.
        if (mosques.size() > 0) {
            mosqueInfo = mosques.get(0);
        }

        mAdapter = new MosqueDetailAdapter(this , mosqueInfo);
        infoListView.setAdapter(mAdapter);
    }

    @Override
    protected void connectOutlets() {
        // The base lookups run first, and the assignments below then set this layout's own views,
        // including overallLayout.
        super.connectOutlets();

        overallLayout = (RelativeLayout) findViewById(R.id.mosque_detail_activity_with_prayer_time_overall_layout);
        // The back arrow is an ImageView held in this class's own topBarLeftButton field, which
        // setTopBarLeftButtonAction uses.
        topBarLeftButton = (ImageView) findViewById(R.id.mosque_detail_activity_with_prayer_time_back_arrow_image_view);
        infoListView = (ListView) findViewById(R.id.mosque_detail_activity_with_prayer_time_list_view);
        shareButton = (ImageButton) findViewById(R.id.mosque_detail_activity_with_prayer_time_share_button);

    }

    @Override
    protected void setTopBarLeftButtonAction() {
        topBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueDetailWithPrayerTimeSyncActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void setTopBarRightButtonAction() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screenshot must be saved before the share screen starts, so the order of
                // these three steps matters.
                Bitmap screenshotBitmap = screenshot();
                PassImageHelper.saveInstantScreenshot(MosqueDetailWithPrayerTimeSyncActivity.this,screenshotBitmap);
                Intent shareIntent = new Intent(MosqueDetailWithPrayerTimeSyncActivity.this,ShareImageActivity.class);
                startActivity(shareIntent);
            }
        });
    }

    private void getInfoFromServer(){

    }


}
