/*
 * Plays a list of local audio files in order through one shared MediaPlayer, publishes each
 * track's title and artist to the system media controls, and reports progress to a delegate.
 * Callers set context, the path list, the start index and the speed rate, then call play(). play()
 * either resumes a paused track or loads the path at currentAudioIndex: it reads the track's
 * duration, publishes metadata, starts playback and starts a 50 ms progress timer. next() and
 * previous() stop the current track, move the index and call play() again. The completion listener
 * calls next() until the last index, where it stops the timer and reports that all audio has been
 * played. Notification buttons send media-button broadcasts to AudioWakefulReceiver.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Build;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class TMAudioPlayer {

    /**
     * Created eagerly, and the constructor is private, so every caller, including TMAudioService,
     * shares this one player state.
     */
    private static final TMAudioPlayer ourInstance = new TMAudioPlayer();

    /**
     * One MediaPlayer is reused for every track; play() resets it before loading each new file.
     */
    private MediaPlayer player;
    /**
     * The timer and its task push progress to the delegate while a track plays. Both are replaced
     * on each fresh play(), and cancelled by stopPlayer and at the end of the list.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Reads each file's duration before playback starts.
     */
    private MediaMetadataRetriever infoRetriever;
    /**
     * Used on Lollipop and later. play() releases the previous session and creates a new one for
     * each track, and the media-style notification links to this session's token.
     */
    private MediaSession mediaSession;

    /**
     * Title and artist shown in the notification. audioTitle stays null until the first track
     * loads, which keeps setAudioBackgroundButtonState from posting a notification before then.
     */
    private String audioTitle;
    private String artistString;

    /**
     * Optional. Without it the artist shown is an empty string.
     */
    public TMAudioPlayerDataSource audioPlayerDataSource;
    public TMAudioPlayerDelegate audioPlayerDelegate;

    /**
     * Must be set before play() or tapPlayPause(), which use it for system services,
     * PendingIntents and notifications.
     */
    public Context context;

    /**
     * setAudioPaths stores the caller's list itself, so clearAll() empties that same list.
     */
    public List<String> audioFilePaths;
    /**
     * Index of the track that the next fresh play() loads, and of the track now playing.
     */
    public int currentAudioIndex;

    public String currentAudioPath;
    public String currentAudioName;
    /**
     * Track length in milliseconds, used for the progress ratio and for seeking. If reading the
     * file fails, it keeps the previous track's value.
     */
    public double currentAudioDuration;

    /**
     * Applied only on Android M and later, each time playback starts or resumes. clearAll() resets
     * it to 1.0.
     */
    public float playSpeedRate;
    public double currentAudioPauseSeconds;

    /**
     * True only between pause() and the next play() or stopPlayer(). play() uses it to resume
     * instead of reloading, and stopPlayer uses it to decide whether stop() may be called.
     */
    private boolean playerIsPaused;

    public static TMAudioPlayer getInstance() {
        return ourInstance;
    }

    private TMAudioPlayer() {

        player = new MediaPlayer();
        // At the last index the list is finished: the timer is cancelled and the delegate gets the
        // all-played callback. Otherwise the delegate hears that the track ended and next()
        // advances. For example, with 3 paths, finishing index 1 plays index 2, and finishing
        // index 2 ends the list.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (currentAudioIndex == audioFilePaths.size() - 1) {

                    // Both are non-null here because play() created them before this track
                    // started.
                    progressTimerTask.cancel();
                    progressTimer.cancel();

                    if (audioPlayerDelegate != null) {
                        audioPlayerDelegate.tmAudioPlayerAllAudioHadBeenPlayed();
                    }
                } else {
                    if (audioPlayerDelegate != null) {
                        audioPlayerDelegate.tmAudioPlayerEndPlay(currentAudioName, currentAudioPath, currentAudioIndex);
                    }
                    next();
                }
            }
        });

        infoRetriever = new MediaMetadataRetriever();
    }

    /**
     * Toggles according to the MediaPlayer's own playing state. Then, below Lollipop, it registers
     * the media-button receiver and sets a RemoteControlClient's state from playerIsPaused as it
     * stands after the toggle.
     */
    public void tapPlayPause() {

        System.out.println("play or pause");

        if (player.isPlaying()) {
            pause();
        } else {
            play();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            ComponentName myEventReceiver = new ComponentName(context.getPackageName(), AudioWakefulReceiver.class.getName());
            AudioManager myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            myAudioManager.registerMediaButtonEventReceiver(myEventReceiver);

            // build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent
                    .getBroadcast(context.getApplicationContext(), 0, mediaButtonIntent, 0);
            // create the remote control client
            RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);

            // Not paused after the toggle means play() ran, so the client is shown as playing.
            if (!playerIsPaused) {
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY);
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }

    public void setAudioPaths(List<String> audioPaths) {
        audioFilePaths = audioPaths;
    }

    public void setStartAudioIndex(int startAudioIndex) {
        currentAudioIndex = startAudioIndex;
    }

    public void setSpeedRate(float rate) {
        playSpeedRate = rate;
    }

    public void play() {

        System.out.println("player play");

        // Resume path: the track is already prepared, so only the speed is reapplied before
        // start(). The notification's middle button then switches to the pause icon.
        if (playerIsPaused) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(playSpeedRate));
            }
            player.start();
            playerIsPaused = false;
            if (audioPlayerDelegate != null) {
                audioPlayerDelegate.tmAudioPlayerDidInvokePlay();
            }

            setAudioBackgroundButtonState(android.R.drawable.ic_media_pause);

        } else if (canPlay()) {

            // Fresh-load path: it runs only when canPlay() holds, and with no usable list play()
            // does nothing.
            if (audioPlayerDelegate != null) {
                audioPlayerDelegate.tmAudioPlayerDidInvokePlay();
            }

            currentAudioPath = audioFilePaths.get(currentAudioIndex);

            File currentFile = new File(currentAudioPath);
            currentAudioName = currentFile.getName();
            // Cuts the name at its last dot, e.g. "fatiha.v2.mp3" gives "fatiha.v2". A name with
            // no dot makes lastIndexOf return -1, and substring then throws.
            currentAudioName = currentAudioName.substring(0, currentAudioName.lastIndexOf("."));

            FileInputStream fis = null;

            int duration = 0;

            try {
                fis = new FileInputStream(currentAudioPath);
                infoRetriever.setDataSource(fis.getFD());
                // The duration metadata is a millisecond count as text, e.g. "185000" gives 185000
                // ms. If opening fails, the stack trace is printed and duration stays 0.
                duration = Integer.valueOf(infoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                currentAudioDuration = duration * 1.0;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The display title comes from convertAudioName, which returns the name unchanged.
            audioTitle = convertAudioName(currentAudioName);

            if (audioPlayerDataSource != null) {
                // The data source picks the artist by track index.
                artistString = audioPlayerDataSource.tmAudioPlayerSetNowPlayingArtistWithAudioIndex(currentAudioIndex);
            } else {
                artistString = "";
            }

            // Below Lollipop, lock-screen controls go through AudioManager and
            // RemoteControlClient. Lollipop and later use MediaSession instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                ComponentName myEventReceiver = new ComponentName(context.getPackageName(), AudioWakefulReceiver.class.getName());
                AudioManager myAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                myAudioManager.registerMediaButtonEventReceiver(myEventReceiver);

                // build the PendingIntent for the remote control client
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(myEventReceiver);
                PendingIntent mediaPendingIntent = PendingIntent
                        .getBroadcast(context.getApplicationContext(), 0, mediaButtonIntent, 0);
                // create and register the remote control client
                RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                myAudioManager.registerRemoteControlClient(remoteControlClient);

                myAudioManager.registerMediaButtonEventReceiver(myEventReceiver);

                // Enables all six transport buttons on the remote control client.
                int flag = RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                        | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                        | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

                remoteControlClient.setTransportControlFlags(flag);

                // Audio focus is requested only on this path, with no focus-change listener.
                myAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


                // update the remote controls
                RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
                // The duration is put here in milliseconds, the same unit read above.
                metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artistString);
                metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, audioTitle);
                metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);

                // The artwork is always the bundled media_center_image; the data source's image
                // method is not queried.
                Bitmap artImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_center_image);
                metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                        artImage);

                // Nothing reaches the remote control until apply() commits the editor.
                metadataEditor.apply();

                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

            } else {

                // Releases the previous track's session so that only one session exists at a time.
                if (mediaSession != null) {
                    mediaSession.release();
                }
                mediaSession = new MediaSession(context, "audio session");

                mediaSession.setMetadata(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, artistString)
                        .putString(MediaMetadata.METADATA_KEY_TITLE, audioTitle)
                        .build());

                // The session must be active for the system to route media controls to it.
                mediaSession.setActive(true);

                mediaSession.setCallback(new MediaSession.Callback() {
                });


                mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Lollipop and Lollipop MR1 add actions from drawable ids. M and later build
            // Notification.Action objects from Icon, which exists from API 23. Both post under id
            // 17, which replaces any earlier notification from this player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // The actions are added as previous, play/pause, next, so indexes 0, 1 and 2 put
                // all three into the compact view.
                Notification notification = new Notification.Builder(context)
                        .setShowWhen(false)
                        .setStyle(new Notification.MediaStyle()
                                .setMediaSession(mediaSession.getSessionToken())
                                .setShowActionsInCompactView(0, 1, 2))
                        .setColor(0x716f6e)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setContentText(artistString)
                        .setContentTitle(audioTitle)
                        .addAction(android.R.drawable.ic_media_previous, "prev", retrievePlaybackAction(3))
                        .addAction(android.R.drawable.ic_media_pause, "pause", retrievePlaybackAction(1))
                        .addAction(android.R.drawable.ic_media_next, "next", retrievePlaybackAction(2))
                        .build();

                    MediaController mediaController = mediaSession.getController();
                    MediaController.TransportControls controls = mediaController.getTransportControls();

                    NotificationManager mngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mngr.notify(17, notification);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Notification.Action playAction = new Notification.Action
                        .Builder(Icon.createWithResource(context, android.R.drawable.ic_media_previous), "prev", retrievePlaybackAction(3))
                        .build();

                Notification.Action pasueAction = new Notification.Action
                        .Builder(Icon.createWithResource(context, android.R.drawable.ic_media_pause), "pause", retrievePlaybackAction(1))
                        .build();

                Notification.Action replayAction = new Notification.Action
                        .Builder(Icon.createWithResource(context, android.R.drawable.ic_media_next), "next", retrievePlaybackAction(2))
                        .build();


                Notification notification = new Notification.Builder(context)
                        .setShowWhen(false)
                        .setStyle(new Notification.MediaStyle()
                                .setMediaSession(mediaSession.getSessionToken())
                                .setShowActionsInCompactView(0, 1, 2))
                        .setColor(0x716f6e)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setContentText(artistString)
                        .setContentTitle(audioTitle)
                        .addAction(playAction)
                        .addAction(pasueAction)
                        .addAction(replayAction)
                        .build();

                    MediaController mediaController = mediaSession.getController();
                    MediaController.TransportControls transportControls = mediaController.getTransportControls();

                    NotificationManager mngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mngr.notify(17, notification);
                }
            }

            // The delegate hears that the track started before the MediaPlayer loads the file.
            if (audioPlayerDelegate != null) {
                audioPlayerDelegate.tmAudioPlayerStartToPlay(currentAudioName, currentAudioPath, currentAudioIndex);
            }

            // play
            player.reset();
            // The reset just above returns the MediaPlayer to idle, which setDataSource requires
            // when a previous track was loaded.
            try {

                // fis is null only if opening the file for metadata failed; in that case it is
                // opened again here.
                if (fis == null) {
                    fis = new FileInputStream(currentAudioPath);
                }

                player.setDataSource(fis.getFD());

                // prepare() is synchronous and blocks the calling thread until the file is ready.
                player.prepare();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(playSpeedRate));
                }
                player.start();
                playerIsPaused = false;

                // Cancels any earlier timer so that only one progress task runs.
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimerTask.cancel();
                }

                progressTimer = new Timer();
                // Runs on the timer's own background thread and skips reporting while paused.
                progressTimerTask = new TimerTask() {
                    @Override
                    public void run() {

                        if (playerIsPaused) {
                            return;
                        }

                        if (audioPlayerDelegate != null) {
                            // Progress is position divided by duration. For example, at 30000 ms
                            // of 120000 ms it reports 0.25 with a total of 120000.
                            audioPlayerDelegate.tmAudioPlayerIsPlaying(currentAudioName, currentAudioPath,
                                    currentAudioIndex, player.getCurrentPosition(), (player.getCurrentPosition()*1.0)/currentAudioDuration,
                                    (int) currentAudioDuration);
                        }
                    }
                };
                // The first report runs at once, then one every 50 ms.
                progressTimer.schedule(progressTimerTask, 0, 50);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // MediaPlayer.setDataSource(FileDescriptor) leaves closing the descriptor to the
                // caller, so the stream is closed here whether loading succeeded or not.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Reposts the media notification with the given drawable as the middle button. pause() passes
     * the play icon and resume passes the pause icon.
     */
    private void setAudioBackgroundButtonState(int state) {

        // No track has been loaded yet, so there is nothing to show.
        if (audioTitle == null) {
            return;
        }

        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Relies on the mediaSession that play() creates on Lollipop and later.
            notification = new Notification.Builder(context)
                    .setShowWhen(false)
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2))
                    .setColor(0x716f6e)
                    .setSmallIcon(R.drawable.jpush_notification_icon)
                    .setContentText(artistString)
                    .setContentTitle(audioTitle)
                    .addAction(android.R.drawable.ic_media_previous, "prev", retrievePlaybackAction(3))
                    .addAction(state, "pause", retrievePlaybackAction(1))
                    .addAction(android.R.drawable.ic_media_next, "next", retrievePlaybackAction(2))
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Action playAction = new Notification.Action
                    .Builder(Icon.createWithResource(context, android.R.drawable.ic_media_previous), "prev", retrievePlaybackAction(3))
                    .build();

            Notification.Action pasueAction = new Notification.Action
                    .Builder(Icon.createWithResource(context, state), "pause", retrievePlaybackAction(1))
                    .build();

            Notification.Action replayAction = new Notification.Action
                    .Builder(Icon.createWithResource(context, android.R.drawable.ic_media_next), "next", retrievePlaybackAction(2))
                    .build();

            notification = new Notification.Builder(context)
                    .setShowWhen(false)
                    .setStyle(new Notification.MediaStyle()
                            .setMediaSession(mediaSession.getSessionToken())
                            .setShowActionsInCompactView(0, 1, 2))
                    .setColor(0x716f6e)
                    .setSmallIcon(R.drawable.jpush_notification_icon)
                    .setContentText(artistString)
                    .setContentTitle(audioTitle)
                    .addAction(playAction)
                    .addAction(pasueAction)
                    .addAction(replayAction)
                    .build();
        }

        // no media notification below Lollipop
        if (notification == null) {
            return;
        }

        NotificationManager mngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 17 replaces the notification posted by play().
        mngr.notify(17, notification);

    }

    /**
     * Acts only while audio is actually playing. Otherwise no state changes and no callback is
     * made.
     */
    public void pause() {

        System.out.println("player pause");

        if (player != null && player.isPlaying()) {
            player.pause();
            playerIsPaused = true;
            if (audioPlayerDelegate != null) {
                audioPlayerDelegate.tmAudioPlayerDidInvokePause();
            }

            setAudioBackgroundButtonState(android.R.drawable.ic_media_play);

        }
    }

    /**
     * Does nothing at index 0 or when there is no playable list. Otherwise it stops the track,
     * steps back one and loads that track.
     */
    public void previous() {

        System.out.println("player previous");

        if (!canPlay() || currentAudioIndex <= 0) {return;}

        if (audioPlayerDelegate != null) {
            audioPlayerDelegate.tmAudioPlayerDidInvokePrevious();
        }

        // stopPlayer clears playerIsPaused, so the play() that follows takes the load path rather
        // than resuming.
        stopPlayer();
        currentAudioIndex--;

        play();
    }

    public void next() {

        System.out.println("player next");

        // Does nothing at the last index or when there is no playable list.
        if (!canPlay() || currentAudioIndex >= audioFilePaths.size() - 1) {return;}

        if (audioPlayerDelegate != null) {
            audioPlayerDelegate.tmAudioPlayerDidInvokeNext();
        }

        stopPlayer();
        currentAudioIndex++;

        play();
    }

    /**
     * Seeks to a fraction of the duration, e.g. 0.25 with 200000 ms seeks to 50000 ms.
     */
    public void setProgress(double progress) { // 0~1

        System.out.println("player set progress");

        if (player == null) {return;}

        player.seekTo((int)(progress*currentAudioDuration));

        if (audioPlayerDelegate != null) {
            audioPlayerDelegate.tmAudioPlayerDidInvokeSetProgress();
        }
    }

    /**
     * Stops playback and resets index, speed and pause state. Title, artist and session are kept.
     */
    public void clearAll() {

        stopPlayer();

        if (audioFilePaths != null) {
            // This also empties the list the caller passed to setAudioPaths.
            audioFilePaths.clear();
        }

        currentAudioIndex = 0;

        playSpeedRate = 1.0f;

        playerIsPaused = false;
    }

    /**
     * True when the list exists, is non-empty and the index is below its size. For example, with 3
     * paths an index of 3 gives false.
     */
    private boolean canPlay() {
        if (audioFilePaths != null && audioFilePaths.size() > 0 && currentAudioIndex < audioFilePaths.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops playback and both timer objects, and clears the paused flag.
     */
    private void stopPlayer() {

        // stop() is called only from the started or paused state, which MediaPlayer accepts.
        if (player != null && (player.isPlaying() || playerIsPaused)) {
            player.stop();
        }

        playerIsPaused = false;

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
    }

    /**
     * Sends the same report as the timer task, for one moment, and skips it while paused.
     */
    private void updateProgress() {
        if (playerIsPaused) {
            return;
        }

        if (audioPlayerDelegate != null) {
            audioPlayerDelegate.tmAudioPlayerIsPlaying(currentAudioName,currentAudioPath,
                    currentAudioIndex, player.getCurrentPosition(), (player.getCurrentPosition()*1.0)/currentAudioDuration, (int) currentAudioDuration);
        }
    }

    /**
     * Turns the file name into the display title. Here the title is the file name without its
     * extension.
     */
    protected String convertAudioName(String name) {
        return name;
    }

    /**
     * Builds the broadcast for a notification button: 1 is play/pause, 2 is next, 3 is previous.
     * Each one carries a key-down KeyEvent to AudioWakefulReceiver.
     */
    private PendingIntent retrievePlaybackAction(int which) {

        Intent action;
        PendingIntent pendingIntent;
        final ComponentName serviceName =
                new ComponentName(context.getPackageName(), AudioWakefulReceiver.class.getName());
        switch (which) {
            case 1:
                // Play and pause

                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
                action.setComponent(serviceName);
                // The key code doubles as the request code. Intents that differ only in extras
                // would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
                // its key event.
                pendingIntent = PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, action, PendingIntent.FLAG_UPDATE_CURRENT);

                return pendingIntent;

            case 2:
                // Skip tracks

                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
                action.setComponent(serviceName);
                pendingIntent = PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_NEXT, action, PendingIntent.FLAG_UPDATE_CURRENT);

                return pendingIntent;

            case 3:
                // Previous tracks

                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                action.setComponent(serviceName);
                pendingIntent = PendingIntent.getBroadcast(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS, action, PendingIntent.FLAG_UPDATE_CURRENT);

                return pendingIntent;

            // Any other value yields null.
            default:
                break;
        }
        return null;
    }
}
