/*
 * Builds Android send intents and opens the system chooser to share a URL as plain text, a single
 * image file, fixed text with an optional image, or three fixed image files from external storage.
 * Callers set the share type and the URL or image path, then call startShare, which dispatches on
 * the type. The type is static, so a value set through one instance is seen by every instance.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

public class ShareHelper {

    private String mShareUrl;
    private String mShareImagePath;
    private String mShareText;
    /**
     * -1 means no type has been set, and startShare then does nothing.
     */
    private static int mShareType = -1;

    private Context mContext;

    public ShareHelper(Context context){
        this.mContext = context;
    }

    public void setShareType(int aShareType){
        mShareType = aShareType;
    }

    public void setShareUrl(String aURL){
        this.mShareUrl = aURL;
    }

    public void setShareImagePath(String paramPath){
        this.mShareImagePath = paramPath;
    }

    public void startShare(){
        // Type 0 shares text, type 1 shares one image, and any other value except -1 falls back to
        // text.
        if(mShareType == -1) return;
        // 0: plain text, 1: single image
        if(mShareType == 0){
            shareText(null);
        } else if(mShareType == 1){
            shareSingleImage(null);
        } else {
            shareText(null);
        }

    }

    /**
     * The view argument is not read; startShare passes null.
     */
    public void shareText(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, this.mShareUrl);
        intent.setType("text/plain");
        // No chooser opens when the URL is null or empty.
        if (!TextUtils.isEmpty(this.mShareUrl)) {
            mContext.startActivity(Intent.createChooser(intent, "分享到"));
        }
    }

    public void shareSingleImage(View view) {
        // No chooser opens when the path is null or empty; otherwise the path becomes a file URI.
        if (!TextUtils.isEmpty(this.mShareImagePath)) {
            Uri imageUri = Uri.fromFile(new File(this.mShareImagePath));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            mContext.startActivity(Intent.createChooser(intent, "分享到"));
        }
    }

    /**
     * Always opens the chooser. With an image path it sends the image stream plus an sms_body
     * extra; without one it sends plain text only. EXTRA_TEXT is a fixed literal in both cases.
     */
    public void shareTextAndImage(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(this.mShareImagePath)) {
            Uri image = Uri.fromFile(new File(this.mShareImagePath));
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
            intent.putExtra("sms_body", "内容");
        }
        else {
            intent.setType("text/plain");
        }

        intent.putExtra(Intent.EXTRA_TEXT, "内容");
        mContext.startActivity(Intent.createChooser(intent, "邀请好友"));
    }

    public void shareMultipleImage(View view) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // The three file names are fixed and sit at the root of external storage; the code does
        // not check that the files exist.
        String localPath = Environment.getExternalStorageDirectory() + File.separator;
        imageUris.add(Uri.fromFile(new File(localPath + "australia_1.jpg")));
        imageUris.add(Uri.fromFile(new File(localPath + "australia_2.jpg")));
        imageUris.add(Uri.fromFile(new File(localPath + "australia_3.jpg")));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setType("image/*");
        mContext.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
