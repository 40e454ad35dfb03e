/*
 * Shows a grid of section numbers for the chapter passed in the intent, each cell with a
 * "correct/total words" score. onCreate opens two SQLite databases: the main one holding section
 * words and the user one holding study results. Every cell's getView queries both, so they stay
 * open until onDestroy. Tapping a cell starts BookStudyTestActivity for that chapter and section.
 * Any RESULT_OK coming back rebuilds the adapter so the scores are re-read.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookStudyTestActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.QuranChapterNameLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookSectionNumListActivity extends BasicLogicActivity {

    /**
     * onActivityResult does not compare against this code; any RESULT_OK triggers a refresh.
     */
    private static final int TAB_STUDY_TEST_REQUEST_CODE = 111;

    private int chapterNum;
    private QuranChapterNameLoader chapterNameLoader;
    /**
     * Holds Integers 1..N, where N is the chapter's section count.
     */
    private List sectionNumLists;

    private ImageButton ibBack;
    private GridView gridView;
    private TextView titleLabel;
    private SectionNumListAdapter adapter;

    /**
     * Opened in onCreate and closed in onDestroy; each grid cell reads from these connections
     * while the grid is shown.
     */
    private SQLiteDatabase userDatadb;
    private SQLiteDatabase ch103db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = "Book_Study_Section_List_Page";
        setContentView(R.layout.book_section_num_from_chapter);

        // The databases must be open before initListView, because the adapter queries them as soon
        // as cells are drawn.
        openCh103DB();
        openUserDataDB();

        Intent intent = this.getIntent();
        // Falls back to chapter 1 when the extra is missing.
        chapterNum = intent.getIntExtra("chapter_number",1);
        chapterNameLoader = new QuranChapterNameLoader(this);

        String chapterName = chapterNameLoader.getQuranChapterName(chapterNum);
        sectionNumLists = getSectionNumLists();

        // The views must be looked up before bindAction and initListView use them, and before the
        // title is set below.
        connectionLayout();
        bindAction();
        initListView();

        titleLabel.setText(chapterName);

    }

    private void initListView(){

        adapter = new SectionNumListAdapter(this,sectionNumLists);
        gridView.setAdapter(adapter);
    }

    /**
     * Builds the list 1..N from the loader's section count; for example, 3 gives [1, 2, 3]. A
     * count of 0 or less gives an empty list and an empty grid.
     */
    private List getSectionNumLists(){

        int sectionNumber = chapterNameLoader.getSectionNumFromChapter(chapterNum);

        List<Integer> lists = new ArrayList<Integer>();

        for(int i =1;i<=sectionNumber;i++){
            lists.add(i);
        }

        return lists;
    }

    public void bindAction(){

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The studies list screen starts this one for a result and reloads its rows when
                // it receives RESULT_OK.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(BookSectionNumListActivity.this,BookStudyTestActivity.class);

                intent.putExtra("chapter_number",chapterNum);
                // Grid positions are zero-based while section numbers start at 1, so position 0
                // opens section 1.
                intent.putExtra("section_number",i+1);

                startActivityForResult(intent,TAB_STUDY_TEST_REQUEST_CODE);

            }
        });
    }

    private void connectionLayout(){

        ibBack = (ImageButton)findViewById(R.id.book_section_num_from_chapter_back_button);
        titleLabel = (TextView)findViewById(R.id.book_section_num_from_chapter_title_label);
        gridView = (GridView)findViewById(R.id.book_section_num_from_chapter_grid_view);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new list and a new adapter are built, so every cell runs its database queries again
        // and shows updated scores.
        if(resultCode == RESULT_OK) {


            //refresh list right now

            sectionNumLists = getSectionNumLists();

            adapter = new SectionNumListAdapter(BookSectionNumListActivity.this,sectionNumLists);

            gridView.setAdapter(adapter);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only connections that were actually assigned are closed.
        if(ch103db!=null){
            closeCh103DB();
        }

        if(userDatadb!=null){
            closeUserDataDB();
        }

    }
    /**
     * Uses bound parameters and LIMIT 1, so the loop body runs at most once. Returns the "words"
     * column parsed as a JSON array. Returns null if no row matches or the JSON fails to parse; a
     * parse failure is only printed.
     */
    public JSONArray getWordsFromSection(int chapterNum, int sectionNum){

        String ss = "SELECT * FROM sections WHERE chapter_number = ? AND section_number = ? LIMIT 1";

        Cursor cc = ch103db.rawQuery(ss,new String[] { String.valueOf(chapterNum) , String.valueOf(sectionNum) });

        String wordString = "";
        JSONArray wordArray = null;

        while(cc.moveToNext()){

            wordString = cc.getString(cc.getColumnIndex("words"));

            try {

                wordArray = new JSONArray(wordString);


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        if(cc!=null){
            cc.close();
        }

        return wordArray;

    }

    /**
     * Returns an empty map, never null, when the section has no study record. If several rows
     * match, the last one's values win, because put overwrites the same keys.
     */
    public Map<String,Object> getBookTestResult(int chapterNum, int sectionNum){
        Map<String,Object> map = new HashMap<>();

        String sql = "select * from studies where chapter_number = " + chapterNum + " and section_number= "+ sectionNum;

        Cursor cc = userDatadb.rawQuery(sql,null);

        while(cc.moveToNext()){
            int chapterNumFromDb = cc.getInt(cc.getColumnIndex("chapter_number"));
            int sectionNumFromDb = cc.getInt(cc.getColumnIndex("section_number"));
            double lastCorrectRate = cc.getDouble(cc.getColumnIndex("last_correct_rate"));

            map.put("chapter_number",chapterNumFromDb);
            map.put("section_number",sectionNumFromDb);
            map.put("last_correct_rate",lastCorrectRate);
        }

        if(cc!=null){
            cc.close();
        }

        return map;

    }

    /**
     * Opens the user database read-write at the path UserConfigurations gives for this context.
     */
    public void openUserDataDB(){

        userDatadb = SQLiteDatabase.openDatabase(UserConfigurations.UserDatabasePath(this), null, SQLiteDatabase.OPEN_READWRITE);

    }
    public void closeUserDataDB(){

        userDatadb.close();
    }

    public void openCh103DB(){
        ch103db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(this), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Runs a statement on the main database. An SQLiteException is only logged and goes no
     * further.
     */
    public void exeQSL(String sql){

        try{
            ch103db.execSQL(sql);
        }catch(SQLiteException ex){
            Log.d("exe sql error",String.valueOf(ex));
        }
    }

    public void closeCh103DB(){
        ch103db.close();
    }

    /**
     * Adapts the section-number list. Every getView inflates a fresh view, ignoring convertView,
     * and runs two database queries for its cell.
     */
    private class SectionNumListAdapter extends BaseAdapter{

        private List lists;
        private LayoutInflater inflater;

        private SectionNumListAdapter(Context context,List lists){

            this.lists = lists;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            convertView = inflater.inflate(R.layout.book_section_num_from_chapter_list_item,null);
            TextView tvSectionNum = (TextView)convertView.findViewById(R.id.book_section_num_from_chapter_list_item_sectionNum);
            TextView tvSectionNumPercent = (TextView)convertView.findViewById(R.id.book_section_num_from_chapter_list_item_sectionNum_percent);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.book_section_num_from_chapter_list_item_container);
            // Pads to three digits, so 7 shows as "007".
            tvSectionNum.setText(String.format("%03d",lists.get(i)));

            // Since lists.get(i) equals i+1, this section number matches the i+1 passed to
            // getBookTestResult below.
            JSONArray ja = getWordsFromSection(chapterNum,Integer.valueOf(lists.get(i).toString()));

            Map<String,Object> map = getBookTestResult(chapterNum,i+1);

            // An empty map means no study record exists, so the cell is drawn as untested.
            if(map!=null && map.size()>0){

                //show test result, color background
                rl.setBackground(getResources().getDrawable(R.drawable.quran_study_section_bg_flower_selected));

                double correctRate = (double)map.get("last_correct_rate");

                // The correct count is the rate times the word count, truncated to an int. For
                // example, rate 0.75 with 12 words shows "9/12", and rate 0.5 with 9 words shows
                // "4/9".
                tvSectionNumPercent.setText(((int)(correctRate * (double)ja.length())) + "/" + ja.length());

            }else{
                rl.setBackground(getResources().getDrawable(R.drawable.quran_study_section_bg_flower_noselect));
                // Untested sections show zero out of the section's word count.
                tvSectionNumPercent.setText("0/" + ja.length());
            }

            return convertView;
        }
    }
}
