/*
 * Robolectric tests for three share screens, each checked through the SendMessageToWX.Req that
 * WeChatHost captures. ShareTextImageActivity shares a verse as an image to the timeline scene.
 * ShareAppActivity shares the app's webpage link with a thumbnail to the session scene.
 * ShareImageActivity shares the screenshot that PassImageHelper saved, to the favorite scene.
 * NATIVE graphics mode makes bitmaps render real pixels, and WeChatHost.install runs before each
 * test so a request can be captured.
 */
package com.valsario.prayertimes.Activities.ShareActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valsario.prayertimes.Modules.UserConfiguration;
import com.valsario.prayertimes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeChatHost;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PassImageHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ShareActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installWeChat() throws Exception {
        WeChatHost.install();
    }

    @Test
    public void sharesAVerseAsAnImageOfItsText() {
        // Here the chapter and section are the numbers shown, not zero-based: chapter 2, verse 5.
        Intent intent = new Intent(app, ShareTextImageActivity.class).putExtra("chapter", 2).putExtra("section", 5);
        ShareTextImageActivity a = Robolectric.buildActivity(ShareTextImageActivity.class, intent).setup().get();
        assertEquals("黄牛", ((TextView) a.findViewById(R.id.weixin_share_time_chapter_label)).getText().toString());
        // The verse number is padded to three digits, so 5 is shown as 005.
        assertEquals("005", ((TextView) a.findViewById(R.id.weixin_share_time_section_number_label)).getText().toString());
        assertEquals("这等人，是遵守他们的主的正道的；这等人，确是成功的。",
                ((TextView) a.findViewById(R.id.weixin_share_time_text_subtitle_label)).getText().toString());

        // The second button of the verse screen shares to the timeline scene.
        a.findViewById(R.id.weixin_share_time_text_button_item2).performClick();
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The verse is sent as compressed image bytes, so a non-empty array shows the image was
        // produced.
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void sharesTheAppLink() {
        ShareAppActivity a = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        // The session button shares a webpage object whose title and URL come from
        // UserConfiguration.
        a.findViewById(R.id.weixin_share_app_activity_session_button).performClick();
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(UserConfiguration.Wei_Xin_Share_This_App_Title, req.message.title);
        assertEquals(UserConfiguration.Wei_Xin_Share_This_App_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail must also be non-empty bytes.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void sharesTheScreenshotTheOpeningScreenSaved() {
        // A 360 by 640 solid-color bitmap is saved before the activity is built, because
        // ShareImageActivity loads it at creation and the image view must have a drawable.
        Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(27, 122, 90));
        PassImageHelper.saveInstantScreenshot(app, shot);
        ShareImageActivity a = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        assertNotNull(((ImageView) a.findViewById(R.id.weixin_share_time_view_image)).getDrawable());

        // The third button of the screenshot screen shares to the favorite scene.
        a.findViewById(R.id.weixin_share_time_view_button_item3).performClick();
        SendMessageToWX.Req req = WeChatHost.lastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }
}
