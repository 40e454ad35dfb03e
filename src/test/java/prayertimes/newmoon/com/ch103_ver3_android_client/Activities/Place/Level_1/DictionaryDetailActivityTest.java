/*
 * Checks the dictionary detail page, which reads a Bundle under the "bundle" extra holding a
 * title, subtitle, intro and a list of feature strings. Under a Chinese locale each feature is
 * split at "|" into a row title and content; under other locales the whole string becomes the
 * title and the content stays empty. dictType is "zh" in both tests, so the difference comes from
 * the locale and not from that field.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Activities.Place.Level_1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prayertimes.newmoon.com.ch103_ver3_android_client.R;

/** A dictionary card's detail page: its texts and the feature list ("title|content" in Chinese). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryDetailActivityTest {

    private DictionaryDetailActivity open(String... features) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "阿拉伯语词典");
        bundle.putString("subtitle", "汉阿双向");
        bundle.putString("dictType", "zh");
        // detailIntro goes in with putSerializable, not putString; the page shows it as the
        // content label.
        bundle.putSerializable("detailIntro", "收词六万条。");
        bundle.putStringArrayList("detailList", new ArrayList<>(Arrays.asList(features)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryDetailActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(DictionaryDetailActivity.class, intent).setup().get();
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseEachFeatureSplitsIntoTitleAndContent() {
        DictionaryDetailActivity a = open("离线查词|无网络也能查", "真人发音|每个词条都有朗读");
        // The header labels are looked up from the decor view, the feature list from the activity.
        View root = a.getWindow().getDecorView();
        assertEquals("阿拉伯语词典", text(root, R.id.dict_detail_title_label));
        assertEquals("汉阿双向", text(root, R.id.dict_detail_sub_title_label));
        assertEquals("收词六万条。", text(root, R.id.dict_detail_content_label));

        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second feature, split at its "|".
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("真人发音", text(row, R.id.dict_detail_item_title));
        assertEquals("每个词条都有朗读", text(row, R.id.dict_detail_item_content));
    }

    @Test
    public void inOtherLanguagesTheWholeFeatureIsTheTitle() {
        DictionaryDetailActivity a = open("Offline look-up");
        ListView list = a.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Offline look-up", text(row, R.id.dict_detail_item_title));
        // With no Chinese locale the content label is set to empty text, not left missing.
        assertEquals("", text(row, R.id.dict_detail_item_content));
    }
}
