/*
 * Base activity that other screens extend. onCreate locks the screen to portrait, runs the
 * subclass hooks in a fixed order around capturing the content root into overallView, applies the
 * background theme, and fetches the tracking instance. onResume and onPause bracket the stay
 * hooks. The screenshot helpers copy a view's drawing cache, and screenshot() also shrinks the
 * copy to 512 pixels wide. Location checks combine the system location setting, the enabled
 * providers and the granted permissions, while requestPermissions stores a callback and either
 * answers it at once or waits for onRequestPermissionsResult, matched through mRequestCode.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.Interfaces.BasicLogicDelegates;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.RequestPermissionCallBack;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TrackUsecase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * 这个是基础的属于内容部分的活动，主要是各个Activity的基础部分
 */
public class BasicLogicActivity extends AppCompatActivity implements BasicLogicDelegates {

    /**
     * Shared TrackUsecase obtained at the end of onCreate, after every setup hook has run, so on
     * first creation it is still null while those hooks execute.
     */
    public TrackUsecase ourInstance;
    public String activityName;

    private Bundle bundle;

    /**
     * Root content view (android.R.id.content); loadTheme and screenshot both dereference it, so
     * it must be assigned before either runs.
     */
    protected ViewGroup overallView;

    // 记录权限相关
    protected final int mRequestCode = 1028;
    /**
     * Callback of the most recent requestPermissions call; each call replaces it, and
     * onRequestPermissionsResult reports only to the stored callback, skipping the report when it
     * is null. Request code 1028 tags the system request so results with other codes are ignored.
     */
    protected RequestPermissionCallBack mRequestPermissionCallBack;


    // 自定义的过程
    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // 禁用全局横屏
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // connectLayouts runs before overallView is captured; loadTheme dereferences overallView,
        // so the lookup must stay between them.
        this.connectLayouts();

        overallView = (ViewGroup)findViewById(android.R.id.content);

        this.loadTheme();

        this.bindActions();

        this.localizedInterface();

