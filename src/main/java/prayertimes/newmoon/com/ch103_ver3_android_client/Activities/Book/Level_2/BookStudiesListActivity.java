/*
 * Lists the user's studies from BookStudiesLoader through BookStudiesListAdapter. Tapping a row
 * opens the section grid for that row's chapter, started for a result. When that screen returns
 * RESULT_OK for this request code, the data is reloaded and a new adapter is set.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudiesListAdapter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudiesLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookStudiesListActivity extends BasicLogicActivity {

    private ListView listView;
    private List<Map<String,Object>> dataArray;

    private BookStudiesLoader studiesLoader;
    /**
     * The value 1 is used both as the request code and as the "request_code" extra sent to the
     * next screen.
     */
    private int requestCode_EnterParagraph = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityName = "Book_Study_Chapter_List_Page";

        studiesLoader = new BookStudiesLoader(this);

        dataArray = studiesLoader.getStudiesList();

        // listView must already have been assigned by connectLayouts before this call and the
        // listener below.
        setListView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                enterATest(position);

            }
        });
    }

    private void setListView(){

        BookStudiesListAdapter adapter = new BookStudiesListAdapter(this,dataArray);
        listView.setAdapter(adapter);

    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.book_studies_list);

        listView = (ListView)findViewById(R.id.book_studies_list_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode ==  requestCode_EnterParagraph && resultCode == RESULT_OK){
            // onActivityResult already runs on the main thread, so runOnUiThread executes the
            // reload immediately rather than posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataArray = studiesLoader.getStudiesList();
                    setListView();
                }
            });
        }

    }

    public void tapBack(View v){
        onBackPressed();
    }

    /**
     * Each row must hold Integers under "chapter_number", "last_section_number" and "section_id",
     * or these casts fail. The section grid reads only "chapter_number" from this intent.
     */
    private void enterATest(int position){
        Map<String,Object> row = dataArray.get(position);
        int chapterNum = (int)row.get("chapter_number");
        int sectionNum = (int)row.get("last_section_number");
        int rowID = (int)row.get("section_id");

        Intent i = new Intent(BookStudiesListActivity.this,BookSectionNumListActivity.class);
        i.putExtra("chapter_number",chapterNum);
        i.putExtra("section_number",sectionNum);
        i.putExtra("section_id",rowID);
        i.putExtra("request_code",requestCode_EnterParagraph);

        startActivityForResult(i,requestCode_EnterParagraph);
    }
}
