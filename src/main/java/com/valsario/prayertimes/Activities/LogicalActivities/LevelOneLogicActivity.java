/*
 * Shared base for the six top-level screens. It adds a slide-in main menu and switching between
 * those screens by number. setupActivity runs the base hook sequence and then the bottom bar hook.
 * showMenu creates the menu lazily, sets its background to a fresh screenshot and animates it in
 * or out. When the menu closes, its runnable calls jumpToOtherLevelOneActivity with the number the
 * menu recorded.
 */
package com.valsario.prayertimes.Activities.LogicalActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.Activities.LevelOneActivities.CalendarViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.DirectionViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.MosqueViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.QuranViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.SettingsViewActivity;
import com.valsario.prayertimes.Activities.LevelOneActivities.TimeViewActivity;
import com.valsario.prayertimes.Display.MainMenuContainer;
import com.valsario.prayertimes.Modules.TrackDataHelper;

public class LevelOneLogicActivity extends FunctionLogicActivity {
	
	//menu
	public MainMenuContainer mainMenu;
	/**
	 * This screen's own number (1–6). It is used to highlight the menu button and to skip jumping
	 * to itself.
	 */
	public int activityNumber;
	public ImageButton bottomBarButton;

	@Override
	protected void setupActivity() {
		super.setupActivity();
		setBottomBarButtonAction();
	}
	
	@Override
	protected void trackData()
    {
        // This starts a page event during setup. The base onResume also records an enter event for
        // the same activityName.
        if (activityName != null && !activityName.equals(""))
        {
            TrackDataHelper.trackPageBegin(LevelOneLogicActivity.this, activityName);
        }
    }

	protected void showMenu(Boolean show)
	{
		if (mainMenu == null) {
			addMenu();
		}

		// A screenshot is taken on every show or hide, so the menu background matches the current
		// screen.
		Bitmap screenshotImg = screenshot();
		mainMenu.setBGImage(screenshotImg);
		mainMenu.setClickable(show);
		mainMenu.showAnimation(show);
	}

	protected void setBottomBarButtonAction()
	{
		
	}

	protected void addMenu() 
	{
		mainMenu = new MainMenuContainer(this);
		// The menu starts non-clickable until showMenu(true) enables it.
		mainMenu.setClickable(false);
		mainMenu.menuCloseRunnable = new Runnable() 
		{
			@Override
			public void run() {
				jumpToOtherLevelOneActivity(mainMenu.jumpToActivityNumber);
			}
		};
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		mainMenu.setLayoutParams(lp);
		// Without overallLayout the menu is built but never attached to the screen.
		if (overallLayout != null) {
			overallLayout.addView(mainMenu);
		}
		mainMenu.setButtonSelected(activityNumber);
	}

	public void jumpToOtherLevelOneActivity(int activityNumber) {
		// Number 0 and the current screen's number do nothing. Numbers outside 1–6 leave intent
		// null, so nothing starts.
		if (activityNumber != this.activityNumber && activityNumber != 0) {
			Intent intent = null;
			if (activityNumber == 1) {
				intent = new Intent(LevelOneLogicActivity.this,
						TimeViewActivity.class);
			} else if (activityNumber == 2) {
				intent = new Intent(LevelOneLogicActivity.this,
						DirectionViewActivity.class);
			} else if (activityNumber == 3) {
				intent = new Intent(LevelOneLogicActivity.this,
						MosqueViewActivity.class);
			} else if (activityNumber == 4) {
				intent = new Intent(LevelOneLogicActivity.this,
						QuranViewActivity.class);
			} else if (activityNumber == 5) {
				intent = new Intent(LevelOneLogicActivity.this,
						CalendarViewActivity.class);
			} else if (activityNumber == 6) {
				intent = new Intent(LevelOneLogicActivity.this,
						SettingsViewActivity.class);
			}
			if (intent != null) {
				// Reorder-to-front brings an existing instance of the target screen forward
				// instead of stacking a new copy.
				intent.addFlags(0x00020000); // FLAG_ACTIVITY_REORDER_TO_FRONT
				startActivity(intent);
				System.gc();
			}
		}
	}

}
