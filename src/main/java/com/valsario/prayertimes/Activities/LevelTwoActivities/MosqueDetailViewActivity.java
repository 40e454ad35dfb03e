/*
 * Shows the stored details of one mosque, picked by the "id" intent extra, as a list.
 * setupActivity reads the matching rows from SQLite through SQLiteHelper and hands the first row
 * to MosqueDetailListAdapter. The back button returns to the previous screen. The share button
 * captures the screen, stores it through PassImageHelper, then opens ShareImageActivity.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.Activities.ShareActivities.ShareImageActivity;
import com.valsario.prayertimes.Modules.MosqueDetailListAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MosqueDetailViewActivity extends FunctionLogicActivity {

    private ListView infoListView;
    private ImageButton shareButton;

    private MosqueDetailListAdapter detailAdapter;

    private HashMap<String, String> mosqueInfo;

    private SQLiteHelper sHelper;

    /**
     * Stays 0 when the caller passes no "id" extra.
     */
    private int mosqueID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mosque_detail_activity);

        mosqueID = getIntent().getIntExtra("id", 0);

        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        sHelper = new SQLiteHelper(this);
        // The database is open only for the single query and is closed before the adapter is
        // built.
        sHelper.openDB();

        ArrayList<HashMap<String, String>> mosques = sHelper.getAllMosques(mosqueID);

        sHelper.closeDB();

        // Only the first matching row is used. With no match, mosqueInfo stays null and the
        // adapter receives null.
        if (mosques.size() > 0) {
            mosqueInfo = mosques.get(0);
        }

        detailAdapter = new MosqueDetailListAdapter(this, mosqueInfo);
        infoListView.setAdapter(detailAdapter);

    }

    @Override
    protected void connectOutlets() {

        overallLayout = (RelativeLayout) findViewById(R.id.mosque_detail_view_overall_layout);
        topBarLeftButton = (Button) findViewById(R.id.mosque_detail_view_back_button);
        shareButton = (ImageButton) findViewById(R.id.mosque_detail_view_share_button);
        infoListView = (ListView) findViewById(R.id.mosque_detail_view_info_list);
    }

    @Override
    protected void setTopBarLeftButtonAction() {

        topBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MosqueDetailViewActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void setTopBarRightButtonAction() {

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The screenshot is stored before ShareImageActivity starts, so the save has to
                // come before startActivity.
                Bitmap screenshotBitmap = screenshot();

                PassImageHelper.saveInstantScreenshot(MosqueDetailViewActivity.this, screenshotBitmap);

                Intent shareIntent = new Intent(MosqueDetailViewActivity.this, ShareImageActivity.class);
                startActivity(shareIntent);

            }
        });
    }
}
