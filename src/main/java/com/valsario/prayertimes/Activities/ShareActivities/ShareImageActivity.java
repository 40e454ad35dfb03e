/*
 * Shares a screenshot. The bitmap comes from PassImageHelper.getInstantScreenshot and is shown in
 * a preview image while the user picks a share button. connectOutlets binds the inherited buttons
 * and layout plus the preview view, and loadValuesFromIntent needs shareImageView to be bound
 * already. An unset share type falls back to an image share.
 */
package com.valsario.prayertimes.Activities.ShareActivities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LogicalActivities.ShareLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeixinShareType;
import com.valsario.prayertimes.R;

public class ShareImageActivity extends ShareLogicActivity {

    private ImageView shareImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_share_time_view);

        setupActivity();
    }

    @Override
    protected void loadValuesFromIntent() {

        if (shareType == WeixinShareType.UNDEFINED)
        {
            shareType = WeixinShareType.IMAGE;
        }


        // The helper may return null. In that case the preview keeps whatever the layout shows and
        // bitmapImage stays null for the inherited share logic.
        bitmapImage = PassImageHelper.getInstantScreenshot(this);

        if (bitmapImage != null)
        {
            shareImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapImage ));
        }
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout)findViewById(R.id.weixin_share_time_view_overall_layout);
        sessionButton = (Button) findViewById(R.id.weixin_share_time_view_button_item1);
        timelineButton = (Button) findViewById(R.id.weixin_share_time_view_button_item2);
        favoriteButton = (Button) findViewById(R.id.weixin_share_time_view_button_item3);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_time_view_back_button);
        shareImageView = (ImageView) findViewById(R.id.weixin_share_time_view_image);
    }
}
