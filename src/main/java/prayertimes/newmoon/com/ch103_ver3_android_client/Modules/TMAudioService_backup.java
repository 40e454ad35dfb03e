/*
 * Plays a list of local audio files inside a bound Android service, keeping the path list, current
 * index, speed and pause flag as state shared by every method. Commands arrive as start intents:
 * an action string holding a media key code goes to play, pause, next or previous, and the three
 * configuration actions store paths, start index or speed. play() picks the current path and reads
 * its duration. It then publishes now-playing info to the system, through a RemoteControlClient
 * below API 21 and a MediaSession with a media-style notification from API 21, and finally
 * prepares and starts the player along with a one-second progress timer. The completion listener
 * moves through the list until the last index, and the delegate is told of each step.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * The public fields are the playback state read by the timer task and the listeners. A bound
 * client gets this instance through LocalBinder and can set the delegate and data source directly.
 * The path list must be set before a play command, since canPlay rejects a null or empty list.
 */
public class TMAudioService_backup extends Service {
    /**
     * 設置播放音檔路徑列表
     */
    public static final String Set_Audio_Paths = "set_audio_paths";
    /**
     * 設置開始播放的音檔索引
     */
    public static final String Set_Start_Audio_Index = "set_start_audio_index";
    /**
     * 設置播放倍速
     */
    public static final String Set_Speed_Rate = "set_speed_rate";
    /**
     * 音檔播放委任
     */
    public TMAudioPlayerDelegate audioPlayerDelegate;
    /**
     * 音檔播放來源
     */
    public TMAudioPlayerDataSource audioPlayerDataSource;
    /**
     * 播放倍速
     */
    public float playSpeedRate;
    /**
     * 音檔播放列表
     */
    public List<String> audioFilePaths;
    /**
     * 音檔目前索引
     */
    public int currentAudioIndex;
    /**
     * 音檔目前名稱
     */
    public String currentAudioName;
    /**
     * 音檔目前路徑
     */
    public String currentAudioPath;
    /**
     * 音檔目前長度
     */
    public double currentAudioDuration;
    /**
     * 音檔目前播放時間
     */
    public double currentAudioPauseSeconds;
    /**
     * 媒體播放器
     */
    private MediaPlayer player;
    /**
     * 進度更新計時器
     */
    private Timer progressTimer;
    /**
     * 進度更新計時器任務
     */
    private TimerTask progressTimerTask;
    /**
     * 媒體元資料檢索
     */
    private MediaMetadataRetriever infoRetriever;
    /**
     * 媒體會話
     */
    private MediaSession mediaSession;
    /**
     * 播放器播放/暫停狀態，true-暫停，false-播放
     */
    private boolean playerIsPaused;
    /**
     * 本地端服務繫結器
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the LocalBinder, which hands out this service object itself rather than a proxy.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One retriever is created here and reused for every track's duration lookup until
        // onDestroy releases it.
        this.infoRetriever = new MediaMetadataRetriever();
        // Starts at normal speed; a Set_Speed_Rate intent can change it later.
        this.playSpeedRate = 1.0f;
        // The player is created here so that onDestroy always has one to release.
        this.createMediaPlayerIfNeeded();
    }

    @Override
    public void onDestroy() {
        // stopPlayer runs first so the progress timer is cancelled before the player is released
        // and nulled, which its task reads on every tick.
        this.stopPlayer();
        this.player.release();
        this.player = null;
        this.infoRetriever.release();
        // A session exists only if play() ran on API 21 or later.
        if (this.mediaSession != null) {
            this.mediaSession.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Media key actions are compared with the key code written as decimal digits, so a sender
        // must put String.valueOf of the KeyEvent code into the action.
        String action = intent.getAction();
        if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))) {
            playOrPause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PLAY))) {
            play();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PAUSE))) {
            pause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_STOP))) {
            // A stop key is handled as a pause, so the track and position are kept.
            pause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_NEXT))) {
            next();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS))) {
            previous();
        } else if (action.equals(Set_Audio_Paths)) {
            // Only replaces the list; the index is not reset and nothing starts playing.
            this.audioFilePaths = intent.getStringArrayListExtra(Set_Audio_Paths);
        } else if (action.equals(Set_Start_Audio_Index)) {
            // A missing extra gives 0. The index is used by the next play() that is not a resume.
            this.currentAudioIndex = intent.getIntExtra(Set_Start_Audio_Index, 0);
        } else if (action.equals(Set_Speed_Rate)) {
            // A missing extra gives 1.0. The value is only stored here and applied by
            // applySpeedRate on the next start or resume.
            this.playSpeedRate = intent.getFloatExtra(Set_Speed_Rate, 1.0f);
        }
        // NOT_STICKY means the system will not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    /**
     * 當MediaPlayer不存在時，建立
     */
    private void createMediaPlayerIfNeeded() {
        // The first call builds the player and attaches its listeners; any later call only resets
        // the existing player to its idle state.
        if (this.player == null) {
            this.player = new MediaPlayer();
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On the last track the timer is stopped and the delegate is told that the
                    // list is finished. Otherwise the end of the finished track is reported with
                    // its old index before next() increments it. For example, with 3 paths, the
                    // end of index 1 reports EndPlay with 1 and then plays index 2, and the end of
                    // index 2 reports AllAudioHadBeenPlayed.
                    if (currentAudioIndex == audioFilePaths.size() - 1) {
                        progressTimerTask.cancel();
                        progressTimer.cancel();
                        if (audioPlayerDelegate != null) {
                            audioPlayerDelegate.tmAudioPlayerAllAudioHadBeenPlayed();
                        }
                    } else {
                        if (audioPlayerDelegate != null) {
                            audioPlayerDelegate.tmAudioPlayerEndPlay(
                                    currentAudioName, currentAudioPath, currentAudioIndex
                            );
                        }
                        next();
                    }
                }
            });

            this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so an error advances the list the same way as a normal end.
                    return false;
                }
            });
        } else {
            this.player.reset();
        }
    }

    /**
     * 播放或暫停
     */
    private void playOrPause() {
        System.out.println("play or pause");
        // isPlaying decides the direction, so a paused player or one that never started goes to
        // play().
        if (this.player.isPlaying()) {
            pause();
        } else {
            play();
        }

        // Below API 21 the receiver and a fresh RemoteControlClient are registered on every
        // toggle, so the lock screen shows the new state.
        if (Build.VERSION.SDK_INT < 21) {
            ComponentName myEventReceiver = new ComponentName(
                    getPackageName(), AudioWakefulReceiver.class.getName()
            );
            AudioManager audioManager = (AudioManager) this.getSystemService(
                    Context.AUDIO_SERVICE
            );
            audioManager.registerMediaButtonEventReceiver(myEventReceiver);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, mediaButtonIntent, 0
            );
            RemoteControlClient remoteControlClient = new RemoteControlClient(
                    mediaPendingIntent
            );
            audioManager.registerRemoteControlClient(remoteControlClient);
            // The flag is read after the toggle above, so it reflects the state just entered.
            if (!this.playerIsPaused) {
                remoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                );
                remoteControlClient.setPlaybackState(
                        RemoteControlClient.PLAYSTATE_PLAYING
                );
            } else {
                remoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                );
                remoteControlClient.setPlaybackState(
                        RemoteControlClient.PLAYSTATE_PAUSED
                );
            }
        }
    }

    /**
     * 播放
     */
    private void play() {
        System.out.println("player play");
        // Resume path: the paused player continues from its position, and speed is reapplied. The
        // metadata, notification and timer from the earlier start are left as they are.
        if (this.playerIsPaused) {
            this.player.start();
            this.applySpeedRate();
            this.playerIsPaused = false;
            if (this.audioPlayerDelegate != null) {
                this.audioPlayerDelegate.tmAudioPlayerDidInvokePlay();
            }
            return;
        }

        // Returns without a delegate call when the list is null or empty or the index is past its
        // end.
        if (!this.canPlay()) {
            return;
        }

        if (this.audioPlayerDelegate != null) {
            this.audioPlayerDelegate.tmAudioPlayerDidInvokePlay();
        }

        this.currentAudioPath = this.audioFilePaths.get(this.currentAudioIndex);
        File currentAudio = new File(this.currentAudioPath);
        String currentAudioFileName = currentAudio.getName();
        // The name is the file name up to its last dot, e.g. "a.b.mp3" gives "a.b". A file name
        // without a dot is used whole.
        int extensionIndex = currentAudioFileName.lastIndexOf(".");
        // With extensionIndex at 0, as in ".mp3", the name becomes empty.
        this.currentAudioName = extensionIndex < 0 ? currentAudioFileName : currentAudioFileName.substring(
                0, extensionIndex
        );
        // retrieve audio meta data
        FileInputStream inputStream = null;
        // duration stays 0 when the metadata key is missing. Integer.valueOf(null) throws
        // NumberFormatException, which is caught below.
        Integer duration = 0;
        try {
            // The stream opened here is kept and later given to the player as its source, then
            // closed in the finally block.
            inputStream = new FileInputStream(this.currentAudioPath);
            this.infoRetriever.setDataSource(inputStream.getFD());
            duration = Integer.valueOf(this.infoRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION
            ));
            this.currentAudioDuration = duration.doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The title goes through convertAudioName, which a subclass can override. The artist stays
        // empty without a data source.
        String nowPlayingTitle = convertAudioName(this.currentAudioName);
        String nowPlayingArtist = "";
        if (this.audioPlayerDataSource != null) {
            nowPlayingArtist = this.audioPlayerDataSource
                    .tmAudioPlayerSetNowPlayingArtistWithAudioIndex(this.currentAudioIndex);
        }

        // Below API 21, lock-screen controls come from a RemoteControlClient tied to
        // AudioWakefulReceiver. The client gets all six transport flags, audio focus for the music
        // stream, and the track's metadata and artwork.
        if (Build.VERSION.SDK_INT < 21) {
            ComponentName myEventReceiver = new ComponentName(
                    getPackageName(), AudioWakefulReceiver.class.getName()
            );
            AudioManager audioManager = (AudioManager) this.getSystemService(
                    Context.AUDIO_SERVICE
            );
            audioManager.registerMediaButtonEventReceiver(myEventReceiver);

            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, mediaButtonIntent, 0
            );
            RemoteControlClient remoteControlClient = new RemoteControlClient(
                    mediaPendingIntent
            );
            audioManager.registerRemoteControlClient(remoteControlClient);
            audioManager.registerMediaButtonEventReceiver(myEventReceiver);

            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
            );
            // With a null listener, later focus changes are not observed by this service.
            audioManager.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
            );

            RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, nowPlayingArtist);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, nowPlayingTitle);
            // The retriever gives the duration in milliseconds, and it is passed on unchanged.
            metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            metadataEditor.putBitmap(
                    RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
                    BitmapFactory.decodeResource(getResources(), R.drawable.media_center_image)
            );
            metadataEditor.apply();
            remoteControlClient.setPlaybackState(
                    RemoteControlClient.PLAYSTATE_PLAYING
            );
        } else {
            // The previous track's session is released so only one session stays active.
            if (this.mediaSession != null) {
                this.mediaSession.release();
            }
            this.mediaSession = new MediaSession(this, "audio session");
            MediaMetadata metadata = new MediaMetadata.Builder().putString(
                    MediaMetadata.METADATA_KEY_ARTIST, nowPlayingArtist
            ).putString(
                    MediaMetadata.METADATA_KEY_TITLE, nowPlayingTitle
            ).build();
            this.mediaSession.setMetadata(metadata);
            this.mediaSession.setActive(true);
            this.mediaSession.setCallback(new MediaSession.Callback() {
            });
            // The callback is set before these flags, so button and transport events reach this
            // session's callback.
            this.mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
            );

            // API 21 and 22 use the addAction overload that takes a drawable id. API 23 and later
            // build Icon-based Action objects. Both variants add previous, pause and next in that
            // order, matching compact-view indices 0, 1 and 2.
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
                Notification notification = new Notification.Builder(this)
                        .setShowWhen(false)
                        .setStyle(
                                new Notification.MediaStyle()
                                        .setMediaSession(this.mediaSession.getSessionToken())
                                        .setShowActionsInCompactView(0, 1, 2)
                        )
                        .setColor(0xFFDB4437)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setContentText(nowPlayingArtist)
                        .setContentTitle(nowPlayingTitle)
                        .addAction(
                                android.R.drawable.ic_media_previous,
                                "prev",
                                retrievePlaybackAction(3)
                        )
                        .addAction(
                                android.R.drawable.ic_media_pause,
                                "pause",
                                retrievePlaybackAction(1)
                        )
                        .addAction(
                                android.R.drawable.ic_media_next,
                                "next",
                                retrievePlaybackAction(2)
                        )
                        .build();
                this.mediaSession.getController().getTransportControls();
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
                // The fixed id 1 makes each new track replace the previous notification instead of
                // adding another one.
                notificationManager.notify(1, notification);
            } else if (Build.VERSION.SDK_INT >= 23) {
                Notification.Action actPrevious = new Notification.Action.Builder(
                        Icon.createWithResource(this, android.R.drawable.ic_media_previous),
                        "prev",
                        retrievePlaybackAction(3)
                ).build();
                Notification.Action actPause = new Notification.Action.Builder(
                        Icon.createWithResource(this, android.R.drawable.ic_media_pause),
                        "pause",
                        retrievePlaybackAction(1)
                ).build();
                Notification.Action actNext = new Notification.Action.Builder(
                        Icon.createWithResource(this, android.R.drawable.ic_media_next),
                        "next",
                        retrievePlaybackAction(2)
                ).build();
                Notification notification = new Notification.Builder(this)
                        .setShowWhen(false)
                        .setStyle(
                                new Notification.MediaStyle()
                                        .setMediaSession(this.mediaSession.getSessionToken())
                                        .setShowActionsInCompactView(0, 1, 2)
                        )
                        .setColor(0xFFDB4437)
                        .setSmallIcon(R.drawable.jpush_notification_icon)
                        .setContentText(nowPlayingArtist)
                        .setContentTitle(nowPlayingTitle)
                        .addAction(actPrevious)
                        .addAction(actPause)
                        .addAction(actNext)
                        .build();
                this.mediaSession.getController().getTransportControls();
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
                notificationManager.notify(1, notification);
            }
        }

        // The delegate hears about the start before the source is loaded. If preparing fails, no
        // later callback corrects it.
        if (this.audioPlayerDelegate != null) {
            this.audioPlayerDelegate.tmAudioPlayerStartToPlay(
                    this.currentAudioName, this.currentAudioPath, this.currentAudioIndex
            );
        }

        // Reset returns the player to idle, which setDataSource requires when the player has
        // played before.
        this.player.reset();
        try {
            // The stream is null when opening it for metadata failed, so opening is tried once
            // more here.
            if (inputStream == null) {
                inputStream = new FileInputStream(this.currentAudioPath);
            }
            this.player.setDataSource(inputStream.getFD());
            // prepare() is synchronous and blocks the calling thread until the file is ready, and
            // start() follows directly.
            this.player.prepare();
            this.player.start();
            this.applySpeedRate();
            this.playerIsPaused = false;

            // The old timer and task are cancelled so that only one task reports progress.
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimerTask.cancel();
            }
            this.progressTimer = new Timer();
            this.progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks during a pause are skipped, but the timer keeps running so that
                    // reports resume with play().
                    if (playerIsPaused) {
                        return;
                    }
                    if (audioPlayerDelegate != null) {
                        audioPlayerDelegate.tmAudioPlayerIsPlaying(
                                currentAudioName,
                                currentAudioPath,
                                currentAudioIndex,
                                player.getCurrentPosition(),
                                1.0f * player.getCurrentPosition() / currentAudioDuration,
                                (int) currentAudioDuration
                        );
                    }
                }
            };
            // The first run is immediate and later runs come every 1000 ms on the Timer's own
            // thread, so delegate progress callbacks do not arrive on the main thread.
            this.progressTimer.schedule(this.progressTimerTask, 0, 1000);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The player keeps its own copy of the descriptor after setDataSource returns, so
            // closing the stream here does not stop playback.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 套用播放倍速
     */
    private void applySpeedRate() {
        // Below API 23 the stored speed is ignored and playback stays at normal speed.
        if (Build.VERSION.SDK_INT >= 23) {
            this.player.setPlaybackParams(this.player.getPlaybackParams().setSpeed(this.playSpeedRate));
        }
    }

    /**
     * 暫停
     */
    private void pause() {
        System.out.println("player pause");
        // A player that is not playing makes this a no-op, so repeated pauses do not notify the
        // delegate twice.
        if (this.player == null || !this.player.isPlaying()) {
            return;
        }
        this.player.pause();
        this.playerIsPaused = true;
        if (this.audioPlayerDelegate != null) {
            this.audioPlayerDelegate.tmAudioPlayerDidInvokePause();
        }
    }

    /**
     * 上一首
     */
    private void previous() {
        System.out.println("player previous");
        if (this.canPlay()) {
            // At index 0 nothing happens and the delegate is not called.
            if (this.currentAudioIndex > 0) {
                if (this.audioPlayerDelegate != null) {
                    this.audioPlayerDelegate.tmAudioPlayerDidInvokePrevious();
                }
                // The player and timer are stopped before the index changes, so play() starts
                // fresh rather than resuming.
                this.stopPlayer();
                this.currentAudioIndex--;
                this.play();
            }
        }
    }

    /**
     * 下一首
     */
    private void next() {
        System.out.println("player next");
        if (this.canPlay()) {
            // At the last index nothing happens. For example, with 3 paths, only indexes 0 and 1
            // advance.
            if (this.currentAudioIndex < this.audioFilePaths.size() - 1) {
                if (this.audioPlayerDelegate != null) {
                    this.audioPlayerDelegate.tmAudioPlayerDidInvokeNext();
                }
                this.stopPlayer();
                this.currentAudioIndex++;
                this.play();
            }
        }
    }

    /**
     * 設置進度列進度
     *
     * @param progress 進度
     */
    private void setProgress(double progress) {
        System.out.println("player set progress");
        if (this.player != null) {
            // progress is a fraction of the track. For example, 0.5 of a 200000 ms track seeks to
            // 100000 ms.
            this.player.seekTo((int) (progress * this.currentAudioDuration));
            if (this.audioPlayerDelegate != null) {
                this.audioPlayerDelegate.tmAudioPlayerDidInvokeSetProgress();
            }
        }
    }

    /**
     * 清除所有設定
     */
    private void clearAll() {
        this.stopPlayer();
        // The path list must be non-null here, since clear() is called on it before it is dropped.
        this.audioFilePaths.clear();
        this.audioFilePaths = null;
        this.currentAudioIndex = 0;
        // Speed and pause flag return to their onCreate values; the delegate and data source are
        // kept.
        this.playSpeedRate = 1.0f;
        this.playerIsPaused = false;
    }

    /**
     * 是否可以進行播放
     *
     * @return true-可以播放，false-不能播放
     */
    private boolean canPlay() {
        // For example, with 3 paths, index 2 passes and index 3 fails.
        return this.audioFilePaths != null
                && this.audioFilePaths.size() > 0
                && this.currentAudioIndex < this.audioFilePaths.size();
    }

    /**
     * 終止播放
     */
    private void stopPlayer() {
        if (this.player != null) {
            // stop() is called only from the started or paused state, which the playing check and
            // the pause flag cover.
            if (this.player.isPlaying() || this.playerIsPaused) {
                this.player.stop();
            }
        }
        // Clearing the flag makes the next play() load a track instead of resuming.
        this.playerIsPaused = false;
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimerTask.cancel();
        }
    }

    /**
     * 更新進度
     */
    private void updateProgress() {
        // Produces the same report as the timer task, but on the caller's thread.
        if (this.playerIsPaused) {
            return;
        }
        if (this.audioPlayerDelegate != null) {
            this.audioPlayerDelegate.tmAudioPlayerIsPlaying(
                    this.currentAudioName,
                    this.currentAudioPath,
                    this.currentAudioIndex,
                    this.player.getCurrentPosition(),
                    1.0f * this.player.getCurrentPosition() / this.currentAudioDuration,
                    (int) this.currentAudioDuration
            );
        }
    }

    /**
     * Retrieves the [PendingIntent] of action buttons.
     *
     * @param which Indicates which action to retrieve: 1 play/pause, 2 next, 3 previous.
     * @return Returns the [PendingIntent] of the action, or null for any other value.
     */
    private PendingIntent retrievePlaybackAction(int which) {
        Intent action;
        PendingIntent pendingIntent;
        // Each case uses its key code as the request code, so the three broadcasts stay distinct
        // PendingIntents. Intents differing only in extras would otherwise share one and be
        // overwritten under FLAG_UPDATE_CURRENT.
        ComponentName mediaReceiver = new ComponentName(getPackageName(), AudioWakefulReceiver.class.getName());
        switch (which) {
            case 1:
                // Play and pause
                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                );
                action.setComponent(mediaReceiver);
                pendingIntent = PendingIntent.getBroadcast(
                        this,
                        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                        action, PendingIntent.FLAG_UPDATE_CURRENT
                );
                return pendingIntent;
            case 2:
                // Skip to next
                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(
                        Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)
                );
                action.setComponent(mediaReceiver);
                pendingIntent = PendingIntent.getBroadcast(this,
                        KeyEvent.KEYCODE_MEDIA_NEXT,
                        action,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
                return pendingIntent;
            case 3:
                // Previous track
                action = new Intent(Intent.ACTION_MEDIA_BUTTON);
                action.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                action.setComponent(mediaReceiver);
                pendingIntent = PendingIntent.getBroadcast(this, KeyEvent.KEYCODE_MEDIA_PREVIOUS, action, PendingIntent.FLAG_UPDATE_CURRENT);
                return pendingIntent;
            default:
                break;
        }
        // Any value other than 1, 2 or 3 gives null.
        return null;
    }

    /**
     * 轉譯音檔名稱
     *
     * @param audioName 音檔名
     * @return 轉譯後音檔名
     */
    protected String convertAudioName(String audioName) {
        // Returns the name unchanged; subclasses can override this to change the displayed title.
        return audioName;
    }

    /**
     * 本地端服務繫結器
     */
    public class LocalBinder extends Binder {
        public TMAudioService_backup getService() {
            // Hands the outer service instance to the bound client.
            return TMAudioService_backup.this;
        }
    }
}
