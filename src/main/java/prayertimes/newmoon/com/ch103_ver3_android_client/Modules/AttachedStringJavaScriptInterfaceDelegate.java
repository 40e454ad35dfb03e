/*
 * Callback that AttachedStringJavaScriptInterface invokes with the chapter and section numbers
 * parsed from page script.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public interface AttachedStringJavaScriptInterfaceDelegate {
    void attachedStringWebViewDidStopScrollingAtAyat(int chapterNumber, int sectionNumber);

}
