/*
 * Callbacks from BookPlayConsoleView: one per button tap, with the newly chosen speed string for
 * the speed tap, plus notices when slide-in or slide-out finishes.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface BookPlayConsoleViewDelegate {
    public void bookPlayConsoleDidTapPrevious();
    public void bookPlayConsoleDidTapNext();
    public void bookPlayConsoleDidTapPlayOrPause();
    public void bookPlayConsoleDidTapBackToPlayingItem();
    public void bookPlayConsoleDidTapSwitchSpeed(String newSpeed);
    public void bookPlayConsoleDidTapClose();
    public void bookPlayConsoleDidShow();
    public void bookPlayConsoleDidHide();
}
