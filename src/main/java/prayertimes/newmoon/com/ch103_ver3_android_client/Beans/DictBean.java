package prayertimes.newmoon.com.ch103_ver3_android_client.Beans;

import java.util.ArrayList;

/**
 * The dictionary apps list as the app server sends it, read by Gson: {data:[{title, subtitle,
 * card_intro, detail_intro, detail[], url:{android}, lang, released}]}. Field names are the JSON keys.
 */
public class DictBean {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String subtitle;
        private String card_intro;
        private String detail_intro;
        private ArrayList<String> detail;
        private Url url;
        private String lang;
        private int released;

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getCard_intro() {
            return card_intro;
        }

        public String getDetail_intro() {
            return detail_intro;
        }

        public ArrayList<String> getDetail() {
            return detail;
        }

        public Url getUrl() {
            return url;
        }

        public String getLang() {
            return lang;
        }

        public int getReleased() {
            return released;
        }
    }

    public static class Url {
        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
