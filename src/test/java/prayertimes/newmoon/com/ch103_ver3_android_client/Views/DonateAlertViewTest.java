package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

@RunWith(RobolectricTestRunner.class)
public class DonateAlertViewTest {
    private DonateAlertView sheet;
    private final List<Integer> orders = new ArrayList<>();

    @Before
    public void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sheet = new DonateAlertView(host);
        host.setContentView(sheet);
        sheet.delegate = orders::add;
    }

    private void confirm(String typed) {
        ((EditText) sheet.findViewById(R.id.donate_alert_money_edit_text)).setText(typed);
        sheet.findViewById(R.id.donate_confirm_buy_button).performClick();
    }

    @Test
    public void aPresetOrATypedAmountIsOrderedInFen() {
        sheet.findViewById(R.id.donate_amount_button_3).performClick();
        assertTrue(sheet.findViewById(R.id.donate_amount_button_3).isSelected());
        assertFalse(sheet.findViewById(R.id.donate_amount_button_0).isSelected());
        confirm("");
        confirm("12.5");
        assertEquals(List.of(20000, 1250), orders);
    }

    @Test
    public void aZeroAmountFallsBackToThePresetAndAMalformedOneIsRefused() {
        confirm("0");
        confirm(".");
        assertEquals(List.of(1000), orders);
    }
}
