/*
 * Callbacks from AttachedStringWebView: edge reached while scrolling, signed or unsigned drag
 * distance past an edge, and drag ended on lift or cancel.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface AttachedStringWebViewDelegate {
    public void attachedStringWebViewReachTheTop();
    public void attachedStringWebViewReachTheBottom();
    public void attachedStringWebViewReachBottomOffset(float offset);
    public void attachedStringWebViewReachTopOffset(float offset);
    public void attachedStringWebViewEndDragging();
}
