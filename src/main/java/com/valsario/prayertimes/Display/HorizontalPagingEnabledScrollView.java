/*
 * A horizontal scroll view that snaps to fixed-width pages. setupScrollView sets the page width
 * and count; on each move the finger's horizontal velocity is recorded, and on lift the page is
 * chosen from the scroll offset, possibly advanced by one, then smooth-scrolled to. About 300 ms
 * later the delegate is told the page number. The view's Context must be an Activity, since the
 * posted work casts it to one.
 */
package com.valsario.prayertimes.Display;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

public class HorizontalPagingEnabledScrollView extends HorizontalScrollView {

	public HorizontalPagingEnabledScrollView(Context context) {
		super(context);
		start();
	}

	public HorizontalPagingEnabledScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		start();
	}

	public HorizontalPagingEnabledScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		start();
	}
	
	HorizontalScrollView self;
	int onePageWidth = 0;
	int totalWidth = 0;
	public int currentPageNumber = 0;
	int totalPageNumber = 0;
	int distanceToMove = 0;
	
	VelocityTracker swipeTracker = null;
	float lastVelocity = 0f;
	/**
	 * Velocity in pixels per second above which a leftward swipe turns the page regardless of
	 * distance.
	 */
	float pageMoveVelocityLimit = 1000.f;
	
	public HorizontalPagingEnabledScrollViewDelegate hpsDelegate;
	
	public void start()
	{
		self = this;
		swipeTracker = VelocityTracker.obtain();
	}
	
	/**
	 * Must be called with a non-zero page width before any touch ends, because the lift handling
	 * divides by onePageWidth.
	 */
	public void setupScrollView(int pageWidth, int pageNumber)
	{
		onePageWidth = pageWidth;
		totalWidth = onePageWidth * pageNumber;
	}
	
	/**
	 * With page width 300 and 4 pages the total is 1200, so index 4 gives offset 1200 and is
	 * ignored.
	 */
	public void moveToPage(int pageIdx)
	{
		if (onePageWidth == 0 || totalWidth == 0)
			return;
		
		int offset = pageIdx * onePageWidth;
		
		if (offset >= totalWidth)
			return;
		
		currentPageNumber = pageIdx;
		this.scrollTo(offset, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(swipeTracker == null){
				swipeTracker = VelocityTracker.obtain();
			}else{
				swipeTracker.clear();
			}
		}
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (swipeTracker == null)
				swipeTracker = VelocityTracker.obtain();
			swipeTracker.addMovement(ev);
			// Units of 1000 give pixels per second, matching pageMoveVelocityLimit.
			swipeTracker.computeCurrentVelocity(1000);
			lastVelocity = swipeTracker.getXVelocity();
		}
		else if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			float currentPosition = self.getScrollX();
						
			// E.g. scroll 750 and page width 300 give page 2 with 150 left over; 150 reaches half
			// a page, so a leftward motion moves to page 3. A rightward motion never advances, so
			// any partial drag back settles on the lower page.
			int pn = (int) Math.abs(currentPosition / onePageWidth); 
			float distanceLeft = currentPosition - pn * onePageWidth;
			
			// A fast leftward swipe or a drag past half a page advances to the next page
			if (lastVelocity < 0)
			{
				if (pn < totalWidth / onePageWidth - 1 && (Math.abs(lastVelocity) > pageMoveVelocityLimit || (Math.abs(distanceLeft) >= onePageWidth / 2.0f)))
					pn++;
			}
			
			
			currentPageNumber = pn;
			
			int nOffsetX = pn * onePageWidth;			
			distanceToMove = nOffsetX;
			// Posting defers the scroll until after super.onTouchEvent below has handled this same
			// event.
			self.post(new Runnable() {
				@Override
				public void run() {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							self.smoothScrollTo(distanceToMove, 0);
						}
					});					
				}
			});
			// The handler is bound to the thread handling the touch; the delegate reads
			// currentPageNumber when the delay ends, not when the finger lifts.
			Handler hdl = new Handler();
			hdl.postDelayed(new Runnable(){

				@Override
				public void run() {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (hpsDelegate != null)
								hpsDelegate.horizontalScrollViewDidTurnToPage(currentPageNumber);
						}
					});
				}
				
			}, 300);
			
		}else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// The recycled tracker is dropped so the next down or move obtains a fresh one.
			swipeTracker.recycle();
			swipeTracker = null;
		}

		return super.onTouchEvent(ev);
	}
}
