/*
 * Base fragment for first-level pages. setArguments keeps the argument bundle, and onCreateView
 * reads its "type" string, lets checkFragmentType adjust it, inflates the matching layout from
 * getLayoutByName into overallView, and then runs the subclass hooks and the theme. The
 * screenshot, location and permission helpers work like the activity base's but go through the
 * host activity, and openDrawer and closeDrawer require that host to be MainActivity. On API 23
 * and later a failed location check can start a permission request, whose outcome reaches
 * mRequestPermissionCallBack through onRequestPermissionsResult.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.Interfaces.BasicLogicDelegates;
import prayertimes.newmoon.com.ch103_ver3_android_client.MainActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.RequestPermissionCallBack;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TrackUsecase;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/**
 * 1st level fragment
 */

public class LevelOneFragment extends Fragment implements BasicLogicDelegates {

    /**
     * Shared TrackUsecase fetched with the host activity at the end of onCreateView, after the
     * hooks have run.
     */
    public TrackUsecase ourInstance;
    public String activityName;

    /**
     * Arguments kept by setArguments; the field is null until that call, and then onCreateView
     * falls back to the test layout.
     */
    protected Bundle bundle;

    /**
     * Root inflated in onCreateView; loadTheme and screenshot dereference it, so neither may run
     * before onCreateView.
     */
    protected ViewGroup overallView;

    // 记录权限相关
    protected final int mRequestCode = 1028;
    /**
     * Callback of the most recent requestPermissions call; each call replaces it, and a null
     * callback makes every report a no-op.
     */
    protected RequestPermissionCallBack mRequestPermissionCallBack;

