/*
 * Shares plain text taken from the intent's "value" extra. onCreate stores it as the inherited
 * titleString before super.onCreate. loadValuesFromIntent shows it in the title label and sets the
 * share type to TEXT when it is unset.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.ShareLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TrackUsecase;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class ShareTextActivity extends ShareLogicActivity {

    private TextView shareTitleLabel;
    private TrackUsecase ourInstance;
    String type;
    String value;
    private TextView chapterNameLabel;

    @Override
    public void connectLayouts() {
        setContentView(R.layout.weixin_share_time_text);

        chapterNameLabel = (TextView) findViewById(R.id.weixin_share_time_chapter_label);
        shareTitleLabel = (TextView) findViewById(R.id.weixin_share_time_text_title_label);
        sessionButton = (Button) findViewById(R.id.weixin_share_time_text_button_item1);
        timelineButton = (Button) findViewById(R.id.weixin_share_time_text_button_item2);
        favoriteButton = (Button) findViewById(R.id.weixin_share_time_text_button_item3);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_time_text_close_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activityName = "Weixin_Share_Content";
        ourInstance = TrackUsecase.getShareInstance(this);

        value = getIntent().getStringExtra("value");
        // The shared title and the label text are the same string.
        titleString = value;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadValuesFromIntent() {

        // Only an unset type is replaced, so a type already chosen is kept.
        if (shareType == WeixinShareType.UNDEFINED) {
            shareType = WeixinShareType.TEXT;
        }

        shareTitleLabel.setText(value);
    }
    
}
