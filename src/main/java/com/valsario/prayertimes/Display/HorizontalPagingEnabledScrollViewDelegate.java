/*
 * Callback that receives the page index a paging scroll view settles on after a swipe.
 */
package com.valsario.prayertimes.Display;

public interface HorizontalPagingEnabledScrollViewDelegate {
	public void horizontalScrollViewDidTurnToPage(final Integer pageNumber);
}
