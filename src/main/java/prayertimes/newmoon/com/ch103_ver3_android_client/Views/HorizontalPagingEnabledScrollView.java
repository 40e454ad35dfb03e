/*
 * A horizontal scroll view that snaps to whole pages. setupScrollView sets the page width and
 * count, and touch moves feed a VelocityTracker. When the finger lifts, the view picks a page,
 * smooth-scrolls to it and, 300 ms later, tells hpsDelegate which page it landed on, while
 * moveToPage jumps directly without telling anyone. currentPageNumber is shared by the touch
 * handling, moveToPage and the delayed callback, and both posted tasks cast the Context to
 * Activity.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

public class HorizontalPagingEnabledScrollView extends HorizontalScrollView {
    /**
     * Told the settled page after each finger lift.
     */
    public HorizontalPagingEnabledScrollViewDelegate hpsDelegate;
    public String scrollViewName = null;

    HorizontalScrollView self;
    int onePageWidth    = 0;
    int totalWidth      = 0;
    public int currentPageNumber= 0;
    int totalPageNumber = 0;
    /**
     * Target offset computed on lift and read later by the posted scroll task.
     */
    int distanceToMove  = 0;

    VelocityTracker swipeTracker = null;
    float           lastVelocity= 0;
    /**
     * Horizontal speed in pixels per second above which a leftward swipe turns the page regardless
     * of how far it scrolled.
     */
    float           pageMoveVelocityLimit = 1000;

    public HorizontalPagingEnabledScrollView(Context context) {
        super(context);
        this.start();
    }

    public HorizontalPagingEnabledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.start();
    }

    public HorizontalPagingEnabledScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.start();
    }

    public void start () {
        this.self = this;
        this.swipeTracker = VelocityTracker.obtain();
    }

    /**
     * Must run before any touch is handled, because the lift logic divides by onePageWidth and
     * clamps to totalPageNumber; 400 pixels by 3 pages gives a totalWidth of 1200.
     */
    public void setupScrollView(int onePageWidth, int totalPageNumber) {
        this.onePageWidth   = onePageWidth;
        this.totalWidth     = this.onePageWidth * totalPageNumber;
        this.totalPageNumber= totalPageNumber;
    }

    /**
     * Jumps without animation and does not notify the delegate. If the page offset would reach or
     * exceed totalWidth, the call is ignored and currentPageNumber is kept.
     */
    public void moveToPage(int aPageNumber) {
        if (this.onePageWidth != 0 && this.totalWidth != 0) {
            int distance = this.onePageWidth * aPageNumber;
            if (distance  < this.totalWidth) {
                this.currentPageNumber = aPageNumber;
                this.scrollTo(distance,0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new gesture resets the last velocity and clears or recreates the tracker, so movements
        // from earlier gestures don't affect the speed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.lastVelocity = 0;
            if (this.swipeTracker == null) {
                this.swipeTracker = VelocityTracker.obtain();
            }
            else {this.swipeTracker.clear();}
        } else if (event.getAction() == MotionEvent.ACTION_MOVE ) {
            if (this.swipeTracker == null) {
                this.swipeTracker = VelocityTracker.obtain();
            }
            this.swipeTracker.addMovement(event);
            // Units of 1000 give pixels per second; a negative X velocity means the finger is
            // moving left, toward later pages.
            this.swipeTracker.computeCurrentVelocity(1000);
            this.lastVelocity = this.swipeTracker.getXVelocity();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float currentOffset = self.getScrollX();
            // Truncating gives the page whose left edge is at or before the current scroll
            // position.
            int currentPage = (int)Math.abs(currentOffset / this.onePageWidth);

            float offset = currentOffset - (onePageWidth * currentPage);
            // Advance a page on a fast leftward swipe or when scrolled past half a page
            this.currentPageNumber = (this.lastVelocity < 0 && (Math.abs(this.lastVelocity)> this.pageMoveVelocityLimit || Math.abs(offset) >= this.onePageWidth / 2.0f))? currentPage + 1 : currentPage;
            // With 3 pages of 400 pixels and scrollX at 900, currentPage is 2 and offset is 100. A
            // swipe at -1500 pixels per second picks page 3, this clamp brings it back to 2, and
            // the view scrolls to 800.
            if (this.currentPageNumber >= this.totalPageNumber - 1) {
                this.currentPageNumber = this.totalPageNumber - 1;
            }

            this.distanceToMove = this.currentPageNumber * this.onePageWidth;
            // Posting lets the superclass finish handling this lift before the snap scroll starts.
            this.self.post(new Runnable() {
                @Override
                public void run() {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            self.smoothScrollTo(distanceToMove, 0);
                        }
                    });
                }});

            // The delegate hears about the page roughly 300 ms after the lift and reads
            // currentPageNumber only then, so a moveToPage call in between changes the page it
            // receives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hpsDelegate != null) {
                                hpsDelegate.horizontalScrollViewDidTurnToPage(HorizontalPagingEnabledScrollView.this, currentPageNumber);
                            }
                        }
                    });
                }
            }, 300);



        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.swipeTracker.recycle();
            this.swipeTracker = null;
        }
        // The superclass still sees every event, so ordinary dragging works between snaps.
        return super.onTouchEvent(event);
    }

}
