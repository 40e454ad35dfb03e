/*
 * Click listener that stores the given Integer array in public params; its own onClick is empty.
 */
package com.valsario.prayertimes.Modules;

import android.view.View;

public class IntegerOnclickListener implements View.OnClickListener {
	
	public Integer[] params;
	
	public IntegerOnclickListener(Integer[] ps){
		params = ps;
	}

	@Override
	public void onClick(View v) {
		
	}
}
