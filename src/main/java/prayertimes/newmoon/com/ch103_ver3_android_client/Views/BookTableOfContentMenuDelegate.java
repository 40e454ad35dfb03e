/*
 * Callback carrying the 1-based chapter and section chosen in the menu.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface BookTableOfContentMenuDelegate {
    void bookTableOfContentMenuDidSelect(int chapterNumber, int sectionNumber);
}
