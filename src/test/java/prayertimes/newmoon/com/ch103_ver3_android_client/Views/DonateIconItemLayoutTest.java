package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import static org.junit.Assert.*;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class DonateIconItemLayoutTest {

    @Test
    public void eachDonationCardOpensItsOwnTarget() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.level_one_fragment_donate);
        int[] cards = {R.id.donate_app_item_ch103, R.id.donate_app_item_maani, R.id.donate_app_item_lamp,
                R.id.donate_app_item_youread, R.id.donate_app_item_hadith, R.id.donate_app_item_mini_dict,
                R.id.donate_app_item_mini_mosque, R.id.donate_app_item_mini_trans};
        int[] titles = {R.string.donate_item_app_name_ch103, R.string.donate_item_app_name_maani,
                R.string.donate_item_app_name_lamp, R.string.donate_item_app_name_youread,
                R.string.donate_item_app_name_hadith, R.string.donate_item_app_name_mini_dict,
                R.string.donate_item_app_name_mini_mosque, R.string.donate_item_app_name_mini_trans};
        List<String> taps = new ArrayList<>();
        for (int i = 0; i < cards.length; i++) {
            DonateIconItemLayout card = host.findViewById(cards[i]);
            card.setInfo(R.drawable.donate_item_icon_ch103, titles[i], R.string.donate_item_button_text_download);
            card.delegate = (index, link) -> taps.add(index + " " + link);
            card.findViewById(R.id.donate_item_download_button).performClick();
        }
        assertEquals(List.of(
                "3 https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.prayertimes",
                "0 https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.arabic.dictionary",
                "2 http://a.vmall.com/uowap/index.html#/detailApp/C100115635",
                "4 http://zhushou.360.cn/detail/index/soft_id/3930212?recrefer=SE_D_%E4%BD%A0%E8%AF%BB",
                "1 ",
                "5 WECHAT_ACCOUNT_ID_1", "6 WECHAT_ACCOUNT_ID_2", "8 WECHAT_ACCOUNT_ID_3"), taps);
    }
}