    // 自定义的过程
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        // Keeps the bundle in a field as well as passing it to the framework; onCreateView reads
        // only this field.
        this.bundle = args;
    }

    /**
     * Maps a page type to a layout resource. Both null and any unlisted name give
     * test_fragment_layout. Matching is exact and case-sensitive, so "quran" gives
     * level_one_fragment_book while "Quran" falls to the default. "mosque" and "dictionary" map to
     * level-two layouts.
     */
    protected int getLayoutByName(String input) {
        int returnResult;

        if (input == null) {
            return R.layout.test_fragment_layout;
        }

        switch (input) {
            case "quran":
                returnResult = R.layout.level_one_fragment_book;

                break;
            case "tafsir":
                returnResult = R.layout.level_one_fragment_note;

                break;
            case "ramadan":
                returnResult = R.layout.level_one_fragment_ramadan;

                break;
            case "statistics":
                returnResult = R.layout.level_one_fragment_statistics;

                break;
            case "settings":
                returnResult = R.layout.level_one_fragment_settings;

                break;
            case "prayer_time":
                returnResult = R.layout.level_one_fragment_prayer_times;

                break;
            case "life":
                returnResult = R.layout.level_one_fragment_life;

                break;
            case "mosque":
                returnResult = R.layout.level_two_fragment_life_mosque;

                break;
            case "dictionary":
                returnResult = R.layout.level_two_fragment_life_dictionary;

                break;
            case "donate":
                returnResult = R.layout.level_one_fragment_donate;

                break;
            default:
                returnResult = R.layout.test_fragment_layout;

                break;
        }

        return returnResult;
    }

    // 子类可重写此方法以调整页面类型
    protected String checkFragmentType(String input) {
        // The default passes the type through unchanged; a subclass may return another name so
        // that getLayoutByName picks a different layout.
        String returnResult = input;

        return returnResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 参数中的type用于区分不同页面
        String whichLayout;

        if (bundle == null) {
            whichLayout = null;
        } else {
            whichLayout = bundle.getString("type");
        }

        whichLayout = this.checkFragmentType(whichLayout);

        // attachToRoot is false, so container only supplies layout parameters and the framework
        // attaches the returned view itself.
        overallView = (ViewGroup) inflater.inflate(this.getLayoutByName(whichLayout), container, false);

        // The hooks run in a different order from the activity base: localizedInterface comes
        // before connectLayouts, then loadTheme, then bindActions, all after overallView exists.
        this.localizedInterface();

        this.connectLayouts();

        this.loadTheme();

        this.bindActions();

        ourInstance = TrackUsecase.getShareInstance(this.getActivity());

        return overallView;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.startStayActivity();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.endStayActivity();
    }

    /**
     * 点击按钮打开侧边菜单
     */
    protected void openDrawer(){

        // Casts the host to MainActivity; hosting this fragment in any other activity makes the
        // cast throw ClassCastException, and the same holds for closeDrawer.
        MainActivity mainActivity = (MainActivity) this.getActivity();

        mainActivity.openDrawer();
    }

    /**
     * 点击按钮关闭侧边菜单
     */
    protected void closeDrawer(){
        MainActivity mainActivity = (MainActivity) this.getActivity();

        mainActivity.closeDrawer();

    }

    /**
     * Same scaling as the activity base: the height is newWidth divided by the width/height ratio,
     * so a 720x1280 bitmap at width 512 gives ratio 0.5625 and height 910.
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

        // Enable, copy, disable: the copy must be made before the cache is turned off, since
        // disabling it releases the cached bitmap. A null view returns null.
        toBeCapturedView.setDrawingCacheEnabled(true);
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

        // Captures the whole inflated fragment view rather than the activity window, then scales
        // the copy to 512 pixels wide.
        overallView.setDrawingCacheEnabled(true);

        Bitmap returnedBitmap = Bitmap.createBitmap(overallView.getDrawingCache());

        overallView.setDrawingCacheEnabled(false);

        Bitmap shortenBitmap = this.getResizedBitmap(returnedBitmap, 512);

        return shortenBitmap;
    }

    @Override
    public void userAllowLocationService() {
        // Shows the dialog only when checkLocationServiceAvailability returns false; that check
        // can itself start a permission request on API 23 and later, so the system prompt and this
        // dialog may appear together.
        if (!this.checkLocationServiceAvailability()) {
            // getActivity() supplies the dialog context, the package name and startActivity, so
            // the fragment must be attached while the dialog is built and used.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
            alertDialog.setMessage(R.string.location_permission_message).setCancelable(false)
                    .setPositiveButton(R.string.common_element_yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent();

                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);

                            intent.setData(uri);

                            getActivity().startActivity(intent);

                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.common_element_no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog mapAlert = alertDialog.create();
            mapAlert.show();
        }
    }

    @Override
    public boolean checkLocationServiceAvailability() {
        // A one-element array lets the anonymous RequestPermissionCallBack assign the flag; the
        // method returns whatever the array holds when it exits.
        final boolean[] gpsStatus = new boolean[1];

        // The first stage matches the activity base: LOCATION_MODE on API 19 and later, with a
        // missing setting counted as off, or a non-empty LOCATION_PROVIDERS_ALLOWED on older
        // versions. If this stage fails, no permission request is made and false is returned.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            gpsStatus[0] = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            gpsStatus[0] = !TextUtils.isEmpty(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }

        if (gpsStatus[0]) {
            LocationManager manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

            boolean isNetworkAvailable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            boolean isGPSAvailable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isPassiveAvailable = manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            PackageManager pm = getActivity().getPackageManager();

            boolean hasCoarsePermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getActivity().getPackageName()) == 0;

            boolean hasFinePermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName()) == 0;

            // Available means the coarse or the fine permission is granted (checkPermission result
            // 0) and at least one of the network, GPS or passive providers is enabled.
            boolean isAvailable = (hasCoarsePermission || hasFinePermission) && (isGPSAvailable || isNetworkAvailable || isPassiveAvailable);

            // If permission or providers are lacking, the result is false, and location permissions
            // are also requested from API 23 on.
            if (isAvailable) {
                gpsStatus[0] = true;
            } else {
                gpsStatus[0] = false;

                // 6.0及以上申请权限，结果通过回调返回
                if (Build.VERSION.SDK_INT >= 23) {
                    // Requests both location permissions. If both are already held and only the
                    // providers were off, requestPermissions calls granted() at once, which does
                    // nothing here.
                    this.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            // do nothing
                        }

                        @Override
                        public void denied() {
                            gpsStatus[0] = false;
                        }
                    });
                } else {
                    gpsStatus[0] = false;
                }
            }
        }

        return gpsStatus[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder message = new StringBuilder();

        for (String p : permissions) {
            message.append(p).append("\r\n");
        }

        // Only results carrying mRequestCode are handled; the loop stops at the first denied
        // entry, so each result produces at most one dialog or one denied() call.
        if (requestCode == mRequestCode) {
            boolean isAllGrant = true;

            for (int i = 0;i < grantResults.length;++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showAlert = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);

                    // Without a rationale, a dialog built from string resources offers the app
                    // details settings page. denied() is reported only when that dialog is
                    // cancelled by back or an outside tap, since both buttons dismiss it.
                    if (!showAlert) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.get_auth_tip).setMessage(R.string.get_auth_failed_tip_content).setPositiveButton(R.string.do_auth, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 跳转到本APP设置界面
                                Intent intent = new Intent ("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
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
                        // When a rationale is still available, denied() is reported at once.
                        if (mRequestPermissionCallBack != null) {
                            mRequestPermissionCallBack.denied();
                        }
                    }

                    isAllGrant = false;

                    break;
                }
            }

            // Also reached with isAllGrant true when grantResults is empty, which calls granted().
            if (isAllGrant) {
                if (mRequestPermissionCallBack != null) {
                    mRequestPermissionCallBack.granted();
                }
            }
        }
    }

    /**
     * context must be an Activity, because it is cast for both the rationale check and the
     * request. The first missing permission triggers a request for the whole array, either
     * directly or through the rationale dialog's button; if none is missing, granted() is called
     * synchronously.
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

                // The rationale dialog has only a positive button, so closing it any other way
                // makes no request and no callback.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, mPermission)) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.get_auth_tip).setMessage(R.string.get_auth_tip_content)
                            .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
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


    @Override
    public void loadTheme() {
        // set the default color theme: //0: white
        int backgroundColor = Color.parseColor("#ffffff");

        // Theme 0 gives white; any other value gives #333333, a lighter dark than the activity
        // base's #161616.
        int thirdTheme = UserSettings.getTheme(this.getActivity());

        if (thirdTheme != 0) {
            backgroundColor = Color.parseColor("#333333");
        }

        overallView.setBackgroundColor(backgroundColor);
    }

    // 所有继承的模块都需要考虑
    @Override
    public void connectLayouts() {

    }
    /**
     * Empty hooks that subclasses override; onCreateView calls them in its fixed order.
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

    /**
     * Takes the tapped View and does nothing by default; subclasses may override it.
     */
    public void tapShowMainMenu(View view) {

    }
}
