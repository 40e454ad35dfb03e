/*
 * Contact screen with an email entry, a weixin entry and a back arrow. setupActivity runs the base
 * setup first because the two text views it attaches click handlers to are bound in
 * connectOutlets. Tapping the email text opens a mail-app chooser prefilled with a recipient, a CC
 * address, a subject and a body, then closes this screen.
 */
package com.valsario.prayertimes.Activities.LevelTwoActivities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.prayertimes.Activities.LogicalActivities.FunctionLogicActivity;
import com.valsario.prayertimes.R;

public class SettingsContactUsActivity extends FunctionLogicActivity {

    private TextView mTVEmail,mTVWeixin;
    private ImageView imageView,mImgEmail,mImgWeixin;
    private ListView prayerNameList;
    private String Name_Key="name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_contact_us);
        setupActivity();


    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        mTVEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri = Uri.parse("mailto:feedback@support.example");
                String[] email = {"inbox@helpdesk.example"};
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email); //抄送人
                intent.putExtra(Intent.EXTRA_SUBJECT,"请输入主题...");
                intent.putExtra(Intent.EXTRA_TEXT,"请输入正文...");

                startActivity(Intent.createChooser(intent, "请选择邮件类的应用？"));
                // finish runs right after the chooser starts, so returning from the mail app does
                // not land back on this screen.
                finish();

            }
        });

        mTVWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void connectOutlets() {
        overallLayout = (RelativeLayout) findViewById(R.id.settings_contact_us_overall_layout);

        imageView = (ImageView) findViewById(R.id.settings_contact_us_back_arrow_image_view);
        mTVEmail = (TextView)findViewById(R.id.settings_contact_us_text_email);
        mTVWeixin = (TextView)findViewById(R.id.settings_contact_us_text_weixin);
        mImgEmail = (ImageView)findViewById(R.id.settings_contact_us_image_email);
        mImgWeixin = (ImageView)findViewById(R.id.settings_contact_us_image_weixin);
    }

    @Override
    protected void setTopBarLeftButtonAction() {
        // The back arrow only delegates to onBackPressed.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
