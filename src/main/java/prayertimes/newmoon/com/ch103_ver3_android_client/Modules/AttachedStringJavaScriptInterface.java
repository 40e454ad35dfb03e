/*
 * Exposes setFirstVisibleATag to page JavaScript. It pulls a chapter:section pair out of an
 * anchor's href and passes both numbers to the delegate, on the JavaScript bridge thread rather
 * than the main thread.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.webkit.JavascriptInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachedStringJavaScriptInterface  {
    public AttachedStringJavaScriptInterfaceDelegate wDelegate;

    @JavascriptInterface
    public void setFirstVisibleATag(String aTagString){

        System.out.println("aTagString: "+aTagString);
        // The lookbehind matches digits:digits right after the href prefix, so an href ending in
        // 2:255 gives chapter 2 and section 255. Input without that prefix is ignored.
        Pattern pattern = Pattern.compile("(?<=\\<[a] href=\"http:\\/\\/www.bookreader.example\\/)\\d+:\\d+");
        Matcher matcher = pattern.matcher(aTagString);
        if (matcher.find())
        {
            String idAyat = matcher.group();
            String[] parts = idAyat.split(":");
            int chapterNumber = Integer.valueOf(parts[0]);
            int sectionNumber = Integer.valueOf(parts[1]);
            // With no delegate set, the parsed position is dropped.
            if(wDelegate != null){
                wDelegate.attachedStringWebViewDidStopScrollingAtAyat(chapterNumber,sectionNumber);
            }
        }
    }
}
