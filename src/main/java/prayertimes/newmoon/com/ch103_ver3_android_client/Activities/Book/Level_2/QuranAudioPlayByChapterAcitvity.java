/*
 * Lists every Quran chapter by name and lets the user download and play one chapter's recitation
 * at a time for the chosen reciter. A row tap leads to checkAndPlay. It works out the chapter's
 * page range and checks each page for local audio. When every page is present it records the
 * chapter as downloaded and, for a play tap, hands the chapter's paths to the player from
 * TMAudioPlayer.getInstance(). Otherwise it starts a chain that downloads and unzips one page zip
 * at a time, then takes the lowest queued chapter. The downloadComplete flag, isDownloadingIndex,
 * noExistPages and the waiting and completed chapter sets tie these steps together, and the
 * completed set is saved per reciter in UserSettings.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageAudioExistenceChecker;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageInfoLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookReciteAudioUrlGetter;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookRecitersLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.ObjectsRunnable;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.QuranAudioPlayDelegate;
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
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.QuranAudioPlayConsoleView;

/**
 * 按章节播放
 */
public class QuranAudioPlayByChapterAcitvity extends BasicLogicActivity implements BookPlayConsoleViewDelegate, TMAudioPlayerDelegate, TMSimpleDownloaderDelegate, TMAudioPlayerDataSource,QuranAudioPlayDelegate{
    //显示获取的目录到listview中，listview是整个窗口的主体部分
    private ListView listView;
    /**
     * Finishes the activity after stopping the player and saving the completed-chapter set.
     */
    private ImageButton ibBack;
    private QuranAudioPlayAdapter adapter;
    /**
     * Verses of the chapter last checked; checkAndPlay uses its size as the chapter's last verse
     * number.
     */
    private List<Map<String, Object>> quranBodyLists;
    /**当前选择的章节*/
    private int currentSelectChapterNumber=1;
    /**正在播放的音频的章节序号*/
    private int isPlayingAudioIndex=0;
    /**记录下载完成的章节序号*/
    private Set<String> downloadCompleteChapterNumberLists;
    /**等待下载的章节号*/
    private Set<Integer> waitDownloadIndexLists;
    /**用于遍历得到第一个等待下载的章节号*/
    private List<Integer> waitDownloadLists;
    /**是否下载完成*/
    private boolean downloadComplete=true;
    private BookReciteAudioUrlGetter audioUrlGetter;
    private BookPageAudioExistenceChecker audioExistenceChecker;
    private BookPageInfoLoader bookPageInfoLoader;
    private BookPageLoader bookPageLoader;
    private QuranAudioPlayConsoleView playerConsoleView;
    private List<Map<String, Object>> recitersLists;
    /**
     * 1-based reciter number: connectionLayout reads recitersLists at selectedReciter - 1, and
     * onStart treats 0 as no reciter.
     */
    private int selectedReciter;
    /**
     * Pages still missing for the chapter being downloaded; noExistPagesIndex is the position in
     * it of the page now being fetched.
     */
    private List<Integer> noExistPages;
    private List allQuranChapterName;
    private TMSimpleDownloader downloader;
    private TMAudioPlayer player;
    private int noExistPagesIndex=0;
    /**
     * Chapter number, not list position, of the chapter whose pages are downloading; getView
     * compares it with mPostion + 1.
     */
    private int isDownloadingIndex=0;
    /**
     * Animation of the row last drawn as playing; getView reassigns it each time it draws that
     * row, and the player callbacks start or stop it.
     */
    private AnimationDrawable animationDrawable;
    /**使用这个变量来记录是否点击了item中的播放图片来播放*/
    private boolean canPlay=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call comes first because the base activity must be set up before the content
        // view and activityName are set.
        super.onCreate(savedInstanceState);
        activityName="Book_Chapter_Audio_Page";
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so the console view can be added to this root before it
        // becomes the content view.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.quran_audio_play_by_chapter_activity, null);
        RelativeLayout.LayoutParams playerConsoleViewLayoutParams = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the player console to the bottom edge of the root RelativeLayout, under the list.
        playerConsoleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playerConsoleView = new QuranAudioPlayConsoleView(this);
        playerConsoleView.delegate = this;
        layout.addView(playerConsoleView, playerConsoleViewLayoutParams);
        setContentView(layout);

