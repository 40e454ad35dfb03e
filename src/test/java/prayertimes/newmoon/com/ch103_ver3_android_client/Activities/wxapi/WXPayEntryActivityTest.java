/*
 * Checks how the payment result screen reacts to a WeChat payment response: each case builds the
 * activity from a response intent, then reads back the latest toast and whether the screen is
 * finishing.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.wxapi;

import static org.junit.Assert.*;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeChatHost;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /**
     * Builds a response with the given error code and a fixed prepay id, wraps it with
     * WeChatHost.answer and runs the activity through setup, so any handling in its start-up
     * callbacks is done when this returns.
     */
    private WXPayEntryActivity payResult(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx_prepay_1";
        return Robolectric.buildActivity(WXPayEntryActivity.class,
                WeChatHost.answer(WXPayEntryActivity.class, 5, resp)).setup().get();
    }

    @Test
    public void aPaidOrderIsThankedAndTheScreenCloses() throws Exception {
        WXPayEntryActivity a = payResult(PayResp.ErrCode.ERR_OK);
        assertEquals("捐助成功，感谢您的支持", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCancelledOrFailedPaymentIsNotThanked() throws Exception {
        assertTrue(payResult(PayResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        payResult(PayResp.ErrCode.ERR_COMM);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
