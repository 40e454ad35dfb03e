/*
 * Bottom variant of the pull-to-refresh indicator. Its initView override runs from the base
 * constructor, keeps the base maxHeight calculation, and then inflates the bottom layout and binds
 * overallLayout, circleView and textView.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PullToRefreshViewBottomView extends PullToRefreshView{

    public PullToRefreshViewBottomView(Context context) {
        super(context);
    }

    /**
     * super.initView runs first so that maxHeight is set; setArcPercent needs the three fields
     * that are bound here.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        this.context = context;
        inflate(context, R.layout.pull_to_refresh_view_bottom, this);
        overallLayout = (RelativeLayout)findViewById(R.id.pull_to_refresh_view_bottom_overall_container);
        circleView = (DrawArcView)findViewById(R.id.pull_to_refresh_view_bottom_circle_view);
        textView = (TextView)findViewById(R.id.pull_to_refresh_view_bottom_title_label);
    }
}
