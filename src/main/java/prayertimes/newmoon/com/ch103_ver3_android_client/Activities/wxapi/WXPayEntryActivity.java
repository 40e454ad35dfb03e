/*
 * Receives a payment result from the WeChat Open SDK, shows a toast for success, cancel or
 * failure, and closes. onCreate builds the API object with the configured app id and hands it the
 * launching Intent. onNewIntent hands any later Intent over the same way, and the SDK calls back
 * into onResp, which ends the activity. The api field is set only in onCreate, so it must run
 * before onNewIntent.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created once in onCreate and reused by onNewIntent; both calls pass this activity as the
     * event handler.
     */
    private IWXAPI api;

    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册与微信进行接口通信的api,唯一的参数为你应用的微信id
        api = WXAPIFactory.createWXAPI(this, UserConfigurations.WeiXinID());
        api.handleIntent(getIntent(), this);
        setContentView(R.layout.wx_pay_entry_activity);
    }

    /**
     * 微信再次调起本Activity时，把新的Intent交给api处理。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent calls return the redelivered one
        // rather than the launch Intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * 微信返回支付结果时回调，显示结果提示。
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG,"微信返回的支付结果"+resp.errCode);

        // The same messages as the Alipay result in DonateFragment. Back is swallowed below, so
        // the screen closes itself once the result is shown.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "捐助成功，感谢您的支持", Toast.LENGTH_LONG).show();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
        }
        // Runs after every result code, so the activity never waits for the user.
        finish();
    }

    /**
     * Requests are ignored; only responses are acted on here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Other keys report not handled without calling the superclass, so only back is
        // intercepted.
        return false;
    }

}
