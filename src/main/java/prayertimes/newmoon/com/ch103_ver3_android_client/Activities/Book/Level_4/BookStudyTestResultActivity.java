/*
 * Shows the outcome of a book study test as a grid of numbered circles, one per question, plus a
 * percentage score. onCreate reads the per-question result strings and chapter and section numbers
 * from the launching intent, builds one row per question, binds them to the grid and then writes
 * the score. Tapping a circle reopens the test activity at that question and closes this screen.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookStudyTestActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookStudyTestResultActivity extends BasicLogicActivity {

    private GridView gridView;
    private TextView testResultLabel;

    /**
     * Taken from the intent with a default of 1 and passed back unchanged when a question is
     * reopened.
     */
    private int chapterNumber, sectionNumber;
    /**
     * One entry per question, in question order; "correct" and "incorrect" are the only values
     * treated specially.
     */
    private List<String> array;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> dataArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activityName = "Quran_Exam_Result_Page";

        dataArray = new ArrayList<Map<String, Object>>();

        Intent intent = getIntent();
        array = intent.getStringArrayListExtra("results");
        // The keys read here ("chapterNum", "sectionNum") differ from the keys written when
        // reopening the test ("chapterNumber", "sectionNumber").
        chapterNumber = intent.getIntExtra("chapterNum", 1);
        sectionNumber = intent.getIntExtra("sectionNum", 1);
        for (int i = 0; i < array.size(); i ++) {
            String result = array.get(i);
            String number = String.valueOf( (i + 1) );

            Map<String, Object> item = new HashMap<String, Object>();
            item.put("number", number);
            item.put("result", result);

            dataArray.add(item);
        }

        // The empty from and to arrays mean SimpleAdapter binds no fields itself; getView fills
        // the label and image by hand.
        adapter = new SimpleAdapter (this, dataArray, R.layout.book_test_result_item, new String[] {}, new int[] {}) {
            @Override
            public View getView (final int position, View view, ViewGroup parent) {
                View _view = super.getView(position, view, parent);

                TextView titleLabel = (TextView)_view.findViewById(R.id.book_test_result_item_title_label);
                ImageView backgroundImageView = (ImageView)_view.findViewById(R.id.book_test_result_item_background_image_view);

                // The label is derived from the position, so position 0 shows "1".
                titleLabel.setText(String.valueOf(position + 1));
                String result = (String)((Map)dataArray.get(position)).get("result");

                // Any value other than "correct" or "incorrect" gets the not-done circle.
                if (result.equals("correct")) {
                    backgroundImageView.setImageResource(R.drawable.book_test_result_background_circle_right);
                } else if (result.equals("incorrect")) {
                    backgroundImageView.setImageResource(R.drawable.book_test_result_background_circle_wrong);
                } else {
                    backgroundImageView.setImageResource(R.drawable.book_test_result_background_circle_not_done);
                }

                return _view;
            }
        };
        // gridView is assigned only in connectLayouts, so that must have run before this line.
        gridView.setAdapter(adapter);

        setResult();
    }

    /**
     * Counts the "correct" entries and shows them as an integer percentage of all questions.
     */
    private void setResult() {

        List<Integer> correctReply = new ArrayList<Integer>();

        for (int count = 0; count < array.size(); count ++) {
            String result = array.get(count);
            if (result.equals("correct")) {
                correctReply.add(count);
            }
        }

        // Score as a percentage of correct answers
        int totalNumber = array.size();
        // Multiplying before dividing keeps integer precision: 3 correct of 4 gives 300 / 4 = 75,
        // while 2 of 3 gives 200 / 3 = 66, truncated rather than rounded.
        int score = correctReply.size() * 100 / totalNumber;
        testResultLabel.setText("分数：" + score);
    }

    @Override
    public void connectLayouts() {
        this.setContentView(R.layout.book_test_result);

        testResultLabel = (TextView)findViewById(R.id.test_result_label);
        gridView = (GridView)findViewById(R.id.book_test_result_grid_view);
    }

    @Override
    public void bindActions() {
        super.bindActions();

        // The clicked position is sent as currentIndex, so the test opens at that question; finish
        // removes this screen from the back stack.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(BookStudyTestResultActivity.this, BookStudyTestActivity.class);
                intent.putExtra("chapterNumber", chapterNumber);
                intent.putExtra("sectionNumber", sectionNumber);
                intent.putExtra("currentIndex", position);
                intent.putExtra("TestResultActivity", "testResult");
                startActivity(intent);
                finish();
            }
        });
    }

    public void tapBack (View view) {
        // This is Activity.setResult(int), which sets the result returned to the caller, not the
        // private score method above.
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }
}
