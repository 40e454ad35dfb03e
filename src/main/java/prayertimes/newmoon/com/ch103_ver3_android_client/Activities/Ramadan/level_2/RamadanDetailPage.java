/*
 * Builds a two-column Ramadan schedule screen and lets the user share a snapshot of it. onCreate
 * reads the calculation method, the juristic method and a "latitude/longitude" location string
 * from UserSettings. It asks PrayTime for a list of per-day maps and hands that list to
 * RamadanAdapter, which pairs entry i with entry i+15 on each row. connectLayouts must have set
 * listView before initListView runs. The share button takes a screenshot at once; after 200 ms the
 * image is written to the external cache directory by saveBitmap and ShareImageActivity is started
 * with the file path.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Ramadan.level_2;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareImageActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrayTime;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class RamadanDetailPage extends BasicLogicActivity {

    /**
     * Defaults only; onCreate replaces both with the user's saved choices before any times are
     * computed.
     */
    int selectedCalculationMethod = 2;
    int selectedJuristicMethod = 0;

    private PrayTime prayTime;
    /**
     * One map per day, read by the keys "date", "date_string", "maghrib_string" and
     * "imsak_string"; RamadanAdapter is given this same list.
     */
    private ArrayList<HashMap<String,Object>> suhurAndIftarTimes;
    private ImageButton ibBack;
    private ImageButton shareIb;
    private ListView listView;
    /**
     * The moment the screen was created; it is the reference date passed to getSuhurAndIftarTimes.
     */
    private Date date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCalculationMethod = UserSettings.getCalculationMethod(this);
        selectedJuristicMethod = UserSettings.getJuristicMethod(this);
        prayTime = new PrayTime();

        String ramadanLocation;
        String[] locationData;
        double latitude, longitude, timeZone;
        ramadanLocation = UserSettings.getRamadanLocation(this);
        // The saved location is split on "/" and only its first two parts are used; a missing part
        // throws ArrayIndexOutOfBoundsException and non-numeric text throws NumberFormatException
        // here in onCreate.
        locationData = ramadanLocation.split("/");
        latitude = Double.valueOf(locationData[0]);
        longitude = Double.valueOf(locationData[1]);
        date = new Date();
        timeZone =  0;
        // The returned list drives the whole screen: its size fixes the row count and each entry
        // supplies one day's date and its two times.
        suhurAndIftarTimes = prayTime.getSuhurAndIftarTimes(
                date, latitude, longitude, timeZone, prayTime.getBaseTimeZone(), selectedCalculationMethod,
                selectedJuristicMethod);

        // Runs last because the adapter needs the filled suhurAndIftarTimes list.
        initListView();
    }

    private void initListView(){
        // Precondition: listView must already have been found by connectLayouts, or setAdapter
        // throws a NullPointerException.
        RamadanAdapter ramadanAdapter = new RamadanAdapter(suhurAndIftarTimes);
        listView.setAdapter(ramadanAdapter);
    }

    @Override
    public void connectLayouts() {
        super.connectLayouts();
        // setContentView must come before the findViewById calls, which would otherwise return
        // null.
        setContentView(R.layout.activity_ramadan_detail_page);

        ibBack = (ImageButton)findViewById(R.id.level_one_fragment_ramadan_main_menu_button);
        shareIb = (ImageButton)findViewById(R.id.level_one_fragment_ramadan_share_button);
        listView = (ListView)findViewById(R.id.level_one_fragment_ramadan_listView);
    }

    @Override
    public void bindActions() {
        super.bindActions();

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        shareIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The snapshot is taken synchronously inside the click, so it shows the list as it
                // is at that moment; only saving and launching are delayed.
                final Bitmap b = screenshot();

                // The delayed task runs on the handler's thread; if saveBitmap throws, the trace
                // is printed and the share screen is not opened.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(RamadanDetailPage.this, ShareImageActivity.class);
                        File file = null;

                        try {
                            file = saveBitmap(b);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        // ShareImageActivity receives a type tag, a value tag and the absolute
                        // path of the saved image.
                        intent.putExtra("type", "ramadan_snap");
                        intent.putExtra("value", "ramadan_schedule_snap");
                        intent.putExtra("image_file_path", file.getAbsolutePath());

                        startActivity(intent);
                    }
                }, 200);


            }
        });
    }

    /**
     * Created along with the activity object, so the no-argument Handler posts to the looper of
     * the thread that built the activity.
     */
    private Handler handler = new Handler();

    //创建img文件存储bitmap
    private File saveBitmap(Bitmap bitmap) throws IOException {
        // The name has minute precision, so two shares in the same minute produce the same name;
        // the delete below removes the earlier file before it is rewritten.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
        String fileName = df.format(new Date()) + ".jpg"; //文件名
        File dir = new File(getExternalCacheDir().getAbsolutePath() + "/" + fileName);
        if(dir.exists()){
            dir.delete();
        }
        try{
            FileOutputStream out = new FileOutputStream(dir);
            // compress returns false on failure; the stream is closed in both branches, and a
            // failure becomes an IOException so the caller stops before starting the share.
            if(bitmap.compress(Bitmap.CompressFormat.PNG , 40,out)){
                out.flush();
                out.close();
            } else {
                out.close();
                throw new IOException("Bitmap compression failed");
            }
        } catch (FileNotFoundException e){
            e.printStackTrace();
            throw e;
        } catch (IOException e){
            e.printStackTrace();
            throw e;
        }
        // The file is returned only when opening and writing it succeeded.
        return dir;
    }
    /**
     * Shows the list as rows of two days: row p shows entry p on the left and entry p+15 on the
     * right. With a 30-entry list, getCount gives 15 and row 14 shows entries 14 and 29. Friday
     * cells turn green with a fixed label, and every other cell gets back the text colors captured
     * when its row was inflated.
     */
    private class RamadanAdapter extends BaseAdapter {

        /**
         * Values returned by getItemViewType (0 past, 1 future, 2 today); they must stay within 0
         * to getViewTypeCount() - 1.
         */
        int TYPE_ONE = 0;
        int TYPE_TWO = 1;
        int TYPE_THREE = 2;

        /**
         * Captured once when the adapter is built, so which row counts as today does not change
         * until a new adapter is created.
         */
        private Date currentDate = new Date();
        long curDate = currentDate.getTime();
        ArrayList<HashMap<String, Object>> suhurAndIftarTimes ;

        private RamadanAdapter(ArrayList<HashMap<String, Object>> suhurAndIftarTimes) {
            this.suhurAndIftarTimes = suhurAndIftarTimes;
        }
        @Override
        public int getCount() {
            // Integer division halves the list size; with 31 entries it still gives 15 rows.
            return suhurAndIftarTimes.size() /2 ;
        }

        @Override
        public Object getItem(int position) {
            // Returns only the left-column entry of the row.
            return suhurAndIftarTimes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() { //总共有三种类型的Item
            return 3;
        }

        @Override
        public int getItemViewType(int position) { //两个判断来决定是哪种类型Item的样式
            // Only the row's left entry decides its type. An entry whose time equals curDate keeps
            // the initial 0, which is TYPE_ONE. Any entry on the same yyyy-MM-dd day as
            // currentDate then becomes TYPE_THREE, overriding the past/future result; for example,
            // an entry at 03:00 seen at 10:00 the same day is first past, then today.
            int type = 0;
            Date date = (Date)suhurAndIftarTimes.get(position).get("date");
            long time = date.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = simpleDateFormat.format(date);
            String currentDateString = simpleDateFormat.format(currentDate);
            if (curDate > time) { //当前时间大于某个时间
                type = TYPE_ONE;
            } else if (curDate < time) { //当前时间小于某个时间
                type = TYPE_TWO;
            }

            if (dateString.equals(currentDateString)) { //当前时间
                type = TYPE_THREE;
            }
            return type;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // All three types share one layout; the type only chooses the background below.
            int type = getItemViewType(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                //注意，这里我使用的三个页面不同可以使用三个inflate设置，相同使用一个，然后通过判断选择item的背景就可以了
                convertView = LayoutInflater.from(RamadanDetailPage.this).inflate(R.layout.ramadan_detail_page_listview_item_type, null, false);

                //星期一左
                viewHolder.weekLabelLeft = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_week_label_left);
                //几月几日左
                viewHolder.dateLabelLeft = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_date_label_left);
                //开斋时间左
                viewHolder.kaizhaiLabelLeft = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_kaizhai_time_label_left);
                //封斋时间左
                viewHolder.fengzhaiLabelLeft = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_fengzhai_time_label_left);

                //星期一右
                viewHolder.weekLabelRight = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_week_label_right);
                //几月几日右
                viewHolder.dateLabelRight = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_date_label_right);
                //开斋时间右
                viewHolder.kaizhaiLabelRight = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_kaizhai_time_label_right);
                //封斋时间右
                viewHolder.fengzhaiLabelRight = (TextView)convertView.findViewById(R.id.ramadan_fragment_listview_item_fengzhai_time_label_right);

                // Stores each label's original colors in the order the later indices use (0 to 3
                // left, 4 to 7 right), so a recycled row that was green for a Friday can be reset.
                viewHolder.defaultColors = new ColorStateList[]{
                        viewHolder.weekLabelLeft.getTextColors(), viewHolder.dateLabelLeft.getTextColors(),
                        viewHolder.kaizhaiLabelLeft.getTextColors(), viewHolder.fengzhaiLabelLeft.getTextColors(),
                        viewHolder.weekLabelRight.getTextColors(), viewHolder.dateLabelRight.getTextColors(),
                        viewHolder.kaizhaiLabelRight.getTextColors(), viewHolder.fengzhaiLabelRight.getTextColors()};

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }

            // The row type sets the background: today, past days, then alternating future rows.
            if (type == TYPE_THREE) {
                convertView.setBackgroundColor(getResources().getColor(R.color.ramadan_today_bg));
            } else if (type == TYPE_ONE) {
                convertView.setBackgroundColor(getResources().getColor(R.color.ramadan_past_bg));
            } else if (position % 2 == 0){
                convertView.setBackgroundColor(getResources().getColor(R.color.ramadan_detail_item_bg));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            String weekStrLeft, dateStrLeft, fengzhaiStrLeft, kaizhaiStrLeft;
            String weekStrRight, dateStrRight, fengzhaiStrRight, kaizhaiStrRight;

            // String.valueOf on a Date gives Date.toString(), whose first token is the English
            // three-letter weekday such as "Fri"; that token drives both the Friday styling and
            // getWeek.
            String date = String.valueOf(suhurAndIftarTimes.get(position).get("date"));
            weekStrLeft = date.split("\\s+")[0];
            String dateString = (String)suhurAndIftarTimes.get(position).get("date_string");
            // date_string is split on "-", and its second and third parts are joined with a dot
            // for display; fewer than three parts would throw here.
            String month = dateString.split("-")[1];
            String day = dateString.split("-")[2];
            dateStrLeft = month + "." + day;
            if ("Fri".equals(weekStrLeft)){
                viewHolder.weekLabelLeft.setTextColor(getResources().getColor(R.color.green));
                viewHolder.kaizhaiLabelLeft.setTextColor(getResources().getColor(R.color.green));
                viewHolder.fengzhaiLabelLeft.setTextColor(getResources().getColor(R.color.green));
                viewHolder.dateLabelLeft.setTextColor(getResources().getColor(R.color.green));
                viewHolder.weekLabelLeft.setText("主麻日");
            } else {
                // Every non-Friday cell resets all four colors because the reused row view may
                // have been styled for a Friday before.
                viewHolder.weekLabelLeft.setTextColor(viewHolder.defaultColors[0]);
                viewHolder.dateLabelLeft.setTextColor(viewHolder.defaultColors[1]);
                viewHolder.kaizhaiLabelLeft.setTextColor(viewHolder.defaultColors[2]);
                viewHolder.fengzhaiLabelLeft.setTextColor(viewHolder.defaultColors[3]);
                viewHolder.weekLabelLeft.setText(getWeek(weekStrLeft));
            }
            // maghrib_string fills the kaizhai label and imsak_string fills the fengzhai label.
            kaizhaiStrLeft = String.valueOf(suhurAndIftarTimes.get(position).get("maghrib_string"));
            fengzhaiStrLeft = String.valueOf(suhurAndIftarTimes.get(position).get("imsak_string"));

            viewHolder.kaizhaiLabelLeft.setText(kaizhaiStrLeft);
            viewHolder.fengzhaiLabelLeft.setText(fengzhaiStrLeft);
            viewHolder.dateLabelLeft.setText(dateStrLeft);

            // The right column reads 15 entries ahead, so the list must hold at least position +
            // 16 entries or get throws IndexOutOfBoundsException; with 30 entries, the last row
            // (position 14) reads index 29.
            int tmpIndexRight = position + 15;
            String dateRight =  String.valueOf(suhurAndIftarTimes.get(tmpIndexRight).get("date"));
            weekStrRight = dateRight.split("\\s+")[0];
            String dateStringRight = (String)suhurAndIftarTimes.get(tmpIndexRight).get("date_string");
            String monthRight = dateStringRight.split("-")[1];
            String dayRight = dateStringRight.split("-")[2];
            dateStrRight = monthRight + "." + dayRight;

            // Same styling and reset rules as the left column, using defaultColors 4 to 7.
            if ("Fri".equals(weekStrRight)){
                viewHolder.weekLabelRight.setTextColor(getResources().getColor(R.color.green));
                viewHolder.kaizhaiLabelRight.setTextColor(getResources().getColor(R.color.green));
                viewHolder.fengzhaiLabelRight.setTextColor(getResources().getColor(R.color.green));
                viewHolder.dateLabelRight.setTextColor(getResources().getColor(R.color.green));
                viewHolder.weekLabelRight.setText("主麻日");
            } else {
                viewHolder.weekLabelRight.setTextColor(viewHolder.defaultColors[4]);
                viewHolder.dateLabelRight.setTextColor(viewHolder.defaultColors[5]);
                viewHolder.kaizhaiLabelRight.setTextColor(viewHolder.defaultColors[6]);
                viewHolder.fengzhaiLabelRight.setTextColor(viewHolder.defaultColors[7]);
                viewHolder.weekLabelRight.setText(getWeek(weekStrRight));
            }
            kaizhaiStrRight = String.valueOf(suhurAndIftarTimes.get(tmpIndexRight).get("maghrib_string"));
            fengzhaiStrRight = String.valueOf(suhurAndIftarTimes.get(tmpIndexRight).get("imsak_string"));

            viewHolder.kaizhaiLabelRight.setText(kaizhaiStrRight);
            viewHolder.fengzhaiLabelRight.setText(fengzhaiStrRight);
            viewHolder.dateLabelRight.setText(dateStrRight);

            return convertView;
        }

        /**
         * Holds the eight labels found once at inflation plus their original colors; it is stored
         * as the row's tag, so recycled rows skip the lookups.
         */
        class ViewHolder {
            TextView weekLabelLeft, dateLabelLeft, kaizhaiLabelLeft, fengzhaiLabelLeft;
            TextView weekLabelRight, dateLabelRight, kaizhaiLabelRight, fengzhaiLabelRight;
            ColorStateList[] defaultColors;
        }

        /**
         * Maps Date.toString() weekday tokens to string resources; any token not matched, "Sun"
         * included, falls through to the Sunday string.
         */
        private int getWeek (String week){
            if (week.equals("Mon")) {
                return  R.string.ramadan_week_mon;
            }  else if (week.equals("Tue")) {
                return R.string.ramadan_week_tue;
            }  else if (week.equals("Wed")) {
                return R.string.ramadan_week_wed;
            }  else if (week.equals("Thu")) {
                return R.string.ramadan_week_thu;
            }  else if (week.equals("Fri")) {
                return R.string.ramadan_week_fri;
            }  else if (week.equals("Sat")) {
                return R.string.ramadan_week_sat;
            } else {
                return R.string.ramadan_week_sun;
            }
        }
    }


}
