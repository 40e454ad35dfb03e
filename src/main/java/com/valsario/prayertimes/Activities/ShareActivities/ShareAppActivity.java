/*
 * Fills the share screen with fixed app-promotion content: the title, text and link come from
 * UserConfiguration, and the picture is the square app icon decoded from resources. connectOutlets
 * binds the layout's buttons into the inherited fields and binds this class's own labels.
 * loadValuesFromIntent then writes into those labels, so connectOutlets must have run first. Only
 * the inherited shareType is consulted; no extras are read from the intent.
 */
package com.valsario.prayertimes.Activities.ShareActivities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.ShareLogicActivity;
import com.valsario.prayertimes.Modules.UserConfiguration;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeixinShareType;
import com.valsario.prayertimes.R;

public class ShareAppActivity extends ShareLogicActivity {

    private TextView appNameLabel;
    private TextView shareTitleLabel;
    private TextView shareContentLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come before any findViewById below, or every lookup returns null.
        setContentView(R.layout.weixin_share_app_activity);

        setupActivity();
    }

    @Override
    protected void loadValuesFromIntent() {
        // A share type that is already set keeps priority; only an unset one falls back to a link
        // share.
        if (shareType == WeixinShareType.UNDEFINED)
        {
            shareType = WeixinShareType.URL;
        }

        titleString = UserConfiguration.Wei_Xin_Share_This_App_Title;
        contentString = UserConfiguration.Wei_Xin_Share_This_App_Content;
        urlString = UserConfiguration.Wei_Xin_Share_This_App_URL;

        // The icon is decoded into a bitmap and stored in the inherited bitmapImage field for the
        // share.
        bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_square);

        appNameLabel.setText(getString(R.string.app_name));
        shareTitleLabel.setText(titleString);
        shareContentLabel.setText(contentString);
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout)findViewById(R.id.weixin_share_app_activity_overall_layout);
        sessionButton = (Button) findViewById(R.id.weixin_share_app_activity_session_button);
        timelineButton = (Button) findViewById(R.id.weixin_share_app_activity_timeline_button);
        favoriteButton = (Button) findViewById(R.id.weixin_share_app_activity_favorite_button);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_app_activity_back_button);

        appNameLabel = (TextView) findViewById(R.id.weixin_share_app_activity_app_title_label);
        shareTitleLabel = (TextView) findViewById(R.id.weixin_share_app_activity_share_title_label);
        shareContentLabel = (TextView) findViewById(R.id.weixin_share_app_activity_share_content_label);

        // Lets the content label scroll when its text is longer than the space it is given.
        shareContentLabel.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
