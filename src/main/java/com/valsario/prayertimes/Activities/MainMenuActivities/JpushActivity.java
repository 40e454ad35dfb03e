/*
 * Shows the push-notification screen: onCreate inflates jpush_activity and then hands over to the
 * inherited setupActivity. The override below wires the layout's back arrow to close the screen.
 */
package com.valsario.prayertimes.Activities.MainMenuActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

/**
 * The screen the main menu opens on top of itself when the user taps a push notification.
 */
public class JpushActivity extends FunctionLogicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById for the back arrow would return null.
        setContentView(R.layout.jpush_activity);
        setupActivity();
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        super.setTopBarLeftButtonAction();
        ImageView imageView = (ImageView) findViewById(R.id.jpush_activity_back_arrow_image_view);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() pops this screen and returns to the activity beneath it.
                finish();
            }
        });
    }
}