        ourInstance = TrackUsecase.getShareInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // startStayActivity and endStayActivity are called in matching pairs from onResume and
        // onPause; both are empty here.
        this.startStayActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.endStayActivity();
    }

    /**
     * Scales bm to newWidth while keeping its aspect ratio: ratio is width over height, and the
     * height is newWidth divided by it. Example: a 1080x1920 bitmap gives ratio 0.5625, so
     * newWidth 512 yields height (int)910.2 = 910. Filtering is on in createScaledBitmap.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        float ratio = (float)bm.getWidth() / bm.getHeight();

        int newHeight;

        if (ratio > 0) {
            newHeight = (int)(newWidth / ratio);
        } else {
            newHeight = newWidth;
            newWidth = (int)(newWidth * ratio);
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);

        return resizedBitmap;
    }

    public Bitmap customScreenshot(RelativeLayout toBeCapturedView) {
        if (toBeCapturedView == null) {
            return null;
        }

        // The drawing cache is enabled, copied with createBitmap, then disabled; the copy must be
        // made first because disabling the cache releases the cached bitmap. A null view returns
        // null.
        toBeCapturedView.setDrawingCacheEnabled(true);
        Bitmap returnedBitmap = Bitmap.createBitmap(toBeCapturedView.getDrawingCache());
        toBeCapturedView.setDrawingCacheEnabled(false);

        return returnedBitmap;
    }

    public Bitmap customScreenshot(WebView toBeCapturedView) {
        if (toBeCapturedView == null) {
            return null;
        }

        toBeCapturedView.setDrawingCacheEnabled(true);
        // The background is set to the white color resource after the cache is enabled and before
        // it is read, and it is left white afterwards.
        toBeCapturedView.setBackgroundColor(getResources().getColor(R.color.white));

        Bitmap returnedBitmap = Bitmap.createBitmap(toBeCapturedView.getDrawingCache());
        toBeCapturedView.setDrawingCacheEnabled(false);

        return returnedBitmap;
    }

    /**
     *  a general way to return the whole screen shot image
     * @return Bitmap pointer
     */
    @Override
    public Bitmap screenshot() {

        // Captures overallView the same way as customScreenshot, then passes the copy through
        // getResizedBitmap, so the result is 512 pixels wide with a proportional height.
        overallView.setDrawingCacheEnabled(true);
        Bitmap returnedBitmap = Bitmap.createBitmap(overallView.getDrawingCache());
        overallView.setDrawingCacheEnabled(false);

        Bitmap shortenBitmap = getResizedBitmap(returnedBitmap, 512);

        return shortenBitmap;
    }

    @Override
    public void userAllowLocationService() {
        // The dialog appears only when checkLocationServiceAvailability reports false;
        // setCancelable(false) means back cannot close it, so the user must pick yes or no.
        if (!this.checkLocationServiceAvailability()) {
            AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.location_permission_message).setCancelable(false)
                    .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent();

                            // Yes opens this app's system details page, addressed by a package:
                            // URI built from getPackageName(), where location permission can be
                            // granted by hand.
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            Uri uri = Uri.fromParts("package", getPackageName(), null);

                            intent.setData(uri);

                            startActivity(intent);

                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            AlertDialog mapAlert = alertDialog.create();
            mapAlert.show();
        }
    }

    @Override
    public boolean checkLocationServiceAvailability() {
        boolean gpsStatus = false;

        // On API 19 and later the LOCATION_MODE setting decides the first stage; if the setting is
        // missing, locationMode stays OFF and the result is false. Older versions treat any
        // non-empty LOCATION_PROVIDERS_ALLOWED string as on.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            gpsStatus = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            gpsStatus = !TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }

        // When the first stage passes, the result is narrowed: the coarse or the fine permission
        // must be granted (checkPermission returns 0, PERMISSION_GRANTED), and at least one of the
        // network, GPS or passive providers must be enabled.
        if (gpsStatus) {
            LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkAvailable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isGPSAvailable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isPassiveAvailable = manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            PackageManager pm = getPackageManager();

            boolean hasCoarsePermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, this.getPackageName()) == 0;
            boolean hasFinePermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this.getPackageName()) == 0;

            gpsStatus = (hasCoarsePermission || hasFinePermission) && (isGPSAvailable || isNetworkAvailable || isPassiveAvailable);
        }

        return gpsStatus;
    }

    @Override
    public void loadTheme() {

        // set the default color theme: //0: white
        int backgroundColor = Color.parseColor("#ffffff");

        // Theme 0 keeps the white background; any other stored value switches to dark #161616.
        // Only the content root is recolored.
        int thirdTheme = UserSettings.getTheme(this);

        if (thirdTheme != 0) {
            backgroundColor = Color.parseColor("#161616");
        }

        overallView.setBackgroundColor(backgroundColor);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every requested permission name is joined with CRLF into message, which is embedded in
        // the settings dialog text.
        StringBuilder message = new StringBuilder();

        for (String p : permissions) {
            message.append(p).append("\r\n");
        }

        // Only results carrying mRequestCode are handled. The loop stops at the first denied
        // permission, so each result produces at most one dialog or one denied() call.
        if (requestCode == mRequestCode) {
            boolean isAllGrant = true;

            int i = 0;

            while (i < grantResults.length) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showAlert = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);

                    // When the system would not show a rationale, a dialog points the user to
                    // settings. denied() then fires only if that dialog is cancelled by back or an
                    // outside tap, because both buttons call dismiss, which does not trigger the
                    // cancel listener.
                    if (!showAlert) {
                        new AlertDialog.Builder(this).setTitle(R.string.get_auth_tip).setMessage("获取相关权限失败:"+ message +"将导致部分功能无法正常使用，需要到设置页面手动授权").setPositiveButton("去授权", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 跳转到本APP设置界面

                                Intent intent = new Intent ("android.settings.APPLICATION_DETAILS_SETTINGS");

                                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);

                                intent.setData(uri);

                                startActivity(intent);

                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mRequestPermissionCallBack != null) {
                                    mRequestPermissionCallBack.denied();
                                }
                            }
                        }).show();
                    } else {
                        // When a rationale could still be shown, denied() is reported at once,
                        // without a dialog.
                        if (mRequestPermissionCallBack != null) {
                            mRequestPermissionCallBack.denied();
                        }
                    }

                    isAllGrant = false;

                    break;
                }

                ++i;
            }

            // An empty grantResults array leaves isAllGrant true, so granted() is called.
            if (isAllGrant) {
                if (mRequestPermissionCallBack != null) {
                    mRequestPermissionCallBack.granted();
                }
            }
        }
    }

    /**
     * context is cast to Activity, so it must be one. The loop looks for the first permission not
     * yet held; if there is none, granted() is called synchronously and no system request is made,
     * which also holds for an empty array.
     */
    public void requestPermissions(Context context, String[] permissions, RequestPermissionCallBack callBack) {
        this.mRequestPermissionCallBack = callBack;

        StringBuilder sb = new StringBuilder();

        for (String p : permissions) {
            sb.append(p).append("，");
        }

        boolean isAllGrant = true;

        for (String mPermission : permissions) {
            if (ContextCompat.checkSelfPermission(context, mPermission) == PackageManager.PERMISSION_DENIED) {
                isAllGrant = false;

                // When a rationale applies, a dialog listing every name (sb, joined by full-width
                // commas) comes first, and its OK button starts the request; otherwise the request
                // starts straight away. Either way the whole array is requested with mRequestCode,
                // and the outcome arrives in onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        mPermission)) {
                    new AlertDialog.Builder(this).setTitle("Permission").
                            setMessage("您好，需要如下权限：" + sb + " 请允许，否则将影响该功能的正常使用。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions((Activity)context, permissions, mRequestCode);
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions((Activity)context, permissions, mRequestCode);
                }

                break;
            }
        }

        if (isAllGrant) {
            if (mRequestPermissionCallBack != null) {
                mRequestPermissionCallBack.granted();
            }
        }
    }


    // 所有继承的模块都需要考虑
    @Override
    public void connectLayouts() {

    }
    /**
     * Empty hooks that subclasses override; onCreate calls connectLayouts, bindActions and
     * localizedInterface in its fixed order.
     */
    @Override
    public void bindActions() {

    }
    @Override
    public void localizedInterface() {

    }
    // 配合活动是否正在使用
    public void startStayActivity() {

    }
    /**
     * Called from onPause as the partner of startStayActivity from onResume; both are empty here.
     */
    public void endStayActivity() {

    }
}
