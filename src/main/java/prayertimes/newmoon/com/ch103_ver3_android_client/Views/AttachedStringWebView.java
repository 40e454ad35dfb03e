/*
 * A WebView that tells a delegate when scrolling hits the top or bottom edge, and how far a drag
 * has gone past that edge on each move. onScrollChanged sets the reachTheTop and reachTheBottom
 * flags. onTouchEvent reads those flags on each move to choose the top or bottom offset callback,
 * and reports the end of the drag on lift or cancel. loadDataWithBaseURL wraps the given markup in
 * an HTML template read from assets before loading it.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;

public class AttachedStringWebView extends WebView {

    /**
     * May be null; every callback below checks for null first, so setting a delegate is optional.
     */
    public AttachedStringWebViewDelegate wDelegate;

    public AttachedStringWebView(Context context) {
        super(context);
    }

    public AttachedStringWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachedStringWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AttachedStringWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only onScrollChanged sets these flags, and at most one of them is true at a time.
     */
    private boolean reachTheTop = false;
    private boolean reachTheBottom = false;
    private float startY = 0;
    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The bottom is reached when scrollY plus the view height meets the content height: range
        // 2000, height 800, scrollY 1200 gives bottom. Bottom is tested first, so content shorter
        // than the view at scrollY 0 counts as bottom, not top.
        int scrollY2 = this.computeVerticalScrollRange();
        int wvHeight = this.getMeasuredHeight();
        System.out.println("y: " + this.getScrollY() + " wvh: " + wvHeight + " h: " + scrollY2);
        if (this.getScrollY() + wvHeight >= scrollY2) {
            reachTheTop = false;
            reachTheBottom = true;
            if (wDelegate != null) {
                this.wDelegate.attachedStringWebViewReachTheBottom();
            }
        }
        else if (this.getScrollY() == 0) {
            reachTheTop = true;
            reachTheBottom = false;
            if (wDelegate != null) {
                this.wDelegate.attachedStringWebViewReachTheTop();
            }
        }
        else {
            reachTheTop = false;
            reachTheBottom = false;
        }

        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is the touch-down position; away from the edges it follows the
            // finger, so an edge reached mid-drag measures from where it was reached.
            startY = event.getY();
            System.out.println("start y: " + startY);
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if (reachTheTop) {
                // The top offset is unsigned: dragging from 300 down to 340 or up to 260 both give
                // 40.
                float offsetY = Math.abs(event.getY() - startY);
                if (wDelegate != null) {
                    this.wDelegate.attachedStringWebViewReachTopOffset(offsetY);
                }
            }
            else if (reachTheBottom) {
                // The bottom offset is signed: pushing up from 500 to 460 gives 40, and moving
                // back below the start gives a negative value.
                float offsetY = startY - event.getY();
                if (wDelegate != null) {
                    this.wDelegate.attachedStringWebViewReachBottomOffset(offsetY);
                }
            }
            else {
                startY = event.getY();
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            // Lift and cancel both end the drag, but neither resets the edge flags or startY.
            if (wDelegate != null) {
                this.wDelegate.attachedStringWebViewEndDragging();
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (wDelegate != null) {
                this.wDelegate.attachedStringWebViewEndDragging();
            }
        }
        // The event still goes to WebView, so normal scrolling continues while offsets are
        // reported.
        return super.onTouchEvent(event);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // The template is read from assets on every call, and every placeholder token is replaced
        // with data; a null data throws, since String.replace rejects a null replacement.
        String htmlFormat = BundleAccessFileHelper.loadStringFromAsset(this.getContext(), "htmls/AttachedStringHtml");
        String htmlContentStr = htmlFormat.replace("[REPLACE_BY_REAL_CODE_HERE]",data);
        super.loadDataWithBaseURL(baseUrl, htmlContentStr, mimeType, encoding, historyUrl);
    }
}
