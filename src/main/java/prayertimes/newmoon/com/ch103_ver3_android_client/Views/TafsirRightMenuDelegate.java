/*
 * Callbacks the right menu sends: one when it closes, one for each action.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface TafsirRightMenuDelegate {
	void tafsirRightMenuClose();
	void tafsirRightMenuTapNotes();
	void tafsirRightMenuTapBookmarks();
	void tafsirRightMenuTapVersions();
	void popFontSizeSelectLayout();
}