        // Downloader and player are obtained with getInstance, and their delegates are pointed at
        // this activity so that download and playback events come back here.
        downloader = TMSimpleDownloader.getInstance();
        downloader.downloaderDelegate = this;
        player = TMAudioPlayer.getInstance();
        setPlayerDataSourceAndDelegate();
        audioUrlGetter = new BookReciteAudioUrlGetter();
        audioExistenceChecker = new BookPageAudioExistenceChecker(this);
        selectedReciter = UserSettings.getSelectedBookReciter(this);
        //章节名称加载器
        bookPageInfoLoader = new BookPageInfoLoader(this);
        //根据章节号查找第一页是第几页
        bookPageLoader=new BookPageLoader(this);
        BookRecitersLoader recitersLoader = new BookRecitersLoader(
                this);
        recitersLists = recitersLoader.getReciters();
        // TreeSet keeps queued chapter numbers unique and in ascending order, so a chapter tapped
        // twice is queued once.
        waitDownloadIndexLists=new TreeSet<Integer>();
        downloadCompleteChapterNumberLists=new TreeSet<String>();
        waitDownloadLists=new ArrayList<Integer>();
        // Order matters: connectionLayout reads recitersLists and selectedReciter set above, and
        // initListView needs the listView that connectionLayout finds.
        connectionLayout();
        bindAction();
        initListView();
    }

    private void initListView() {
        // Position i in this name list is chapter i + 1 throughout the adapter and click handlers.
        allQuranChapterName=bookPageInfoLoader.getAllQuranChapterName();
        adapter=new QuranAudioPlayAdapter(this, allQuranChapterName);
        listView.setAdapter(adapter);
        adapter.delegate=this;
    }

    public void bindAction() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the console flag before clearAll keeps the play/pause toggle in the
                // paused state if the player reports back during shutdown.
                playerConsoleView.isPlaying=false;
                player.clearAll();
                if (downloadCompleteChapterNumberLists!=null){
                    // This path looks up the reciter in UserSettings again, while onDestroy and
                    // the download code use the selectedReciter field.
                    UserSettings.saveDownloadedQuranAudioIndex(QuranAudioPlayByChapterAcitvity.this,
                            downloadCompleteChapterNumberLists,UserSettings.getSelectedBookReciter(QuranAudioPlayByChapterAcitvity.this));
                }
                QuranAudioPlayByChapterAcitvity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Replaces the completed set with the saved one for this reciter; a null result keeps the
        // set already held, which is the empty TreeSet from onCreate on first start.
        if (selectedReciter!=0){
            Set<String> downloadedQuranAudioIndex = UserSettings.getDownloadedQuranAudioIndex(this, selectedReciter);
            if (downloadedQuranAudioIndex!=null){
                downloadCompleteChapterNumberLists=downloadedQuranAudioIndex;
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Same reload as onStart, so downloads saved while the activity was paused show again when
        // rows are redrawn.
        if (selectedReciter!=0){
            Set<String> downloadedQuranAudioIndex = UserSettings.getDownloadedQuranAudioIndex(this, selectedReciter);
            if (downloadedQuranAudioIndex!=null){
                downloadCompleteChapterNumberLists=downloadedQuranAudioIndex;
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the completed chapters before the console and player are torn down, so the next
        // visit shows the same rows as playable.
        if (downloadCompleteChapterNumberLists!=null){
            UserSettings.saveDownloadedQuranAudioIndex(QuranAudioPlayByChapterAcitvity.this,
                    downloadCompleteChapterNumberLists,selectedReciter);
        }
        playerConsoleView.clear();
        playerConsoleView.isPlaying = false;
        player.clearAll();
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //取消一个消息
        nManager.cancel(17);
    }

    private void connectionLayout() {
        ibBack= (ImageButton) findViewById(R.id.book_main_menu_button);
        TextView titlelabel= (TextView) findViewById(R.id.book_title_label);
        listView= (ListView) findViewById(R.id.listView);
        // The title is the reciter's name, looked up at index selectedReciter - 1; this expects
        // selectedReciter to be at least 1.
        titlelabel.setText(recitersLists.get(selectedReciter - 1).get("name").toString());
    }

    @Override
    public void bookPlayConsoleDidTapPrevious() {
        player.previous();
    }

    @Override
    public void bookPlayConsoleDidTapPlayOrPause() {
        // Reads the console's isPlaying flag as the wanted state: true resumes playback and the
        // row animation, false pauses both.
        if (playerConsoleView.isPlaying) {
            player.play();
            if (animationDrawable!=null){
                animationDrawable.start();
            }
        } else {
            player.pause();
            if (animationDrawable!=null){
                animationDrawable.stop();
            }
        }
    }

    @Override
    public void bookPlayConsoleDidTapNext() {
        player.next();
    }

    @Override
    public void bookPlayConsoleDidTapSwitchSpeed(String speed) {

    }

    @Override
    public void bookPlayConsoleDidTapBackToPlayingItem() {

    }

    @Override
    public void bookPlayConsoleDidTapClose() {
        // Close stops everything: the console is cleared and marked paused, and the player drops
        // its queue.
        playerConsoleView.clear();
        playerConsoleView.isPlaying = false;
        player.clearAll();
    }

    @Override
    public void bookPlayConsoleDidHide() {

    }

    @Override
    public void bookPlayConsoleDidShow() {

    }

    /**
     * Points the player back at this activity as context, data source and delegate; the play tap
     * calls it again before each play so player events come here.
     */
    private void setPlayerDataSourceAndDelegate() {
        player.context = this;
        player.audioPlayerDataSource = this;
        player.audioPlayerDelegate = this;
    }

    @Override
    public void tmAudioPlayerStartToPlay(String audioName, String audioPath, final int audioIndex) {
        System.out.println("audio name: " + audioName);
        playerConsoleView.currentPlayingAudioName = audioName;
        if (audioName.equals("audhubillah")) {
            // Title changes go through runOnUiThread so they reach the view on the UI thread from
            // whatever thread the player calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playerConsoleView.setAudioTitle("000:000");
                }
            });
        } else {
            String chapterNumber = audioName.substring(0, 3);
            String verseNumber = audioName.substring(3);
            runOnUiThread(new ObjectsRunnable(new Object[]{chapterNumber, verseNumber}) {
                @Override
                public void run() {
                    String quranChapterNumber = (String) objects[0];
                    String quranVerseNumber = (String) objects[1];
                    playerConsoleView.setAudioTitle(quranChapterNumber + ":" + quranVerseNumber);
                }
            });
        }
    }

    @Override
    public void tmAudioPlayerIsPlaying(String audioName, String audioPath, int audioIndex, int totalTime, final double currentPlayTime, int nowAudioIndex) {
        // ObjectsRunnable carries the play time into the runnable as a boxed Double, which is then
        // narrowed to float for the progress bar.
        runOnUiThread(new ObjectsRunnable(new Object[]{currentPlayTime}) {
            @Override
            public void run() {
                double currentPlayTime = (Double) objects[0];
                playerConsoleView.setProgress(Double.valueOf(currentPlayTime).floatValue());
            }
        });
    }

    @Override
    public void tmAudioPlayerDidInvokeNext() {

    }

    @Override
    public void tmAudioPlayerDidInvokePrevious() {

    }

    /**
     * Keeps console state, the pause icon and the row animation in step when the player itself
     * starts playing.
     */
    @Override
    public void tmAudioPlayerDidInvokePlay() {
        playerConsoleView.isPlaying = true;
        playerConsoleView.setShowAsPause();
        if (animationDrawable!=null){
            animationDrawable.start();
        }
    }

    @Override
    public void tmAudioPlayerDidInvokePause() {
        // Mirror of the play callback: marks the console paused, shows the play icon and freezes
        // the row animation.
        playerConsoleView.isPlaying = false;
        playerConsoleView.setShowAsPlay();
        if (animationDrawable!=null){
            animationDrawable.stop();
        }
    }

    @Override
    public void tmAudioPlayerDidInvokeSetProgress() {

    }

    @Override
    public void tmAudioPlayerEndPlay(String audioName, String audioPath, int audioIndex) {

    }

    @Override
    public void tmAudioPlayerAllAudioHadBeenPlayed() {
        // After the last track the console goes back to its idle play state and the animation
        // stops.
        playerConsoleView.isPlaying = false;
        playerConsoleView.setShowAsPlay();
        if (animationDrawable!=null){
            animationDrawable.stop();
        }
    }

    @Override
    public String tmAudioPlayerSetNowPlayingArtistWithAudioIndex(int audioIndex) {
        // No artist text and no artwork are given to the player for any track.
        return null;
    }

    @Override
    public Bitmap tmAudioPlayerSetNowPlayingImageWithAudioIndex(int audioIndex) {
        return null;
    }

    @Override
    public void tmSimpleDownloaderStart(URL url) {

    }

    @Override
    public void tmSimpleDownloaderStop() {

    }

    @Override
    public void tmSimpleDownloaderDownloadComplete(URL url, final File saveFile) {
        // The unzip target is the reciter's folder under the section audio folder, e.g. reciter 7
        // gives ".../reciter_007".
        String eachReciterFolderStr = UserConfigurations.SectionAudioFolder(this) +
                "/" + String.format(Locale.US, "reciter_%03d", selectedReciter);
        final File eachReciterFolder = new File(eachReciterFolderStr);
        //延迟200毫秒后解压到诵读者的文件夹
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The unzip callback may come off the UI thread, so the bookkeeping below runs
                // through runOnUiThread.
                UnzipHelper.unzipFile(saveFile, eachReciterFolder, null, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The count moves on once per unzipped page: with three missing
                                // pages it reaches 1 and 2, each time fetching the next page, and
                                // at 3 the chapter is done.
                                int size=noExistPages.size();
                                noExistPagesIndex++;
                                //判断下载完成了
                                if (noExistPagesIndex>=size){
                                    noExistPagesIndex=0;
                                    // The finished chapter is stored as a string, matching the
                                    // String set that UserSettings saves and getView checks.
                                    downloadCompleteChapterNumberLists.add(String.valueOf(isDownloadingIndex));
                                    UserSettings.saveDownloadedQuranAudioIndex(QuranAudioPlayByChapterAcitvity.this,
                                            downloadCompleteChapterNumberLists, selectedReciter);
                                    // The int is boxed, so this removes the chapter number from
                                    // the queue through Set.remove(Object).
                                    waitDownloadIndexLists.remove(isDownloadingIndex);
                                    // Clearing the flag before checkAndPlay lets that call start
                                    // the next chapter's download.
                                    downloadComplete=true;
                                    if (waitDownloadIndexLists.size()>0){
                                        //从等待下载的列表中选择下一个进行下载
                                        waitDownloadLists.clear();
                                        // Copies the queue into a list and takes its smallest
                                        // chapter, so queued chapters download in ascending order,
                                        // e.g. queue {5, 12} picks 5.
                                        for (Integer integer : waitDownloadIndexLists) {
                                            waitDownloadLists.add(integer);
                                        }
                                        Collections.sort(waitDownloadLists);
                                        currentSelectChapterNumber=waitDownloadLists.get(0);
                                        checkAndPlay();
                                    }
                                    // A fresh adapter makes every row redraw, so the finished
                                    // chapter turns playable and the next one shows as
                                    // downloading.
                                    adapter=new QuranAudioPlayAdapter(QuranAudioPlayByChapterAcitvity.this, allQuranChapterName);
                                    adapter.delegate=QuranAudioPlayByChapterAcitvity.this;
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                //继续下载下一个缺失的页
                                downLoadOnePageAudio(noExistPages.get(noExistPagesIndex));
                            }
                        });
                        return true;
                    }
                });
            }
        }, 200);
    }

    @Override
    public void tmSimpleDownloaderDownloadFail(URL url) {

    }

    @Override
    public void tmSimpleDownloaderPreviousTaskNotFinished() {

    }

    /**
     * 检查是否有没有下载的音频文件，如果有，则下载到本地（非WIFI时先提示）
     * 如果已经全部下载了，则进行播放
     */
    private void checkAndPlay() {
        // The verse count gives the chapter's range: findPage for verse 1 and for the last verse
        // give the first and last page, checked inclusively.
        quranBodyLists = bookPageInfoLoader.getQuranBody(currentSelectChapterNumber);
        int size = quranBodyLists.size();
        final List<Integer> missingPages=new ArrayList<Integer>();
        //查找第一页在整个pages中的位置
        int firstPage = bookPageLoader.findPage(currentSelectChapterNumber,1);
        int lastPage = bookPageLoader.findPage(currentSelectChapterNumber,size);
        //需要判断的页的范围
        for (int pageIndex = firstPage; pageIndex <= lastPage; pageIndex++) {
            //判断音频文件是否存在
            boolean hasAudio = audioExistenceChecker.checkHasAudio(pageIndex);
            if (!hasAudio) {
                // E.g. a chapter on pages 50 to 52 with only page 51 missing leaves missingPages
                // [51], so one zip is fetched.
                missingPages.add(pageIndex);
            }
        }
        boolean allAudioExists=false;
        if (missingPages.size()>0){
            //如果有部分音频不存在则需要下载
            allAudioExists=false;
        }else {
            allAudioExists=true;
            //将下载完成的章节将序号保存起来
            downloadCompleteChapterNumberLists.add(String.valueOf(currentSelectChapterNumber));
            UserSettings.saveDownloadedQuranAudioIndex(QuranAudioPlayByChapterAcitvity.this,
                    downloadCompleteChapterNumberLists,selectedReciter);
        }
        if (allAudioExists) {
            // The player's queue is cleared whenever all audio exists, even when nothing is
            // started.
            player.clearAll();
            //判断是否是点击播放按钮，如果是点击播放按钮则开始播放，否则不播放
            if (canPlay){
                startPlay();
                //保存当前播放的音频章节号
                isPlayingAudioIndex=currentSelectChapterNumber;
            }
        } else {
            // An active, available network is needed; on Wi-Fi the download starts at once, on
            // other networks a dialog asks first, and with none a toast is shown.
            final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
            //获取WIFI状态信息
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                if (null != wifiNetworkInfo && wifiNetworkInfo.isAvailable()) {
                    // The flag keeps isDownloadingIndex and noExistPages on the chapter already in
                    // progress when another chapter is checked before it finishes.
                    if (downloadComplete){
                        downloadComplete=false;
                        isDownloadingIndex=currentSelectChapterNumber;
                        noExistPages=missingPages;
                        downLoadOnePageAudio(noExistPages.get(0));
                    }
                } else {
                    // The chapter is copied to a final local so the dialog downloads the chapter
                    // that was checked, even if another is selected before the user answers.
                    final int chapterNumber=currentSelectChapterNumber;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.no_net_link_tips)
                            .setPositiveButton(R.string.continue_download_tip,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog checks the flag again because another
                                            // download may have started while it was open.
                                            if (downloadComplete){
                                                downloadComplete=false;
                                                isDownloadingIndex=chapterNumber;
                                                noExistPages=missingPages;
                                                downLoadOnePageAudio(noExistPages.get(0));
                                            }
                                        }
                                    }).setNegativeButton(R.string.see_later_tip,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                Toast.makeText(this, R.string.play_audio_no_link_net_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 下载一页的音频
     *
     * @param pageIndex 页的index，索引从1开始
     */
    private void downLoadOnePageAudio(final int pageIndex) {
        // The reciter folder URL arrives asynchronously through the callback; a null reply or one
        // holding the server's HTTP error text counts as failure.
        audioUrlGetter.getReciterAudioFolderURl(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String obj = (String) msg.obj;
                if (obj == null || obj.contains("Server returned HTTP ")) {
                    downloadFailed();
                }
                if (obj != null) {
                    if (!obj.contains("Server returned HTTP ")) {
                        // Builds the page zip URL from the folder URL, e.g. reciter 7 and page 51
                        // give "<folder>reciter_007/page_051.zip".
                        String eachPageAudioZipUrl = obj + String.format(Locale.US, "reciter_%03d", selectedReciter) + "/" + String.format(Locale.US, "page_%03d.zip", pageIndex);
                        try {
                            downloader.startDownload(QuranAudioPlayByChapterAcitvity.this, new URL(eachPageAudioZipUrl));
                        } catch (MalformedURLException e) {
                            // A malformed URL is logged, and the page-by-page download chain
                            // stops at this page and its state is reset.
                            e.printStackTrace();
                            downloadFailed();
                        }
                    }
                }
                return true;
            }
        });

    }

    /**
     * Resets the page count, drops the chapter from the queue and clears the busy flag, so the
     * next chapter checked can start a download; the chapter is not marked complete.
     */
    private void downloadFailed() {
        noExistPagesIndex=0;
        waitDownloadIndexLists.remove(isDownloadingIndex);
        downloadComplete=true;
    }

    /**
     * 开始播放音频
     */
    private void startPlay() {
        // Plays the whole chapter from its first file by loading all its paths and setting the
        // player's index to 0.
        List<String> audioPaths = audioExistenceChecker.getAudioPathsByChapter(currentSelectChapterNumber);
        this.player.setAudioPaths(audioPaths);
        this.player.currentAudioIndex = 0;
        player.play();
    }

    @Override
    public void listViewItemImageViewOnClick(int mPostion, View view) {
        // List positions are 0-based and chapters 1-based, so position 0 is chapter 1.
        currentSelectChapterNumber=mPostion+1;
        checkAndPlay();
        // The adapter is rebuilt after the check so row icons show any state it changed, and the
        // list scrolls back to the tapped row.
        adapter=new QuranAudioPlayAdapter(QuranAudioPlayByChapterAcitvity.this, allQuranChapterName);
        adapter.delegate=QuranAudioPlayByChapterAcitvity.this;
        listView.setAdapter(adapter);
        listView.setSelection(mPostion);
        adapter.notifyDataSetChanged();
    }

    /**
     * Draws one row per chapter and picks which of five status icons to show from the queue, the
     * completed set and the playing chapter.
     */
    private class QuranAudioPlayAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List lists;
        QuranAudioPlayDelegate delegate;
        public QuranAudioPlayAdapter(Context context, List lists) {
            this.lists = lists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int mPostion, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout's default visibility.
            convertView = inflater.inflate(R.layout.quran_audio_play_by_chapter_activity_listview_item, null);
            TextView chapterName= (TextView) convertView.findViewById(R.id.chapter_name);
            //下载图标
            final ImageView audio_download= (ImageView) convertView.findViewById(R.id.audio_download);
            final ImageView audio_downloading= (ImageView) convertView.findViewById(R.id.audio_downloading);
            final ImageView audio_wait_download= (ImageView) convertView.findViewById(R.id.audio_wait_download);
            final ImageView audio_can_play= (ImageView) convertView.findViewById(R.id.audio_can_play);
            final ImageView audio_playing= (ImageView) convertView.findViewById(R.id.audio_playing);
            chapterName.setText((mPostion+1)+"   "+ lists.get(mPostion).toString());
            // A queued chapter shows the downloading icon if it is the one in progress, otherwise
            // the waiting icon.
            if (waitDownloadIndexLists.contains((mPostion+1))){
                if ((mPostion+1)==isDownloadingIndex){
                    audio_downloading.setVisibility(View.VISIBLE);
                    audio_can_play.setVisibility(View.GONE);
                    audio_download.setVisibility(View.GONE);
                    audio_wait_download.setVisibility(View.GONE);
                    audio_playing.setVisibility(View.GONE);
                }else {
                    audio_wait_download.setVisibility(View.VISIBLE);
                    audio_can_play.setVisibility(View.GONE);
                    audio_download.setVisibility(View.GONE);
                    audio_downloading.setVisibility(View.GONE);
                    audio_playing.setVisibility(View.GONE);
                }
            }
            // Completion overrides the queue state; rows that are neither queued nor complete keep
            // the layout's default icons, and a null set shows the download icon on every row.
            if (downloadCompleteChapterNumberLists!=null){
                if (downloadCompleteChapterNumberLists.contains(String.valueOf(mPostion+1))){
                    audio_can_play.setVisibility(View.VISIBLE);
                    audio_download.setVisibility(View.GONE);
                    audio_downloading.setVisibility(View.GONE);
                    audio_wait_download.setVisibility(View.GONE);
                    audio_playing.setVisibility(View.GONE);
                }
            }else {
                audio_download.setVisibility(View.VISIBLE);
                audio_can_play.setVisibility(View.GONE);
                audio_downloading.setVisibility(View.GONE);
                audio_wait_download.setVisibility(View.GONE);
                audio_playing.setVisibility(View.GONE);
            }
            //显示是播放的哪个章节
            if (isPlayingAudioIndex!=0&&(mPostion+1)==isPlayingAudioIndex){
                audio_playing.setVisibility(View.VISIBLE);
                audio_downloading.setVisibility(View.GONE);
                audio_can_play.setVisibility(View.GONE);
                audio_download.setVisibility(View.GONE);
                audio_wait_download.setVisibility(View.GONE);
                audio_playing.setImageResource(R.drawable.quran_audio_play_display_anim);
                // The field now points at this row's animation, so the console and player
                // callbacks start and stop this row.
                animationDrawable = (AnimationDrawable) audio_playing.getDrawable();
                animationDrawable.start();
            }
            audio_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate call sets currentSelectChapterNumber to this row's chapter, so
                    // the line below queues the tapped chapter.
                    delegate.listViewItemImageViewOnClick(mPostion, audio_download);
                    waitDownloadIndexLists.add(currentSelectChapterNumber);
                }
            });
            audio_can_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this as a play request so that checkAndPlay starts playback when all
                    // pages exist.
                    canPlay=true;
                    currentSelectChapterNumber=mPostion+1;
                    audio_playing.setVisibility(View.VISIBLE);
                    audio_downloading.setVisibility(View.GONE);
                    audio_can_play.setVisibility(View.GONE);
                    audio_download.setVisibility(View.GONE);
                    audio_wait_download.setVisibility(View.GONE);
                    // Rebuilds the list at once so the playing icon shows before checkAndPlay does
                    // its page checks.
                    adapter=new QuranAudioPlayAdapter(QuranAudioPlayByChapterAcitvity.this, allQuranChapterName);
                    adapter.delegate=QuranAudioPlayByChapterAcitvity.this;
                    listView.setAdapter(adapter);
                    listView.setSelection(mPostion);
                    adapter.notifyDataSetChanged();
                    // Points the player back at this activity before the check, because the player
                    // is shared and its delegate may have been changed elsewhere.
                    QuranAudioPlayByChapterAcitvity.this.setPlayerDataSourceAndDelegate();
                    checkAndPlay();
                }
            });
            return convertView;
        }
    }
}
