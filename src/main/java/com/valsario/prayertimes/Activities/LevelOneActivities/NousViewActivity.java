/*
 * Shows a screen with a list on the right and four image buttons on the left, and sends button
 * clicks to other screens. onCreate sets the layout and then runs setupActivity, which registers
 * this activity as the click listener for all four buttons. onClick picks the target screen by the
 * clicked view's id. The top bar's back arrow finishes the activity.
 */
package com.valsario.prayertimes.Activities.LevelOneActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsario.prayertimes.Activities.LevelThreeActivities.RamadanCityActivity;
import com.valsario.prayertimes.Activities.LevelTwoActivities.PrayActionViewActivity;
import com.valsario.prayertimes.Activities.LogicalActivities.LevelOneLogicActivity;
import com.valsario.prayertimes.R;

public class NousViewActivity extends LevelOneLogicActivity implements View.OnClickListener{
    private ListView nousListView;
    private ImageButton leftButtonImg1;
    private ImageButton leftButtonImg2;
    private ImageButton leftButtonImg3;
    private ImageButton leftButtonImg4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupActivity runs, because every view field is looked up
        // from it with findViewById.
        setContentView(R.layout.nous_view_activity_c);
        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The four buttons are assigned only in connectOutlets, so that method must have run by
        // this point or these calls throw NullPointerException.
        leftButtonImg1.setOnClickListener(this);
        leftButtonImg2.setOnClickListener(this);
        leftButtonImg3.setOnClickListener(this);
        leftButtonImg4.setOnClickListener(this);
        nousListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    protected void connectOutlets() {
        super.connectOutlets();
        nousListView=(ListView)findViewById(R.id.nous_view_right_listView);
        leftButtonImg1=(ImageButton)findViewById(R.id.nous_view_left_button1);
        leftButtonImg2=(ImageButton)findViewById(R.id.nous_view_left_button2);
        leftButtonImg3=(ImageButton)findViewById(R.id.nous_view_left_button3);
        leftButtonImg4=(ImageButton)findViewById(R.id.nous_view_left_button4);
    }

    @Override
    public void onClick(View v) {
        // Only buttons 1 and 2 open a screen; a click on button 3 or 4 matches no case and does
        // nothing.
        switch (v.getId()){
            case R.id.nous_view_left_button1:
                startActivity(new Intent(this,PrayActionViewActivity.class));
                break;
            case R.id.nous_view_left_button2:
                startActivity(new Intent(this, RamadanCityActivity.class));
                break;
        }
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        // The back arrow is looked up here rather than in connectOutlets, and tapping it finishes
        // this activity.
        ImageView topLeftBtImg=(ImageView)findViewById(R.id.nous_view_back_arrow_image_view);
        topLeftBtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void setTopBarRightButtonAction() {
        super.setTopBarRightButtonAction();
        ImageButton topRightMarkBtImg=(ImageButton)findViewById(R.id.nous_view_detail_right_imageButton);
        topRightMarkBtImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
