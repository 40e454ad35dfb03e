/*
 * Callback that receives a font scaling factor to apply.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public interface AdjustTafsirFontSizeDelegate {

    void fontSize(float factor);
}
