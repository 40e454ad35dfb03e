/*
 * Runs a word test for one chapter section. For each word, BookStudyTestLoader supplies a list of
 * choices. Tapping a choice colours it green or red, records "correct" or "incorrect" in results,
 * saves all results through BookStudyTestSaver and moves to the next word after half a second. The
 * play button plays the current word's audio and downloads it first when it is absent; a finished
 * download whose URL contains "zip" is unzipped, and the whole-sentence audio plays instead. The
 * audio player and downloader are shared instances, so the activity claims their delegate slots in
 * onCreate and onResume and releases them in onDestroy only while it still holds them.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_4.BookStudyTestResultActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookParagraphWordAudioExistenceChecker;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudyTestLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookStudyTestSaver;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookWordAudioUrlGetter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BundleAccessFileHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayerDataSource;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayerDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMSimpleDownloader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMSimpleDownloaderDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UnzipHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class BookStudyTestActivity extends BasicLogicActivity implements TMAudioPlayerDataSource, TMAudioPlayerDelegate, TMSimpleDownloaderDelegate
{
    /**
     * Request code matched in onActivityResult to recognise the return from the result screen.
     */
    public static final int TAB_BOOK_STUDY_TEST_RESULT_REQUEST_CODE = 666;

    private BookWordAudioUrlGetter folderUrlGetter;
    private BookParagraphWordAudioExistenceChecker audioExistenceChecker;
    private TMAudioPlayer player;
    private BookStudyTestLoader testLoader;
    private BookStudyTestSaver testSaver;
    /**
     * Indexes of words answered at least once; it is a set, so answering a word again adds no
     * duplicate.
     */
    private Set<Integer> completionSet;
    private TMSimpleDownloader downloader;
    private int chapterNumber = 0;
    private int sectionNumber = 0;
    private int currentWordIndex = 0;
    /**
     * Word whose audio is being fetched. The download completion copies the file to this word's
     * path, which can differ from currentWordIndex if the user has moved on.
     */
    private int downloadingWordIndex = 0;
    /**
     * Cleared while an answer is shown and set again when the 500 ms delay in checkResult ends, so
     * taps during that time are ignored.
     */
    private boolean canClick = true;
    /**
     * Counts answers starting from -1, so it reaches words.length() - 1 on the last one; e.g. with
     * 10 words the tenth tap makes it 9 and switches the counter label to the see-grade text.
     */
    private int lastWordPosition = -1;
    /**
     * Holds one entry per word: "not_done", "correct" or "incorrect". It is saved after each
     * answer and passed to the result screen.
     */
    private ArrayList<String> results;
    private ImageButton ibPlay;
    private TextView titleLabel;
    private ListView listView;
    private TextView wordIndexLabel;
    private Button correctionButton;

    /**
     * Backing list of the adapter; reloadData replaces its contents in place, so the adapter keeps
     * seeing the same list object.
     */
    private List<Map<String, Object>> dataArray;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Activity name
        this.activityName = "Quran_Section_Exam_Page";

        // Get chapter and section
        Intent intent = getIntent();
        // When launched back from the result screen, the intent uses other keys with a default of
        // 1 and also carries the word to resume at. A normal launch uses chapter_number and
        // section_number with a default of 0 and starts at word 0.
        if("testResult".equals(intent.getStringExtra("TestResultActivity")))
        {
            chapterNumber = intent.getIntExtra("chapterNumber",1);
            sectionNumber = intent.getIntExtra("sectionNumber",1);
            currentWordIndex = intent.getIntExtra("currentIndex",1);

        }else{
            chapterNumber = intent.getIntExtra("chapter_number", 0);
            sectionNumber = intent.getIntExtra("section_number", 0);
        }

        testLoader = new BookStudyTestLoader(this, chapterNumber, sectionNumber);
        testSaver = new BookStudyTestSaver(this);

        completionSet = new HashSet<>();
        // Choices for the starting word. Each map carries alphabet and word for display, plus the
        // selected and correct flags used for colouring.
        dataArray = testLoader.getStudyInfo(currentWordIndex);
        adapter = new SimpleAdapter(this, dataArray, R.layout.book_test_word_item,
                new String[] {"alphabet", "word"},
                new int[] {R.id.book_test_word_item_order_label, R.id.book_test_word_item_word_label})
        {
            @Override
            public View getView (int position, View convertView, ViewGroup parent)
            {
                // Rows are recoloured on every bind because they are recycled. An unselected row
                // is gray with black text; a selected row is green for a correct choice or red
                // otherwise, with white text.
                View v = super.getView(position, convertView, parent);

                TextView orderLabel = (TextView)v.findViewById(R.id.book_test_word_item_order_label);
                TextView wordLabel = (TextView)v.findViewById(R.id.book_test_word_item_word_label);
                ImageView backgroundImageView = (ImageView)v.findViewById(R.id.book_test_word_item_background_image_view);

                Map<String, Object> dict = dataArray.get(position);
                boolean selected = (Boolean)dict.get("selected");
                if(selected)
                {
                    boolean correct = (Boolean)dict.get("correct");

                    if(correct)
                    {
                        orderLabel.setTextColor(Color.WHITE);
                        wordLabel.setTextColor(Color.WHITE);
                        backgroundImageView.setBackground(getResources().getDrawable(R.drawable.simple_round_rect_fill_green));
                    }
                    else
                    {
                        orderLabel.setTextColor(Color.WHITE);
                        wordLabel.setTextColor(Color.WHITE);
                        backgroundImageView.setBackground(getResources().getDrawable(R.drawable.simple_round_rect_fill_red));
                    }
                }
                else
                {
                    orderLabel.setTextColor(Color.BLACK);
                    wordLabel.setTextColor(Color.BLACK);
                    backgroundImageView.setBackground(getResources().getDrawable(R.drawable.simple_round_rect_fill_gray));
                }

                return v;
            }
        };
        // The list view is used here, so connectLayouts must have bound it before this point of
        // onCreate.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                if(!canClick)
                    return;

                lastWordPosition ++;
                if(lastWordPosition>=testLoader.words.length()-1){
                    wordIndexLabel.setText(R.string.see_grade);
                }
                checkResult(position);
            }
        });

        // Shown one-based, e.g. index 0 of 10 words reads "1/10".
        wordIndexLabel.setText(String.format("%d/%d", currentWordIndex + 1, testLoader.words.length()));

        results = new ArrayList<String>();
        // Every word starts as not_done, so results has exactly words.length() entries and the set
        // call in checkResult stays in range.
        for (int i = 0; i < testLoader.words.length(); i++)
            results.add("not_done");

        //get chapter name
        String curTrans = UserSettings.getSuitableChapterAndSectionTranslationPostfixName(this).get("chapter"); //curTrans is code of current language need to get translated chapter name for current language
        // The asset name is built from the uppercased postfix, giving ChapterNames<POSTFIX>.json
        // in the jsons folder.
        String filename = "ChapterNames" + curTrans.toUpperCase() + ".json"; //name of file stored in assets
        JSONArray arr = null;

        try {
            String ret = BundleAccessFileHelper.loadStringFromAsset(this, "jsons/" + filename); //get text exactly from file in assets
            arr = new JSONArray(ret);  //parse it to JSONArray
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing fails, arr stays null and the title keeps its layout text.
        if (arr != null)
            try {
                // Chapters are one-based, so chapter 1 reads element 0; section 5 is appended as
                // "005".
                String title = arr.get(chapterNumber - 1).toString() + " " + String.format("%03d", sectionNumber);
                titleLabel.setText(title);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // Player
        player = TMAudioPlayer.getInstance();
        // The player is a shared instance, so this activity gets its callbacks only after it takes
        // the data source and delegate slots.
        setPlayerDataSourceAndDelegate();

        audioExistenceChecker = new BookParagraphWordAudioExistenceChecker(this);

        this.downloader = TMSimpleDownloader.getInstance();
        setDownloaderDelegate();
        this.folderUrlGetter = new BookWordAudioUrlGetter();
    }
    @Override
    public void connectLayouts()
    {
        setContentView(R.layout.book_test_word);
        ibPlay = (ImageButton) findViewById(R.id.book_test_word_big_play_button);
        titleLabel = (TextView) findViewById(R.id.book_test_word_title_label);
        listView = (ListView) findViewById(R.id.book_test_word_list_view);
        wordIndexLabel = (TextView) findViewById(R.id.book_test_word_current_word_index_label);
        correctionButton = (Button) findViewById(R.id.book_test_word_correct_count_button);
    }

    public void tapBack(View v)
    {
        setResult(RESULT_OK);
        onBackPressed();
    }

    public void tapPlay(View v)
    {
        checkAndPlayWord(currentWordIndex);
    }

    public void tapPreviousWord(View v)
    {
        // The loader decides the navigation bounds; at the first or last word the tap does
        // nothing.
        if(testLoader.hasPreviousWord(currentWordIndex))
        {
            currentWordIndex --;
            reloadData();
        }
    }

    public void tapNextWord(View v)
    {
        if(testLoader.hasNextWord(currentWordIndex))
        {
            currentWordIndex++;
            reloadData();
        }
    }

    public void tapViewResult(View v) {
        Intent intent = new Intent(this, BookStudyTestResultActivity.class);
        intent.putExtra("chapterNum",chapterNumber);
        intent.putExtra("sectionNum",sectionNumber);
        intent.putStringArrayListExtra("results",results);
        startActivityForResult(intent,TAB_BOOK_STUDY_TEST_RESULT_REQUEST_CODE);
    }


    private void reloadData()
    {
        // Rebuilds the choice list for currentWordIndex in place and refreshes the counter.
        // Running on the UI thread keeps the adapter change on the thread that draws the list.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                List<Map<String, Object>> subDataArray = testLoader.getStudyInfo(currentWordIndex);
                dataArray.clear();
                dataArray.addAll(subDataArray);
                adapter.notifyDataSetChanged();
                listView.invalidate();
                if(currentWordIndex<= testLoader.words.length()-1) {
                    wordIndexLabel.setText(String.format("%d/%d", currentWordIndex + 1, testLoader.words.length()));
                }

            }
        });
    }

    /**
     * Marks the tapped choice, then records and saves its outcome for the current word. Unless
     * this is the last word, it advances after 500 ms. Answering a word again overwrites its
     * earlier result.
     */
    private void checkResult(int position)
    {
        canClick = false;
        Map<String, Object> dict = dataArray.get(position);
        dict.put("selected", true);

        Boolean correct = (Boolean)dict.get("correct");
        String result;
        if(!correct)
        {
            result = "incorrect";
        }
        else{
            result = "correct";
        }

        results.set(currentWordIndex, result);

        // The whole results list is saved on every answer, not just the entry that changed.
        testSaver.saveBookTestResult(chapterNumber, sectionNumber, results);

        completionSet.add(currentWordIndex);

        adapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // On the last word the index stays put, so the final answer stays visible with its
                // colour.
                if(currentWordIndex< testLoader.words.length()-1)
                {
                    currentWordIndex++;
                    reloadData();
                }

                canClick = true;
            }
        }, 500);
    }

    @Override
    public void tmAudioPlayerEndPlay(String audio, String stringURL, int audioIndex)
    {

    }

    @Override
    public void tmAudioPlayerIsPlaying(String stringURL, String audio, int audioIndex, int varType, double remainingTime, int currentTime)
    {

    }

    @Override
    public void tmAudioPlayerStartToPlay(String audio, String stringURL, int audioIndex)
    {

    }

    @Override
    public String tmAudioPlayerSetNowPlayingArtistWithAudioIndex(int index)
    {
        return null;
    }

    @Override
    public Bitmap tmAudioPlayerSetNowPlayingImageWithAudioIndex(int audioIndex)
    {
        return null;
    }

    @Override
    public void tmSimpleDownloaderDownloadComplete(URL url, File filePath)
    {

        System.out.println("downloader complete: " + url + "   save to: " + filePath);

        // Any URL containing "zip" is treated as a section archive. It is unpacked into the
        // reciter's folder, e.g. reciter 2 gives .../reciter_002, and the whole-sentence audio
        // then plays from the unzip callback.
        if (url.toString().contains("zip"))
        {
            int reciterIndex = UserSettings.getSelectedBookReciter(BookStudyTestActivity.this);
            String path = UserConfigurations.SectionAudioFolder(this) + "/" + String.format(Locale.US, "reciter_%03d", reciterIndex);
            File pathFile = new File(path);
            UnzipHelper.unzipFile(filePath, pathFile, null, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    startPlay();
                    return true;
                }
            });
        }
        else
        {
            // Any other download is one word. It is copied to the path of the word whose
            // download was requested, then played.
            String filePath2 = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, downloadingWordIndex);
            File saveFile = new File(filePath2); //actual folder path of this section

            try
            {
                // If the copy throws, the exception is printed and nothing plays.
                FileUtils.copyFile(filePath, saveFile);

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                });

                startPlayWord();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tmSimpleDownloaderDownloadFail(URL url)
    {
    }

    @Override
    public void tmSimpleDownloaderPreviousTaskNotFinished()
    {
    }

    @Override
    public void tmSimpleDownloaderStart(URL url)
    {
    }

    @Override
    public void tmSimpleDownloaderStop()
    {
    }

    @Override
    public void tmAudioPlayerDidInvokeNext()
    {

    }

    @Override
    public void tmAudioPlayerDidInvokePause()
    {

    }

    @Override
    public void tmAudioPlayerDidInvokePlay()
    {
        // Swaps the big button to its pause image while playing;
        // tmAudioPlayerAllAudioHadBeenPlayed restores the play image.
        ibPlay.setBackgroundResource(R.drawable.section_test_big_pause_button_dark);
    }

    @Override
    public void tmAudioPlayerDidInvokePrevious()
    {

    }

    @Override
    public void tmAudioPlayerDidInvokeSetProgress()
    {

    }

    @Override
    public void tmAudioPlayerAllAudioHadBeenPlayed()
    {
        ibPlay.setBackgroundResource(R.drawable.section_test_big_play_button_dark);
    }

    /**
     * Plays the section's whole-sentence audio as a one-item list, from the start, at normal
     * speed.
     */
    private void startPlay()
    {
        String filePath = audioExistenceChecker.getWholeSentenceAudioPath(chapterNumber, sectionNumber);

        List<String> audioPaths = new ArrayList<String>();
        audioPaths.add(filePath);

        player.setAudioPaths(audioPaths);
        player.currentAudioIndex = 0;
        player.setSpeedRate(1f);
        player.play();
    }

    private void setPlayerDataSourceAndDelegate()
    {
        // Does nothing when this activity is already the delegate. Otherwise it takes over the
        // shared player's data source, delegate and context, replacing whichever screen held them.
        if(player != null && player.audioPlayerDelegate != this)
        {
            player.audioPlayerDataSource = this;
            player.audioPlayerDelegate = this;
            player.context = this;
        }
    }

    private void setDownloaderDelegate()
    {
        if(this.downloader != null && this.downloader.downloaderDelegate != this)
        {
            this.downloader.downloaderDelegate = this;
        }
    }

    /**
     * Plays the word at once when its file exists. Otherwise it asks for the audio folder URL and
     * starts a download, and playback then begins from tmSimpleDownloaderDownloadComplete.
     */
    private void checkAndPlayWord(int wordIndex)
    {
        currentWordIndex = wordIndex;

        if(audioExistenceChecker.checkHasAudio(chapterNumber, sectionNumber, wordIndex))
        {
            startPlayWord();
        }
        else
        {
            final String failMessage = "Server returned HTTP ";
            downloadingWordIndex = wordIndex;

            folderUrlGetter.getWordAudioFolderURl(new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg) {
                    String message = (String)msg.obj;

                    // A reply containing "Server returned HTTP " counts as failure, and the word
                    // is not fetched; any other reply is used as the folder URL.
                    if(!message.contains(failMessage))
                    {    // get successful
                        String url = message;
                        String filePath = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, downloadingWordIndex);
                        // The remote file name is the text after the last slash of the local path,
                        // appended to the folder URL.
                        String urlPart = filePath.substring(filePath.lastIndexOf("/") + 1);
                        final String zipURL = url + urlPart;
                        System.out.println("word url: " + zipURL);

                        try
                        {
                            downloader.startDownload(BookStudyTestActivity.this, new URL(zipURL));
                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }
    }

    private void startPlayWord()
    {
        // Reads currentWordIndex at call time, so it plays whichever word is current when playback
        // starts.
        String filePath = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, currentWordIndex);
        List<String> audioPaths = new ArrayList<String>();
        audioPaths.add(filePath);

        player.setAudioPaths(audioPaths);
        player.currentAudioIndex = 0;
        player.setSpeedRate(1f);
        player.play();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        // When the result screen returns OK, this screen closes too and passes RESULT_OK on to its
        // own caller.
        if(resultCode==RESULT_OK && requestCode==TAB_BOOK_STUDY_TEST_RESULT_REQUEST_CODE){
            setResult(RESULT_OK);
            onBackPressed();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reclaims the shared player and downloader, which another screen may have taken while
        // this one was in the background.
        setPlayerDataSourceAndDelegate();
        setDownloaderDelegate();
    }

    @Override
    protected void onDestroy()
    {
        // Releases the shared objects only while this activity is still their delegate, so a
        // screen that took them over later keeps its callbacks.
        if(player != null && player.audioPlayerDelegate == this)
        {
            player.audioPlayerDataSource = null;
            player.audioPlayerDelegate = null;
            player.context = null;
        }
        if(this.downloader != null && this.downloader.downloaderDelegate == this)
        {
            this.downloader.downloaderDelegate = null;
        }
        super.onDestroy();
    }
}
