/*
 * Picks translation language codes from the device locale, and looks up localized Mecca and Medina
 * place names in bundled JSON assets. The device language is reduced to a lowercase code, with
 * Chinese split into simplified or traditional. That code is matched against fixed chapter or
 * section lists by lowercasing each list entry. The match is returned with its hyphen removed, so
 * "zh-Hans" comes back as "zhHans", and a language with no match falls back to "en". The
 * place-name lookup turns that hyphen-free form back into the hyphenated key used by the asset
 * files.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationLanguages {

    /**
     * Returns lowercase codes so they compare equal to the lowercased list entries. Chinese is
     * traditional when the locale string carries the Hant script, or when it carries no Hans
     * script and the country is TW, HK or MO. For example, zh_TW gives "zh-hant" and zh_CN gives
     * "zh-hans".
     */
    private static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.equals("zh")) {
            String tag = locale.toString();
            String country = locale.getCountry();
            boolean traditional = tag.contains("Hant") || (!tag.contains("Hans")
                    && (country.equals("TW") || country.equals("HK") || country.equals("MO")));
            return traditional ? "zh-hant" : "zh-hans";
        }
        return language;
    }

    public static String[] getChapterTranslationLanguages() {
        return new String[] { "ar", "en", "zh-Hans", "zh-Hant" };
    }

    public static String getChapterTranslationLanguage() {
        String[] chapterTranslationLanguages = getChapterTranslationLanguages();
        String language = getDeviceLanguage();
        String resultLanguage = null;
        // The first entry whose lowercase form equals the device code wins. For example, "zh-hant"
        // matches "zh-Hant".
        for (String chapterTranslationLanguage: chapterTranslationLanguages) {
            if (chapterTranslationLanguage.toLowerCase().equals(language)) {
                resultLanguage = chapterTranslationLanguage;
                break;
            }
        }
        if (resultLanguage == null) {
            resultLanguage = "en";
        }
        // Strips the hyphen, so "zh-Hant" becomes "zhHant"; plain codes such as "en" are
        // unchanged.
        resultLanguage = resultLanguage.replace("-", "");
        return resultLanguage;
    }

    public static String[] getSectionTranslationLanguages() {
        return new String[] { "ar", "az", "bg", "bn", "bs", "cs", "de", "dv", "en", "es", "fa", "fr", "hi", "id", "it", "ja", "ko", "ku", "ml", "ms", "nl", "no", "pt", "ro", "ru", "so", "sq", "sv", "sw", "ta", "tg", "th", "tr", "ur", "uz", "zh-Hans", "zh-Hant" };
    }

    /**
     * Works like the chapter variant but over the longer list. A device in "fr" gets "fr" here but
     * "en" from the chapter method.
     */
    public static String getSectionTranslationLanguage() {
        String[] sectionTranslationLanguages = getSectionTranslationLanguages();
        String language = getDeviceLanguage();
        String resultLanguage = null;
        for (String sectionTranslationLanguage: sectionTranslationLanguages) {
            if (sectionTranslationLanguage.toLowerCase().equals(language)) {
                resultLanguage = sectionTranslationLanguage;
                break;
            }
        }
        if (resultLanguage == null) {
            resultLanguage = "en";
        }
        resultLanguage = resultLanguage.replace("-", "");
        return resultLanguage;
    }

    public static String getComeToTheWorldPlaceNameWithChapterNumber(Context context, int chapterNumber, String language) {
        // Only chapters 1 to 114 are accepted. Any other number returns null before any asset is
        // read.
        if (chapterNumber < 1 || chapterNumber > 114) {
            return null;
        }
        try {
            String filePath = "jsons/ComeToTheWordLocation.json";
            String locations = BundleAccessFileHelper.loadStringFromAsset(context, filePath);
            JSONArray jsonArray = new JSONArray(locations);
            // The asset is an array indexed from zero, so chapter 1 reads element 0. Its number
            // selects the place code used below.
            int location = jsonArray.getInt(chapterNumber - 1);
            // Accepts the hyphen-free output of the language getters and restores the hyphenated
            // key form the translation files use.
            if (language.toLowerCase().equals("zhhans")) {
                language = "zh-Hans";
            } else if (language.toLowerCase().equals("zhhant")) {
                language = "zh-Hant";
            }
            // Code 1 gives the Mecca name, code 2 the Medina name, and code 3 both names with
            // "(1-3)" and "(4-7)" appended. Any other code falls through to null.
            if (location == 1) {
                String secondFilePath = "jsons/MeccaTranslations.json";
                String programInfo = BundleAccessFileHelper.loadStringFromAsset(context, secondFilePath);
                JSONObject info = new JSONObject(programInfo);
                return info.getString(language);
            } else if (location == 2) {
                String secondFilePath = "jsons/MedinaTranslations.json";
                String programInfo = BundleAccessFileHelper.loadStringFromAsset(context, secondFilePath);
                JSONObject info = new JSONObject(programInfo);
                return info.getString(language);
            } else if (location == 3) {
                String secondFilePath = "jsons/MeccaTranslations.json";
                String programInfo = BundleAccessFileHelper.loadStringFromAsset(context, secondFilePath);
                JSONObject info = new JSONObject(programInfo);
                String programName = info.getString(language);
                String thirdFilePath = "jsons/MedinaTranslations.json";
                programInfo = BundleAccessFileHelper.loadStringFromAsset(context, thirdFilePath);
                info = new JSONObject(programInfo);
                programName += "(1-3), " + info.getString(language) + "(4-7)";
                return programName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the whole parsed Mecca translations object, or null if the asset text does not
     * parse.
     */
    public static JSONObject getMeccaNameInfo(Context context) {
        JSONObject info = null;
        String filePath = "jsons/MeccaTranslations.json";
        String programInfo = BundleAccessFileHelper.loadStringFromAsset(context, filePath);
        try {
            info = new JSONObject(programInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static JSONObject getMediaNameInfo(Context context) {
        JSONObject info = null;
        String filePath = "jsons/MedinaTranslations.json";
        String programInfo = BundleAccessFileHelper.loadStringFromAsset(context, filePath);
        try {
            info = new JSONObject(programInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
