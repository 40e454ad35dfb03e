/*
 * Base activity for every screen: it forces portrait and full screen, and reports page enter and
 * leave events to TrackDataHelper when activityName is non-empty. setupActivity is a fixed
 * sequence of hooks that subclasses override: connect views, wire the left and right bar buttons,
 * then track. Subclasses call it after setContentView. It also offers screenshot helpers that read
 * a view's drawing cache, with optional scaling to a maximum width.
 */
package com.valsario.prayertimes.Activities.LogicalActivities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Modules.TrackDataHelper;

public class FunctionLogicActivity extends FragmentActivity {

	// analysis
	public String activityName;

	// outlet views
	public RelativeLayout overallLayout;
	public View topBarView;
	public RelativeLayout topBarLayout;
	public TextView topBarTitleView;
	public Button topBarLeftButton;
	public Button topBarRightButton;
	public View bottomBarView;
	public RelativeLayout bottomBarLayout;
	public RelativeLayout contentLayout;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//global settings
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The full-screen flag is set here before any content is shown, and onResume sets it
		// again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		recordUserEnterActivity();
		// Below API 16 the window flag is used. From 16 on, the decor view's system UI visibility
		// hides the status bar, and this is set again on every resume.
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	protected void onStop() {
		// The leave event is recorded before the base onStop runs.
		recordUserLeaveActivity();
		super.onStop();
	}
	
	protected void setupActivity() {
		// Order matters: outlets must be found before the button actions and tracking hooks use
		// those fields.
		connectOutlets();
		setTopBarLeftButtonAction();
		setTopBarRightButtonAction();
		trackData();
	}

	protected void connectOutlets() 
	{
		
	}

	protected void setTopBarLeftButtonAction() 
	{
		
	}

	protected void setTopBarRightButtonAction() 
	{
		
	}

	protected void trackData() 
	{
		
	}

	public void setActivityTitle(String title) 
	{
		if (topBarTitleView != null) 
		{
			topBarTitleView.setText(title);
		}
	}

	public Bitmap screenshot() 
	{
		this.overallLayout.setDrawingCacheEnabled(true);
		// The bitmap is created from the drawing cache while caching is still on, then caching is
		// turned off. This needs overallLayout to be set by connectOutlets.
		Bitmap inputBitmap = Bitmap.createBitmap(this.overallLayout
				.getDrawingCache());
		this.overallLayout.setDrawingCacheEnabled(false);
		return getResizedBitmap(inputBitmap, 512);
	}

	public Bitmap customScreenshot(RelativeLayout inputView) {
		if (inputView == null) {
			return null;
		} else {
			inputView.setDrawingCacheEnabled(true);
			Bitmap inputBitmap = Bitmap.createBitmap(inputView
					.getDrawingCache());
			inputView.setDrawingCacheEnabled(false);
			return inputBitmap;
		}
	}

	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		// With positive dimensions the ratio is always above zero, so the width becomes maxSize
		// and the height keeps the aspect. For example, 1080×1920 gives a ratio of 0.5625, so the
		// result is 512×910.
		if (bitmapRatio > 0) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
	
	
	
	//analysis
	public void recordUserEnterActivity() {
		// A null or empty activityName turns tracking off for that screen.
		if (activityName != null && !activityName.equals("")) {
			TrackDataHelper.trackPageBegin(this, activityName);
		}
	}

	public void recordUserLeaveActivity() {
		if (activityName != null && !activityName.equals("")) {
			TrackDataHelper.trackPageEnd(this, activityName);
		}
	}

}
