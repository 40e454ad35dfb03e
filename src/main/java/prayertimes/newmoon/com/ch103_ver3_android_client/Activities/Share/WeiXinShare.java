/*
 * Wraps the WeChat Open SDK to send text, image and webpage messages and to launch a mini program.
 * The constructor creates the IWXAPI and stores it in a static field, so every instance uses the
 * API made by the most recent constructor call. Each method first checks that the app is installed
 * and otherwise shows a toast. Images and webpages get a 150-pixel square thumbnail cut from the
 * centre of the bitmap by chopCenter. Scene values 0, 1 and 2 are passed through as req.scene for
 * session, timeline and favorite.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.Util;

public class WeiXinShare {
    private static final String TAG = "WeiXinShare.";
    private static final int THUMB_SIZE = 150;
    public static IWXAPI api;
    public static int Scene_Session = 0;
    public static int Scene_Timeline = 1;
    public static int Scene_Favorite = 2;
    public static Toast toast;
    private Context mContext;

    /**
     * The transaction id is the current time in milliseconds with the type appended, e.g. 12345
     * and "img" give "12345img", or the time alone for a null type.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : System.currentTimeMillis() + type;
    }

    public WeiXinShare(Context mContext, String appId) {
        WeiXinShare.api = WXAPIFactory.createWXAPI(mContext, appId);
        this.mContext = mContext;
    }

    public void shareWXText(String content, int scene) {
        if (WeiXinShare.api.isWXAppInstalled()) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The text goes into both the text object and the description.
            msg.description = content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            req.scene = scene;
            WeiXinShare.api.sendReq(req);
        } else {
            showToast(mContext, "请安装微信后重试", Toast.LENGTH_LONG);
        }
    }

    public void shareWXPicture(Bitmap bitmap,int scene) {

        System.out.println(TAG + "shareWXPicture :  bitmap : "+ bitmap);
        System.out.println(TAG + "shareWXPicture :  scene : "+ scene);
        if (WeiXinShare.api.isWXAppInstalled()) {
            // The full bitmap goes into the image object, and the thumbnail is derived from it
            // separately.
            WXImageObject imageObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;
            // chopCenter makes the bitmap square and the result is then scaled to THUMB_SIZE on
            // each side.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(chopCenter(bitmap), THUMB_SIZE, THUMB_SIZE,true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            WeiXinShare.api.sendReq(req);
        } else {
            showToast(mContext, "请安装微信后重试", Toast.LENGTH_LONG);
        }
        // The caller's bitmap is recycled on both branches, including the not-installed case, so
        // callers must not use it after this call.
        bitmap.recycle();
    }

    public void shareWXUrl(String videoUrl, String title, String description, Bitmap bitmap, int scene) {
        if (WeiXinShare.api.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = videoUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // The thumbnail is built the same way as for pictures, so a bitmap is required here.
            Bitmap thumb = chopCenter(bitmap);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webPage");
            req.message = msg;
            req.scene = scene;
            WeiXinShare.api.sendReq(req);
        } else {
            showToast(mContext, "请安装微信后重试", Toast.LENGTH_LONG);
        }
    }

    public void launchMiniProgram(String username, String path) {
        if (WeiXinShare.api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = username; // 填小程序原始id
            if (path != null && !path.isEmpty()) {
                req.path = path;   // 拉起小程序页面的可带参路径
            }
            // The release build type of the mini program is always requested.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            WeiXinShare.api.sendReq(req);
        } else {
            showToast(mContext, "请安装微信后重试", Toast.LENGTH_LONG);
        }
    }

    private void showToast(Context mContext, String mText, int duration) {
        // The toast is cached in a static field: the first call creates it with its text and
        // duration, and later calls show that same toast again, so their text and duration are not
        // used.
        if (toast == null) {
            toast = Toast.makeText(mContext, mText, duration);
            toast.show();
        } else {
            toast.show();
        }
    }

    private Bitmap chopCenter(Bitmap bitmap) {
        int cropWidth, cropHeight;
        // Landscape or square: the crop is a square with the height as its side, centred
        // horizontally, e.g. 400x300 gives x = 200 - 150 = 50 and a 300x300 square.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            cropWidth = bitmap.getWidth() / 2 - bitmap.getHeight() / 2;
            return Bitmap.createBitmap(bitmap, cropWidth, 0, bitmap.getHeight(), bitmap.getHeight());
        }
        // Portrait: the crop is a square with the width as its side, centred vertically, e.g.
        // 300x500 gives y = 250 - 150 = 100 and a 300x300 square.
        cropHeight = bitmap.getHeight() / 2 - bitmap.getWidth() / 2;
        return Bitmap.createBitmap(bitmap, 0, cropHeight, bitmap.getWidth(), bitmap.getWidth());
    }
}
