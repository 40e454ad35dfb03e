/*
 * Mutable record of one result, holding chapter and section ids, numbers and power values, a
 * version, a chapter name and styled text.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Beans;

import android.text.SpannableString;

public class SearchBody {

    public int id;

    public int chapter_id;
    public int chapter_num;
    public int sPower;
    public int section_id;
    public int section_num;
    public int fPower;

    public String version;
    public boolean hasChapter;

    public String chapter_name;
    public SpannableString content;
    public CharSequence text_al;

}
