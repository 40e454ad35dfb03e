/*
 * Optional per-track-index provider that TMAudioPlayer queries; play() reads only the artist.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.graphics.Bitmap;

public interface TMAudioPlayerDataSource {

    Bitmap tmAudioPlayerSetNowPlayingImageWithAudioIndex(int index);

    String tmAudioPlayerSetNowPlayingArtistWithAudioIndex(int index);
}
