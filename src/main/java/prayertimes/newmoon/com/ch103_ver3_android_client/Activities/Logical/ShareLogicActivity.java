/*
 * Shares text, an image or a link to Weixin through the WeiXinShare helper, and receives Weixin's
 * replies through the IWXAPIEventHandler callbacks. Subclasses fill the share fields in
 * loadValuesFromIntent and may assign the button fields. onCreate then attaches a listener to each
 * button that is not null. A tap runs the subclass hook, records the scene and calls
 * shareToWeixin, which uses shareType to pick the text, image or URL path. Replies arriving in
 * onCreate or onNewIntent are passed to onReq or onResp.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeiXinShare;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeixinShareType;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class ShareLogicActivity extends BasicLogicActivity implements IWXAPIEventHandler {

    /**
     * Selects the branch in shareToWeixin: TEXT and IMAGE each have their own path, and every
     * other value, including the UNDEFINED set in onCreate, goes to shareURL.
     */
    public WeixinShareType shareType;
    public WeiXinShare shareHelper;

    /**
     * Holds one of the WeiXinShare scene constants, written by the tapped button just before
     * shareToWeixin and passed unchanged to every helper share call.
     */
    public int sceneType;

    public Bitmap bitmapImage;
    public Bitmap copyImage;
    public String contentString;
    public String titleString;
    public String urlString;

    public Button sessionButton;
    public Button timelineButton;
    public Button favoriteButton;
    public ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper has to exist before handleIntent, because the launching intent may carry a
        // reply from Weixin that is routed to onReq or onResp.
        shareHelper = new WeiXinShare(ShareLogicActivity.this, UserConfigurations.WeiXinID());
        shareHelper.api.handleIntent(getIntent(), this);

        // Reset before loadValuesFromIntent, so a subclass that never sets a type falls through to
        // the URL path.
        shareType = WeixinShareType.UNDEFINED;
        loadValuesFromIntent();
        // Listeners are attached only after loadValuesFromIntent has run; a button field that is
        // still null at this point never gets a listener.
        setSessionButtonAction();
        setTimelineButtonAction();
        setFavoriteButtonAction();
        setCloseButtonAction();
    }

    @Override
    public void onResume(){
        super.onResume();
        startStayActivity();
    }

    @Override
    public void onPause(){
        super.onPause();
        endStayActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent, and the handler then
        // processes it in the same way as the launch intent in onCreate.
        setIntent(intent);
        shareHelper.api.handleIntent(intent, this);
        System.out.println("~~~~~~~~ wx invoke this app ~~~~~~~~~");
    }

    protected void setSessionButtonAction() {
        if(sessionButton != null) {
            sessionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subclass hook runs before the scene is set and the share starts, so it
                    // can still change any field that the share reads.
                    setSessionButtonInnerAction();

                    ShareLogicActivity.this.sceneType = WeiXinShare.Scene_Session;
                    shareToWeixin();
                }
            });
        }
    }

    protected void setTimelineButtonAction() {
        if(timelineButton != null) {
            timelineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimelineButtonInnerAction();

                    ShareLogicActivity.this.sceneType = WeiXinShare.Scene_Timeline;
                    shareToWeixin();
                }
            });
        }
    }

    protected void setFavoriteButtonAction() {
        if(favoriteButton != null) {
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFavoriteButtonInnerAction();
                    ShareLogicActivity.this.sceneType = WeiXinShare.Scene_Favorite;
                    shareToWeixin();
                }
            });
        }
    }

    protected void setCloseButtonAction() {
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCloseButtonInnerAction();
                    onBackPressed();
                }
            });
        }
    }


    protected void shareToWeixin() {
        if (shareType == WeixinShareType.TEXT) {
            shareText();
        } else if (shareType == WeixinShareType.IMAGE) {
            shareImage();
        } else {
            shareURL();
        }
    }

    protected void shareText() {
        // A non-empty title is sent in place of the content. For example, title "" with content
        // "abc" sends "abc", and when both are null or empty nothing is sent.
        if(titleString != null && titleString.length() > 0) {
            shareHelper.shareWXText(titleString, sceneType);
        }else if(contentString != null && contentString.length() > 0) {
            shareHelper.shareWXText(contentString, sceneType);
        }
    }

    protected void shareImage() {
        if(bitmapImage != null) {
            // Passing true to copy produces a mutable copy with the same config, and this copy,
            // not the original bitmap, is what gets handed to the helper.
            copyImage = bitmapImage.copy(bitmapImage.getConfig(), true);
            if(titleString == null) {
                titleString = getString(R.string.app_name);
            }
            if(contentString == null) {
                contentString = "";
            }
            shareHelper.shareWXPicture(copyImage, sceneType);
        }
    }

    protected void shareURL() {
        // A URL share needs both a thumbnail bitmap and a non-empty URL; without either one, the
        // method returns without sharing.
        if(bitmapImage != null && urlString != null && urlString.length() > 0) {
            copyImage = bitmapImage.copy(bitmapImage.getConfig(), true);
            if(titleString == null) {
                titleString = getString(R.string.app_name);
            }
            if(contentString == null) {
                contentString = "";
            }
            shareHelper.shareWXUrl(urlString, titleString, contentString, copyImage, sceneType);
        }
    }




    @Override
    public void onReq(BaseReq baseReq) {

        System.out.println("~~~~~~~~ wx req ~~~~~~~~~");

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = 0;

        // Maps the Weixin error code to a local code: 0 for success, 1 for user cancel, -1 for
        // denied authorization, and 3 for any other value. That code is only printed.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 0;
                // Only a successful share changes the activity title.
                setTitle("分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 1;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = -1;
                break;
            default:
                result = 3;
                break;
        }

        System.out.println("-----weixin---result  " + result);

    }





    /**
     * Empty hooks: subclasses override them to load the share fields and to act on button taps
     * before the base logic runs.
     */
    protected void loadValuesFromIntent() {}
    protected void setSessionButtonInnerAction() {}
    protected void setTimelineButtonInnerAction() {}
    protected void setFavoriteButtonInnerAction() {}
    protected void setCloseButtonInnerAction() {}
}
