/*
 * Builds a shareable card for one section of a chapter. The chapter and section numbers come from
 * the intent, and the texts come from the SQLite database and fill the card labels. The section's
 * text and local text become the inherited title and content strings. When an image is shared,
 * shareImage first replaces bitmapImage with a capture of the inner text container, then hands
 * over to the inherited share code. connectOutlets must run before loadValuesFromIntent, because
 * the latter writes into the bound labels.
 */
package com.valsario.prayertimes.Activities.ShareActivities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.ShareLogicActivity;
import com.valsario.prayertimes.Modules.SQLiteHelper;
import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Share.WeixinShareType;
import com.valsario.prayertimes.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareTextImageActivity extends ShareLogicActivity {

    private RelativeLayout textRelativeLayout;

    private TextView chapterNameLabel;
    private TextView sectionNumberLabel;
    private TextView shareTitleLabel;
    private TextView shareSubtitleLabel;

    private SQLiteHelper sHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_share_time_text);

        setupActivity();
    }

    @Override
    protected void loadValuesFromIntent() {
        if (shareType == WeixinShareType.UNDEFINED)
        {
            shareType = WeixinShareType.IMAGE;
        }

        sHelper = new SQLiteHelper(this);
        String chapterNameString;
        HashMap<String, String> dataMap;

        // Both extras default to 1 when absent, so a bare intent shows chapter 1, section 1.
        int chapterNum = getIntent().getIntExtra("chapter", 1);
        int sectionNum = getIntent().getIntExtra("section", 1);

        // Both queries run inside one open/close pair; the returned ArrayLists are read only after
        // the database is closed.
        sHelper.openDB();
        ArrayList<HashMap<String, String>> cArr = sHelper.getChapters(chapterNum);
        ArrayList<HashMap<String, String>> sArr = sHelper.getSection(chapterNum, sectionNum);
        sHelper.closeDB();

        // Only the first row of each result is used, so each query must return at least one row or
        // get(0) throws.
        chapterNameString = cArr.get(0).get("name_local");
        dataMap = sArr.get(0);
        titleString = dataMap.get("text");
        contentString = dataMap.get("text_local");

        chapterNameLabel.setText(chapterNameString);
        // Zero-pads to three digits: section 7 shows as 007, while 1234 keeps all four digits.
        sectionNumberLabel.setText(String.format("%03d", sectionNum));
        shareTitleLabel.setText(titleString);
        shareSubtitleLabel.setText(contentString);
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout)findViewById(R.id.weixin_share_time_text_overall_layout);
        textRelativeLayout = (RelativeLayout)findViewById(R.id.weixin_share_time_inner_container);
        chapterNameLabel = (TextView) findViewById(R.id.weixin_share_time_chapter_label);
        sectionNumberLabel = (TextView) findViewById(R.id.weixin_share_time_section_number_label);
        shareTitleLabel = (TextView) findViewById(R.id.weixin_share_time_text_title_label);
        shareSubtitleLabel = (TextView) findViewById(R.id.weixin_share_time_text_subtitle_label);
        sessionButton = (Button) findViewById(R.id.weixin_share_time_text_button_item1);
        timelineButton = (Button) findViewById(R.id.weixin_share_time_text_button_item2);
        favoriteButton = (Button) findViewById(R.id.weixin_share_time_text_button_item3);
        closeButton = (ImageButton) findViewById(R.id.weixin_share_time_text_close_button);
    }

    @Override
    protected void shareImage()
    {
        // Captures the text card just before sharing, replacing whatever bitmapImage held, so the
        // shared picture matches what the card shows at that moment.
        bitmapImage = customScreenshot(textRelativeLayout);

        super.shareImage();
    }
}
