/*
 * Callback through which a paging scroll view reports the page it settled on after a swipe.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface HorizontalPagingEnabledScrollViewDelegate {
    void horizontalScrollViewDidTurnToPage(HorizontalPagingEnabledScrollView scrollView, Integer page);
}
