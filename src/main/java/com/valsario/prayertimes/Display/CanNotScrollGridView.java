package com.valsario.prayertimes.Display;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that takes the full height of its rows, so it never scrolls inside its parent.
 */
public class CanNotScrollGridView extends GridView {

	public CanNotScrollGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
