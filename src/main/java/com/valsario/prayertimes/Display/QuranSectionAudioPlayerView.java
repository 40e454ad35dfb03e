/*
 * Plays the audio sections of one chapter and shows a play/pause, next, previous, loop and close
 * control bar with elapsed and remaining time. setChapterAndCount must run first: it builds one
 * file path per section and hands the list to the MP3Player. Pressing play goes through
 * playCurrentIndex to QuranAudioChecker, and only its completion handler selects the track and
 * calls play(). The player reports back through the MP3PlayerDelegate callbacks, which update the
 * labels and seek bar, notify audioViewDelegate and advance to the next index when a track ends.
 * The cannotOperate flag blocks play, next, previous and loop changes while the bar is closed.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsario.prayertimes.Display.Elements.QuranSectionAudioPlayerViewDelegate;
import com.valsario.prayertimes.Modules.DateHelper;
import com.valsario.prayertimes.Modules.MP3Player;
import com.valsario.prayertimes.Modules.MP3PlayerDelegate;
import com.valsario.prayertimes.Modules.QuranAudioChecker;
import com.valsario.prayertimes.R;

import java.util.ArrayList;

public class QuranSectionAudioPlayerView extends RelativeLayout implements MP3PlayerDelegate {

    /**
     * Set true by play() and by the play button before the audio check, and set false by pause(),
     * stop() and quit(); the play button reads it to choose between pausing and playing.
     */
    public boolean isPlaying = false;
    /**
     * Decides whether finishing the last track wraps to index 0 and whether previous at index 0
     * wraps to the last track; playLoop and playSequence also pass it to the player.
     */
    public boolean isLooping = false;
    private RelativeLayout overallLayout;
    private RelativeLayout playerContainer;
    private TextView timePassLabel;
    private TextView timeLeftLabel;
    private SeekBar progressSeekBar;
    private TextView sectionNumberLabel;
    private ImageButton audioPlayButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton loopButton;
    private ImageButton closeButton;

    private int chapterNumber;
    private int sectionCount;

    /**
     * Length of the current track in whole seconds, used to compute the time-left label.
     */
    private int totalSeconds = 0;
    private int currentAudioDuration;
    /**
     * Last playback position reported by the player, in milliseconds.
     */
    private double audioCurrentPosition;
    private boolean showPlayer = false;
    /**
     * True while the user holds the seek bar thumb, so progress callbacks do not move it under the
     * finger.
     */
    private boolean progressBarIsDragging = false;
    /**
     * Zero-based index into the path list given to the player; the displayed and checked section
     * number is one higher for chapters 1 and 9.
     */
    private int currentAudioIndex = 0;
    private Handler handler = new Handler();
    /**
     * Set by the close button and cleared by showAnimation(true) and pause(); while true, play,
     * next, previous and the loop toggles return at once.
     */
    private boolean cannotOperate = false;

    private QuranAudioChecker audioChecker;
    private MP3Player player;

    public QuranSectionAudioPlayerViewDelegate audioViewDelegate;

    public QuranSectionAudioPlayerView(Context context) {
        super(context);
        setupPlayer();
    }

    public QuranSectionAudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPlayer();
    }

    public QuranSectionAudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPlayer();
    }

    private void setupPlayer() {

        // The layout is inflated and listeners wired only while overallLayout is still null, so a
        // second call does not inflate the layout again.
        if (overallLayout == null) {
            inflate(getContext(), R.layout.quran_section_play_view, this);

            overallLayout = (RelativeLayout) findViewById(R.id.quran_section_play_view_overall_layout);
            playerContainer = (RelativeLayout) findViewById(R.id.quran_section_play_player_container);
            timePassLabel = (TextView) findViewById(R.id.quran_section_play_time_pass_label);
            timeLeftLabel = (TextView) findViewById(R.id.quran_section_play_time_left_label);
            progressSeekBar = (SeekBar) findViewById(R.id.quran_section_play_slider);
            sectionNumberLabel = (TextView) findViewById(R.id.quran_section_play_section_number_label);

            audioPlayButton = (ImageButton) findViewById(R.id.quran_section_play_button);
            nextButton = (ImageButton) findViewById(R.id.quran_section_play_next_button);
            previousButton = (ImageButton) findViewById(R.id.quran_section_play_previous_button);
            loopButton = (ImageButton) findViewById(R.id.quran_section_play_loop_button);
            closeButton = (ImageButton) findViewById(R.id.quran_section_play_close_button);

            audioPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying) {
                        // pause the audio play
                        pause();
                    } else {
                        // play audio
                        isPlaying = true;
                        // isPlaying is set before the asynchronous audio check, so a second tap
                        // before playback starts is handled as a pause.
                        playCurrentIndexOnUIThread();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previous();
                }
            });

            loopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles the mode: in loop mode a tap switches to sequential play,
                    // otherwise to loop mode.
                    if (isLooping) {
                        playSequence();
                    } else {
                        playLoop();
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is raised before stopping, so an audio check that completes after
                    // closing reaches play() and returns without starting playback.
                    cannotOperate = true;
                    stop();
                    showAnimation(false);
                }
            });

            // Create the player:
            player = new MP3Player();
            // Add the MP3PlayerDelegate instance to the MP3Player object
            player.mDelegate = this;

            audioChecker = new QuranAudioChecker(getContext());
            // Playback starts only when the checker reports a non-empty result; with null or empty
            // results nothing is played and isPlaying stays as set by the caller.
            audioChecker.completionHandler = (Object[] objects) -> {
                if (objects != null && objects.length > 0) {
                    player.setCurrentAudio(currentAudioIndex);
                    play();
                }
            };

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    progressBarIsDragging = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek bar max is the duration in milliseconds (see setDuration), so the
                    // progress passed here is a position in milliseconds.
                    player.setProgress(seekBar.getProgress());
                    progressBarIsDragging = false;
                }
            });
        }
    }

    /**
     * Builds the path list for the chapter: one path per section under the app's files directory
     * in an audios folder, named by the chapter and section numbers each zero-padded to three
     * digits. It must run before any playback, since the player and the index checks rely on
     * sectionCount.
     */
    public void setChapterAndCount(int chapterNum, int count) {
        this.chapterNumber = chapterNum;
        this.sectionCount = count;

        ArrayList<String> allAudioPaths = new ArrayList<String>();
        String p = getContext().getFilesDir() + "/audios/";
        for (int i = 0; i < count; i++) {
            int sNum = i;
            // Chapters 1 and 9 number their files from 1, the others from 0, so the same index
            // maps to different file numbers.
            if (this.chapterNumber == 1 || this.chapterNumber == 9) {
                sNum = i + 1;
            }
            // For example, chapter 2 with index 0 gives audios/002000.mp3, while chapter 1 with
            // index 0 gives audios/001001.mp3.
            String tempPath = p + String.format("%03d", this.chapterNumber) + String.format("%03d", sNum) + ".mp3";
            allAudioPaths.add(tempPath);
        }
        player.setAudios(allAudioPaths);
    }

    /**
     * Shows the section number, stores the index and asks the checker for that section's audio;
     * the actual playback starts in the checker's completion handler, not here.
     */
    public void playCurrentIndex(int idx) {
        int sectionNum = idx;
        if (chapterNumber == 1 || chapterNumber == 9) {
            sectionNum = idx + 1;
        }
        sectionNumberLabel.setText(String.valueOf(sectionNum));

        currentAudioIndex = idx;
        // A negative index is logged and dropped before the checker is called, though the label
        // has already been updated.
        if (currentAudioIndex < 0 || currentAudioIndex > sectionCount) {
            Log.v("audio", "audio index range error");
            return;
        }
        audioChecker.checkSectionAudio(chapterNumber, sectionNum);
    }

    /**
     * Runs playCurrentIndex on the UI thread because it updates a label and may be reached from
     * player callbacks on other threads; the getContext() cast requires this view to live in an
     * Activity.
     */
    public void playCurrentIndexOnUIThread() {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playCurrentIndex(currentAudioIndex);
            }
        });
    }

    /**
     * The seek bar works in milliseconds: a 125-second track gives a max of 125000, matching the
     * millisecond positions from mp3PlayerUpdateProgress.
     */
    public void setDuration(int seconds) {
        totalSeconds = seconds;
        progressSeekBar.setMax(seconds * 1000);
        setCurrentTime(0);
        progressSeekBar.setProgress(0);
    }

    public void showAnimation(boolean show) {
        showPlayer = show;
        // show the player view
        if (showPlayer) {
            setVisibility(View.VISIBLE);
            setClickable(true);
            playerContainer.setVisibility(View.VISIBLE);
        }

        // slide the player view in from the bottom, or out to the bottom
        playerContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the container's natural height even while it has not
        // been laid out, and that height is the slide distance.
        int hei = playerContainer.getMeasuredHeight();
        TranslateAnimation ta;
        if (showPlayer) {
            // Showing slides the container up from one height below its place; hiding slides it
            // down by the same amount.
            ta = new TranslateAnimation(0, 0, hei, 0);
            cannotOperate = false;
        } else {
            ta = new TranslateAnimation(0, 0, 0, hei);
        }
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only at the end of the animation so the slide-out stays
                // visible; showPlayer is read at that moment, so a show issued during the slide
                // keeps the view visible.
                if (!showPlayer) {
                    playerContainer.setVisibility(View.INVISIBLE);
                    setVisibility(View.GONE);
                    setClickable(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playerContainer.startAnimation(ta);
    }

    /**
     * Remaining time is totalSeconds minus the elapsed seconds, so setDuration must have set the
     * total first.
     */
    public void setCurrentTime(int secondsPass) {
        String timePassStr = DateHelper.convertSecondsToMinuteSecondFormat(secondsPass);
        int secondsLeft = totalSeconds - secondsPass;
        String timeLeftStr = DateHelper.convertSecondsToMinuteSecondFormat(secondsLeft);
        timePassLabel.setText(timePassStr);
        timeLeftLabel.setText(timeLeftStr);
    }

    /**
     * Stops playback without telling audioViewDelegate, unlike stop().
     */
    public void quit() {
        isPlaying = false;
        player.stop();
    }

    // play audio
    private void play() {
        // Blocks playback that a pending audio check would start after the bar was closed.
        if (cannotOperate) {
            return;
        }
        isPlaying = true;

        if (audioViewDelegate != null) {
            audioViewDelegate.quranAudioPlayerStartPlayingOneTrack(currentAudioIndex);
        }

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 21) {
                    audioPlayButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.audio_pause_button));
                } else {
                    audioPlayButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.audio_pause_button, null));
                }
            }
        });
        // The button icon is swapped asynchronously on the UI thread, while player.play() runs on
        // the calling thread.
        player.play();
    }

    // pause the audio play
    private void pause() {
        Log.v ("player", "pause");
        // Pausing also clears the close lock and tells the delegate that the current track
        // finished.
        cannotOperate = false;
        isPlaying = false;

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 21) {
                    audioPlayButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.audio_play_button));
                } else {
                    audioPlayButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.audio_play_button, null));
                }
            }
        });
        player.stop();
        if (audioViewDelegate != null) {
            audioViewDelegate.quranAudioPlayerDidFinishOneTrack(currentAudioIndex);
        }
    }

    // play next
    private void next() {
        if (cannotOperate) {
            return;
        }
        // Skipping is allowed while a following section exists, or at the last one in loop mode;
        // otherwise it does nothing.
        if ((currentAudioIndex + 1) < sectionCount || isLooping) {
            ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, 2000);

            player.stop();
            // Reuses the end-of-track handler to advance, which also notifies the delegate and
            // wraps to index 0 in loop mode.
            mp3PlayerDidFinishOneAudio(currentAudioIndex);
        }
    }

    // play previous
    private void previous() {
        if (cannotOperate) {
            return;
        }
        // All of previous(), including the touch block, runs only when a delegate is set; without
        // one the button does nothing.
        if (audioViewDelegate != null) {
            ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity)getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }, 2000);

            // The delegate is told the current track finished even at index 0 without looping,
            // where no track change follows.
            audioViewDelegate.quranAudioPlayerDidFinishOneTrack(currentAudioIndex);

            if ((currentAudioIndex - 1) >= 0) {
                // previous audio in list
                player.stop();
                currentAudioIndex--;

                playCurrentIndexOnUIThread();
            } else if (currentAudioIndex == 0 && isLooping) {
                // rotate to the last audio at position 0
                player.stop();
                // Wrapping from the first section to the last happens only in loop mode.
                currentAudioIndex = sectionCount - 1;
                playCurrentIndexOnUIThread();
            }
        }
    }

    // single play all tracks in a loop
    private void playLoop() {
        if (cannotOperate) {
            return;
        }
        isLooping = true;

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 21) {
                    loopButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loop_audio_play_button));
                } else {
                    loopButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loop_audio_play_button, null));
                }
            }
        });
        // Changes only the mode and icon; the player keeps its current track.
        player.loop(true);
    }

    // play all tracks sequentially
    private void playSequence() {
        if (cannotOperate) {
            return;
        }
        isLooping = false;

        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 21) {
                    loopButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sequence_audios_play_button));
                } else {
                    loopButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.sequence_audios_play_button, null));
                }
            }
        });
        player.loop(false);
    }

    // stop play
    private void stop() {
        isPlaying = false;

        player.stop();

        if (audioViewDelegate != null) {
            audioViewDelegate.quranAudioPlayerDidFinishOneTrack(currentAudioIndex);
        }
    }

    // MARK: - MP3PlayerDelegate

    @Override
    public void mp3PlayerDidLoadDuration(double duration) {
        // The player reports milliseconds; integer division drops the fraction, so 125400 ms
        // becomes 125 seconds.
        currentAudioDuration = (int) (duration / 1000);
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDuration(currentAudioDuration);
            }
        });
    }

    @Override
    public void mp3PlayerUpdateProgress(double currentMS) {
        audioCurrentPosition = currentMS;
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView pTxtV = (TextView) findViewById(R.id.quran_section_play_time_pass_label);
                // Example: 125400 ms gives 125 seconds, that is 2 minutes and 5 seconds, shown as
                // 02:05; with totalSeconds 200 the remaining 75 seconds show as 01:15.
                int p = (int)audioCurrentPosition/1000;
                int m = p / 60;
                int s = p - m * 60;
                pTxtV.setText(String.format("%02d", m) + ":" + String.format("%02d", s));

                TextView tlTV = (TextView) findViewById(R.id.quran_section_play_time_left_label);
                int sl = totalSeconds - p;
                int slM = sl / 60;
                int slS = sl - slM * 60;
                tlTV.setText(String.format("%02d", slM) + ":" + String.format("%02d", slS));

                // Only the thumb is held back while dragging; the time labels keep updating.
                if (!progressBarIsDragging) {
                    progressSeekBar.setProgress((int)audioCurrentPosition);
                }
            }
        });
        if (audioViewDelegate != null) {
            // The delegate gets the position and the seek bar max, both in milliseconds, on the
            // thread of the player callback.
            audioViewDelegate.quranAudioPlayerIsPlayingOneTrack(currentAudioIndex, (int)audioCurrentPosition, progressSeekBar.getMax());
        }
    }

    /**
     * Called by the player at the end of a track and directly by next(): notifies the delegate,
     * then moves to the following index, or to 0 after the last index in loop mode.
     */
    @Override
    public void mp3PlayerDidFinishOneAudio(int index) {
        if (audioViewDelegate != null) {
            audioViewDelegate.quranAudioPlayerDidFinishOneTrack(index);
        }

        // At the last index without looping, and for indices outside the list, playback stops
        // here.
        if (index >= 0 && index < sectionCount - 1) {
            // play the next audio in the list
            currentAudioIndex = index + 1;
            playCurrentIndexOnUIThread();
        } else if (index == sectionCount - 1 && isLooping) {
            // play the first audio in the list
            currentAudioIndex = 0;
            playCurrentIndexOnUIThread();
        }
    }
}
