/*
 * Drives the settings and donation pages through Robolectric and checks where each tap leads.
 * show() opens a page and records its activity in host, which started() then reads for the next
 * launched intent. confirm() and donate() step through the amount sheet and then the pay-method
 * dialog, in that order, idling the main looper after each step so posted work runs. The donation
 * tests talk to the StandIn server and read the orders it appends to orders.jsonl in its store,
 * polling with sleeps because the request runs off the main thread. loading() tells whether a
 * progress prompt is still up, and every payment path must end with it gone.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAboutListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlarmPrayerListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsAlgorithmListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2.SettingsContactUsActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareAppActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeChatHost;
import prayertimes.newmoon.com.ch103_ver3_android_client.Drawer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import server.StandIn;

/** The settings and donation pages, opened through the launcher's drawer. */
@RunWith(RobolectricTestRunner.class)
public class FragmentScreensTest {
    /**
     * Activity of the page last opened by show(); started() reads launches from it, so show() must
     * run first in each test.
     */
    private Activity host;

    private View show(int row, String tag) {
        // Row and tag go straight to Drawer.page; the returned view is the page's root, searched
        // by id in the tests.
        Fragment page = Drawer.page(row, tag);
        host = page.getActivity();
        return page.getView();
    }

    private void idle() {
        // Runs the tasks already posted to the main looper, such as dialog shows and callbacks,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // getNextStartedActivity removes the intent it returns, so each call sees only launches
        // made since the previous call.
        Intent next = shadowOf(host).getNextStartedActivity();
        // An explicit intent gives its target class name, an intent without a component gives its
        // data string, and null means nothing was started.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        // The settings list must have exactly six rows; the loop below clicks each in turn.
        ListView list = show(8, "settings").findViewById(R.id.settings_main_content_listView);
        assertEquals(6, list.getAdapter().getCount());
        // One expected launch per row; the null at index 2 is the night-mode row, tested below
        // through its switch, whose tap starts no activity.
        Class<?>[] screens = {SettingsAlgorithmListActivity.class, SettingsAlarmPrayerListActivity.class, null,
                ShareAppActivity.class, SettingsAboutListActivity.class, SettingsContactUsActivity.class};
        for (int row = 0; row < 6; row++) {
            shadowOf(list).performItemClick(row);
            // Because started() consumes the intent, a row that starts nothing yields null here
            // even after earlier rows started screens.
            assertEquals(screens[row] == null ? null : screens[row].getName(), started());
        }
    }

    @Test
    public void nightModeSwitchSavesTheThemeAndDarkensThePage() {
        View page = show(8, "settings");
        ListView list = page.findViewById(R.id.settings_main_content_listView);
        // Row 2's view is built from the adapter to reach its switch; checking the switch alone
        // must save the theme, with no other click.
        Switch night = list.getAdapter().getView(2, null, list).findViewById(R.id.settings_main_content_item_btn1);
        night.setChecked(true);
        assertEquals(1, UserSettings.getTheme(host));
        // The page background must be a ColorDrawable of exactly this colour; any other drawable
        // type makes the cast throw.
        assertEquals(0xFF333333, ((ColorDrawable) page.getBackground()).getColor());
        night.setChecked(false);
        // Unchecking returns the stored theme to 0; the background after unchecking is not
        // checked.
        assertEquals(0, UserSettings.getTheme(host));
    }

    /** Sheet: amount typed, confirmed. */
    private void confirm(View page, String typed) {
        // The buy button opens the amount sheet; the field is filled before the sheet's confirm is
        // tapped, and idle() then lets the pay-method dialog appear.
        page.findViewById(R.id.donate_buy_button).performClick();
        ((EditText) page.findViewById(R.id.donate_alert_money_edit_text)).setText(typed);
        page.findViewById(R.id.donate_confirm_buy_button).performClick();
        idle();
    }

