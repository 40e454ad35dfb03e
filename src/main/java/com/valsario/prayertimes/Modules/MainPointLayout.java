/*
 * A RelativeLayout holding one gray dot image, 14 pixels square with 9-pixel side margins, exposed
 * through the public view field so callers can change its image.
 */
package com.valsario.prayertimes.Modules;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsario.prayertimes.R;

public class MainPointLayout extends RelativeLayout {
	private float dotWidth = (float) 14.0;
	public ImageView view;
	public MainPointLayout(Context context) {
		super(context);
		
		LayoutParams rl = new LayoutParams((int) dotWidth, (int) dotWidth);
		rl.setMargins(9, 0, 9, 0);
		
		view = new ImageView(this.getContext());			
		view.setLayoutParams(rl);
		view.setImageResource(R.drawable.settings_help_viewpager_gray);
		
		this.addView(view);
	}

}
