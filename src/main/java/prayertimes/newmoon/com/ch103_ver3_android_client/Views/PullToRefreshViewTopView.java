/*
 * Top variant of the pull-to-refresh indicator. Its initView override runs from the base
 * constructor, keeps the base maxHeight calculation, and then inflates the top layout and binds
 * overallLayout, circleView and textView.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class PullToRefreshViewTopView extends PullToRefreshView {

    public PullToRefreshViewTopView(Context context) {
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
        inflate(context, R.layout.pull_to_refresh_view_top, this);
        overallLayout = (RelativeLayout)findViewById(R.id.pull_to_refresh_view_top_overall_container);
        circleView = (DrawArcView)findViewById(R.id.pull_to_refresh_view_top_circle_view);
        textView = (TextView)findViewById(R.id.pull_to_refresh_view_top_title_label);
    }

}
