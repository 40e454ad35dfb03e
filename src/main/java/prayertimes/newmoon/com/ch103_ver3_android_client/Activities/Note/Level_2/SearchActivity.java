/*
 * Searches tafsir or Quran text through FTSHelper and lists the matches. Tapping a row returns its
 * chapter and section numbers to the caller. The intent extra "search" selects tafsir when it
 * equals "tafsir"; any other value, or a missing extra, selects Quran. Each search runs on its own
 * thread over one shared SQLite database and hands its results to this activity as its own
 * delegate. The delegate then fills the list on the UI thread. The runningSearches and destroyed
 * fields, guarded by the activity's lock, decide whether the database is closed by onDestroy or by
 * the last search thread to finish.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.SearchBody;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.FTSHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.SearchCompleteDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.CustomToast.SweetAlertDialog;

public class SearchActivity extends BasicLogicActivity implements SearchCompleteDelegate {


    /**
     * Always this activity itself, set in connectionLayout; search threads call it directly, and
     * each callback posts its own work to the UI thread.
     */
    private SearchCompleteDelegate delegate;


    private ImageButton backIb;
    private ImageButton searchIb;
    private ImageButton deleteIb;

    private EditText editText;

    private ListView listView;

    private SweetAlertDialog dialog;


    /**
     * Exactly one of these two flags is set in onCreate, and isTafsir also chooses how
     * SearchAdapter fills each row.
     */
    private boolean isTafsir;
    private boolean isQuran;

    private FTSHelper ftsHelper;

    private int tafsirVersion;
    private int quranVersion;

    private SQLiteDatabase db;

    // Guarded by this activity's lock. The database stays open until no search thread needs it.
    private int runningSearches;
    /**
     * Once set in onDestroy it is never cleared, so search threads and UI callbacks that run later
     * skip their work.
     */
    private boolean destroyed;

    /**
     * Each search thread calls this once, after its query returns. For example, with two searches
     * running at destroy, onDestroy leaves the database open; the first thread to finish brings
     * the count to 1, and the second brings it to 0 and closes it. The return value tells the
     * caller whether the activity is still alive.
     */
    private synchronized boolean finishSearch() {
        runningSearches--;
        if (destroyed && runningSearches == 0 && db != null) {
            db.close();
        }
        return !destroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityName = "Search_Page";

        setContentView(R.layout.book_note_tafsir_search);

        // Versions are read once here, so a setting changed while this screen is open has no
        // effect on its searches.
        this.tafsirVersion = UserSettings.getSelectedTafirVersion(this);
        this.quranVersion = UserSettings.getSelectedQuranVersion(this);

        String type = getIntent().getStringExtra("search");
        if ("tafsir".equals(type)) {
            isTafsir = true;
        } else {
            isQuran = true;
        }

        // connectionLayout must run before bindAction, because bindAction attaches listeners to
        // the views that connectionLayout looks up.
        connectionLayout();
        bindAction();

    }




    private void startSearch(final String string) {
        // Only the exact empty string is rejected with a hint toast; text made only of spaces
        // still starts a search.
        if ("".equals(string)) {
            Toast.makeText(SearchActivity.this, R.string.et_hint_tips_content, Toast.LENGTH_SHORT).show();
            return;
        }

        // The count is raised on the UI thread before the thread starts, so an onDestroy that runs
        // before the thread queries sees it and leaves the database open.
        synchronized (this) {
            runningSearches++;
        }

        if (isTafsir) {
            dialog.setTitleText(getString(R.string.waiting_tips));
            dialog.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ArrayList<SearchBody> datas = ftsHelper.matchFromFTSVirtual_tafsir(tafsirVersion, string,db);
                    // If the activity was destroyed during the query, the thread stops here and
                    // touches no UI.
                    if (!finishSearch()) {
                        return;
                    }
                    SearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // destroyed is checked again on the UI thread, because the activity
                            // may be destroyed between posting this task and running it.
                            if (!destroyed) {
                                dialog.dismiss();
                            }
                        }
                    });
                    // Called from the background thread; tafsirSearchComplete moves its own work
                    // to the UI thread.
                    delegate.tafsirSearchComplete(datas);

                }
            };
            thread.start();
        } else {
            dialog.setTitleText(getString(R.string.waiting_tips));
            dialog.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    ArrayList<SearchBody> datas = ftsHelper.matchFromFTSVirtual_quran(quranVersion, string,db);
                    if (!finishSearch()) {
                        return;
                    }
                    SearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                dialog.dismiss();
                            }
                        }
                    });
                    delegate.quranSearchComplete(datas);
                }
            };
            thread.start();
        }
    }



    public void bindAction(){
        backIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String string = editText.getText().toString();
                startSearch(string);
                hintKbTwo();
            }
        });

        deleteIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.getText().clear();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's section label holds text such as "2:255". Splitting on the colon and
                // parsing gives chapter 2 and section 255, and formatting with %d also removes
                // leading zeros, so "002" becomes "2".
                TextView textView = (TextView) view.findViewById(R.id.sectionNum);
                String text = (String) textView.getText();
                String cNum = text.split(":")[0];
                String sNum = text.split(":")[1];
                cNum = String.format("%d", Integer.valueOf(cNum));
                sNum = String.format("%d", Integer.valueOf(sNum));
                Intent intent = new Intent();
                intent.putExtra("cNum", Integer.valueOf(cNum));
                intent.putExtra("sNum", Integer.valueOf(sNum));
                // -1 equals Activity.RESULT_OK; onBackPressed then finishes the activity so the
                // caller receives the extras.
                setResult(-1, intent);
                onBackPressed();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts on the keyboard's send or done action, or when Enter is pressed
                // down. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String string = editText.getText().toString();
                    startSearch(string);
                    hintKbTwo();
                }
                return false;
            }
        });
    }




    /**
     * Shows one search result per row and reuses row views through a ViewHolder stored as the
     * view's tag.
     */
    private class SearchAdapter extends BaseAdapter {
        ArrayList<SearchBody> ContentLists;
        Context context;
        LayoutInflater inflater;

        public SearchAdapter(Context context, ArrayList<SearchBody> list) {
            ContentLists = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return ContentLists.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            return ContentLists.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.book_note_tafsir_search_list_item, null);
                viewHolder.chapterName = (TextView) view.findViewById(R.id.name_label);
                viewHolder.sectionNumber = (TextView) view.findViewById(R.id.sectionNum);
                viewHolder.date = (TextView) view.findViewById(R.id.date_label);
                viewHolder.content = (TextView) view.findViewById(R.id.content_label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Tafsir results already carry chapter and section numbers, and the id is put into the
            // hidden date label.
            if (isTafsir) {
                int cNum = ContentLists.get(i).chapter_num;
                int sNum = ContentLists.get(i).section_num;
                viewHolder.chapterName.setText(ContentLists.get(i).version);
                viewHolder.sectionNumber.setText(String.valueOf(cNum) + ":" + String.valueOf(sNum));
                viewHolder.date.setText(String.valueOf(ContentLists.get(i).id));
                viewHolder.date.setVisibility(View.INVISIBLE);
                viewHolder.content.setText(ContentLists.get(i).content);
            } else {
                // Quran results carry only a section_id, so each row looks up its chapter and
                // section on the UI thread through the shared database.
                int book_id = ContentLists.get(i).section_id;
                Map<String, Object> nums = getQuranChapterNumAndSectionNum(book_id);
                int cNum = (int) nums.get("chapter_number");
                int sNum = (int) nums.get("section_number");
                viewHolder.chapterName.setText(ContentLists.get(i).version);
                viewHolder.sectionNumber.setText(String.valueOf(cNum) + ":" + String.valueOf(sNum));
                viewHolder.content.setText(ContentLists.get(i).content);
                viewHolder.date.setText(String.valueOf(book_id));
            }
            return view;
        }

        class ViewHolder {
            TextView chapterName;
            TextView sectionNumber;
            TextView date;
            TextView content;
        }
    }


    /**
     * Hides the soft keyboard only when the input method is active and a focused view with a
     * window token exists.
     */
    private void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void connectionLayout() {

        // Search threads report through this field, so it has to be set before any search can
        // start.
        delegate = this;
        dialog = new SweetAlertDialog(this);
        ftsHelper = new FTSHelper(this);

        // Opened once for the activity's lifetime and shared by the search threads and getView. It
        // is closed in onDestroy, or by the last search thread still querying at that time.
        db = SQLiteDatabase.openDatabase(UserConfigurations.MainDatabasePath(this), null, SQLiteDatabase.OPEN_READWRITE);
        // These IDs must exist in book_note_tafsir_search, the layout set in onCreate, otherwise
        // bindAction fails on a null view.
        backIb = (ImageButton) findViewById(R.id.book_note_tafsir_search_back_button);
        searchIb = (ImageButton) findViewById(R.id.book_note_tafsir_search_search_imageButton);
        deleteIb = (ImageButton) findViewById(R.id.book_note_tafsir_search_delete_imageButton);
        editText = (EditText) findViewById(R.id.book_note_tafsir_search_editText);
        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void quranSearchComplete(final ArrayList<SearchBody> mSearchBodies) {
        SearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After destroy, results are dropped so no adapter is attached to a finishing
                // activity.
                if (destroyed) {
                    return;
                }
                // A null or empty result shows a toast and returns before setAdapter, so the
                // previous result list stays on screen.
                if (mSearchBodies != null) {
                    if (mSearchBodies.size() == 0) {
                        Toast.makeText(SearchActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Each successful search replaces the whole list with a new adapter
                        // instead of adding to the old one.
                        SearchAdapter adapter = new SearchAdapter(SearchActivity.this, mSearchBodies);
                        listView.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void tafsirSearchComplete(final ArrayList<SearchBody> mSearchBodies) {
        // Runs the same steps as quranSearchComplete; which callback is called depends only on
        // which thread startSearch chose.
        SearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (mSearchBodies != null) {
                    if (mSearchBodies.size() == 0) {
                        Toast.makeText(SearchActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        SearchAdapter adapter = new SearchAdapter(SearchActivity.this, mSearchBodies);
                        listView.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(SearchActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Returns null when no row has this section_id. If several rows match, the loop keeps only the
     * last row's numbers.
     */
    public Map<String, Object> getQuranChapterNumAndSectionNum(int quranSectionNumber) {

        Map<String, Object> map = null ;

        String sql = "SELECT * FROM sections where section_id= "
                + quranSectionNumber;
        // The id is an int concatenated into the SQL, so the query text can only ever hold digits
        // and an optional minus sign.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int chapterNumber = cursor.getInt(cursor.getColumnIndex("chapter_number"));
            int sectionNumber = cursor.getInt(cursor.getColumnIndex("section_number"));
              map = new HashMap<String, Object>();
            map.put("chapter_number", chapterNumber);
            map.put("section_number", sectionNumber);
        }
        if (cursor != null)
            cursor.close();
        return map;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyed is set under the same lock as finishSearch, so the database is closed exactly
        // once: here when no search is running, otherwise by the last thread to finish.
        synchronized (this) {
            destroyed = true;
            if (db != null && runningSearches == 0) {
                db.close();
            }
        }

    }


}
