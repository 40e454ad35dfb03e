/*
 * Startup screen that sets up WeChat and JPush, copies files and updates the local database, then
 * decides whether to offer an app update. With no network, or when the version request fails, it
 * goes straight to the main menu. Otherwise the server reply is split into a version and a
 * download URL and compared with the installed version name. The result is posted as a message to
 * the handler, which either shows the update dialog or opens the main menu. From the dialog, "no"
 * opens the menu, and "yes" opens the URL in a browser; returning from the browser also opens the
 * menu.
 */
package com.valsario.prayertimes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.valsario.prayertimes.Activities.MainMenuActivities.MainMenuActivity;
import com.valsario.prayertimes.Modules.ConnectionHTTPSHelper;
import com.valsario.prayertimes.Modules.ConnectionHTTPSHelperListener;
import com.valsario.prayertimes.Modules.DataAndSettingsUpdateHelper;
import com.valsario.prayertimes.Modules.FileCopier;
import com.valsario.prayertimes.Modules.TrackDataHelper;
import com.valsario.prayertimes.Modules.UserConfiguration;
import com.valsario.prayertimes.Modules.UserSettingsManager;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeiXinShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainActivity extends AppCompatActivity {
    private ConnectionHTTPSHelper httpsHelper;
    private String apkNetVersion;
    private String apkDownloadURL;
    private MainMenuActivity mainMenuActivity;

    /**
     * Message codes that whetherUpdateAPK sends and the handler tells apart.
     */
    protected final int UPDATE_NEW_VERSION = 1;
    protected final int NO_NEW_VERSION = 2;

    private int openBrowserRequestCode = 100;

    /**
     * The connection callback posts here, so the dialog and the navigation run on the Looper of
     * the thread that built this activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_NEW_VERSION) {
                alertDialog();
            } else if (msg.what == NO_NEW_VERSION) {
                enterMainMenuActivity();
            }
        }
    };

    private WeiXinShare wxs;
    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainMenuActivity.mainActivity = this;

        //register weixin
        registerToWeiXin();

        JPushInterface.init(this);
        String rID = JPushInterface.getRegistrationID(this);
        System.out.println("----------777--------jpush registration ID: " + rID);

        // make screen full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        TrackDataHelper.sectionStart(this);

        checkNetwork();
        FileCopier.copyFiles(this);
        DataAndSettingsUpdateHelper.updateLocalDatabase(this);

        UserSettingsManager.cleanQuranNoteUpdate(this);
    }

    private void checkNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        // There is no active network when the info is null or is not connected or connecting.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            //no network connected
            enterMainMenuActivity();
        } else {
            requestNetVersion();
        }
    }

    private void requestNetVersion() {
        httpsHelper = new ConnectionHTTPSHelper(this);
        httpsHelper.completionListener = new ConnectionHTTPSHelperListener() {
            @Override
            public void connectionGotObject(Object obj) {
                String apkResult = (String)obj;
                // The reply is expected as a version and a URL separated by a space; for example,
                // "1.2.0 X" gives the version "1.2.0".
                String[] apkResultArray = apkResult.split(" ");
                apkNetVersion = apkResultArray[0];
                apkDownloadURL = apkResultArray[1];
                whetherUpdateAPK();
            }

            @Override
            public void connectionGotError() {
                enterMainMenuActivity();
            }
        };
        httpsHelper.getVersionNumber();
    }

    /**
     * check whether apk updates
     */
    private void whetherUpdateAPK() {
        Message msg = Message.obtain();
        // Any difference counts as an update, not only a newer version. Installed "1.3" against
        // server "1.2" still prompts, and so does the empty name returned when the package lookup
        // fails.
        if (!getVersionName().equals(apkNetVersion)) {
            msg.what = UPDATE_NEW_VERSION;
        } else {
            msg.what = NO_NEW_VERSION;
        }
        handler.sendMessage(msg);
    }

    /**
     * show the pop up message for updates
     */
    private void alertDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setMessage(this.getResources().getString(R.string.update_app_message))
                .setCancelable(false)
                .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(apkDownloadURL);
                        intent.setData(content_url);
                        // The request code lets onActivityResult send the user on to the main menu
                        // when they come back from the browser.
                        startActivityForResult(intent,openBrowserRequestCode);
                    }
                })
                .setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        enterMainMenuActivity();
                    }
                });

        AlertDialog alertDialog = aBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == openBrowserRequestCode){
            enterMainMenuActivity();
        }
    }
    /**
     * open the main menu
     */
    private void enterMainMenuActivity() {
        Intent it = new Intent(MainActivity.this, MainMenuActivity.class);
        startActivity(it);
    }

    /**
     * get the version of apk
     */
    private String getVersionName() {
        PackageManager packageManager = this.getPackageManager();
        // The name stays empty if the package lookup throws.
        String s = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            s = packInfo.versionName;
        } catch (Exception e) {
        }

        return s;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about resume and pause in pairs that follow this activity's lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void registerToWeiXin() {
        // The app is registered with WeChat using the ID from UserConfiguration.
        wxAPI = WXAPIFactory.createWXAPI(this, UserConfiguration.Wei_Xin_ID,true);
        wxAPI.registerApp(UserConfiguration.Wei_Xin_ID);
    }

}
