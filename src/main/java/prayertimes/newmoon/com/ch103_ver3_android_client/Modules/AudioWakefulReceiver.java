package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media-button broadcasts (headset buttons, the playback notification's buttons, the
 * lock-screen controls) and hands each pressed key to TMAudioService, which drives the player.
 */
public class AudioWakefulReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            TMAudioService.startCommand(context, String.valueOf(event.getKeyCode()));
        }
    }
}
