/*
 * Callback that receives search results: one method for Quran matches and one for tafsir matches,
 * each given as a list of SearchBody.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import java.util.ArrayList;

import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.SearchBody;

public interface SearchCompleteDelegate {
    void quranSearchComplete(ArrayList<SearchBody> searchList);
    void tafsirSearchComplete(ArrayList<SearchBody> searchList);
}
