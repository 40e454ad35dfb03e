/*
 * Shows one book page at a time in a web view and plays recitation audio for that page,
 * downloading and unzipping the audio when it is not stored on the device. The page number held in
 * pageLoader is the shared state: every navigation path (pulling past the top or bottom,
 * table-of-contents picks, bookmarks, search results, tapping the playing item) changes it and
 * then calls loadPage and loadPageInfo, which rebuild the HTML, the labels and the bookmark icon.
 * Audio flows from tapPlay to checkAndPlay, which either calls startPlay directly or fetches a
 * folder URL, hands a zip URL to the downloader and, in the download-complete callback, unzips it
 * and calls startPlay. The player and downloader are single shared instances, so the fragment
 * registers itself as their delegate on create, on resume and on each activity result, and
 * unregisters in onDestroy only if it is still the registered one.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookBookmarksAndNotesListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookParagraphActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookRecitersListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookStudiesListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.BookTranslatorsListActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Book.Level_2.QuranAudioPlayByChapterAcitvity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.LevelOneFragment;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Note.Level_2.SearchActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AttachedStringJavaScriptInterface;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.AttachedStringJavaScriptInterfaceDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageAudioExistenceChecker;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageBookmarkHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageInfoLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookPageLoader;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.BookReciteAudioUrlGetter;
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
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.AttachedStringWebView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.AttachedStringWebViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookPlayConsoleView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookPlayConsoleViewDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookRightMenu;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookRightMenuDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookTableOfContentMenu;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.BookTableOfContentMenuDelegate;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.PullToRefreshViewBottomView;
import prayertimes.newmoon.com.ch103_ver3_android_client.Views.PullToRefreshViewTopView;

public class BookFragment  extends LevelOneFragment implements
        AttachedStringWebViewDelegate, AttachedStringJavaScriptInterfaceDelegate,
        BookTableOfContentMenuDelegate, BookRightMenuDelegate, BookPlayConsoleViewDelegate,
        TMAudioPlayerDataSource, TMAudioPlayerDelegate,
        TMSimpleDownloaderDelegate
{

    /**
     * Falls back to "quran" only when no fragment type is given; any non-null value, including an
     * empty string, is returned as is.
     */
    @Override
    protected String checkFragmentType(String fType) { return (fType != null) ? fType : "quran"; }

    /**
     * overallView and bookWebView must already be set when super.onCreateView returns, because
     * both are used directly below without null checks.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        activityName = "Quran_Read_Chapters_Page";
        
        //establish one page loader, and one info loader
        screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Every new view starts on page 1; the page number is then changed only by the navigation
        // paths further down.
        pageLoader = new BookPageLoader(this.getActivity());
        pageLoader.currentPageNumber = 1;
        infoLoader = new BookPageInfoLoader(this.getActivity());
        bookmarkHelper = new BookPageBookmarkHelper(this.getActivity());

        //set one simple downloader, for dowload the zip file
        //set audio player properties, for player the audio
        //set audio existence checker, for check either has exist or not
        downloader = TMSimpleDownloader.getInstance();
        // The downloader is shared, so this assignment takes its callbacks away from whatever
        // screen registered last; onResume and onActivityResult repeat it for that reason.
        downloader.downloaderDelegate = this;

        // The player is shared as well; setPlayerDataSourceAndDelegate points its context, data
        // source and delegate at this fragment.
        player = TMAudioPlayer.getInstance();
        setPlayerDataSourceAndDelegate();

        // Used only in checkAndPlay to get the base folder URL for a reciter's zip files.
        folderURLGetter = new BookReciteAudioUrlGetter();
        audioExistenceChecker = new BookPageAudioExistenceChecker(this.getActivity());

        //htmls and commands
        this.bookWebView.setBackgroundColor(0x00000000);
        // Links in the page HTML are not real navigations; they encode a chapter and section after
        // a fixed base address, and this client turns a tap into a call on
        // attachedStringWebViewDidTapAyat.
        this.bookWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {
                String value = url.replace("http://www.bookreader.example/", "");
                if(value != null)
                {
                    String values[] = value.split(":");
                    // A link without a colon yields a single element, so it is consumed with no
                    // action.
                    if(values.length > 1)
                    {
                        int aCNum = Integer.valueOf(values[0]);
                        int aSNum = Integer.valueOf(values[1]);
                        attachedStringWebViewDidTapAyat(aCNum, aSNum);
                    }
                }
                // Returning true for every URL keeps the web view on the generated page, so no
                // link can replace the book content.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // jumpToUrl is set when a table-of-contents entry is picked. It runs only after
                // the new HTML has finished loading, so the scrollTo target exists in the page.
                // The value is cleared once used, so later page finishes do not repeat it.
                if(jumpToUrl != null)
                {
                    bookWebView.loadUrl(jumpToUrl);
                    jumpToUrl = null;
                }
            }
        });

        // Scripts in the page reach this fragment through the object registered under the name
        // "JSInterface", whose delegate is this fragment.
        jsInterface = new AttachedStringJavaScriptInterface();
        jsInterface.wDelegate = this;
        this.bookWebView.wDelegate = this;
        // JavaScript must be enabled before any page loads, since the page calls scrollTo,
        // highlightSectionTitle and unhighlightAllTitles through javascript: URLs.
        this.bookWebView.getSettings().setJavaScriptEnabled(true);

        this.bookWebView.addJavascriptInterface(jsInterface, "JSInterface");

        // The page HTML is loaded before the page info so that both reflect the same page number,
        // which is 1 at this point.
        this.loadPage();
        this.loadPageInfo();
        showBookmark(pageLoader.currentPageNumber);

        return this.overallView;
    }

    private BookPageLoader pageLoader;
    private BookPageInfoLoader infoLoader;
    private BookPageBookmarkHelper bookmarkHelper;
    private TMSimpleDownloader downloader;
    private TMAudioPlayer player;
    private BookReciteAudioUrlGetter folderURLGetter;
    private BookPageAudioExistenceChecker audioExistenceChecker;

    /**
     * Paragraph maps returned by pageLoader for the current page; each has a "type" of "ayat" or
     * something else, and ayat entries carry "section_html", "translation_text", "chapter_number",
     * "section_number" and "section_id". loadPage replaces the list, while tapBookmark and
     * attachedStringWebViewDidTapAyat read it.
     */
    private List<Map<String, Object>> paragraphs;

    private ImageButton mainMenuButton;
    private ImageButton playButton;
    private ImageButton moreButton;
    private ImageButton studyButton;
    private ImageButton searchButton;
    private TextView titleLabel;
    private AttachedStringWebView bookWebView;
    private TextView tableOfContentButton;
    private RelativeLayout tableOfContentSelectButton;
    private TextView pageInfoLabel;
    private ImageButton bookmarkButton;

    private BookTableOfContentMenu tableOfContentMenu;
    private BookRightMenu rightMenu;
    private AttachedStringJavaScriptInterface jsInterface;

    private PullToRefreshViewTopView topPullView;
    private PullToRefreshViewBottomView bottomPullView;

    private RelativeLayout webViewRl;

    /**
     * Floating playback controls added over the page; its isPlaying flag is the fragment's record
     * of whether audio is running.
     */
    private BookPlayConsoleView playerConsoleView;

    /**
     * One dialog instance reused for every download; the downloader callbacks show and hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Pending javascript: URL to run once the next page load finishes; set by
     * bookTableOfContentMenuDidSelect and consumed in onPageFinished.
     */
    private String jumpToUrl = null;

    /**
     * Read from user settings in checkAndPlay and reused in the download URL and in the unzip
     * folder path, so both refer to the same reciter.
     */
    private int selectedReciter;
    /**
     * Both the bookmarks list and the notes list are started with this request code, so their
     * results are handled by the same branch in onActivityResult.
     */
    private int menuRequestCode_Bookmarks = 1;
    private int menuRequestCode_Notes = 2;
    private int menuRequestCode_Studies = 3;
    private int menuRequestCode_Translators = 4;
    /**
     * Declared but the reciters screen is started with startActivity, so no result arrives with
     * this code.
     */
    private int menuRequestCode_Reciters = 5;

    /**
     * A result code from the bookmarks list meaning a bookmark was deleted; the deleted page
     * number comes back in "page_number".
     */
    private int menuResultCode_Bookmark_Delete = 90;
    private int searchRequestCode_search = 100;//for search

    /**
     * Looks up the inflated views and builds the overlay views in code; the menus start just
     * outside the screen and are moved in by their own show animations.
     */
    public void connectLayouts ()
    {
        mainMenuButton = (ImageButton) overallView.findViewById(R.id.book_main_menu_button);
        playButton = (ImageButton) overallView.findViewById(R.id.book_play_button);
        moreButton = (ImageButton) overallView.findViewById(R.id.book_more_bottom);
        searchButton = (ImageButton) overallView.findViewById(R.id.book_search_button);
        studyButton = (ImageButton) overallView.findViewById(R.id.book_study_button);
        titleLabel = (TextView) overallView.findViewById(R.id.book_title_label);
        bookWebView = (AttachedStringWebView) overallView.findViewById(R.id.book_web_view);
        tableOfContentButton = (TextView) overallView.findViewById(R.id.book_table_of_content_button);
        tableOfContentSelectButton = (RelativeLayout) overallView.findViewById(R.id.book_table_of_content_select_button_container);
        pageInfoLabel = (TextView) overallView.findViewById(R.id.book_page_info_label);
        bookmarkButton = (ImageButton) overallView.findViewById(R.id.book_bookmark_button);
        webViewRl = (RelativeLayout) overallView.findViewById(R.id.webView_rl);

        // The display size gives the off-screen starting positions for the two menus.
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        tableOfContentMenu = new BookTableOfContentMenu(this.getActivity());
        tableOfContentMenu.tableOfContentDelegate = this;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.setMargins(0,0,0,0);
        tableOfContentMenu.setLayoutParams(rlp);
        // The table-of-contents menu sits one screen height down when hidden;
        // tapShowTableOfContent treats a Y of 0 as the shown state.
        tableOfContentMenu.setY(size.y);
        overallView.addView(tableOfContentMenu);

        rightMenu = new BookRightMenu(this.getActivity());
        rightMenu.menuDelegate = this;
        RelativeLayout.LayoutParams rightrlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rightrlp.setMargins(0, 0, 0, 0);
        rightMenu.setLayoutParams(rightrlp);
        // The right menu sits one screen width to the right when hidden.
        rightMenu.setX(size.x);
        overallView.addView(rightMenu);

        topPullView = new PullToRefreshViewTopView(this.getActivity());
        // The pull views are added after the menus, so they draw above them; the console is added
        // last and so draws on top of all of them.
        overallView.addView(topPullView);
        bottomPullView = new PullToRefreshViewBottomView(this.getActivity());
        overallView.addView(bottomPullView);
        playerConsoleView = new BookPlayConsoleView(this.getActivity());
        playerConsoleView.delegate = this;
        overallView.addView(playerConsoleView);
        // The console stays hidden until tapPlay shows it.
        playerConsoleView.hide();

        progressDialog = new ProgressDialog(this.getActivity());

        // Panel that asks whether to play the current section or the whole chapter; emptyView is
        // shown behind it to catch taps outside.
        selectPlayChapterOrsectionRl = (RelativeLayout) overallView.findViewById(R.id.book_select_play_chapter_or_section_rl);
        playCurrentSection = (Button)overallView.findViewById(R.id.book_play_section);
        playCurrentChapter = (Button)overallView.findViewById(R.id.book_play_chapter);
        canclePlayBtn = (Button)overallView.findViewById(R.id.book_select_play_chapter_or_section_cancle_btn);
        emptyView = (TextView)overallView.findViewById(R.id.empty_view);

    }

    /**
     * Wires every button; most handlers that leave this screen also call tabStopAudioPlay, so
     * audio never keeps running behind another activity started from here.
     */
    public void bindActions ()
    {
        this.mainMenuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDrawer();
            }
        });

        this.playButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
                // The play button does nothing while audio is playing; otherwise it resets the
                // console and player before offering the section or chapter choice.
                if (playerConsoleView.isPlaying == false) {
                    playerConsoleView.clear();
                    playerConsoleView.hide();
                    player.clearAll();
                    emptyView.setVisibility(View.VISIBLE);
                    showAnimation(selectPlayChapterOrsectionRl);
                    selectPlayChapterOrsectionRl.setVisibility(View.VISIBLE);

                }

        	}
        }

        );

        // Playing the section closes the choice panel and goes through tapPlay, which checks for
        // local audio and downloads it if needed.
        playCurrentSection.setOnClickListener(new View.OnClickListener()        //选择播放本节
        {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                hideAnimation(selectPlayChapterOrsectionRl);
                selectPlayChapterOrsectionRl.setVisibility(View.GONE);
                tapPlay(view);
            }
        });

        // Playing the chapter is handled by a separate activity; the shared player was already
        // cleared when the panel opened.
        playCurrentChapter.setOnClickListener(new View.OnClickListener()            //选择播放本章
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), QuranAudioPlayByChapterAcitvity.class);
                startActivity(intent);
                emptyView.setVisibility(View.GONE);
                hideAnimation(selectPlayChapterOrsectionRl);
                selectPlayChapterOrsectionRl.setVisibility(View.GONE);
            }
        });

        // Cancel only closes the panel; the player stays cleared from the earlier tap.
        canclePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emptyView.setVisibility(View.GONE);
                hideAnimation(selectPlayChapterOrsectionRl);
                selectPlayChapterOrsectionRl.setVisibility(View.GONE);

            }
        });

        this.moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tapMore(v);
            }
        });

        this.tableOfContentSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapShowTableOfContent(view);
            }
        });

        this.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapBookmark(view);
            }
        });

        // A tap anywhere outside the panel closes it the same way Cancel does.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAnimation(selectPlayChapterOrsectionRl);
                selectPlayChapterOrsectionRl.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        // The "search" extra tells the search screen to search the Quran; the chapter and section
        // it returns are handled in onActivityResult under searchRequestCode_search.
        this.searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("search", "quran");
                startActivityForResult(intent, searchRequestCode_search);
                tabStopAudioPlay();
            }
        });

        // Studies open without a result code, so returning from them does not reload the page.
        this.studyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), BookStudiesListActivity.class);
                startActivity(intent);
                tabStopAudioPlay();
            }
        });
    }

    /**
     * Visibility is set to VISIBLE or GONE together with the slide animations, since the
     * animations alone do not change layout visibility.
     */
    private RelativeLayout selectPlayChapterOrsectionRl;    //选择 播放本节 还是 播放本章
    private Button playCurrentSection;                      //播放本节
    private Button playCurrentChapter;                      //播放本章
    private Button canclePlayBtn;                           //播放本章下面的取消按钮
    private TextView emptyView;                             //点击空缺处隐藏播放本章本节面板


    /**
     * Measured once in onCreateView and used as the slide distance for the play-choice panel.
     */
    private int screenHeight;

    /**
     * Slides the panel up from one screen height below to its place over 400 ms; setFillAfter
     * keeps it at the end position when the animation stops.
     */
    public void showAnimation(RelativeLayout selectPlayChapterOrsectionRl){          //显示动画
        TranslateAnimation animation = new TranslateAnimation(0,0,screenHeight,0);
        animation.setFillAfter(true);
        animation.setDuration(400);
        selectPlayChapterOrsectionRl.startAnimation(animation);
    }

    /**
     * Slides the panel down by one screen height over 400 ms without fillAfter, so callers set the
     * panel to GONE right after starting it.
     */
    public void hideAnimation(RelativeLayout selectPlayChapterOrsectionRl){

        TranslateAnimation animation = new TranslateAnimation(0,0,0,screenHeight);
        animation.setDuration(400);
       selectPlayChapterOrsectionRl.startAnimation(animation);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Delegates are re-registered before handling the result, because the started screen may
        // have taken over the shared downloader or player.
        super.onActivityResult(requestCode, resultCode, data);
        if(downloader != null && downloader.downloaderDelegate != this)
        {
            downloader.downloaderDelegate = this;
        }

        if(player != null && player.audioPlayerDelegate != this)
        {
            setPlayerDataSourceAndDelegate();
        }

        if(requestCode == menuRequestCode_Bookmarks)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // A missing page number defaults to 0 and is ignored, so only positive pages cause
                // a reload.
                int pageNo = data.getIntExtra("page_number", 0);
                if(pageNo > 0)
                {
                    // ObjectsRunnable carries the page number into the runnable through its
                    // objects array.
                    this.getActivity().runOnUiThread(new ObjectsRunnable(new Object[] {pageNo})
                    {
                        @Override
                        public void run()
                        {
                            int pageNo = (int)objects[0];
                            pageLoader.currentPageNumber = pageNo;
                            loadPage();
                            loadPageInfo();
                        }
                    });
                }
            }
            else if(resultCode == this.menuResultCode_Bookmark_Delete)
            {
                // A missing page number defaults to 1; the icon is only reset if the deleted
                // bookmark belongs to the page on screen.
                int pageToDelete = data.getIntExtra("page_number", 1);
                if(pageLoader.currentPageNumber == pageToDelete)
                {
                    bookmarkButton.setImageResource(R.drawable.book_bookmark_unmarked);
                }
            }
        }
        else if(requestCode == menuRequestCode_Translators)
        {
            // A new translator changes the HTML, so the same page is rebuilt without moving.
            if(resultCode == Activity.RESULT_OK)
            {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        loadPage();
                        loadPageInfo();
                    }
                });
            }
        }
        else if(requestCode == menuRequestCode_Reciters)
        {
        }
        else if(requestCode == searchRequestCode_search)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // Missing chapter or section default to 1, which findPages turns into the page
                // that holds that section.
                int cNum = data.getIntExtra("cNum", 1);
                int sNum = data.getIntExtra("sNum", 1);
                int pageNumber = pageLoader.findPages(cNum, sNum);
                pageLoader.currentPageNumber = pageNumber;
                loadPage();
                loadPageInfo();
            }
        }
    }

    /**
     * Coming back to this screen re-registers the fragment only if another screen took over the
     * shared downloader or player.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(downloader != null && downloader.downloaderDelegate != this)
        {
            downloader.downloaderDelegate = this;
        }
        if(player != null && player.audioPlayerDelegate != this)
        {
            setPlayerDataSourceAndDelegate();
        }
    }

    /**
     * Resets both the console and the player, and clears isPlaying so the play button is enabled
     * again.
     */
    public void tabStopAudioPlay()
    {
        playerConsoleView.clear();
        playerConsoleView.hide();
        playerConsoleView.isPlaying = false;
        player.clearAll();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Stops playback and cancels notification 17 before unhooking from the shared objects.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        playerConsoleView.hide();
        playerConsoleView.clear();
        playerConsoleView.isPlaying = false;
        player.clearAll();
        NotificationManager notificationManager = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(17);
        // The delegates are cleared only if they still point here, so a registration made by
        // another screen is left in place.
        if(downloader != null && downloader.downloaderDelegate == this)
        {
            downloader.downloaderDelegate = null;
        }
        if(player != null && player.audioPlayerDelegate == this)
        {
            player.audioPlayerDelegate = null;
            player.audioPlayerDataSource = null;
            player.context = null;
        }
    }

    /**
     * The console is only animated in when nothing is playing; checkAndPlay runs in both cases.
     */
    public void tapPlay(View target)
    {
        if(playerConsoleView.isPlaying == false)
        {
            playerConsoleView.showAnimation();
        }
        checkAndPlay();
    }

    public void tapMore(View target)
    {
         rightMenu.showAnimation();
    }

    /**
     * A Y of 0 means the menu is on screen, so the same button toggles between hiding and showing.
     */
    public void tapShowTableOfContent(View target)
    {
        if(tableOfContentMenu.getY() == 0)
        {
            tableOfContentMenu.hideAnimation();
        }
        else
        {
            tableOfContentMenu.showAnimation();
        }
    }

    /**
     * Toggles the bookmark for the page on screen and then refreshes the icon from the stored
     * state.
     */
    public void tapBookmark(View target)
    {
        Map<String, Object> bookmark = bookmarkHelper.getBookmark(pageLoader.currentPageNumber);
        if(bookmark == null)
        {
            //bookmark current page
            String ayat = null;
            // The bookmark text is the translation text of the first "ayat" paragraph; if the page
            // has no ayat paragraph, nothing is saved and the icon stays unmarked.
            for(int i = 0; i < paragraphs.size(); i++)
            {
                Map<String, Object> item = paragraphs.get(i);
                String type = (String)item.get("type");
                if(type.equals("ayat"))
                {
                    ayat = (String)item.get("translation_text");
                    break;
                }
            }

            if(ayat != null)
            {
                bookmarkHelper.saveBookmark(pageLoader.currentPageNumber, ayat);
            }
        }
        else
        {
            bookmarkHelper.removeBookmark(pageLoader.currentPageNumber);
        }

        showBookmark(pageLoader.currentPageNumber);
    }

    /**
     * Builds one HTML string from the paragraph list and loads it; nothing happens if the web view
     * or loader is not yet set.
     */
    private void loadPage()
    {
        if(this.bookWebView != null && this.pageLoader != null)
        {
            this.paragraphs = pageLoader.getCurrentPageHtmls();
            if(this.paragraphs != null && this.paragraphs.size() > 0)
            {
                String html = "";
                // Each ayat contributes its section HTML and any other paragraph its title HTML,
                // each followed by "<p>"; for a title followed by one ayat the result is
                // title_html + "<p>" + section_html + "<p>".
                for(int i =0; i < this.paragraphs.size(); i++)
                {
                    Map<String, Object> dict = this.paragraphs.get(i);
                    String type = (String)dict.get("type");
                    if(type.equals("ayat"))
                    {
                        html += (String)dict.get("section_html");
                        html += "<p>";
                    }
                    else
                    {
                        html += (String)dict.get("title_html");
                        html += "<p>";
                    }
                }
                // The content loads with an empty base URL; the page's links use the fixed base
                // address read by shouldOverrideUrlLoading.
                this.bookWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
            else
            {
                // An empty or null list leaves the previous page's HTML on screen.
                System.out.println("no paragraph has been loaded");
            }
        }
    }

    /**
     * Updates the table-of-contents button, the volume and page label and the bookmark icon for
     * the current page number.
     */
    private void loadPageInfo()
    {
        Map<String, Object> dict = this.infoLoader.getChapterNames(this.pageLoader.currentPageNumber);
        if(dict != null && dict.size() > 0)
        {
            List<String> names = (List<String>)(dict.get("chapter_names"));
            if(names != null && names.size() > 0)
            {
                // A page can span several chapters; only the first name is shown, and the previous
                // text stays when there are none.
                String chapterName = names.get(0);//only show the first one
                this.tableOfContentButton.setText(chapterName);
            }
        }

        int volumeNumber = this.infoLoader.getBookPageVolume(this.pageLoader.currentPageNumber);
        // With volume 3 and page 45 the label reads the volume string, " 3", two spaces, the page
        // string and " 45".
        String pageInfo = this.getActivity().getResources().getString(R.string.volume) + " " + String.valueOf(volumeNumber)
                + "  " + this.getActivity().getResources().getString(R.string.page) + " " + String.valueOf(this.pageLoader.currentPageNumber);
        if(this.pageInfoLabel != null)
        {
            this.pageInfoLabel.setText(pageInfo);
        }

        // Called here so every navigation path that calls loadPageInfo also updates the bookmark
        // icon.
        showBookmark(pageLoader.currentPageNumber);
    }

    /**
     * Shows the marked icon when a bookmark is stored for the page and the unmarked icon
     * otherwise.
     */
    private void showBookmark(int pageNumber)
    {
        Map<String, Object> bookmark = bookmarkHelper.getBookmark(pageNumber);
        if(bookmark != null)
        {
            bookmarkButton.setImageResource(R.drawable.book_bookmark_marked);
        }
        else
        {
            bookmarkButton.setImageResource(R.drawable.book_bookmark_unmarked);
        }
    }

    /**
     * Plays local audio when the page has it; otherwise downloads it directly on Wi-Fi, asks first
     * on any other network, and shows a toast when there is no network.
     */
    private void checkAndPlay()
    {
        // The reciter is read here and kept in a field, because the download-complete callback
        // needs the same value for the unzip folder.
        selectedReciter = UserSettings.getSelectedBookReciter(this.getActivity());
        boolean hasAudio = this.audioExistenceChecker.checkHasAudio(this.pageLoader.currentPageNumber);

        if(hasAudio == true)
        {
            startPlay();
        }
        else
        {
            //check the connection
            ConnectivityManager cm = (ConnectivityManager) (this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The active network decides whether a download is possible at all; the Wi-Fi check
            // decides whether to ask the user first.
            if(activeNetwork != null && activeNetwork.isAvailable() == true)
            {
                //get url and start download
                if((wifiNetwork != null) && (wifiNetwork.isAvailable() == true))
                {
                    //start download
                    this.folderURLGetter.getReciterAudioFolderURl(new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message message)
                        {
                            String urlString = (String) message.obj;
                            // The callback's string is either the folder URL or an error text; a
                            // text containing "Server returned HTTP " is treated as an error and
                            // nothing is downloaded.
                            if (urlString.contains("Server returned HTTP ") == false)
                            {
                                // With reciter 7 and page 45 this appends
                                // "reciter_007/page_045.zip"; %03d pads to three digits and
                                // Locale.US keeps the digits ASCII.
                                urlString += String.format(Locale.US, "reciter_%03d", selectedReciter) + "/" + String.format(Locale.US, "page_%03d.zip", pageLoader.currentPageNumber);
                                try {
                                    downloader.startDownload(getActivity(), new URL(urlString));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    //confirm with user
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                    // Without Wi-Fi the same download runs only after the user confirms.
                    builder.setMessage(R.string.no_net_link_tips)
                            .setPositiveButton(R.string.continue_download_tip, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    folderURLGetter.getReciterAudioFolderURl(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message message) {
                                            String urlString = (String) message.obj;
                                            if (urlString.contains("Server returned HTTP ") == false)
                                            {
                                                urlString += String.format(Locale.US, "reciter_%03d", selectedReciter) + "/" + String.format(Locale.US, "page_%03d.zip", pageLoader.currentPageNumber);
                                                try {
                                                    downloader.startDownload(getActivity(), new URL(urlString));
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            return true;
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.see_later_tip, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Declining only closes the dialog; the console shown by
                                    // tapPlay stays visible.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            else
            {
                //show message notify that no net
                Toast.makeText(this.getActivity(), R.string.play_audio_no_link_net_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Plays the page's stored files from the first one at normal speed; the list comes from the
     * existence checker for whatever page is current when this runs.
     */
    private void startPlay()
    {
        List<String> audioPaths = this.audioExistenceChecker.getAudioPaths(this.pageLoader.currentPageNumber);
        this.player.setAudioPaths(audioPaths);
        this.player.currentAudioIndex = 0;
        this.player.setSpeedRate(1.0f);
        this.player.play();
    }

    /**
     * Context, data source and delegate are set together, so the player's callbacks and data
     * requests all reach this fragment.
     */
    private void setPlayerDataSourceAndDelegate()
    {
        this.player.context = this.getActivity();
        this.player.audioPlayerDataSource = this;
        this.player.audioPlayerDelegate = this;
    }


    /**
     * The top pull arc grows with the overscroll offset only when there is an earlier page; on
     * page 1 it stays flat.
     */
    @Override
    public void attachedStringWebViewReachTopOffset(float offset)
    {
        if(this.pageLoader.hasPreviousPage() == true)
        {
            this.topPullView.setArcPercent(offset, false);
        }
        else
        {
            this.topPullView.setArcPercent(0, false);
        }
    }

    /**
     * The bottom arc follows the same rule using hasNextPage.
     */
    @Override
    public void attachedStringWebViewReachBottomOffset(float offset)
    {
        if(this.pageLoader.hasNextPage() == true)
        {
            this.bottomPullView.setArcPercent(offset, false);
        }
        else
        {
            this.bottomPullView.setArcPercent(0, false);
        }
    }

    @Override
    public void attachedStringWebViewReachTheBottom()
    {
    }

    @Override
    public void attachedStringWebViewReachTheTop()
    {
    }

    /**
     * On release, a pull that stretched a view to its maximum height turns the page; the top view
     * is checked first, so if both are full the page moves back.
     */
    @Override
    public void attachedStringWebViewEndDragging()
    {
        if(this.topPullView.overallLayout.getLayoutParams().height >= (int)this.topPullView.maxHeight)
        {
            if(this.pageLoader.hasPreviousPage() == true)
            {
                this.pageLoader.currentPageNumber--;
                loadPage();
                loadPageInfo();
            }
        }
        else if(this.bottomPullView.overallLayout.getLayoutParams().height >= (int)this.bottomPullView.maxHeight)
        {
            if(this.pageLoader.hasNextPage() == true)
            {
                this.pageLoader.currentPageNumber++;
                loadPage();
                loadPageInfo();
            }
        }

        // Both arcs are reset after each drag whether or not the page changed.
        this.topPullView.setArcPercent(0, true);
        this.bottomPullView.setArcPercent(0, true);
    }

    @Override
    public void attachedStringWebViewDidStopScrollingAtAyat(int cNum, int sNum)
    {
        // Keeps the table-of-contents selection in step with the section the reader has scrolled
        // to.
        this.tableOfContentMenu.setChapterNumberAndSectionNumber(cNum, sNum);
    }

    //AttachedStringJavaScriptInterfaceDelegate implementations
    public void attachedStringWebViewDidTapAyat(int cNum, int sNum)
    {
        // Finds the section id of the tapped ayat among the current paragraphs; only "ayat"
        // entries are compared by chapter and section.
        Iterator<Map<String, Object>> iterator = paragraphs.iterator();
        int sectionId = 0;
        while(iterator.hasNext())
        {
            Map<String, Object> item = iterator.next();
            String type = (String)item.get("type");
            if(type.equals("ayat") == false)
            {
                continue;
            }

            int ccNum = (Integer)item.get("chapter_number");
            int ssNum = (Integer)item.get("section_number");
            if((ccNum == cNum) && (ssNum == sNum))
            {
                sectionId = (Integer)item.get("section_id");
                break;
            }
        }

        // A section id of 0 means no match, so no paragraph screen opens and playback continues.
        if(sectionId > 0)
        {
            Intent intent = new Intent(this.getActivity(), BookParagraphActivity.class);
            intent.putExtra("chapter_number", cNum);
            intent.putExtra("section_number", sNum);
            intent.putExtra("section_id", sectionId);
            this.getActivity().startActivity(intent);
            tabStopAudioPlay();
        }
    }

    //BookTableOfContentMenuDelegate implementations
    @Override
    public void bookTableOfContentMenuDidSelect(int cNum, int sNum)
    {
        // Moves to the page holding the chosen section and reloads it.
        pageLoader.currentPageNumber = infoLoader.getPageNumber(cNum, sNum);
        loadPage();
        // The scroll target is set after loadPage but runs only from onPageFinished, once the new
        // HTML exists; for chapter 2 section 255 it calls scrollTo with ".../2:255".
        jumpToUrl = "javascript:scrollTo('http://www.bookreader.example/" + cNum + ":" + sNum + "')";
        loadPageInfo();
    }

    //BookRightMenuDelegate implementations
    @Override
    public void bookRightMenuClose()
    {}
    /**
     * Audio is stopped as the list opens; the chosen page comes back in onActivityResult.
     */
    @Override
    public void bookRightMenuTapBookmarks()
    {
        Intent intent = new Intent(this.getActivity(), BookBookmarksAndNotesListActivity.class);
        intent.putExtra("type", "bookmarks");
        startActivityForResult(intent, this.menuRequestCode_Bookmarks);
        tabStopAudioPlay();
    }

    /**
     * Notes share the bookmarks request code, so a page picked from the notes list is handled the
     * same way.
     */
    @Override
    public void bookRightMenuTapNotes()
    {
        Intent intent = new Intent(this.getActivity(), BookBookmarksAndNotesListActivity.class);
        intent.putExtra("type", "notes");
        startActivityForResult(intent, this.menuRequestCode_Bookmarks);
        tabStopAudioPlay();
    }
    @Override
    public void bookRightMenuTapStudies()
    {
        Intent intent = new Intent(this.getActivity(), BookStudiesListActivity.class);
        startActivity(intent);
        tabStopAudioPlay();
    }

    @Override
    public void bookRightMenuTapTranslators()
    {
        Intent intent = new Intent(this.getActivity(), BookTranslatorsListActivity.class);
        startActivityForResult(intent, this.menuRequestCode_Translators);
        tabStopAudioPlay();
    }

    /**
     * Opened without a result code; a new reciter is read from settings on the next checkAndPlay.
     */
    @Override
    public void bookRightMenuTapReciters()
    {
        Intent intent = new Intent(this.getActivity(), BookRecitersListActivity.class);
        startActivity(intent);
        tabStopAudioPlay();
    }

    /**
     * Display mode 1 is saved and the page rebuilt; loadPage reads the setting through pageLoader.
     */
    @Override
    public void bookRightMenuTabCompareMode()
    {
        UserSettings.saveQuranDisplayMode(this.getActivity(), 1);
        this.loadPage();
        this.loadPageInfo();
        tabStopAudioPlay();
    }

    @Override
    public void bookRightMenuTabStudyMode()
    {
        // Display mode 0 is saved and the page rebuilt the same way.
        UserSettings.saveQuranDisplayMode(this.getActivity(), 0);
        this.loadPage();
        this.loadPageInfo();
        tabStopAudioPlay();
    }

    //BookPlayConsoleViewDelegate implementations
    @Override
    public void bookPlayConsoleDidShow() {}
    @Override
    public void bookPlayConsoleDidHide() {}
    @Override
    public void bookPlayConsoleDidTapPrevious()
    {
        // Previous and next move within the player's current list of files.
        player.previous();
    }
    @Override
    public void bookPlayConsoleDidTapPlayOrPause()        //播放或暂停
    {
        // When the console's flag reads false the player is paused, and when it reads true the
        // player plays.
        if(playerConsoleView.isPlaying == false) {
            player.pause();
        } else {
            player.play();
        }
    }
    @Override
    public void bookPlayConsoleDidTapNext()           //下一个
    {
        player.next();
    }
    @Override
    public void bookPlayConsoleDidTapBackToPlayingItem() {

        // Audio names are either "audhubillah" or a three-digit chapter followed by the section
        // digits, for example "002255" for chapter 2, section 255.
        String playingName = this.playerConsoleView.currentPlayingAudioName;
        if ((playingName != null )) {

            if (playingName.equals("audhubillah"))          //opening audio
            {
                // The opening audio has no section of its own, so the view goes to chapter 1,
                // section 1.
                bookTableOfContentMenuDidSelect(1, 1);
                bookWebView.loadUrl("javascript:highlightSectionTitle('http://www.bookreader.example/" + 1 + ":" + 1 + "')");
                tableOfContentMenu.setChapterNumberAndSectionNumber(1, 1);
            } else
            {
                String fcn = playingName.substring(0,3);
                String fsn = playingName.substring(3);
                int cNum = Integer.valueOf(fcn);
                int sNum = Integer.valueOf(fsn);

                // For chapter 1, section 1 the next file in the list decides the target, so this
                // case needs a file after the current index.
                if ((cNum == 1) && (sNum == 1))
                {

                    String nextPath = player.audioFilePaths.get(player.currentAudioIndex + 1);
                    String nextAudioName = nextPath.substring(nextPath.lastIndexOf("/") + 1);
                    nextAudioName = nextAudioName.substring(0, nextAudioName.lastIndexOf('.'));

                    String acn = nextAudioName.substring(0, 3);
                    String asn = nextAudioName.substring(3);
                    int audioCNum = Integer.valueOf(acn);
                    int audioSNum = Integer.valueOf(asn);

                    // If the next file is section 2 the list continues in chapter 1, so the view
                    // stays on 1:1; otherwise it jumps to the next file's section, such as 2:1 for
                    // "002001".
                    if (audioSNum == 2) {
                        bookTableOfContentMenuDidSelect(cNum, sNum);
                        bookWebView.loadUrl("javascript:highlightSectionTitle('http://www.bookreader.example/" + cNum + ":" + sNum + "')");
                        tableOfContentMenu.setChapterNumberAndSectionNumber(cNum, sNum);
                    } else
                    {
                        bookTableOfContentMenuDidSelect(audioCNum, audioSNum);
                        bookWebView.loadUrl("javascript:highlightSectionTitle('http://www.bookreader.example/" + audioCNum + ":" + audioSNum + "')");
                        tableOfContentMenu.setChapterNumberAndSectionNumber(audioCNum, audioSNum);
                    }

                } else {
                    // Any other item moves to its own page, highlights its title and updates the
                    // table of contents.
                    bookTableOfContentMenuDidSelect(cNum, sNum);
                    bookWebView.loadUrl("javascript:highlightSectionTitle('http://www.bookreader.example/" + cNum + ":" + sNum + "')");
                    tableOfContentMenu.setChapterNumberAndSectionNumber(cNum, sNum);
                }
            }
        }
    }

    @Override
    public void bookPlayConsoleDidTapSwitchSpeed(String speedText)
    {
        // "1" gives full speed, "1/2" gives 0.6, and any other text gives 0.4.
        if(speedText.equals("1") == true)
        {
            this.player.setSpeedRate(1.0f);
        }
        else if(speedText.equals("1/2") == true)
        {
            this.player.setSpeedRate(0.6f);
        }
        else
        {
            this.player.setSpeedRate(0.4f);
        }
    }

    @Override
    public void bookPlayConsoleDidTapClose()
    {
        // Closing removes highlights and resets the console flag, which enables the play button
        // again.
        this.bookWebView.loadUrl("javascript:unhighlightAllTitles()");
        this.playerConsoleView.clear();
        this.playerConsoleView.isPlaying = false;
        this.player.clearAll();
    }

    //TMAudioPlayerDataSource implementations
    public String tmAudioPlayerSetNowPlayingArtistWithAudioIndex(int index)
    {
        // No artist is supplied for any audio index.
        return null;
    }
    /**
     * No artwork is supplied for any audio index.
     */
    public Bitmap tmAudioPlayerSetNowPlayingImageWithAudioIndex(int index){ return null;
    }


    //TMAudioPlayerDelegate implementations
    private boolean firstAudioHasBeenPlayed = false;
    /**
     * Called as each file starts; it stores the name for bookmarkPlayConsole navigation,
     * highlights the section in the page and sets the console title on the UI thread.
     */
    public void tmAudioPlayerStartToPlay(String currentAudioName, String audioPath, int audioIndex)
    {
        this.playerConsoleView.currentPlayingAudioName = currentAudioName;
        if(currentAudioName.equals("audhubillah") == true)
        {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // The opening audio has no chapter or section, so the title is the fixed text
                    // "000:000".
                    playerConsoleView.setAudioTitle("000:000");
                }
            });
        }
        else
        {
            String cNum_string = currentAudioName.substring(0, 3);
            String sNum_string = currentAudioName.substring(3);
            int cNum = Integer.valueOf(cNum_string);
            int sNum = Integer.valueOf(sNum_string);

            // The highlight uses the parsed numbers, so "002255" highlights ".../2:255".
            bookWebView.loadUrl("javascript:highlightSectionTitle('http://www.bookreader.example/" + cNum + ":" + sNum + "')");
            String audio_cNum_String = cNum_string;
            String audio_sNum_Sting = sNum_string;
            // The title keeps the padded strings, so "002255" is shown as "002:255".
            this.getActivity().runOnUiThread(new ObjectsRunnable(new Object[] {audio_cNum_String, audio_sNum_Sting}) {

                @Override
                public void run() {
                    String cnum = (String)objects[0];
                    String snum = (String)objects[1];
                    playerConsoleView.setAudioTitle(cnum + ":" + snum);
                }
            });

            // Set to true on the first numbered file and never reset or read elsewhere in this
            // class.
            if(this.firstAudioHasBeenPlayed == false)
            {
                this.firstAudioHasBeenPlayed = true;
            }
        }
    }

    @Override
    public void tmAudioPlayerDidInvokePlay() {
        // The flag is set before the button shows the pause state, so the play button and the
        // play-or-pause handler see the running state.
        playerConsoleView.isPlaying = true;
        playerConsoleView.setShowAsPause();

    }

    @Override
    public void tmAudioPlayerDidInvokePause() {
        // Pausing removes highlights and reports a cancel of the "Play_Quran_Audio" use case
        // through ourInstance.
        bookWebView.loadUrl("javascript:unhighlightAllTitles()");
        ourInstance.usecaseCancel("Play_Quran_Audio", null, null);
    }

    @Override
    public void tmAudioPlayerDidInvokeNext() { }

    @Override
    public void tmAudioPlayerDidInvokePrevious() { }

    @Override
    public void tmAudioPlayerDidInvokeSetProgress() { }

    public void tmAudioPlayerIsPlaying(String currentAudioName, String audioPath, int audioIndex, int duration, double progress, int currentTime) {

        // Progress arrives as a double and is posted to the UI thread, where the console takes it
        // as a float.
        this.getActivity().runOnUiThread(new ObjectsRunnable(new Object[] {progress}) {

            @Override
            public void run()
            {
                double value = (double)objects[0];
                playerConsoleView.setProgress((float)value);
            }
        });
    }

    public void tmAudioPlayerEndPlay(String currentAudioName, String audioPath, int audioIndex)
    {
        // The opening audio reports nothing; numbered files report the end of "Play_Quran_Audio"
        // with the padded chapter and section strings, such as "002" and "255".
        if(currentAudioName.equals("audhubillah") != true)
        {
            String cNum_string = currentAudioName.substring(0, 3);
            String sNum_string = currentAudioName.substring(3);

            HashMap<String, Object> parametersForEndEvent = new HashMap<String, Object>();
            parametersForEndEvent.put("from_chapter", cNum_string);
            parametersForEndEvent.put("from_section", sNum_string);
            this.ourInstance.usecaseEnd("Play_Quran_Audio", null, parametersForEndEvent);
        }
    }

    public void tmAudioPlayerAllAudioHadBeenPlayed()
    {
        // After the last file the highlight is removed and the console returns to the play state,
        // with isPlaying false.
        bookWebView.loadUrl("javascript:unhighlightAllTitles()");
        this.playerConsoleView.isPlaying = false;
        this.playerConsoleView.setShowAsPlay();
    }

    //TMSimpleDownloaderDelegate implementations
    public void tmSimpleDownloaderStart(URL url)
    {
        // Downloader callbacks may arrive off the UI thread, so the progress dialog is shown
        // through runOnUiThread.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                progressDialog.setTitle(R.string.downloading_title);
                progressDialog.setMessage(getActivity().getString(R.string.downloading_please_wait_message));
                progressDialog.show();
            }
        });
    }

    /**
     * Unzips the page's zip into the folder of the reciter chosen in checkAndPlay, for example
     * ".../reciter_007", then plays once the unzip callback fires.
     */
    public void tmSimpleDownloaderDownloadComplete(URL url, File file)
    {
        //unzip the file
        String folderPath = UserConfigurations.SectionAudioFolder(this.getActivity()) + "/" + String.format(Locale.US, "reciter_%03d", this.selectedReciter);
        UnzipHelper.unzipFile(file, new File(folderPath), null, new Handler.Callback()
        {
            public boolean handleMessage(Message msg)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The dialog is hidden on the UI thread, while startPlay is called on the
                        // callback's own thread.
                        progressDialog.hide();
                    }
                });
                // startPlay reads the current page number at this moment, so it plays the files of
                // whatever page is on screen when the unzip ends.
                startPlay();
                return true;
            }
        });
    }

    public void tmSimpleDownloaderDownloadFail(URL url)
    {
        // On failure the dialog is hidden and a non-cancelable alert with a single OK button is
        // shown on the UI thread.
        this.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.hide();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.download_fail_message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.common_element_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public void tmSimpleDownloaderPreviousTaskNotFinished()
    {
        // Shown when a new download is requested while another is still running; the dialog is
        // built without runOnUiThread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.previous_download_not_finished_message)
                .setCancelable(false)
                .setNegativeButton(R.string.common_element_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void tmSimpleDownloaderStop()
    {
        // A stopped download only hides the progress dialog; no alert is shown and nothing plays.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();
            }
        });
    }
}
