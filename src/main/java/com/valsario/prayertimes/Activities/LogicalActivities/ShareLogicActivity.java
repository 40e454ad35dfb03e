/*
 * Base for screens that share to WeChat through WeiXinShare. setupActivity runs the base hooks, so
 * subclasses' connectOutlets can set the buttons. It then reads the share type from the type
 * extra, lets loadValuesFromIntent fill the title, content, URL and bitmap fields, and wires
 * whichever buttons are non-null. Each share button records its scene in sceneType and calls
 * shareToWeixin, which sends text, an image or a URL according to shareType.
 */
package com.valsario.prayertimes.Activities.LogicalActivities;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.valsario.prayertimes.Modules.UserConfiguration;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeiXinShare;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeixinShareType;
import com.valsario.prayertimes.R;

public class ShareLogicActivity extends FunctionLogicActivity {

	//wechat
	public WeiXinShare shareHelper;
	public WeixinShareType shareType;
	/**
	 * Set by the tapped button just before sharing and passed through to every shareHelper call.
	 */
	public int sceneType;
	public Bitmap bitmapImage;
	public Button timelineButton;
	public Button sessionButton;
	public Button favoriteButton;
	public String titleString;
	public String contentString;
	public String urlString;
	public ImageButton closeButton;
	public Bitmap copyImage;
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		shareHelper = new WeiXinShare(this, UserConfiguration.Wei_Xin_ID);
		// A missing type extra defaults to 0 before conversion.
		int typeNum = getIntent().getIntExtra("type", 0);
		shareType = WeixinShareType.convertFromInt(typeNum);
		// loadValuesFromIntent runs before the buttons are wired, so fields are filled before any
		// tap can read them.
		loadValuesFromIntent();
		setSessionButtonAction();
		setTimelineButtonAction();
		setFavoriteButtonAction();
		setCloseButtonAction();
	}
	
	protected void loadValuesFromIntent(){}
	
	protected void setSessionButtonAction(){
		if (sessionButton != null) {
			sessionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sceneType = WeiXinShare.Scene_Session;
					shareToWeixin();
				}
			}); 
		}
	}
	
	protected void setTimelineButtonAction(){
		if (timelineButton != null) {
			timelineButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sceneType = WeiXinShare.Scene_Timeline;
					shareToWeixin();
				}
			}); 
		}
	}
	
	protected void setFavoriteButtonAction(){
		if (favoriteButton != null) {
			favoriteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sceneType = WeiXinShare.Scene_Favorite;
					shareToWeixin();
				}
			}); 
		}
	}
	
	protected void setCloseButtonAction(){
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			}); 
		}
	}
	
	protected void shareToWeixin(){
		// Any type other than TEXT or IMAGE, including one that did not convert, is sent as a URL
		// share.
		if (shareType == WeixinShareType.TEXT) {
			shareText();
		}
		else if (shareType == WeixinShareType.IMAGE) {
			shareImage();
		}
		else{
			shareURL();
		}
	}
	
	protected void shareText(){
		Log.v("share", "tap text");
		// The title is used when it is non-empty, otherwise the content. When both are null or
		// empty, nothing is sent.
		if (titleString != null && titleString.length() > 0) {
			shareHelper.shareWXText(titleString, sceneType);
		}
		else if (contentString != null && contentString.length() > 0) {
			shareHelper.shareWXText(contentString, sceneType);
		}
	}
	
	protected void shareImage(){
		Log.v("share", "tap image");
		if(bitmapImage != null){
			// A mutable copy of the bitmap is shared, not bitmapImage itself.
			copyImage = bitmapImage.copy(bitmapImage.getConfig(),true);
			// The title and content defaults are filled in here, but only the image and scene are
			// passed to shareWXPicture.
			if (titleString == null) {
				titleString = getString(R.string.app_name);
			}
			if (contentString == null) {
				contentString = "";
			}
			shareHelper.shareWXPicture(copyImage, sceneType);
		}
	}
	
	protected void shareURL(){
		Log.v("share", "tap url");
		
		// A URL share needs both a bitmap and a non-empty URL. Otherwise the tap does nothing. The
		// title falls back to the app name and the content to an empty string.
		if(bitmapImage != null && urlString != null && urlString.length() > 0){
			copyImage = bitmapImage.copy(bitmapImage.getConfig(),true);
			if (titleString == null) {
				titleString = getString(R.string.app_name);
			}
			if (contentString == null) {
				contentString = "";
			}
			
			shareHelper.shareWXUrl(urlString, titleString, contentString, copyImage, sceneType);
		}
	}
	
}
