/*
 * Robolectric tests for the three share screens (app link, text and image), with WeChatHost
 * playing the WeChat app. Its install registers the package so that the SDK sends, lastRequest
 * decodes the next started activity intent into a SendMessageToWX request, and answer builds a
 * reply intent. The tests check the scene each button picks and the payload it carries: webpage
 * URL and thumbnail, text, or image bytes. One test skips install to see that nothing is sent and
 * a toast is shown, and the image test also checks that the share is recorded in UserSettings.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * Native graphics mode makes bitmaps real, so the image test can encode a PNG, the screen can
 * decode it, and the sent image bytes are nonempty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivitiesTest {

    @Test
    public void shareAppSendsTheAppLinkToEachScene() throws Exception {
        // Registers the package before the activity starts; without it the screen acts as in the
        // test that expects nothing to be sent.
        WeChatHost.install();
        ShareAppActivity a = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        assertEquals(UserConfigurations.WeiXinShareThisAppTitle(),
                ((TextView) a.findViewById(R.id.weixin_share_app_activity_share_title_label)).getText().toString());

        a.findViewById(R.id.weixin_share_app_activity_session_button).performClick();
        // lastRequest only decodes the next started activity when it targets WeChat's package, so
        // each click is followed by exactly one read.
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(UserConfigurations.WeiXinShareThisAppTitle(), req.message.title);
        assertEquals(UserConfigurations.WeiXinShareThisAppURL(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A thumbnail must be attached to the link message.
        assertTrue(req.message.thumbData.length > 0);

        // Timeline and favorite are expected to send the same message, so only the scene is
        // checked for them.
        a.findViewById(R.id.weixin_share_app_activity_timeline_button).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WeChatHost.lastRequest().scene);
        a.findViewById(R.id.weixin_share_app_activity_favorite_button).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, WeChatHost.lastRequest().scene);
    }

    @Test
    public void withoutWeChatNothingIsSentAndTheUserIsTold() {
        // install is not called here; Robolectric resets the package manager between tests, so no
        // WeChat package exists.
        ShareTextActivity a = Robolectric.buildActivity(ShareTextActivity.class,
                new Intent().putExtra("value", "text")).setup().get();
        a.findViewById(R.id.weixin_share_time_text_button_item1).performClick();
        // Null means no activity intent went to WeChat.
        assertNull(WeChatHost.lastRequest());
        assertEquals("请安装微信后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatsAnswerToAShareIsShown() throws Exception {
        ActivityController<ShareAppActivity> c = Robolectric.buildActivity(ShareAppActivity.class).setup();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = 0;
        // A reply to command 2 carrying errCode 0 is delivered through newIntent to the running
        // screen, which is expected to set its title to the success text.
        c.newIntent(WeChatHost.answer(ShareAppActivity.class, 2, ok));
        assertEquals("分享成功", c.get().getTitle().toString());
    }

    @Test
    public void shareTextSendsTheGivenText() throws Exception {
        WeChatHost.install();
        ShareTextActivity a = Robolectric.buildActivity(ShareTextActivity.class,
                new Intent().putExtra("value", "愿主赐你平安")).setup().get();
        assertEquals("愿主赐你平安", ((TextView) a.findViewById(R.id.weixin_share_time_text_title_label)).getText().toString());
        // Button item3 is expected to pick the favorite scene, and the text from the value extra
        // is both shown and sent unchanged.
        a.findViewById(R.id.weixin_share_time_text_button_item3).performClick();
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertEquals("愿主赐你平安", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void shareImageSendsTheFileAndRecordsTheShare() throws Exception {
        WeChatHost.install();
        // A real 300 by 200 PNG is written to the cache directory, so the screen can load it from
        // image_file_path.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snap.png");
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF1B7A5A);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareImageActivity a = Robolectric.buildActivity(ShareImageActivity.class, new Intent()
                .putExtra("type", "ramadan_snap").putExtra("value", "ramadan_schedule_snap")
                .putExtra("image_file_path", png.getAbsolutePath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.weixin_share_time_view_image)).getDrawable()).getBitmap();
        // The width shows the file was decoded at full size.
        assertEquals(300, shown.getWidth());

        a.findViewById(R.id.weixin_share_time_view_button_item2).performClick();
        // Button item2 picks the timeline scene; idling runs the send in case the click posts it.
        shadowOf(Looper.getMainLooper()).idle();
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);

        // The share should be logged under Weixin_Share with the To_Circle key and the value
        // extra; the record's JSON text is the assertion message, so a failure shows what was
        // stored.
        String record = UserSettings.getUsecase(a).getJSONObject("Weixin_Share").toString();
        assertTrue(record, record.contains("To_Circle") && record.contains("ramadan_schedule_snap"));
    }
}
