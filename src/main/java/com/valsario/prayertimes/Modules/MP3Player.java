/*
 * Plays one audio file at a time from a list of paths with a MediaPlayer and reports duration,
 * position and track end through MP3PlayerDelegate. Call setAudios, then setCurrentAudio to read
 * the duration and set the data source, then play. The first play prepares synchronously, and
 * onPrepared starts playback and a Timer that reports the position every 100 ms. The timer task
 * treats any non-playing state as the end of the track, then cancels itself and reports the index.
 * Calling play after a pause reruns that same reporting body on a new Timer.
 */
package com.valsario.prayertimes.Modules;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MP3Player {
	ArrayList<String> audioPaths;
	int currentAudioIndex = 0;
	Boolean loopTracks = false;
	/**
	 * True between onPrepared and the next setCurrentAudio or stop; play uses it to choose between
	 * start and prepare.
	 */
	Boolean playerIsPrepared = false;
	
	MediaMetadataRetriever infoRetriever;
	Timer progressTimer;
	TimerTask updateProgressTask;
	// The reporting task created in onPrepared, reused when play() resumes after a pause.
	TimerTask progressBody;
	
	MediaPlayer player = new MediaPlayer();
	public MP3PlayerDelegate mDelegate;
	
	public MP3Player()
	{
//		set how to load audio
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			public void onPrepared(MediaPlayer mp) 
			{
				playerIsPrepared = true;
				
				if(mDelegate != null)
				{
					double duration = mp.getDuration();
					mDelegate.mp3PlayerDidLoadDuration(duration);
				}
				mp.start();
				
				// Cancels a timer left from an earlier track so that two tasks never report at
				// once.
				if(progressTimer != null)
				{
					updateProgressTask.cancel();
					progressTimer.cancel();
				}
				progressTimer = new Timer();
				updateProgressTask = new TimerTask() {
					
					public void run() {

						// Runs on the Timer thread, so delegate calls arrive off the main thread;
						// a pause also makes isPlaying false and leads to the else branch.
						if(player != null && player.isPlaying())
						{
							if(mDelegate != null)
							{
								double currentProgress = player.getCurrentPosition();
								mDelegate.mp3PlayerUpdateProgress(currentProgress);
							}
						}
						else
						{
							Log.v("timer stop", "stop");
							updateProgressTask.cancel();
							progressTimer.cancel();
							if(mDelegate != null)
							{
								mDelegate.mp3PlayerDidFinishOneAudio(currentAudioIndex);
							}
						}
					}
				};
				progressTimer.schedule(updateProgressTask, 0, 100);
				progressBody = updateProgressTask;
			}
		});
		
		infoRetriever = new MediaMetadataRetriever();
	}
	public void setAudios(ArrayList<String> audios)
	{
		audioPaths = audios;
	}
	public void setCurrentAudio(int index)
	{
		if(audioPaths != null && audioPaths.size() > 0)
		{
			// An index outside the list throws here, before the try, straight to the caller.
			String audioPath = audioPaths.get(index);
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(audioPath);
				
				// parse audio duration, this is blocking
				infoRetriever.setDataSource(fis.getFD());
				// Duration in milliseconds, as text; parseLong throws on null, the catch swallows
				// it, and the player keeps its previous source.
				String duration = infoRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				long dur = Long.parseLong(duration);
				if(mDelegate != null)
				{
					mDelegate.mp3PlayerDidLoadDuration(dur);
					mDelegate.mp3PlayerUpdateProgress(0);
				}
				// set audio path
				if(progressTimer != null)
				{
					updateProgressTask.cancel();
					progressTimer.cancel();
				}
				// reset returns the player to idle, which setDataSource requires;
				// currentAudioIndex changes only if every earlier step succeeds.
				player.reset();
				playerIsPrepared = false;
				player.setDataSource(fis.getFD());
				currentAudioIndex = index;
				Log.v("set current audio", String.valueOf(currentAudioIndex));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(fis != null)
				{
					try
					{
						// MediaPlayer permits closing the descriptor once setDataSource has
						// returned.
						fis.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	public void play()
	{
		Log.v("audio", "enter play method");
		try {	
			if(playerIsPrepared)
			{
				Log.v("audio", "prepared");
				player.start();
				if(progressTimer != null)
				{
					updateProgressTask.cancel();
					progressTimer.cancel();
					// progressBody's cancel calls read the fields, so they stop this new timer and
					// task, not the old ones.
					final TimerTask body = progressBody;
					progressTimer = new Timer();
					updateProgressTask = new TimerTask() {
						public void run() {
							body.run();
						}
					};
					progressTimer.schedule(updateProgressTask, 0, 100);
				}
			}
			else
			{
				Log.v("audio", "start to prepare");
				// Blocks until ready; playback then starts in onPrepared, not here.
				player.prepare();
			}
	
		} catch (IOException e) {
			Log.v("play error:", e.toString());
			e.printStackTrace();
		}
	}
	
	public void pause()
	{
		player.pause();
	}
	public void stop()
	{
		if(progressTimer != null)
		{
			updateProgressTask.cancel();
			progressTimer.cancel();
		}
		player.stop();
		// A stopped player must be prepared again, so the next play goes through prepare.
		playerIsPrepared = false;
	}
	public void setProgress(double position)
	{
		if(player != null)
		{
			player.seekTo((int) position);
		}
	}
	public void loop(Boolean needLoop)
	{
		loopTracks = needLoop;
	}
	public Boolean isPlayerPlaying()
	{
		return player.isPlaying();
	}
}
