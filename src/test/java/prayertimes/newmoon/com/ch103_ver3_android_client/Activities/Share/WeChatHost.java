package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper in place of the WeChat app, which these machines lack: installs a package under
 * WeChat's name and signing certificate, with its SDK version and pay entry (as the served SDK
 * checks them), reads back the request that the SDK hands to WeChat (an activity intent, or a
 * query to WeChat's provider), and builds the intent with which WeChat answers.
 */
public final class WeChatHost {
    private WeChatHost() {}

    /** WeChat's activity that takes pay requests. */
    public static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

    public static void install() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        // what WeChat declares for payment: the SDK reads its version and pay entry from these
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
        lastQuery = null;
    }

    /** What the SDK last asked WeChat's provider (mini programs go that way): path and arguments. */
    public static String lastQuery;

    /** WeChat's provider: notes each query and answers with no rows. */
    public static class Provider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            lastQuery = uri.getPath() + " " + Arrays.toString(args);
            return new MatrixCursor(new String[]{"_id"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The message the SDK sent to WeChat last, or null when nothing went to WeChat. */
    public static SendMessageToWX.Req lastRequest() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (sent == null || !"com.tencent.mm".equals(sent.getComponent().getPackageName())) return null;
        return new SendMessageToWX.Req(sent.getExtras());
    }

    /** WeChat's answer to command cmd, addressed to the activity class target. */
    public static Intent answer(Class<?> target, int cmd, BaseResp resp) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int sdk = 638058496;
        byte[] sum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, sdk, "com.tencent.mm");
        return new Intent(app, target).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", sum)
                .putExtra("_wxapi_command_type", cmd);
    }
}
