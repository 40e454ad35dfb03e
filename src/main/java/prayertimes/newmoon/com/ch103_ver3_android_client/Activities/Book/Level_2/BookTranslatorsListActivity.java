/*
 * Lists the available translations from BookTranslatorsLoader. Each row shows a flag picked by
 * country code, the translation name and author, and a tick when its table_postfix matches the
 * current selection. The initial selection is the "section" entry of the stored translation
 * postfix settings. A tap saves a Quran version number at once and changes the selection in
 * memory. tapBack saves the chosen postfix and returns RESULT_OK.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookTranslatorsLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookTranslatorsListActivity extends BasicLogicActivity {

    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Holds a table_postfix string, not a list position.
     */
    private String selectedTablePostfix;
    private List<Map<String,Object>> dataArray;

    private BookTranslatorsLoader translatorsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        translatorsLoader = new BookTranslatorsLoader(this);
        Map settingMap = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(this);
        // If this entry is null, no row's postfix equals it, so no tick is shown until a row is
        // tapped.
        selectedTablePostfix = (String) settingMap.get("section");

        dataArray = translatorsLoader.getTranslators();

        // The empty from/to arrays mean SimpleAdapter binds nothing. super.getView only supplies
        // the row view, and all content is set below.
        adapter = new SimpleAdapter(this,dataArray,R.layout.book_translators_list_item,new String[]{},new int[]{}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                ImageView flagImageView = (ImageView)v.findViewById(R.id.book_translators_list_item_flag_image_view);
                TextView titleLabel = (TextView)v.findViewById(R.id.book_translators_list_item_title_label);
                ImageView tickImageView = (ImageView)v.findViewById(R.id.book_translators_list_item_selection_tick);

                Map<String,Object> row = dataArray.get(position);
                String country_code = (String)row.get("country_code");
                String translation_name =(String)row.get("translation_name");
                String author = (String)row.get("author");
                String tablePostfix = (String) row.get("table_postfix");
                
                // Builds the drawable name from the lower-cased code; for example, "US" looks up
                // "flag_icon_us". A blank code clears the image, so a recycled row does not keep
                // an earlier flag.
                if(country_code.trim().length()>0){
                    flagImageView.setImageResource(getResources().getIdentifier("flag_icon_"+country_code.toLowerCase(),"drawable",getPackageName()));
                }else{
                    flagImageView.setImageDrawable(null);
                }

                titleLabel.setText(translation_name + " " + author);

                // Every row must have a non-null "table_postfix", since equals is called on it.
                if(tablePostfix.equals(selectedTablePostfix)){
                    tickImageView.setAlpha(1.0f);
                }else{
                    tickImageView.setAlpha(0.0f);
                }

                return v;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the second-to-last row saves version 1; every other row saves 2. With five
                // rows, position 3 saves 1. With a single row, size-2 is -1, so every tap saves 2.
                // The version is stored immediately, while the postfix waits for tapBack.
                if(position == dataArray.size()-2){

                    UserSettings.saveSelectedQuranVersion(BookTranslatorsListActivity.this,1);

                }else{

                    UserSettings.saveSelectedQuranVersion(BookTranslatorsListActivity.this,2);
                }

                selectATranslator(position);
            }
        });
    }

    @Override
    public void connectLayouts() {

        setContentView(R.layout.book_translators_list);

        listView = (ListView)findViewById(R.id.book_translators_list_list_view);


    }

    /**
     * Saves the postfix first, then sets RESULT_OK so the caller can refresh before the screen
     * closes.
     */
    public void tapBack(View v){
        saveSelectedTranslator();

        Intent intent = new Intent();
        setResult(RESULT_OK,intent);

        onBackPressed();
    }

    /**
     * The position is passed in the ObjectsRunnable's array and read back from objects[0]. Item
     * clicks already arrive on the main thread, so this runs at once. It updates
     * selectedTablePostfix, and notifyDataSetChanged moves the tick.
     */
    private void selectATranslator(int position){

        runOnUiThread(new ObjectsRunnable(new Object[]{position}) {
            @Override
            public void run() {
                int position = (int)objects[0];
                Map<String,Object> row = dataArray.get(position);
                selectedTablePostfix = (String)row.get("table_postfix");
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Persists the postfix chosen in memory; only tapBack calls this.
     */
    private void saveSelectedTranslator(){
        UserSettings.saveBookSectionTranslationTablePostfixName(this,selectedTablePostfix);
    }
}
