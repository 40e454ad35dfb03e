/*
 * Wraps an inflated layout of an image, a text view and a line view in one RelativeLayout and
 * gives the text a bold face loaded from a font asset. The views are looked up only in setupDV, so
 * the public fields stay null unless that method has run. setTvText is independent of the views
 * and returns six fixed clock strings.
 */
package com.valsario.prayertimes.Display;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.R;

import java.util.ArrayList;

public class CurvePin extends RelativeLayout {
	public ImageView mImageView;
	public TextView tv;
	public View tv_line;

	/**
	 * Only this constructor calls setupDV, so instances built through the attribute-set
	 * constructors keep mImageView, tv and tv_line null.
	 */
	public CurvePin(Context context) {
		super(context, null);
		setupDV();
	}

	public CurvePin(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public CurvePin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		System.out.println("here ~~~~~~~~~~~~~~");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	private void setupDV() {
		// A ViewGroup skips onDraw by default; clearing that flag lets this layout draw itself.
		this.setWillNotDraw(false);
		inflate(getContext(), R.layout.curve_pin_layout, this);
		mImageView = (ImageView) findViewById(R.id.main_menu_drawImage_imageView);
		tv = (TextView) findViewById(R.id.main_menu_drawImage_tv_text);
		tv_line = findViewById(R.id.main_menu_drawImage_tv_line);
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/Knockout-HTF29-JuniorLiteweight.otf");
		tv.setTypeface(typeface, Typeface.BOLD);

	}

	/**
	 * Each time is zero-padded to two digits per part, e.g. 6 and 3 give "06:03", and the list
	 * keeps the order shown; the views are not touched.
	 */
	public ArrayList<String> setTvText() {
		String tv1 = String.format("%02d", 6)
				+ ":"
				+ String.format("%02d", 3);
		String tv2 = String.format("%02d", 7)
				+ ":"
				+ String.format("%02d", 12);
		String tv3 = String.format("%02d", 12)
				+ ":"
				+ String.format("%02d", 57);
		String tv4 = String.format("%02d", 16)
				+ ":"
				+ String.format("%02d", 12);
		String tv5 = String.format("%02d", 18)
				+ ":"
				+ String.format("%02d", 42);
		String tv6 = String.format("%02d", 19)
				+ ":"
				+ String.format("%02d", 50);
		ArrayList<String> mList = new ArrayList<String>();
		mList.add(tv1);
		mList.add(tv2);
		mList.add(tv3);
		mList.add(tv4);
		mList.add(tv5);
		mList.add(tv6);
		return mList;
	}
}
