/*
 * Runs the donation page: it lists app-promotion items, slides in a DonateAlertView for choosing
 * an amount, and then takes payment through WeChat or Alipay. The buy button shows the alert, and
 * its delegate callback stores savedMoney and opens a pay-method dialog. That dialog calls wxPay
 * or aliPay according to currentSelectedPayMothodIndex. Each flow posts a signed order from
 * createOrderInfo through the shared conn, then hands the server's reply to the WeChat API or to
 * an Alipay PayTask, whose result comes back through mHandler. connectLayouts creates conn, api
 * and promptDialog, so it must run before any payment starts.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Donate.Level_1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import me.leefeng.promptlibrary.PromptDialog;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareAppActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.PayResultBean;
import com.valsario.prayertimes.Modules.ConnectionHelper;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.HmacSHA1Utils;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.LocalIpAddressHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.DonateAlertView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.DonateAlertViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.DonateIconItemLayout;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.DonateIconItemLayoutDelegate;

public class DonateFragment extends LevelOneFragment implements DonateIconItemLayoutDelegate, DonateAlertViewDelegate {
    /**
     * Amount sent as "money" in every order; it stays 10000 until the alert reports a chosen
     * amount through donateAlertViewDidTapBuyWithMoney.
     */
    int savedMoney = 10000;
    /**
     * Eight promotion rows; each gets icon, name and button text in connectLayouts, and its
     * delegate is this fragment so taps arrive at donateIconItemLayoutDidTapButton.
     */
    private DonateIconItemLayout dictLayout, hadithLayout, lampLayout, ch103Layout, youreadLayout,miniDictLayout, miniMosqueLayout,miniTransLayout;
    private DonateAlertView donateAlertView;
    private Button buyButton;
    private ImageButton mainMenuButton;
    private ImageButton shareButton;
    Activity mContext;
    PromptDialog promptDialog;
    /**
     * Tag on the Message that carries an Alipay result, so mHandler can tell it apart from other
     * messages.
     */
    private static final int SDK_PAY_FLAG = 11;
    private Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Position of the chosen pay method in payMothodArrs: 0 runs wxPay, 1 runs aliPay. The adapter
     * reads it to draw the tick, and the default of 0 matches the item the dialog checks first.
     */
    private int currentSelectedPayMothodIndex = 0;
    private SelectPurchaseMothodAdapter dialogAdapter;
    /**
     * One helper shared by both pay flows; each flow overwrites its completionListener, so
     * responses go to whichever flow set it last.
     */
    ConnectionHelper conn;
    IWXAPI api;

    /**
     * The order is significant: index 0 pairs with the WeChat icon and wxPay, index 1 with the
     * Alipay icon and aliPay.
     */
    private String[] payMothodArrs = new String[]{
            "微信支付",
            "支付宝支付",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        activityName = "Donate_Page";

        // Returns the root that the superclass built; connectLayouts and bindActions look up every
        // view inside this overallView.
        return overallView;
    }

    @Override
    public void connectLayouts() {

        super.connectLayouts();

        this.mContext = getActivity();
        this.conn = new ConnectionHelper();
        // This api instance, registered under WeiXinID, is used later by isPaySupported and by
        // wxPay to send the pay request.
        this.api = WXAPIFactory.createWXAPI(this.mContext, UserConfigurations.WeiXinID());

        promptDialog = new PromptDialog(this.mContext);
        // touchAble(false) keeps the user from dismissing the loading prompt by tapping while an
        // order is in progress.
        promptDialog.getDefaultBuilder().touchAble(false).withAnim(false);

        dictLayout = overallView.findViewById(R.id.donate_app_item_maani);
        hadithLayout = overallView.findViewById(R.id.donate_app_item_hadith);
        lampLayout = overallView.findViewById(R.id.donate_app_item_lamp);
        ch103Layout = overallView.findViewById(R.id.donate_app_item_ch103);
        youreadLayout = overallView.findViewById(R.id.donate_app_item_youread);
        miniDictLayout = overallView.findViewById(R.id.donate_app_item_mini_dict);
        miniMosqueLayout = overallView.findViewById(R.id.donate_app_item_mini_mosque);
        miniTransLayout = overallView.findViewById(R.id.donate_app_item_mini_trans);

        // Arguments are icon, app name and button text; the five app rows use the download text,
        // while the three mini-program rows use the "use" text.
        dictLayout.setInfo(R.drawable.donate_item_icon_maani,R.string.donate_item_app_name_maani, R.string.donate_item_button_text_download);
        hadithLayout.setInfo(R.drawable.donate_item_icon_hadith, R.string.donate_item_app_name_hadith,R.string.donate_item_button_text_download);
        lampLayout.setInfo(R.drawable.donate_item_icon_lamp, R.string.donate_item_app_name_lamp,R.string.donate_item_button_text_download);
        ch103Layout.setInfo(R.drawable.donate_item_icon_ch103, R.string.donate_item_app_name_ch103, R.string.donate_item_button_text_download);
        youreadLayout.setInfo(R.drawable.donate_item_icon_youread, R.string.donate_item_app_name_youread,R.string.donate_item_button_text_download);
        miniDictLayout.setInfo(R.drawable.donate_item_icon_mini_dict, R.string.donate_item_app_name_mini_dict,R.string.donate_item_button_text_use);
        miniMosqueLayout.setInfo(R.drawable.donate_item_icon_mini_mosque,R.string.donate_item_app_name_mini_mosque,R.string.donate_item_button_text_use);
        miniTransLayout.setInfo(R.drawable.donate_item_icon_mini_trans,R.string.donate_item_app_name_mini_trans,R.string.donate_item_button_text_use);

        this.dictLayout.delegate = this;
        this.hadithLayout.delegate = this;
        this.lampLayout.delegate = this;
        this.ch103Layout.delegate = this;
        this.youreadLayout.delegate = this;
        this.miniDictLayout.delegate = this;
        this.miniMosqueLayout.delegate = this;
        this.miniTransLayout.delegate = this;

        // The screen height is read only to park the alert below the bottom edge; on a
        // 1920-pixel-tall display, for example, setY(1920) keeps it off screen until showAnimation
        // moves it in.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        this.donateAlertView = new DonateAlertView(this.getActivity());
        this.donateAlertView.delegate = this;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0,0,0,0);
        this.donateAlertView.setLayoutParams(params);
        this.donateAlertView.setY(displaySize.y);

        // The button's child index is only logged and plays no part in layout.
        int buttonIndex = overallView.indexOfChild(overallView.findViewById(R.id.donate_buy_button));
        Log.i("a", String.valueOf(buttonIndex));

        // Added as the last child so that, once animated in, the alert draws on top of the page
        // and its buy button.
        overallView.addView(this.donateAlertView);

    }

    @Override
    public void bindActions(){

        super.bindActions();

        this.buyButton = (Button)overallView.findViewById(R.id.donate_buy_button);
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the amount picker on screen; its own buy tap comes back through
                // donateAlertViewDidTapBuyWithMoney.
                donateAlertView.showAnimation();
            }
        });

        this.mainMenuButton = (ImageButton) overallView.findViewById(R.id.level_one_fragment_donate_main_menu_button);
        this.mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        this.shareButton = overallView.findViewById(R.id.level_one_fragment_donate_share_button);
        this.shareButton.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getActivity(), ShareAppActivity.class);
                        startActivity(i);
                    }
                }
        );

    }

    /**
     * Routes a row tap by the string the row supplies: an empty string shows a coming-soon toast,
     * any string containing "http" is opened with ACTION_VIEW, and anything else is taken as a
     * mini-program user name and launched through a fresh IWXAPI. The identifier is only logged.
     */
    public void donateIconItemLayoutDidTapButton(int identifier , String appUserName){

        Log.i("a",String.format("%d",identifier));

        if(appUserName.length() == 0) {
            Toast.makeText(getActivity(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
        }else if(appUserName.contains("http")){
            Uri uri = Uri.parse(appUserName);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else{
            String appid = UserConfigurations.WeiXinID();
            IWXAPI api = WXAPIFactory.createWXAPI(this.getActivity(), appid);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = appUserName; // 填小程序原始id
            req.miniprogramType = 0;
            api.sendReq(req);

        }

    }

    /**
     * Builds a new dialog and adapter on every call; picking a row stores its position and
     * invalidates the adapter so every row redraws its tick against the new index.
     */
    private Dialog buildAlertDialog(){
        dialogAdapter = new SelectPurchaseMothodAdapter(mContext, payMothodArrs);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
        builder.setTitle("捐助该项目");
        builder.setSingleChoiceItems(dialogAdapter, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentSelectedPayMothodIndex = which;
                dialogAdapter.notifyDataSetInvalidated();
            }
        });

        builder.setPositiveButton("立即支付", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than 0 or 1 does nothing, so the dialog just closes.
                if(currentSelectedPayMothodIndex == 0){
                    wxPay();
                } else if(currentSelectedPayMothodIndex == 1){
                    aliPay();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Supplies the rows of the pay-method dialog; getItem returns the position itself, boxed
     * through getItemId.
     */
    private class SelectPurchaseMothodAdapter extends BaseAdapter {
        private String[] arrays;
        private LayoutInflater inflater;
        private Context context;

        private SelectPurchaseMothodAdapter(Context context, String[] arrays){
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.arrays = arrays;
        }

        @Override
        public int getCount() {
            return arrays.length;
        }

        @Override
        public Object getItem(int position) {
            return getItemId(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call, ignoring convertView. Alpha 0 hides the tick but
         * keeps its space, so both rows keep the same layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view ;
            view = this.inflater.inflate(R.layout.upgrade_vip_skip_to_buy_dialog_item, null);

            TextView label = view.findViewById(R.id.textView);
            ImageView selectedStateView = view.findViewById(R.id.upgrade_skip_to_buy_dialog_item_selected_state);
            ImageView mothodImage = view.findViewById(R.id.pay_mothod);

            if(position == 0){
                mothodImage.setBackgroundResource(R.mipmap.wechat);
            }else if(position == 1){
                mothodImage.setBackgroundResource(R.mipmap.alipay);
            }

            label.setText(arrays[position]);

            if(position == currentSelectedPayMothodIndex){
                selectedStateView.setAlpha(1f);
            }else{
                selectedStateView.setAlpha(0f);
            }

            return view;
        }
    }


    private void aliPay(){

        // The order request and its listener are set up on the UI thread. The loading prompt stays
        // up until mHandler handles the pay result, or until the order request fails.
        this.mContext.runOnUiThread(() -> {

            if(promptDialog!= null) {
                promptDialog.showLoading("正在支付...");
            }

            if(conn != null) {
                // The endpoint path is appended to the configured base URL; the body is the signed
                // order built from savedMoney.
                String s = UserConfigurations.WeixinOrderUrl() + "juan/alipay/alipay_create_order";
                conn.postRequest(s, createOrderInfo("ch103"));

                // Set right after posting, replacing any listener an earlier flow left on the
                // shared conn.
                conn.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(JSONObject res) {
                        // Three outcomes: a reply without "error" carries data.order_info for the
                        // SDK; a reply with "error" shows error.msg; a null reply shows a generic
                        // failure toast.
                        if (res != null && !res.has("error")) {
                            String url = "";
                            try {
                                JSONObject data = res.getJSONObject("data");
                                url = data.getString("order_info");

                                final String finalUrl = url;

                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread, and its result map is posted to mHandler tagged with
                                // SDK_PAY_FLAG.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(mContext);
                                        Map<String,String> result = alipay.payV2(finalUrl,false);

                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (res != null && res.has("error")) {
                            try {
                                JSONObject error = res.getJSONObject("error");
                                if (error != null) {
                                    String errorMessage = error.getString("msg");
                                    promptDialog.dismiss();
                                    Toast.makeText(DonateFragment.this.mContext, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            promptDialog.dismiss();
                            Toast.makeText(DonateFragment.this.mContext, "服务器请求失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void connectionGotError(int code) {

                        // request accepted but nothing returned: send the order again
                        if (code == 30500) {
                            DonateFragment.this.mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebuilds the order, so the retry carries a new ts and a new
                                    // sign; it posts to the same URL s, and this same listener
                                    // receives the reply.
                                    DonateFragment.this.conn.postRequest(s, DonateFragment.this.createOrderInfo("ch103"));
                                }
                            });
                        } else {
                            promptDialog.dismiss();
                            Toast.makeText(DonateFragment.this.mContext, "服务器请求失败,请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment. It receives the Alipay result map from the pay thread, turns
     * it into a PayResultBean, removes the loading prompt and picks a toast.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:{
                    PayResultBean resultBean = new PayResultBean((Map<String, String>) msg.obj);

                    if(promptDialog!=null){
                        mContext.runOnUiThread(() -> promptDialog.dismiss());
                    }

                    // TextUtils.equals tolerates null, so a missing status fails every comparison
                    // and ends in the failure toast. The code treats 9000 and 8000 as success,
                    // 6001 as cancelled, and anything else as failed.
                    String resultStatus = resultBean.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DonateFragment.this.mContext, "捐助成功，感谢您的支持", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(DonateFragment.this.mContext, "捐助成功，感谢您的支持", Toast.LENGTH_SHORT).show();
                        }
                        else if(TextUtils.equals(resultStatus, "6001")){
                            Toast.makeText(DonateFragment.this.mContext, "支付取消", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(DonateFragment.this.mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
        };
    };

    // lowest WeChat SDK version that supports payment
    private boolean isPaySupported(){
        return this.api.getWXAppSupportAPI() >= 570425345;
    }

    /**
     * Replaces promptDialog with a new instance on each call; the WeChat version check runs before
     * any order is posted, and an unsupported version ends the flow with a toast.
     */
    private void wxPay(){
        promptDialog = new PromptDialog(this.getActivity());

        DonateFragment.this.mContext.runOnUiThread(() -> {

            if(DonateFragment.this.promptDialog != null) {
                DonateFragment.this.promptDialog.showLoading("正在支付...");
            }

            if(!this.isPaySupported()){
                Toast.makeText(mContext, "您的微信版本不支持支付功能,请下载新版微信重试!", Toast.LENGTH_LONG).show();
                DonateFragment.this.promptDialog.dismiss();
                return ;
            }

            if(this.conn != null) {
                String s = UserConfigurations.WeixinOrderUrl() + "juan/wechat/wechat_create_order";
                this.conn.postRequest(s, this.createOrderInfo("ch103"));
                this.conn.completionListener = new ConnectionHelperListener() {
                    @Override
                    public void connectionGotData(JSONObject res) {

                        if (res != null && !res.has("error")) {

                            // Each PayReq field is copied from the matching key in data; a missing
                            // key throws JSONException and no request is sent.
                            PayReq request = new PayReq();
                            JSONObject order = null;
                            try {
                                order = res.getJSONObject("data");
                                request.partnerId = order.getString("partnerid");
                                request.appId = order.getString("appid");
                                request.prepayId= order.getString("prepayid");
                                request.nonceStr= order.getString("noncestr");
                                request.timeStamp= order.getString("timestamp");
                                request.packageValue= order.getString("package");
                                request.sign=  order.getString("sign");

                                // Hands the signed order to WeChat, and the prompt is dismissed at
                                // once without waiting for the payment outcome.
                                DonateFragment.this.api.sendReq(request);

                                if(DonateFragment.this.promptDialog!=null){
                                    DonateFragment.this.mContext.runOnUiThread(() -> DonateFragment.this.promptDialog.dismiss());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (res != null && res.has("error")) {

                            // On a server error the message is only printed and the prompt is
                            // dismissed, without a toast.
                            try {
                                JSONObject err = res.getJSONObject("error");
                                System.out.println("error : " + err.get("msg"));
                                if(DonateFragment.this.promptDialog!=null){
                                    DonateFragment.this.mContext.runOnUiThread(() -> DonateFragment.this.promptDialog.dismiss());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if(DonateFragment.this.promptDialog!=null){
                                DonateFragment.this.mContext.runOnUiThread(() -> DonateFragment.this.promptDialog.dismiss());
                            }
                            Toast.makeText(DonateFragment.this.mContext, "服务器请求失败,请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void connectionGotError(int code) {
                        // Any error code ends the flow; unlike aliPay, there is no resend on
                        // 30500.
                        DonateFragment.this.promptDialog.dismiss();
                        Toast.makeText(DonateFragment.this.mContext, "服务器请求失败,请重试", Toast.LENGTH_LONG).show();
                    }
                };
            }
        });
    }

    @Override
    public void donateAlertViewDidTapBuyWithMoney(int money) {
        // Stored before the dialog is built, because createOrderInfo reads savedMoney only when
        // the order is posted.
        this.savedMoney = money;
        AlertDialog alertDialog = (AlertDialog)buildAlertDialog();
        alertDialog.show();
    }

    /**
     * Builds the order body: order_type, ts in milliseconds, local ip and money. The sign is the
     * HMAC-SHA1 of getOrderSign's string and is computed before "sign" is added, so it never
     * covers itself. If any exception is caught or the sign comes back null, the object is
     * returned without a "sign" field.
     */
    final JSONObject createOrderInfo(String orderType){
        String ts = String.valueOf(System.currentTimeMillis());
        String ip = LocalIpAddressHelper.getLocalIpAddress();
        JSONObject orderInfo = new JSONObject();

        try {
            orderInfo.put("order_type",orderType);
            orderInfo.put("ts",ts);
            orderInfo.put("ip",ip);
            orderInfo.put("money",this.savedMoney);

            String s = this.getOrderSign(orderInfo);
            String sign = HmacSHA1Utils.getHmacSHA1(s, "HMAC_KEY_PLACEHOLDER");
            if(sign!=null) {
                orderInfo.put("sign", sign);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return orderInfo;
    }

    // concatenates the values in key order
    private String getOrderSign(JSONObject orderInfo){

        Iterator<String> keyIter = orderInfo.keys();
        SortedMap<String,String> sortedMap = new TreeMap<String,String>();

        while(keyIter.hasNext()) {
            String key = keyIter.next();
            String value = orderInfo.optString(key);
            sortedMap.put(key, value);
        }

        Collection<String> collection = sortedMap.values();
        StringBuilder value = new StringBuilder("");

        for (String aCollection : collection) {
            value.append(aCollection);
        }
        return value.toString();
    }
}
