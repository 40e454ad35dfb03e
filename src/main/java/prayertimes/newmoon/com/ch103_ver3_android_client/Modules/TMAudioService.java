/*
 * A started service that turns action strings into calls on the shared TMAudioPlayer singleton.
 * Media-key actions arrive as the decimal text of a KeyEvent key code; KEYCODE_MEDIA_PLAY_PAUSE is
 * 85, so that action is "85". Play, pause and play/pause all toggle, stop pauses, and next and
 * previous step through the list. The Set_* actions only store their extras in this service's own
 * fields. Binding is not offered, because onBind returns null.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.KeyEvent;

import java.util.List;

public class TMAudioService extends Service {

    /**
     * The same singleton that the app drives directly, so commands here act on whatever track it
     * has loaded.
     */
    TMAudioPlayer player;
    Context context;

    public List<String> audioFilePaths;

    public int currentAudioIndex;
    public float playSpeedRate;

    public final static String Set_Audio_Paths = "set_audio_paths";
    public final static String Set_Start_Audio_Index = "set_start_audio_index";
    public final static String Set_Speed_Rate = "set_speed_rate";

    public void onCreate() {
        super.onCreate();

        playSpeedRate = 1.0f;

        player = TMAudioPlayer.getInstance();

    }

    /**
     * The intent carries only the action and no extras, so a Set_* command sent this way stores a
     * null list, index 0 or rate 1.0.
     */
    public static void startCommand(Context context, String command){
        Intent intent = new Intent(context, TMAudioService.class);
        intent.setAction(command);
        context.startService(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Service's default return value lets the system restart the service with a null intent,
        // which handleIntent ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))) {
            player.tapPlayPause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PLAY))) {
            player.tapPlayPause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PAUSE))) {
            player.tapPlayPause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_STOP))) {
            player.pause();
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_NEXT))) {
            // Expects the player's path list to be set already. The bound matches next()'s own
            // check.
            if (player.currentAudioIndex < player.audioFilePaths.size() - 1) {
                player.next();
            }
        } else if (action.equals(String.valueOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS))) {
            player.previous();
        } else if (action.equals(Set_Audio_Paths)) {
            // This is null when the intent lacks the extra.
            audioFilePaths = intent.getStringArrayListExtra(Set_Audio_Paths);
        } else if (action.equals(Set_Start_Audio_Index)) {
            currentAudioIndex = intent.getIntExtra(Set_Start_Audio_Index, 0);
        } else if (action.equals(Set_Speed_Rate)) {
            playSpeedRate = intent.getFloatExtra(Set_Speed_Rate, 1.0f);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
