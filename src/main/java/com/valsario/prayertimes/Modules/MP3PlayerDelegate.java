/*
 * Callbacks from MP3Player: duration and position in milliseconds, and the index of a track that
 * stopped playing.
 */
package com.valsario.prayertimes.Modules;

public interface MP3PlayerDelegate 
{
	public void mp3PlayerDidLoadDuration(double duration);
	public void mp3PlayerUpdateProgress(double progress);
	public void mp3PlayerDidFinishOneAudio(int index); // finish one audio
}
