/*
 * Shares an image through the base ShareLogicActivity and records which share target the user
 * picks. onCreate reads the tracking type and value and an optional image path from the intent
 * before calling super.onCreate. loadValuesFromIntent loads the bitmap from that file, or falls
 * back to PassImageHelper's instant screenshot when there is no path or the file does not decode,
 * and shows it. The four button hooks route through WeiXinClicked, which sends a start event for a
 * share target or a cancel event for close.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.ShareLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TrackUsecase;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class ShareImageActivity extends ShareLogicActivity {

    private ImageView shareImageView;
    /**
     * Tracker taken from TrackUsecase.getShareInstance, which receives the start and cancel
     * events.
     */
    private TrackUsecase ourInstance;
    File imageFile;
    String type;
    String value;

    @Override
    public void connectLayouts() {
        setContentView(R.layout.weixin_share_time_view);

        sessionButton = (Button) findViewById(R.id.weixin_share_time_view_button_item1);
        timelineButton = (Button) findViewById(R.id.weixin_share_time_view_button_item2);
        favoriteButton = (Button) findViewById(R.id.weixin_share_time_view_button_item3);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_time_view_back_button);

        shareImageView = (ImageView) findViewById(R.id.weixin_share_time_view_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activityName = "Weixin_Share_Content";
        ourInstance = TrackUsecase.getShareInstance(this);

        type = getIntent().getStringExtra("type");
        value = getIntent().getStringExtra("value");

        // Without this extra imageFile stays null, and loadValuesFromIntent uses the screenshot.
        if (getIntent().hasExtra("image_file_path")) {
            String fp = getIntent().getStringExtra("image_file_path");
            imageFile = new File(fp);
        }

        // The extras are read before super.onCreate so the fields are filled before any base-class
        // setup runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadValuesFromIntent() {


        if (shareType == WeixinShareType.UNDEFINED) {
            shareType = WeixinShareType.IMAGE;
        }

        // In both fallback paths a null screenshot leaves the preview empty and bitmapImage null.
        if (imageFile == null) {
            bitmapImage = PassImageHelper.getInstantScreenshot(this);
            if (bitmapImage != null) {
                shareImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapImage));
            }
        } else {
            bitmapImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

            if (bitmapImage == null) {
                bitmapImage = PassImageHelper.getInstantScreenshot(this);
                if (bitmapImage != null) {
                    shareImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapImage));
                }
            } else {
                shareImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapImage));
            }
        }

    }

    private void WeiXinClicked(int tag) {

        // Tags 0 to 3 match the session, timeline, favorite and close hooks below; any other tag
        // does nothing.
        switch (tag) {
            case 0:
                ourInstance.usecaseStart("Weixin_Share", "To_Contact", sendDiffDate());
                break;
            case 1:
                ourInstance.usecaseStart("Weixin_Share", "To_Circle", sendDiffDate());
                break;
            case 2:
                ourInstance.usecaseStart("Weixin_Share", "To_Favorite", sendDiffDate());
                break;
            case 3:
                ourInstance.usecaseCancel("Weixin_Share", null, null);
        }
    }

    /**
     * For the five known type strings the map holds "type" and "value", e.g. "Share_Quran_Section"
     * gives {type, value}; any other type yields an empty map.
     */
    private HashMap<String, Object> sendDiffDate() {
        HashMap<String, Object> map = new HashMap<>();

        if (type.equals("Share_Calendar_Day")) {
            map.put("type", type);
            map.put("value", value);
        } else if (type.equals("Share_Mosque_Info")) {
            map.put("type", type);
            map.put("value", value);
        } else if (type.equals("Share_Quran_Section")) {
            map.put("type", type);
            map.put("value", value);
        } else if (type.equals("ramadan_snap")) {
            map.put("type", type);
            map.put("value", value);
        } else if (type.equals("Share_Quran_Tafsir")) {
            map.put("type", type);
            map.put("value", value);
        }

        return map;
    }

    @Override
    protected void setSessionButtonInnerAction() {
        WeiXinClicked(0);
    }

    @Override
    protected void setTimelineButtonInnerAction() {
        WeiXinClicked(1);
    }

    @Override
    protected void setFavoriteButtonInnerAction() {
        WeiXinClicked(2);
    }

    @Override
    protected void setCloseButtonInnerAction() {
        WeiXinClicked(3);
    }
}
