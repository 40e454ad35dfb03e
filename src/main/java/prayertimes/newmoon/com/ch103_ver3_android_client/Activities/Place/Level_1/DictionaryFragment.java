/*
 * Lists the available dictionaries, fetched as JSON from the server when the fragment's view is
 * created. initDatas shows a progress dialog, sends a GET through ConnectionHttpsHelper, parses
 * the reply with Gson into DictBean and, on the main looper, dismisses the dialog and installs a
 * DictionaryAdapter. Each row shows one entry in the app's language, styled by row parity, and
 * opens either DictionaryDetailActivity or a store page depending on the entry's released flag;
 * its share button shares through ShareHelper once storage permissions are granted. initDatas uses
 * the list view and dialog that connectLayouts assigns.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.DictBean;
import com.valsario.prayertimes.Modules.ConnectionHelperListener;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ConnectionHttpsHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.NetworkUtils;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.RequestPermissionCallBack;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ShareHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class DictionaryFragment extends LevelOneFragment {

    private ListView listView;
    /**
     * Handler on the main looper; the network callbacks post their UI work here so views are
     * changed on the main thread.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;
    private ShareHelper shareHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created before initDatas so the share buttons of rows built later find it set.
        shareHelper = new ShareHelper(getActivity());
        initDatas();

        return overallView;
    }

    private void initDatas() {

        if (NetworkUtils.isConnected()) {
            ConnectionHttpsHelper connectionHttpsHelper = new ConnectionHttpsHelper(getActivity());
            // The dialog is built in connectLayouts; the null check skips showing it if that has
            // not happened.
            if (progressDialog != null) {
                progressDialog.setTitle("正在加载");
                progressDialog.show();
            }
            connectionHttpsHelper.getRequest(connectionHttpsHelper.BASE_URL, null);
            // The listener is assigned right after the request is started and receives either the
            // JSON reply or a status code.
            connectionHttpsHelper.completionListener = new ConnectionHelperListener() {
                @Override
                public void connectionGotData(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        Gson gson = new Gson();
                        // Converts the JSONObject back to its string form so Gson can map it onto
                        // DictBean.
                        DictBean dictBean = gson.fromJson(jsonObject.toString(), DictBean.class);
                        final List<DictBean.Data> finalData = dictBean.getData();
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                DictionaryAdapter dictionaryAdapter = new DictionaryAdapter(getActivity(), finalData);
                                listView.setAdapter(dictionaryAdapter);
                            }
                        });

                    }
                }

                @Override
                public void connectionGotError(int statusCode) {
                    // On an error only the dialog is closed; the list keeps whatever adapter it
                    // had.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                }
            };
        }else {
            // Offline: a toast reports the network error, and a dismissal is posted in case the
            // dialog is showing.
            Toast.makeText(getActivity(), getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void connectLayouts() {
        super.connectLayouts();
        listView = (ListView) overallView.findViewById(R.id.dict_listview);
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void bindActions() {
        super.bindActions();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Rows come from two halves of the list. A "zh" app language reads entry i and any other
     * language reads entry i + getCount(). Example: with 4 entries there are 2 rows; "zh" shows entries 0
     * and 1, others show entries 2 and 3.
     */
    private class DictionaryAdapter extends BaseAdapter {

        private List<DictBean.Data> dataList;
        private LayoutInflater inflater;


        private DictionaryAdapter(Context context, List<DictBean.Data> dictList) {
            this.dataList = dictList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Integer division drops an odd last entry: 5 entries give 2 rows, and entry 4 is
            // never shown.
            return dataList.size() / 2;
        }

        @Override
        public Object getItem(int i) {
            return getItemId(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View v = inflater.inflate(R.layout.dictionary_list_item, null);
            ImageButton dictShareImageButton = (ImageButton) v.findViewById(R.id.dict_share_ib);
            RelativeLayout introductionLayout = (RelativeLayout) v.findViewById(R.id.dict_detail_introduce_container);
            RelativeLayout dictContainerLayout = (RelativeLayout) v.findViewById(R.id.level_two_fragment_life_dictionary_content_container);
            ImageView dictAppIcon = (ImageView) v.findViewById(R.id.dict_app_icon);
            TextView title = (TextView) v.findViewById(R.id.title_label);
            TextView subtitle = (TextView) v.findViewById(R.id.subtitle_label);
            TextView content = (TextView) v.findViewById(R.id.content_label);
            TextView releasedLabel = (TextView) v.findViewById(R.id.release_tag_label);


            title.setMovementMethod(ScrollingMovementMethod.getInstance());
            subtitle.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Only this language code, from the app's resources, decides which half of dataList
            // the row reads.
            String string = getResources().getConfiguration().locale.getLanguage();
            final Locale currentLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = LocaleList.getDefault().get(0);
            } else {
                //noinspection deprecation
                currentLocale = Locale.getDefault();
            }

            String lang = currentLocale.getLanguage() + "-" + currentLocale.getCountry();
            Locale locale = Resources.getSystem().getConfiguration().locale;
            String systemLanguage = locale.getDisplayLanguage();
            String systemLanguage3 = locale.getLanguage();
            DictBean.Data data;
            if ("zh".equals(string)) {
                data = dataList.get(i);
            } else {
                // With 6 entries getCount() is 3, so row 1 outside Chinese reads entry 4.
                data = dataList.get(i + getCount());
            }
            final String detailIntro = data.getDetail_intro();
            final String titleTxt = data.getTitle();
            final String subtitleTxt = data.getSubtitle();
            String contentTxt = data.getCard_intro();
            // getUrl() must be non-null here; getAndroid() is the link handed to sharing and
            // tested before a store page is opened.
            final String shareUrl = data.getUrl().getAndroid();
            String lang1 = data.getLang();
            title.setText(titleTxt);
            subtitle.setText(subtitleTxt);
            content.setText(contentTxt);
            final int released = data.getReleased();
            // released 0 hides sharing and labels the row as coming soon; any other value shows
            // the share button and a download label, though only 1 is handled on tap.
            if (released == 0) {
                dictShareImageButton.setVisibility(View.GONE);
                releasedLabel.setText("即将上线(详细介绍)");
            } else {
                dictShareImageButton.setVisibility(View.VISIBLE);
                releasedLabel.setText("立即下载");
            }
            final List<String> detail = data.getDetail();
            final String dictType;
            // Parity of the row index, not the data, picks the style: rows 0, 2, 4 get the first
            // dictionary's background, icon and "zh" type, rows 1, 3, 5 the second's and "ar".
            if ((i + 1) % 2 != 0) {
                dictContainerLayout.setBackgroundResource(R.drawable.arabic_dict_bg);
                dictAppIcon.setBackgroundResource(R.mipmap.arabic_app_icon);
                dictType = "zh";
            } else {
                dictContainerLayout.setBackgroundResource(R.drawable.pure_dict_bg);
                dictAppIcon.setBackgroundResource(R.mipmap.pure_dict_app_icon);
                dictType = "ar";
            }
            dictShareImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing goes ahead only after both storage permissions are granted and
                    // shareUrl is non-empty; share type 2 is passed to ShareHelper with the URL.
                    requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
                        @Override
                        public void granted() {
                            if (!TextUtils.isEmpty(shareUrl)) {
                                shareHelper.setShareType(2);
                                shareHelper.setShareUrl(shareUrl);
                                shareHelper.startShare();
                            }
                        }

                        @Override
                        public void denied() {
                            // Denial only shows a toast; nothing is shared.
                            Toast.makeText(getActivity(), "获取授权失败", Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            });
            introductionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unreleased entries open the detail page, so tapping a coming-soon card shows
                    // its description instead of a store.
                    if (released == 0) {
                        // Logs an analytics event before leaving for the detail page.
                        StatService.onEvent(getActivity(), "Android_tapped_dict", "android 跳转: 词典详情");
                        Intent intent = new Intent(getActivity(), DictionaryDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // Gson fills List fields with an ArrayList by default, which is what lets
                        // this cast succeed; a null detail list passes through, and
                        // DictionaryDetailActivity then fills nothing.
                        bundle.putStringArrayList("detailList", (ArrayList<String>) detail);
                        bundle.putString("title", titleTxt);
                        bundle.putString("subtitle", subtitleTxt);
                        // The detail page uses dictType only to choose its icon.
                        bundle.putString("dictType", dictType);
                        // Stored with putSerializable but read there with getString, which works
                        // because the value is a String.
                        bundle.putSerializable("detailIntro", detailIntro);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }else if (released == 1) {
                        if (!TextUtils.isEmpty(shareUrl)) {
                            StatService.onEvent(getActivity(), "Android_tapped_dict", "android 跳转:google play");
                            // "zh" rows link to one app market page and "ar" rows to another, each
                            // with its own package name.
                            if ("zh".equals(dictType)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=" + "com.valsario.arabic.dictionary"));
                                // resolveActivity returns null when no installed app can handle
                                // the view intent; checking it avoids ActivityNotFoundException
                                // and shows a toast instead.
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "请先安装浏览器", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.valsario.pure.arabic.dictionary"));
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "请先安装浏览器", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            });

            return v;
        }
    }
}
