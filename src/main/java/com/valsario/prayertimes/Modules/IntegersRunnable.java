/*
 * Runnable that stores an Integer array in params; its run is empty.
 */
package com.valsario.prayertimes.Modules;

public class IntegersRunnable implements Runnable{

	Integer[] params;
	
	public IntegersRunnable(Integer[] ps){
		params = ps;
	}
	
	@Override
	public void run() {
		
	}

}
