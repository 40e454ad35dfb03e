/*
 * Callback whose implementations receive a path when a download finishes.
 */
package com.valsario.prayertimes.Modules;

public abstract class DownloadListener {

	public abstract void downloadFinished(String path);
	
}