    /** Sheet: amount typed; dialog: the pay method at row, then "立即支付". */
    private void donate(View page, String typed, int row) {
        confirm(page, typed);
        // Drawer.dialogWith finds the dialog by one of its item texts; the tests below use row 0
        // for WeChat and row 1 for Alipay.
        AlertDialog dialog = (AlertDialog) Drawer.dialogWith("微信支付");
        shadowOf(dialog.getListView()).performItemClick(row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the payment start; the order request runs in the background, so callers poll
        // afterwards.
        idle();
    }

    private boolean loading() {
        // A dismissed ProgressDialog still appears in getShownDialogs, so isShowing() is what
        // tells a live prompt from a closed one.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void anAlipayDonationOrdersTheTypedAmountFromTheServer() throws Exception {
        StandIn.ensureRunning();
        Path orders = StandIn.store().resolve("orders.jsonl");
        // orders.jsonl may already hold lines from earlier runs, so the test counts them and then
        // waits for one more rather than for the file to exist.
        long before = Files.exists(orders) ? Files.readAllLines(orders).size() : 0;
        donate(show(6, "donate"), "66", 1);
        // The prompt must already be up right after the tap, before the server has answered.
        assertTrue(loading());
        // Waits at most 100 × 100 ms = 10 s; the file is written by the server, so no looper
        // idling is needed inside this wait.
        for (int i = 0; i < 100 && (!Files.exists(orders) || Files.readAllLines(orders).size() == before); i++) {
            Thread.sleep(100);
        }
        List<String> lines = Files.readAllLines(orders);
        String order = lines.get(lines.size() - 1);
        // The last line is the new order: 66 yuan typed becomes 6600 fen (×100); the line itself
        // is the failure message if the check fails.
        assertTrue(order, order.contains("\"channel\":\"alipay\"") && order.contains("\"money_fen\":6600"));
        // the Alipay SDK's answer (nothing is paid here) ends the prompt and is shown
        for (int i = 0; i < 100 && loading(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(loading());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWeChatDonationHandsTheServersOrderToWeChat() throws Exception {
        StandIn.ensureRunning();
        // WeChatHost.install() runs before the page opens; the third test leaves it out and the
        // WeChat row then ends with the unsupported-version toast.
        WeChatHost.install();
        View page = show(6, "donate");
        // a malformed amount starts no order; zero takes the picked preset, 200 yuan
        confirm(page, ".");
        // No pay-method dialog appeared, so the malformed amount "." led no further.
        assertNull(Drawer.dialogWith("微信支付"));
        page.findViewById(R.id.donate_amount_button_3).performClick();
        // Picking preset 3 must clear the selection of preset 0.
        assertFalse(page.findViewById(R.id.donate_amount_button_0).isSelected());
        // Typing 0 with preset 3 picked orders 200 yuan, that is 20000 fen, paid through row 0,
        // WeChat.
        donate(page, "0", 0);
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below; the
        // wait lasts at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(WeChatHost.PAY_ENTRY, sent.getComponent().getClassName());
        PayReq pay = new PayReq();
        // Rebuilds the payment request from the launch intent's extras, the form the WeChat SDK's
        // PayReq reads.
        pay.fromBundle(sent.getExtras());
        assertEquals("wx0000000000000103", pay.appId);
        assertEquals("1230000000", pay.partnerId);
        // The server's order is matched by its out_trade_no, which is the prepayId with its first
        // two characters dropped; get() throws if no line matches.
        String order = Files.readAllLines(StandIn.store().resolve("orders.jsonl")).stream()
                .filter(l -> l.contains("\"out_trade_no\":\"" + pay.prepayId.substring(2) + "\""))
                .findFirst().get();
        // The trailing comma pins money_fen to exactly 20000, so a line with 200000 would not
        // match.
        assertTrue(order, order.contains("\"channel\":\"wechat\"") && order.contains("\"money_fen\":20000,"));
        // the server signs its order's fields with the merchant key (stub data server.properties)
        String signed = "appid=" + pay.appId + "&noncestr=" + pay.nonceStr + "&package=" + pay.packageValue + "&partnerid=" + pay.partnerId
                + "&prepayid=" + pay.prepayId + "&timestamp=" + pay.timeStamp + "&key=standin-merchant-key";
        // %032X on a positive BigInteger gives uppercase hex padded to 32 digits, keeping any
        // leading zeros of the MD5 digest.
        assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))), pay.sign);
        // Handing the order to WeChat must also have closed the prompt.
        assertFalse(loading());
    }

    @Test
    public void aFailedOrderOrAnUnsupportedWeChatEndsTheLoadingPrompt() throws Exception {
        View page = show(6, "donate");
        // An empty amount with WeChat picked and no WeChatHost installed stops at the version
        // check, with this toast and no prompt left showing.
        donate(page, "", 0);
        assertEquals("您的微信版本不支持支付功能,请下载新版微信重试!", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        // Started and then stopped, so the Alipay order below finds no server, whatever state
        // earlier tests left.
        StandIn.ensureRunning();
        StandIn.stop();
        try {
            donate(page, "", 1);
            // The failure arrives asynchronously, so the looper is idled while waiting up to 10 s
            // for the prompt to close.
            for (int i = 0; i < 100 && loading(); i++) {
                Thread.sleep(100);
                idle();
            }
            assertFalse(loading());
            assertEquals("服务器请求失败,请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarts the server even when an assertion fails, for later tests that expect it up.
            StandIn.ensureRunning();
        }
    }
}
