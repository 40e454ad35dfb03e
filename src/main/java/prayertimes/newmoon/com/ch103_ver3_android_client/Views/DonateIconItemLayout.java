/*
 * Fills one donation row's image, title and button from resource ids and, when the button is
 * tapped, reports an index and a link to a DonateIconItemLayoutDelegate. setInfo looks up its
 * child views by id, so it works only once those children exist, as when this layout is inflated
 * from XML with those ids. The click handler chooses the index and link by matching the title text
 * shown at that moment.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class DonateIconItemLayout extends LinearLayout {
    /**
     * Receives button taps; while it is null, taps do nothing.
     */
    public DonateIconItemLayoutDelegate delegate;

    public DonateIconItemLayout(Context context) {super(context);}

    public DonateIconItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {

    }

    /**
     * Takes resource ids, not strings, for the picture, title and button label; calling it again
     * installs a new click listener in place of the old one.
     */
    public void setInfo (int imageId, int titleTextId, int buttonTextId){
        ImageView iv = (ImageView)this.findViewById(R.id.donate_item_imageView);
        final TextView tv = (TextView)this.findViewById(R.id.donate_item_title_textView);
        Button button = (Button)this.findViewById(R.id.donate_item_download_button);

        iv.setImageResource(imageId);
        tv.setText(titleTextId);
        button.setText(buttonTextId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // The title is read when the tap happens, not when setInfo runs, so the
                    // mapping follows whatever text the title view holds then.
                    String text = tv.getText().toString();
                    // A title that matches no case sends nothing to the delegate; the last case
                    // sends index 1 with an empty link.
                    switch (text) {
                        case "一零三章":
                            delegate.donateIconItemLayoutDidTapButton(3, "https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.prayertimes");
                            break;
                        case "阿汉词典":
                            delegate.donateIconItemLayoutDidTapButton(0, "https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.arabic.dictionary");
                            break;
                        case "明灯":
                            delegate.donateIconItemLayoutDidTapButton(2, "http://a.vmall.com/uowap/index.html#/detailApp/C100115635");
                            break;
                        case "你读":
                            delegate.donateIconItemLayoutDidTapButton(4, "http://zhushou.360.cn/detail/index/soft_id/3930212?recrefer=SE_D_%E4%BD%A0%E8%AF%BB");
                            break;
                        case "阿语学习" :
                            delegate.donateIconItemLayoutDidTapButton(5, "WECHAT_ACCOUNT_ID_1");
                            break;
                        case "清真寺" :
                            delegate.donateIconItemLayoutDidTapButton(6, "WECHAT_ACCOUNT_ID_2");
                            break;
                        case "阿语翻译" :
                            delegate.donateIconItemLayoutDidTapButton(8, "WECHAT_ACCOUNT_ID_3");
                            break;

                        case "海迪斯":
                            delegate.donateIconItemLayoutDidTapButton(1, "");
                            break;
                    }
                }
            }
        });

    }
}
