/*
 * Opens the donate page through Drawer.page(6, "donate") and clicks the download button on each of
 * eight cards. For each click it records the data string of any activity started; failing that,
 * the query WeChatHost last captured, cut down to the account id it names; failing that, the
 * latest toast's text. The expected list ties the first four cards to web pages, the fifth to a
 * short text and the last three to mini programs.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeChatHost;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** The donation page's cards, opened through the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DonateIconItemLayoutTest {

    @Test
    public void eachDonationCardOpensItsOwnStorePageOrMiniProgram() throws Exception {
        WeChatHost.install();
        View page = Drawer.page(6, "donate").getView();
        int[] cards = {R.id.donate_app_item_ch103, R.id.donate_app_item_maani, R.id.donate_app_item_lamp,
                R.id.donate_app_item_youread, R.id.donate_app_item_hadith, R.id.donate_app_item_mini_dict,
                R.id.donate_app_item_mini_mosque, R.id.donate_app_item_mini_trans};
        List<String> opened = new ArrayList<>();
        for (int card : cards) {
            // Cleared before every click, so that a query from an earlier card is not taken for
            // this one's.
            WeChatHost.lastQuery = null;
            page.findViewById(card).findViewById(R.id.donate_item_download_button).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each card sees
            // only what its own click started, or null.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The pattern keeps only the account id: "/launchWXMiniprogram a WECHAT_ACCOUNT_ID_2
            // b" becomes "mini program WECHAT_ACCOUNT_ID_2". A query without that prefix is left
            // as it is.
            opened.add(store != null ? store.getDataString() : WeChatHost.lastQuery == null ? ShadowToast.getTextOfLatestToast()
                    : WeChatHost.lastQuery.replaceAll("^/launchWXMiniprogram .*?(WECHAT_ACCOUNT_ID_\\d).*", "mini program $1"));
        }
        assertEquals(List.of(
                "https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.prayertimes",
                "https://sj.qq.com/myapp/detail.htm?apkName=com.valsario.arabic.dictionary",
                "http://a.vmall.com/uowap/index.html#/detailApp/C100115635",
                "http://zhushou.360.cn/detail/index/soft_id/3930212?recrefer=SE_D_%E4%BD%A0%E8%AF%BB",
                "即将推出",
                "mini program WECHAT_ACCOUNT_ID_1", "mini program WECHAT_ACCOUNT_ID_2", "mini program WECHAT_ACCOUNT_ID_3"), opened);
    }
}
