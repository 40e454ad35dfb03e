/*
 * Callbacks that BookRightMenu makes, one for each of its eight tap targets, each called after the
 * menu starts hiding.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface BookRightMenuDelegate {
    void bookRightMenuClose();

    void bookRightMenuTapBookmarks();

    void bookRightMenuTapNotes();

    void bookRightMenuTapStudies();

    void bookRightMenuTapTranslators();

    void bookRightMenuTapReciters();

    void bookRightMenuTabCompareMode();

    void bookRightMenuTabStudyMode();
}
