/*
 * Shows a static contact screen from its layout. The only behaviour is setting the inherited
 * activityName label and a back handler that delegates to onBackPressed.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Settings.Level_2;

import android.os.Bundle;
import android.view.View;

import prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Logical.BasicLogicActivity;
import prayertimes.newmoon.com.ch103_ver3_android_client.R;

public class SettingsContactUsActivity extends BasicLogicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityName = "Contact_Us_Page";
    }

    @Override
    public void connectLayouts() {
        setContentView(R.layout.settings_contact_us);
    }

    public void tapBack(View view) {
        onBackPressed();
    }
}
