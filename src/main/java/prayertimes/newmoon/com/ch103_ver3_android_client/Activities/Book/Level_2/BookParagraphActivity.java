/*
 * Shows one section of a book as HTML in a WebView, plays either the whole section's audio or a
 * single word's audio, and opens the note, test and share screens for that section. onCreate reads
 * the chapter, section and id extras, loads the paragraph map and shows its "html" entry. A tap on
 * a word link or on play first checks for a local audio file; when none exists it fetches a folder
 * URL and starts a download. The download-complete callback then unzips or copies the file and
 * starts playback. The player and downloader come from getInstance and send their callbacks to
 * this activity, so it binds itself to them again on resume and on restart.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookEditANoteActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_3.BookStudyTestActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.ShareImageActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookParagraphLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookParagraphWordAudioExistenceChecker;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookWordAudioUrlGetter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayer;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayerDataSource;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMAudioPlayerDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMSimpleDownloader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.TMSimpleDownloaderDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UnzipHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserConfigurations;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UserSettings;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookPlayConsoleViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookSimplePlayConsoleView;

public class BookParagraphActivity extends BasicLogicActivity implements BookPlayConsoleViewDelegate, TMAudioPlayerDataSource, TMAudioPlayerDelegate, TMSimpleDownloaderDelegate {
    private ImageButton backButton;
    private ImageButton playButton;
    private ImageButton noteButton;
    private ImageButton testButton;
    private ImageButton shareButton;
    private WebView paragraphWebView;
    private BookSimplePlayConsoleView playerConsoleView;

    private ImageView shareImg;
    private TextView shareSectionNum;
    private ScrollView shareScrollView;

    /**
     * Map returned by BookParagraphLoader; this class reads its "html" entry for display and its
     * "info" entry, a map of per-word maps holding "audio_name" and "text", to title word audio.
     */
    private Map<String, Object> paragraphInfo;

    /**
     * The three ids stay 0 when the launching intent lacks the matching extra, and all audio
     * paths, URLs and share text are built from them.
     */
    private int chapterNumber = 0;
    private int sectionNumber = 0;
    private int sectionID = 0;
    /**
     * Kept in a field because the download callbacks read it after the request returns, so a later
     * word tap overwrites the index those callbacks use.
     */
    private int currentWordIndex; //当前播放单词的index

    private BookParagraphLoader paragraphLoader;

    /**
     * Passed to the note editor as its request code; onActivityResult does nothing beyond calling
     * super with the result.
     */
    private int requestCode_EditNote = 1;
    /**
     * Non-zero only when the launcher supplied a "request_code" extra, and onBackPressed reports
     * RESULT_OK only in that case.
     */
    private int requestCode = 0;
    private TMAudioPlayer player;
    private BookParagraphWordAudioExistenceChecker audioExistenceChecker;
    private TMSimpleDownloader downloader;
    private BookWordAudioUrlGetter folderUrlGetter;

    private ProgressDialog progressDialog;

    /**
     * Created when the activity object is built, and used only to delay the share capture in
     * tapShare.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityName = "Quran_Section_Page";

        //获取父Activity传递过来的值
        Intent intent = getIntent();
        chapterNumber = intent.getIntExtra("chapter_number", 0);
        sectionNumber = intent.getIntExtra("section_number", 0);
        sectionID = intent.getIntExtra("section_id", 0);

        if (intent.hasExtra("request_code")) {
            requestCode = intent.getIntExtra("request_code", 0);
        }

        // paragraphWebView is assigned in connectLayouts, so by this line that method must already
        // have run; otherwise this call would throw a NullPointerException.
        paragraphWebView.setBackgroundColor(0x00000000);
        paragraphWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Word links in the HTML are expected to carry only a numeric word index after the
                // fixed prefix, for example a link ending in "/12" gives "12" and plays word 12;
                // anything else makes Integer.valueOf throw NumberFormatException.
                String id = url.replace("http://www.wordbook.example/", "");
                System.out.println("id: " + id);

                checkAndPlayWord(Integer.valueOf(id));

                // Returning true keeps the WebView on the paragraph instead of following the link.
                return true;
            }
        });

        //获取段落
        paragraphLoader = new BookParagraphLoader(this);
        paragraphInfo = paragraphLoader.getParagraph(chapterNumber, sectionNumber, sectionID);
        String html = (String) paragraphInfo.get("html");

        //webView显示内容
        paragraphWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        //播放器相关
        player = TMAudioPlayer.getInstance();
        // Registers this activity as data source, delegate and context on the shared player before
        // any playback can start.
        setPlayerDataSourceAndDelegate();

        audioExistenceChecker = new BookParagraphWordAudioExistenceChecker(this);

        //下载器
        downloader = TMSimpleDownloader.getInstance();
        // Makes download start, finish and stop events arrive in this activity's callbacks.
        setDownloaderDelegate();

        folderUrlGetter = new BookWordAudioUrlGetter();
    }

    @Override
    public void connectLayouts() {
        // On Lollipop and later, the WebView draws only its visible part unless whole-document
        // drawing is switched on before any WebView is created, which the full-height captures in
        // this class depend on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.book_paragraph);

        overallView = (RelativeLayout) findViewById(R.id.book_paragraph_overall_view);
        backButton = (ImageButton) findViewById(R.id.book_paragraph_back_button);
        playButton = (ImageButton) findViewById(R.id.book_paragraph_play_button);
        noteButton = (ImageButton) findViewById(R.id.book_paragraph_note_button);
        testButton = (ImageButton) findViewById(R.id.book_paragraph_test_button);
        shareButton = (ImageButton) findViewById(R.id.book_paragraph_share_button);

        paragraphWebView = (WebView) findViewById(R.id.book_paragraph_web_view);

        shareImg = (ImageView) findViewById(R.id.book_paragraph_share_img);
        shareSectionNum = (TextView) findViewById(R.id.book_paragraph_share_text_section_number);
        shareScrollView = (ScrollView) findViewById(R.id.scrollView);

        //播放控制视图
        playerConsoleView = new BookSimplePlayConsoleView(this);
        playerConsoleView.delegate = this;
        overallView.addView(playerConsoleView);
        // Added to the root layout but hidden until the first play request calls showAnimation.
        playerConsoleView.hide();

        //下载对话框
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops and clears the shared player and console so audio from this section does not keep
        // playing after the screen is gone.
        playerConsoleView.hide();
        playerConsoleView.clear();
        playerConsoleView.isPlaying = false;
        player.clearAll();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification shown under id 17.
        notificationManager.cancel(17);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared player and downloader may have been given other delegates while this screen
        // was in the background; these calls point them back here.
        setPlayerDataSourceAndDelegate();
        setDownloaderDelegate();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setPlayerDataSourceAndDelegate();
        setDownloaderDelegate();
    }

    @Override
    public void onBackPressed() {
        // Callers that did not pass a request code get no explicit result.
        if (requestCode != 0) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }

    public void tapBack(View sender) {
        onBackPressed();
    }

    public void tapPlay(View sender) {
        // This handler already runs on the UI thread, so runOnUiThread runs the animation at once,
        // before checkAndPlay.
        if (!playerConsoleView.isShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerConsoleView.showAnimation();
                }
            });
        }

        checkAndPlay();
    }

    public void tapTakeNote(View sender) {
        Intent intent = new Intent(BookParagraphActivity.this, BookEditANoteActivity.class);
        intent.putExtra("chapter_number", chapterNumber);
        intent.putExtra("section_number", sectionNumber);
        intent.putExtra("section_id", sectionID);
        startActivityForResult(intent, requestCode_EditNote);
    }

    public void tapTest(View sender) {
        Intent intent = new Intent(BookParagraphActivity.this, BookStudyTestActivity.class);
        intent.putExtra("chapter_number", chapterNumber);
        intent.putExtra("section_number", sectionNumber);
        startActivity(intent);
    }

    public void tapShare(View sender) {
        final Intent shareIntent = new Intent(this, ShareImageActivity.class);

        // The WebView is rendered into a bitmap and placed in the share layout together with a
        // label such as "2:007" for chapter 2, section 7, because the %03d format pads the section
        // to three digits.
        Bitmap bitmap = customScreenshot(paragraphWebView);
        shareImg.setImageBitmap(bitmap);
        shareSectionNum.setText(chapterNumber + ":" + String.format(Locale.US, "%03d", sectionNumber));

        // The 200 ms delay gives the layout a pass to apply the new image and text, so that
        // shareScrollView is drawn at its updated size rather than its old one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmapByView(shareScrollView);
                File savedImage = null;
                try {
                    // If saving fails, the runnable returns without starting the share screen and
                    // the user gets no message.
                    savedImage = saveBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                shareIntent.putExtra("type", "Share_Quran_Section");
                // ShareImageActivity receives the section as "chapter,section", for example "2,7",
                // together with the saved image path.
                shareIntent.putExtra("value", chapterNumber + "," + sectionNumber);
                shareIntent.putExtra("image_file_path", savedImage.getAbsolutePath());
                startActivity(shareIntent);
            }
        }, 200);
    }

    /**
     * Draws the scroll view's entire content into one bitmap, not just the visible part, by sizing
     * the bitmap to the summed child heights and the view's width.
     */
    public Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        //获取scrollview layout的高度 getChildAt()返回指定索引的视图。
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // A ScrollView normally holds a single child, so h is in practice that child's full
            // content height.
            h += scrollView.getChildAt(i).getHeight();
            //设置子视图的背景颜色为白色
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        //创建一个bitmap
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    private File saveBitmap(Bitmap bitmap) throws IOException {
        // 首先保存图片
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US);
        Date curDate = new Date();
        String str = formatter.format(curDate);
        File file = new File(getExternalCacheDir().getAbsolutePath() + "/" + str + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // On a failed compress the stream is closed and an IOException is thrown, so the
            // caller never receives a half-written file.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 40, out)) {
                out.flush();
                out.close();
            } else {
                out.close();
                throw new IOException("Bitmap compression failed");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return file;
    }

    private void setPlayerDataSourceAndDelegate() {
        // Skips the writes when this activity is already the delegate; otherwise it replaces the
        // data source, delegate and context together so all three refer to the same activity.
        if (player != null && player.audioPlayerDelegate != this) {
            player.audioPlayerDataSource = this;
            player.audioPlayerDelegate = this;
            player.context = this;
        }
    }

    private void setDownloaderDelegate() {
        if (downloader != null && downloader.downloaderDelegate != this) {
            downloader.downloaderDelegate = this;
        }
    }

    private void checkAndPlay() {
        // Plays at once when the section audio is already on the device; otherwise it needs a
        // network connection to fetch the page archive.
        if (audioExistenceChecker.checkHasWholeSentenceAudio(chapterNumber, sectionNumber)) {
            startPlay();
        } else {
            //需要下载
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isAvailable()) {
                folderUrlGetter.getWholeSentenceAudioFolderURl(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // The callback's message carries either the folder URL or an error text
                        // containing "Server returned HTTP "; nothing is downloaded in the error
                        // case.
                        String folderUrl = (String) msg.obj;

                        if (!folderUrl.contains("Server returned HTTP ")) {
                            int reciterNumber = UserSettings.getSelectedBookReciter(BookParagraphActivity.this);
                            // For reciter 5 and page 12 this appends "reciter_005/page_012.zip" to
                            // the folder URL, so folderUrl must end with a slash; the ".zip" is
                            // what later routes the finished download to unzipping.
                            String url = folderUrl + String.format(Locale.US, "reciter_%03d", reciterNumber) + "/" + String.format(Locale.US, "page_%03d.zip", audioExistenceChecker.getPageNumber(chapterNumber, sectionNumber));
                            try {
                                downloader.startDownload(BookParagraphActivity.this, new URL(url));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                });
            } else {
                // With no active network only a short toast is shown; the console opened by
                // tapPlay stays visible.
                Toast.makeText(this, R.string.play_audio_no_link_net_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void checkAndPlayWord(int wordIndex) {
        // Set before the existence check so that both this method's callback and
        // tmSimpleDownloaderDownloadComplete resolve the same word.
        currentWordIndex = wordIndex;

        if (audioExistenceChecker.checkHasAudio(chapterNumber, sectionNumber, wordIndex)) {
            startPlayWord();
        } else {
            folderUrlGetter.getWordAudioFolderURl(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String folderUrl = (String) msg.obj;

                    if (!folderUrl.contains("Server returned HTTP ")) {
                        // The download URL reuses the file name of the expected local path, for
                        // example ".../0101.mp3" gives folderUrl + "0101.mp3", so the server and
                        // local naming must match.
                        String localFile = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, currentWordIndex);
                        //用本地文件名（含扩展名）拼接下载地址
                        int indexLast = localFile.lastIndexOf("/");

                        String url = folderUrl + localFile.substring(indexLast + 1);
                        System.out.println("word url: " + url);
                        try {
                            downloader.startDownload(BookParagraphActivity.this, new URL(url));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Replaces the player's queue with the single section file and starts from its beginning at
     * normal speed, which also resets any speed chosen earlier in the console.
     */
    private void startPlay() {
        //播放
        String localFile = audioExistenceChecker.getWholeSentenceAudioPath(chapterNumber, sectionNumber);

        List<String> paths = new ArrayList<>();
        paths.add(localFile);
        player.setAudioPaths(paths);

        player.currentAudioIndex = 0;
        player.setSpeedRate(1.0f);
        player.play();
    }

    /**
     * Same as startPlay but for the word at currentWordIndex; it also opens the console itself,
     * because word taps come from the WebView and not from tapPlay.
     */
    private void startPlayWord() {
        if (!playerConsoleView.isShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerConsoleView.showAnimation();
                }
            });
        }
        //播放
        String localFile = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, currentWordIndex);

        List<String> paths = new ArrayList<>();
        paths.add(localFile);
        player.setAudioPaths(paths);

        player.currentAudioIndex = 0;
        player.setSpeedRate(1.0f);
        player.play();
    }

    /**
     * Renders the paragraph WebView and writes it as a JPEG named "ayat_screenshot.jpg" in the app
     * cache, returning that file, or null or a partly written file when rendering or writing
     * fails.
     */
    private File getScreenshotWebViewFile() {
        Bitmap bitmap;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float scale =getResources().getDisplayMetrics().density;
            // getContentHeight is in CSS pixels, so it is multiplied by the screen density and
            // rounded; for example 1000 at density 2.0 gives 2000 device pixels.
            int height = (int)( paragraphWebView.getContentHeight()*scale + 0.5);
            int width = paragraphWebView.getWidth();

            int bitmapWidth = Math.max(width, height);
            // The longer side is scaled to 2000 pixels and the shorter one keeps the ratio: width
            // 1080 and height 800 give bitmapWidth 1080 and bitmapHeight 800*2000/1080 = 1481,
            // while width 1080 and height 2000 give 1080*2000/2000 = 1080.
            int bitmapHeight = bitmapWidth == width ? height * 2000 / bitmapWidth : width * 2000 / bitmapWidth;

            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            paragraphWebView.draw(canvas);

            if (bitmapWidth == width) {
                bitmap = Bitmap.createScaledBitmap(image, 2000, bitmapHeight, false);
            } else {
                // In this branch the height was the longer side, so the computed value becomes the
                // width and the height becomes 2000.
                bitmap = Bitmap.createScaledBitmap(image, bitmapHeight, 2000, false);
            }
        } else {
            // Before Lollipop, capturePicture records the whole document, so no scaling is done.
            Picture picture = paragraphWebView.capturePicture();
            bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
        }

        if (bitmap == null) {
            return null;
        }

        File file = null;
        try {
            File cacheDir = getCacheDir();
            file = new File(cacheDir, "ayat_screenshot.jpg");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    //<BookPlayConsoleViewDelegate>
    @Override
    public void bookPlayConsoleDidTapPlayOrPause() {
        // Pauses when the console's isPlaying is false and plays when it is true, so the outcome
        // follows the flag's value at the moment of the tap.
        if (!playerConsoleView.isPlaying) {
            player.pause();
        } else {
            player.play();
        }
    }

    @Override
    public void bookPlayConsoleDidTapSwitchSpeed(String speed) {
        // "1" maps to 1.0, "1/2" to 0.6, and any other label to 0.4; a null label would throw
        // here.
        if (speed.equals("1")) {
            player.setSpeedRate(1.0f);
        } else if (speed.equals("1/2")) {
            player.setSpeedRate(0.6f);
        } else {
            player.setSpeedRate(0.4f);
        }
    }

    @Override
    public void bookPlayConsoleDidTapNext() {
    }

    @Override
    public void bookPlayConsoleDidTapPrevious() {
    }
    @Override
    public void bookPlayConsoleDidTapClose() {
        // Unlike onDestroy, closing only clears the console and player and leaves hiding the view
        // to the console.
        playerConsoleView.clear();
        playerConsoleView.isPlaying = false;
        player.clearAll();
    }
    @Override
    public void bookPlayConsoleDidTapBackToPlayingItem() {
    }
    @Override
    public void bookPlayConsoleDidShow() {
    }
    @Override
    public void bookPlayConsoleDidHide() {
    }

    //<TMAudioPlayerDataSource>
    @Override
    public String tmAudioPlayerSetNowPlayingArtistWithAudioIndex(int audioIndex) {
        return null;
    }
    @Override
    public Bitmap tmAudioPlayerSetNowPlayingImageWithAudioIndex(int audioIndex) {
        return null;
    }

    //<TMAudioPlayerDelegate>
    @Override
    public void tmAudioPlayerIsPlaying(String audioName, final String audioPath, int currentAudioIndex, int length, double ratioPlayed, int timeElapsed) {

        // The player calls this off the UI thread, so the progress is handed in through
        // ObjectsRunnable's array, boxed as a Double, and read back inside run.
        runOnUiThread(new ObjectsRunnable(new Object[]{ratioPlayed}) {
            @Override
            public void run() {
                Double ratioPlayed = (Double) objects[0];

                playerConsoleView.setProgress(ratioPlayed.floatValue());
            }
        });
    }

    @Override
    public void tmAudioPlayerDidInvokeSetProgress() {
    }

    @Override
    public void tmAudioPlayerStartToPlay(String audioName, String audioPath, int currentAudioIndex) {
        System.out.println("audio name: " + audioName);
        if (audioName.length() > 0) {
            // A six-digit name such as "002007" is treated as section audio and split into "002"
            // and "007", giving the title "002:007".
            if (audioName.length() == 6 && TextUtils.isDigitsOnly(audioName)) {
                //Reference Audio
                String chapterNumber = audioName.substring(0, 3);
                String sectionNumber = audioName.substring(3);

                runOnUiThread(new ObjectsRunnable(new Object[]{chapterNumber, sectionNumber}) {
                    @Override
                    public void run() {
                        String chapterNumber = (String) objects[0];
                        String sectionNumber = (String) objects[1];

                        playerConsoleView.setAudioTitle(chapterNumber + ":" + sectionNumber);
                    }
                });
            } else {
                //Word audio

                String posString = "";
                Map<String, Object> paragraphMap = paragraphInfo;

                Map<String, Object> audioInfo = (Map<String, Object>) paragraphMap.get("info");
                // Scans every word entry and compares its audio file name without the extension to
                // audioName; if several match, the last one in iteration order wins, and if none
                // match the title is empty. A file name with no dot makes substring throw.
                for (Map.Entry<String, Object> entry2 : audioInfo.entrySet()) {

                    Map<String, Object> wordInfo = (Map<String, Object>) entry2.getValue();
                    String audioFileName = (String) wordInfo.get("audio_name");
                    String temp = audioFileName.substring(0, audioFileName.lastIndexOf('.'));
                    if (temp.equals(audioName)) {
                        posString = (String) wordInfo.get("text");
                    }
                }

                runOnUiThread(new ObjectsRunnable(new Object[]{posString}) {
                    @Override
                    public void run() {
                        String posString = (String) objects[0];

                        playerConsoleView.setAudioTitle(posString);
                    }
                });
            }
        }
    }

    @Override
    public void tmAudioPlayerEndPlay(String audioName, String audioPath, int currentAudioIndex) {
        if (audioName.length() > 0 && audioName.length() == 6) {
            TextUtils.isDigitsOnly(audioName);
        }
    }

    @Override
    public void tmAudioPlayerAllAudioHadBeenPlayed() {
        // Resets the console to show the play icon once the queue has played through, so the next
        // tap on that button replays the audio.
        playerConsoleView.isPlaying = false;
        playerConsoleView.setShowAsPlay();
    }

    @Override
    public void tmAudioPlayerDidInvokePlay() {
        // Keeps the console flag in step with the player, which bookPlayConsoleDidTapPlayOrPause
        // relies on to decide between play and pause.
        playerConsoleView.isPlaying = true;
        playerConsoleView.setShowAsPause();
    }
    @Override
    public void tmAudioPlayerDidInvokePause() {
    }
    @Override
    public void tmAudioPlayerDidInvokeNext() {
    }
    @Override
    public void tmAudioPlayerDidInvokePrevious() {
    }

    //<TMSimpleDownloaderDelegate>
    @Override
    public void tmSimpleDownloaderStart(URL url) {
        //显示下载中
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Download callbacks may arrive off the UI thread, so the dialog is configured and
                // shown through runOnUiThread.
                progressDialog.setTitle(R.string.downloading_title);
                progressDialog.setMessage(getString(R.string.downloading_please_wait_message));
                progressDialog.show();
            }
        });
    }

    @Override
    public void tmSimpleDownloaderPreviousTaskNotFinished() {
    }

    @Override
    public void tmSimpleDownloaderDownloadFail(URL url) {

    }

    @Override
    public void tmSimpleDownloaderDownloadComplete(URL url, File file) {
        //判断是否是章节还是单词音频
        System.out.println("downloader complete: " + url + "   save to: " + file);

        // Only the section download URL contains "zip", so this check decides between unpacking a
        // page archive and copying a single word file.
        if (url.toString().contains("zip")) {
            int reciterNumber = UserSettings.getSelectedBookReciter(this);
            // Archives unpack into the selected reciter's own folder, for example "reciter_005"
            // under the section audio folder, which is where the later existence check is expected
            // to find them.
            String folderPath = UserConfigurations.SectionAudioFolder(this) + "/" + String.format(Locale.US, "reciter_%03d", reciterNumber);
            UnzipHelper.unzipFile(file, new File(folderPath), null, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.hide();
                        }
                    });
                    // Playback starts only after unzipping reports completion through the
                    // callback, so startPlay finds the extracted file.
                    startPlay();
                    return true;
                }
            });
        } else {
            // The word URL ends with the local file name, so the saved name is taken from the URL
            // rather than from currentWordIndex, which may have changed since the request.
            String localFile = audioExistenceChecker.getAudioPath(chapterNumber, sectionNumber, currentWordIndex);
            // The file keeps the directory of the expected local path for the current word, so a
            // later existence check looks in the same folder.
            File destFile = new File(new File(localFile).getParentFile(), new File(url.getPath()).getName());
            try {
                FileUtils.copyFile(file, destFile);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                    }
                });

                // Runs only after the copy succeeds; if the copy throws, neither the dialog hiding
                // nor startPlayWord is reached.
                startPlayWord();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tmSimpleDownloaderStop() {
        // A stopped download hides the progress dialog without starting any playback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();
            }
        });
    }
}
