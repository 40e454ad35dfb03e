/*
 * Callback for a click on an image view inside a list row, giving the row position and the clicked
 * view.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.view.View;

public interface QuranAudioPlayDelegate {

    void listViewItemImageViewOnClick(int position, View view);

}
