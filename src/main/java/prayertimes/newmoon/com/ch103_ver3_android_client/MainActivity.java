/*
 * Runs the main screen: a navigation drawer whose list rows switch between fragments in one
 * container, plus some startup work. onCreate starts StatService, registers the WeChat app ID and
 * initializes JPush. It builds the drawer list, then simulates a tap on row 0 so the prayer time
 * fragment appears. It also starts a background version check and an advertisement request. A row
 * tap sets currentIndex, which getView uses to highlight the selected row, and calls showFragment,
 * which hides every created fragment and adds or shows the chosen one in a single transaction.
 * When the server version is newer, an update dialog is shown on the UI thread; the ad reply
 * replaces the stored splash data only when its update time changes.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_1.BookFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Donate.Level_1.DonateFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_1.NoteFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1.LifeFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.PrayerTimes.Level_1.PrayerTimeFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_1.RamadanFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_1.SettingsFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeiXinShare;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Statistics.Level_1.StatisticsFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.UpgradeAppInfo;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ConnectionHttpsHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UpgradeService;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.UpgradeApp.AppInnerDownLoder;
import prayertimes.newmoon.com.ch103_ver3_android_client.UpgradeApp.DownLoadApk;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.SplashView;

public class MainActivity extends BasicLogicActivity {

    /**
     * Each constant equals the position of its row in the list built by setRightListView. Position
     * 3 has no constant because that row launches a mini program and returns before showFragment
     * is called.
     */
    private static final int FRAGMENT_PRAYER = 0;
    private static final int FRAGMENT_BOOK = 1;
    private static final int FRAGMENT_NOTE = 2;
    private static final int FRAGMENT_STATISTICS = 4;
    private static final int FRAGMENT_PLACE = 5;
    private static final int FRAGMENT_DONATE = 6;
    private static final int FRAGMENT_RAMADAN = 7;
    private static final int FRAGMENT_SETTING = 8;

    /**
     * Time of the last back press that showed the exit toast, in milliseconds. It starts at 0, so
     * now minus 0 is far above 2000 and the first press always shows the toast.
     */
    private long mPressedTime = 0;

    /**
     * Position of the drawer row that getView draws as selected. Every row click updates it,
     * including row 3, which changes no fragment.
     */
    private int currentIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatService.start(this);
        // The WeChat API is registered with the configured ID here. A WeiXinShare built with the
        // same ID is created at the end of onCreate and is later used by row 3.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(UserConfigurations.WeiXinID());
        // Locks this screen to portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /* 添加侧滑关闭  */
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // This must run before the performItemClick below, because that call reads the adapter and
        // fires the click listener that this method installs.
        setRightListView();

        /* 默认打开第一个fragment */
        ListView listView = (ListView) findViewById(R.id.main_menu_items_list);
        // Simulates a tap on row 0: the listener sets currentIndex to 0 and calls showFragment(0),
        // which adds the prayer time fragment. getView is called with a null parent only to supply
        // a view argument; inflate then builds the row without attaching it.
        listView.performItemClick(listView.getAdapter().getView(0,null,null),
                0, listView.getAdapter().getItemId(0));

        /* JPush Init */
        JPushInterface.init(this);
        // The upgrade lookup runs on its own thread, off the UI thread. Any exception in it is
        // printed and ends the check without a dialog, including a NumberFormatException from
        // compareVersions.
        new Thread() {
            @Override
            public void run() {
                try {
                    UpgradeAppInfo info = UpgradeService.getAppUpgradeInfo();
                    if (info != null) {
                        final String serviceVersion = info.getVersion();
                        String localVersion = getVersion();
                        final String url = info.getUrl();
                        // The server version, the local version and the download URL must all be
                        // present; if any is null, no dialog appears.
                        if (serviceVersion != null && localVersion != null && url != null) {
                            // Example: server "1.3.0" against local "1.2.9" compares 1=1, then
                            // 3>2, giving 1, so the dialog is shown. Equal or older server
                            // versions show nothing.
                            if (compareVersions(serviceVersion, localVersion) > 0) {
                                // 新版App可以更新
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog message is "V" followed by the server
                                        // version, for example "V1.3.0".
                                        normalUpdate(MainActivity.this, "一零三章", url, "V" + serviceVersion);
                                    }
                                });
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();

        /* 广告更新 */
        requestAdvertising();

        /* 微信 */
        shareHelper = new WeiXinShare(this, UserConfigurations.WeiXinID());

    }

    /**
     * Asks the ad endpoint for the "ch103" entry and stores new splash image data when the reply's
     * update_time differs from the stored one. Nothing is drawn here; the data is only saved
     * through SplashView.updateSplashData.
     */
    private void requestAdvertising() {
        ConnectionHttpsHelper helper = new ConnectionHttpsHelper(this);
        HashMap<String, String> h = new HashMap<>();
        h.put("name","ch103");
        helper.getRequest("https://ads.example/tuwen/ads", h);
        // The reply reaches this code only through completionListener, which is assigned after
        // getRequest is called.
        helper.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(final JSONObject finalJson) {
                if (finalJson != null) {
                    // An empty JSON object means there is no ad. The stored update time is then
                    // set to an empty string, so any later non-empty update_time differs from it
                    // and is applied.
                    if ("{}".equals(finalJson.toString())) {
                        String timeString = "";
                        /* no ads today */
                        UserSettings.saveAdvertisingUpdateTime(MainActivity.this, timeString);
                    } else {
                        // The rest of the reply is handled on the UI thread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String timeString = UserSettings.getAdvertisingUpdateTime(MainActivity.this);
                                    // The reply is parsed again from its string form. optString
                                    // returns an empty string for missing keys, so an absent field
                                    // fails the isEmpty checks below.
                                    JSONObject obj =  new JSONObject(finalJson.toString());

                                    // 更新时间
                                    String updateTime = obj.optString("update_time");
                                    String advertisingImageUrl = obj.optString("image_url");
                                    String advertisingGotoUrlAndroid = obj.optString("go_to_url_android");

                                    // Saving happens only when all three conditions hold. Example:
                                    // stored "A", reply time "B" and both URLs non-empty: "B" and
                                    // the URLs are saved. A later reply with "B" again is skipped.
                                    // A reply missing go_to_url_android saves nothing, not even
                                    // the time.
                                    if (!TextUtils.isEmpty(updateTime) && !updateTime.equals(timeString)) {
                                        if (!TextUtils.isEmpty(advertisingImageUrl)) {
                                            if (!TextUtils.isEmpty(advertisingGotoUrlAndroid)) {
                                                /* 保存时间 */
                                                UserSettings.saveAdvertisingUpdateTime(MainActivity.this, updateTime);
                                                /* 保存广告地址 */
                                                SplashView.updateSplashData(MainActivity.this, advertisingImageUrl, advertisingGotoUrlAndroid);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void connectionGotError(int i) {
            }
        };
    }


    /**
     * Returns the installed package's versionName. If the lookup throws, it returns a fixed
     * fallback text. That text has no '.' and no digits, so compareVersions treats it as 0, and
     * any server version with a nonzero part compares as newer.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "没有获取到版本号";
        }
    }

    /**
     * Compares dot-separated versions part by part as numbers and returns 1, -1 or 0. Example:
     * "1.10.2" against "1.9": 1=1, then 10>9, so it returns 1. Plain string order would put "1.10"
     * before "1.9".
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Non-digits are stripped from each part, so "v2" reads as 2 and "3-beta" as 3. A
            // missing part is treated as empty.
            String sa = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
            // An empty part counts as 0, so "2.0" against "2.0.0" returns 0. A part longer than a
            // long can hold makes parseLong throw NumberFormatException.
            long x = sa.isEmpty() ? 0 : Long.parseLong(sa);
            long y = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Sets activity_main as the content view; the findViewById calls in onCreate look up views in
     * this layout.
     */
    @Override
    public void connectLayouts() {
        super.connectLayouts();
        setContentView(R.layout.activity_main);
    }

    @Override
    public void bindActions() {
        super.bindActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Holds the builder of the most recently built update dialog; each dialog method replaces it.
     */
    private AlertDialog.Builder mDialog;

    /**
     * 强制更新
     */
    private void forceUpdate(final Context context, final String appName, final String downUrl, final String updateInfo) {
        // Shows a dialog with only an update button. With setCancelable(false), back presses and
        // taps outside do not close it. The download goes through AppInnerDownLoder.
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(appName + "有新版本！");
        mDialog.setMessage(updateInfo);
        mDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the system download manager is disabled, the user is sent to its settings
                // page instead, and no download starts from this tap.
                if(!canDownloadState()) {
                    //未开启下载管理器的说明界面
                    showDownloadSetting();
                    return;
                }
                /* 开始 */
                AppInnerDownLoder.downLoadApk(MainActivity.this, downUrl, appName);
            }
        }).setCancelable(false).create().show();
    }

    /**
     * 普通更新
     */
    private void normalUpdate(final Context context, final String appName, final String downUrl, final String updateinfo) {
        // Shows a dialog with an update button and a dismiss button. The update path runs the same
        // download manager check, then passes the URL, message and app name to
        // DownLoadApk.download.
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(appName + "有新版本！");
        mDialog.setMessage(updateinfo);
        mDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!canDownloadState()) {
                    //未开启下载管理器的说明界面
                    showDownloadSetting();
                    return;
                }
                /* 开始 */
                DownLoadApk.download(MainActivity.this, downUrl, updateinfo, appName);
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * 没有版本更新时的提示
     */
    private void noneUpdate(final Context context) {
        // Shows a dialog with a single OK button that only dismisses it. setCancelable(false)
        // means that button is the only way out.
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle("版本更新").setMessage("当前已是最新版本无需更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    //显示下载管理器设置界面
    private void showDownloadSetting() {
        // Opens the system app details page of the downloads provider package, where the user can
        // enable it again.
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        // startActivity is called only when some activity resolves the intent; otherwise nothing
        // happens.
        if(intentAvailable(intent)){
            startActivity(intent);
        }
    }

    //判断是否有存在此intent
    private boolean intentAvailable(Intent intent){
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the same
        // ones startActivity would resolve.
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size()>0;
    }

    //判断下载管理器是否可用
    private  boolean canDownloadState() {
        try {
            // Reads the enabled setting of the downloads provider. If the package is not found,
            // the call throws; that is caught and reported as not usable.
            int state = this.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The three disabled states return false. Any other state, such as DEFAULT or ENABLED,
            // reaches the final return true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and is closed; the exit timer is not touched.
        if(drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            long now = System.currentTimeMillis();
            // Exits only when two presses come within 2000 ms. Example: a press at 10000 with
            // mPressedTime 0 shows the toast and stores 10000. A press at 11500 (gap 1500) exits.
            // A press at 12500 instead (gap 2500) would show the toast again.
            if ((now - mPressedTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mPressedTime = now;
            } else {
                this.finish();
                // After finish, System.exit ends the whole process.
                System.exit(0);
            }
        }
    }

    /**
     * Ignores its View argument and closes the drawer.
     */
    public void tapCloseDrawer(View v) {
        closeDrawer();
    }

    public void openDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    private ListView lstv;

    private ArrayAdapter<MainMenuItem> adapter;

    /**
     * A non-static inner class, so it can read the activity's resources. It holds a row's title
     * and icon, both loaded once when the row is created.
     */
    private class MainMenuItem {

        public MainMenuItem(int titleResource, int imageResource) {
            title = getResources().getString(titleResource);
            // From API 21, getDrawable takes a theme argument; null loads the drawable without a
            // theme. Older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getResources().getDrawable(imageResource, null);
            } else {
                drawable = getResources().getDrawable(imageResource);
            }
        }
        public String title;
        public Drawable drawable;
    }

    /**
     * Builds the drawer rows and their click handling. The order of the rows must match the
     * FRAGMENT_ constants, because the click position is passed straight to showFragment.
     */
    private void setRightListView() {
        lstv = (ListView) findViewById(R.id.main_menu_items_list);
        List<MainMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MainMenuItem(R.string.prayer_times, R.drawable.drawer_menu_time));
        menuItems.add(new MainMenuItem(R.string.quran, R.drawable.drawer_menu_quran));
        menuItems.add(new MainMenuItem(R.string.tafsir, R.drawable.drawer_menu_quran_notes));
        menuItems.add(new MainMenuItem(R.string.hala, R.drawable.drawer_menu_hala));
        menuItems.add(new MainMenuItem(R.string.statistics, R.drawable.drawer_menu_statistics));
        menuItems.add(new MainMenuItem(R.string.life, R.drawable.drawer_menu_mosque));
        menuItems.add(new MainMenuItem(R.string.donation, R.drawable.drawer_menu_donate));
        menuItems.add(new MainMenuItem(R.string.ramadan, R.drawable.drawer_menu_ramadan));
        menuItems.add(new MainMenuItem(R.string.settings,R.drawable.drawer_menu_settings));

        adapter = new ArrayAdapter<MainMenuItem>(this,
                R.layout.main_menu_item, menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // A recycled row view is reused instead of inflated again.
                if (convertView == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_item, parent, false);
                } else {
                    view = convertView;
                }
                MainMenuItem item = getItem(position);
                String itemText = item.title;
                Drawable iconDrawable = item.drawable;
                TextView tv = (TextView) view.findViewById(R.id.main_menu_item_text_view);
                tv.setText(itemText);
                ImageView iv = (ImageView) view.findViewById(R.id.main_menu_item_image_view);
                iv.setImageDrawable(iconDrawable);

                RelativeLayout mainItemBackground = (RelativeLayout) view.findViewById(R.id.main_menu_item_image_view_container);
                ImageView tipView = (ImageView) view.findViewById(R.id.tip_iv);
                // The tip icon appears only on the statistics row at position 4. Both branches set
                // visibility, so a recycled view never keeps a stale tip.
                if (position == FRAGMENT_STATISTICS) {
                    /* 统计页面 -- 提示 */
                    tipView.setVisibility(View.VISIBLE);
                }else {
                    tipView.setVisibility(View.GONE);
                }

                // The row at currentIndex gets green text and the round background. Every other
                // row is reset to white text on a transparent background, since a recycled view
                // may still hold the highlight.
                if (position == currentIndex) {
                            /* 添加选中背景  */
                    tv.setTextColor(getResources().getColor(R.color.main_drawer_green));
                    mainItemBackground.setBackgroundResource(R.drawable.custom_circle_shape);
                }else {
                    tv.setTextColor(Color.WHITE);
                    mainItemBackground.setBackgroundColor(getResources().getColor(R.color.transparent));
                }

                return view;
            }
        };

        lstv.setAdapter(adapter);

        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                /* 选中样式 */
                currentIndex = position;
                // Redraws every row so that getView moves the highlight to the new currentIndex.
                adapter.notifyDataSetChanged();

                // Row 3 launches a mini program instead of switching fragments. The current
                // fragment stays visible while row 3 is highlighted.
                if (position == 3) {
                    /* 微信小程序 */
                    shareHelper.launchMiniProgram("YOUR_MINI_PROGRAM_ID" ,null);
                    // Closing the drawer is delayed by 150 ms, the same delay showFragment uses
                    // for the other rows.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    return;
                }

                /* 关闭列表 */
                showFragment(position);
            }
        });
    }

    /**
     * fragments start
     */
    private Handler mHandler = new Handler();

    /**
     * Each fragment field starts null, is created on the first visit to its row and is kept
     * afterwards, so later visits only show it again.
     */
    private LevelOneFragment prayerFragment;
    private LevelOneFragment bookFragment;
    private LevelOneFragment noteFragment;
    private LevelOneFragment statisticsFragment;
    private LevelOneFragment lifeFragment;
    /**
     * Created at the end of onCreate with the WeChat ID; used for row 3's mini program launch.
     */
    public WeiXinShare shareHelper;
    private LevelOneFragment donateFragment;
    private LevelOneFragment ramdanFragment;
    private LevelOneFragment settingFragment;

    /**
     * fragments end
     */

    private void showFragment(int index) {
        // One transaction hides every existing fragment, then adds or shows the requested one, and
        // commits once at the end. The drawer is closed 150 ms later on the main thread through
        // mHandler.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Hiding runs first, including the fragment about to be shown. A later show in the same
        // transaction then makes only that one visible.
        hideFragment(ft);
        switch (index) {
            case FRAGMENT_PRAYER:
                // On the first visit, the fragment is created with a "type" argument and added to
                // flContent under that tag. On later visits it is only shown.
                if (prayerFragment == null) {
                    prayerFragment = new PrayerTimeFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "prayer_time");
                    prayerFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, prayerFragment, "prayer_time");
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(prayerFragment);
                }
                break;
            case FRAGMENT_BOOK:
                if (bookFragment == null) {
                    bookFragment = new BookFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "quran");
                    bookFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, bookFragment, "quran");
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(bookFragment);
                }
                break;
            case FRAGMENT_NOTE:
                if (noteFragment == null) {
                    noteFragment = new NoteFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "tafsir");
                    noteFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, noteFragment, "tafsir");
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(noteFragment);
                }
                break;
            case FRAGMENT_STATISTICS:
                if (statisticsFragment == null) {
                    statisticsFragment = new StatisticsFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "statistics");
                    statisticsFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, statisticsFragment, "statistics");
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(statisticsFragment);
                }
                break;
            case FRAGMENT_PLACE:
                if (lifeFragment == null) {
                    lifeFragment = new LifeFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "life");
                    lifeFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, lifeFragment, "life");
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(lifeFragment);
                }
                break;
            case FRAGMENT_DONATE:
                if (donateFragment == null) {
                    donateFragment = new DonateFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "donate");
                    donateFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, donateFragment, "donate");
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(donateFragment);
                }
                break;
            case FRAGMENT_RAMADAN:
                if (ramdanFragment == null) {
                    ramdanFragment = new RamadanFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "ramadan");
                    ramdanFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, ramdanFragment, "ramadan");
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(ramdanFragment);
                }
                break;
            case FRAGMENT_SETTING:
                if (settingFragment == null) {
                    settingFragment = new SettingsFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "settings");
                    settingFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, settingFragment, "settings");
                }else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(settingFragment);
                }
                break;
            // Any index without a case, such as 3 if it ever reached here, falls back to the
            // prayer time fragment.
            default:
                if (prayerFragment == null) {
                    prayerFragment = new PrayerTimeFragment();
                    Bundle args = new Bundle();
                    args.putString("type", "prayer_time");
                    prayerFragment.setArguments(args);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.add(R.id.flContent, prayerFragment, "prayer_time");
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                        }
                    }, 150);
                    ft.show(prayerFragment);
                }
                break;
        }
        // The hide, add and show steps take effect together when this commit runs.
        ft.commit();
    }

    /**
     * Hides every fragment created so far. Null fields are skipped because those fragments were
     * never added.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (bookFragment != null) {
            ft.hide(bookFragment);
        }
        if (noteFragment != null) {
            ft.hide(noteFragment);
        }
        if (prayerFragment != null) {
            ft.hide(prayerFragment);
        }
        if (statisticsFragment != null) {
            ft.hide(statisticsFragment);
        }
        if (lifeFragment != null) {
            ft.hide(lifeFragment);
        }
        if (ramdanFragment != null) {
            ft.hide(ramdanFragment);
        }
        if (settingFragment != null) {
            ft.hide(settingFragment);
        }
        if (donateFragment != null) {
            ft.hide(donateFragment);
        }
    }

}
