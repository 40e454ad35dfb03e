/*
 * Shows a fixed share-this-app screen. connectLayouts binds the three share buttons and the close
 * button that the base ShareLogicActivity uses, plus labels that preview the message.
 * loadValuesFromIntent fills the inherited title, content, URL and thumbnail from
 * UserConfigurations and the app icon, defaults the share type to URL and copies the text into the
 * labels.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.ShareLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class ShareAppActivity extends ShareLogicActivity {

    private TextView appNameLabel;
    private TextView shareTitleLabel;
    private TextView shareContentLabel;

    @Override
    public void connectLayouts() {
        setContentView(R.layout.weixin_share_app_activity);

        sessionButton = (Button) findViewById(R.id.weixin_share_app_activity_session_button);
        timelineButton = (Button) findViewById(R.id.weixin_share_app_activity_timeline_button);
        favoriteButton = (Button) findViewById(R.id.weixin_share_app_activity_favorite_button);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_app_activity_back_button);

        appNameLabel = (TextView) findViewById(R.id.weixin_share_app_activity_app_title_label);
        shareTitleLabel = (TextView) findViewById(R.id.weixin_share_app_activity_share_title_label);
        shareContentLabel = (TextView) findViewById(R.id.weixin_share_app_activity_share_content_label);
        // Lets long content scroll inside the label instead of being cut off.
        shareContentLabel.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void loadValuesFromIntent() {

        // Only an unset type is replaced, so a type the base class already set is kept.
        if (shareType == WeixinShareType.UNDEFINED) {
            shareType = WeixinShareType.URL;
        }

        titleString = UserConfigurations.WeiXinShareThisAppTitle();
        contentString = UserConfigurations.WeiXinShareThisAppContent();
        urlString = UserConfigurations.WeiXinShareThisAppURL();

        // The app icon is decoded into the inherited bitmap, which serves as the image for the
        // share.
        bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_180);

        appNameLabel.setText(getString(R.string.app_name));
        shareTitleLabel.setText(titleString);
        shareContentLabel.setText(contentString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the name is already set during the base class's setup.
        activityName = "Weixin_Share_This_App";
        super.onCreate(savedInstanceState);
    }
}
