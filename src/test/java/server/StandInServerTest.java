package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.valsario.prayertimes.Modules.RSAHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prayertimes.newmoon.com.ch103_ver3_android_client.Beans.UpgradeAppInfo;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.CompareLoginHmacMD5String;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.HmacSHA1Utils;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.HttpsUtil;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.UpgradeService;

/**
 * The stand-in server's rules, asked through the app's host names (hosts file), trusting only the
 * app's certificate (HttpsUtil), with the app's own signing and login code.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private int status;
    private String cookie;

    @Before
    public void up() {
        StandIn.ensureRunning();
        HttpsUtil.initHttpsUrlConnection(RuntimeEnvironment.getApplication());
    }

    private byte[] call(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        if (c.getHeaderField("Set-Cookie") != null) cookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] body = in.readAllBytes();
            assertEquals(body.length, c.getContentLengthLong());
            return body;
        }
    }

    private JsonObject json(String url, String post) throws Exception {
        return JsonParser.parseString(new String(call(url, post), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void updateCheckGivesTheLatestPublishedReleaseOverHttps() throws Exception {
        UpgradeAppInfo info = UpgradeService.getAppUpgradeInfo();
        assertEquals("3.1", info.getVersion());
        assertEquals("https://www.app-updates.example/app/ch103-3.1.apk", info.getUrl());
    }

    @Test
    public void adIsTheCurrentOneForTheAppNameOrEmpty() throws Exception {
        JsonObject ad = json("https://ads.example/tuwen/ads?name=ch103", null);
        assertTrue(call(ad.get("image_url").getAsString(), null).length > 0);
        assertEquals("{}", json("https://ads.example/tuwen/ads?name=prayer", null).toString());
    }

    @Test
    public void geocodeAnswersTheNearestCityInTheLanguageOrNothingFarAway() throws Exception {
        JsonArray parts = json("http://maps.google.cn/maps/api/geocode/json?language=zh_CN&sensor=true&latlng=34.26,108.94", null)
                .getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonArray("address_components");
        assertEquals("西安", parts.get(0).getAsJsonObject().get("long_name").getAsString());
        assertEquals("CN", parts.get(2).getAsJsonObject().get("short_name").getAsString());
        assertEquals("Xi'an", json("https://maps.google.cn/maps/api/geocode/json?language=en_US&latlng=34.26,108.94", null)
                .getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonArray("address_components").get(0).getAsJsonObject().get("long_name").getAsString());
        assertEquals("ZERO_RESULTS", json("http://maps.google.cn/maps/api/geocode/json?language=en&latlng=0.0,0.0", null).get("status").getAsString());
    }

    @Test
    public void donationOrderNeedsTheAppsSignatureAndNeverPays() throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        String sign = HmacSHA1Utils.getHmacSHA1("10.0.2.15" + "500" + "ch103" + ts, "HMAC_KEY_PLACEHOLDER");
        String body = "{\"order_type\":\"ch103\",\"ts\":\"" + ts + "\",\"ip\":\"10.0.2.15\",\"money\":500,\"sign\":\"" + sign + "\"}";
        assertTrue(json("https://www.app-server.example/juan/alipay/alipay_create_order", body)
                .getAsJsonObject("data").get("order_info").getAsString().contains("total_amount%22%3A%225.00%22"));
        assertEquals("wx0000000000000103", json("https://www.app-server.example/juan/wechat/wechat_create_order", body)
                .getAsJsonObject("data").get("appid").getAsString());
        JsonObject refused = json("https://www.app-server.example/juan/alipay/alipay_create_order", body.replace("500", "900"));
        assertEquals(40001, refused.getAsJsonObject("error").get("code").getAsInt());
        assertTrue(Files.readString(StandIn.store().resolve("orders.jsonl")).contains("WAIT_BUYER_PAY"));
    }

    @Test
    public void logUploadNeedsTheLoginChallengeThenStoresTheRecords() throws Exception {
        String marker = "m" + System.nanoTime();
        String records = "{\"records\":[{\"usecase\":\"Prayer_Offset\",\"marker\":\"" + marker + "\"}]}";
        call("http://www.app-server.example/eslog/ch103/logs2", records);
        assertEquals(401, status);
        JsonObject d = json("http://www.app-server.example/get_login_string?username=ch103-tester", null).getAsJsonObject("data");
        JsonObject c1 = d.getAsJsonObject("challenge_1");
        assertTrue(CompareLoginHmacMD5String.compareLoginHmacMD5(c1.get("c").getAsString(), c1.get("r").getAsString(), "prayer-log-2019"));
        String hmm = CompareLoginHmacMD5String.getBase64String(d.get("challenge_2").getAsString(), "prayer-log-2019").trim();
        assertTrue(json("http://www.app-server.example/login", "{\"hmm\":\"" + hmm + "\"}").getAsJsonObject("data").get("result").getAsBoolean());
        assertTrue(json("http://www.app-server.example/eslog/ch103/logs2", records).getAsJsonObject("data").get("result").getAsBoolean());
        assertTrue(Files.readString(StandIn.store().resolve("usecase_logs.jsonl")).contains(marker));
    }

    @Test
    public void pageZipHoldsThePagesVerses() throws Exception {
        assertEquals(List.of("audhubillah.mp3", "001001.mp3", "001002.mp3", "001003.mp3", "001004.mp3", "001005.mp3", "001006.mp3", "001007.mp3"),
                zipNames("http://www.quran-app.example/quran_qudio_download_folder_mp3/", "reciter_001/page_001.zip"));
        List<String> last = zipNames("http://www.quran-app.example/quran_qudio_download_folder_mp3/", "reciter_002/page_604.zip");
        assertEquals(List.of("001001.mp3", "112001.mp3"), last.subList(0, 2));
        assertEquals("114006.mp3", last.get(last.size() - 1));
        call("http://www.quran-app.example/audio/pages/reciter_009/page_001.zip", null);
        assertEquals(404, status);
    }

    private List<String> zipNames(String folderUrl, String file) throws Exception {
        String folder = new String(call(folderUrl, null), StandardCharsets.UTF_8);
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(call(folder + file, null)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }

    @Test
    public void wordAudioOnlyForRealVerses() throws Exception {
        String folder = new String(call("http://www.quran-app.example/quran_word_audio_download_folder_mp3/", null), StandardCharsets.UTF_8);
        assertTrue(call(folder + "002_255_001.mp3", null).length > 128);
        call(folder + "001_008_001.mp3", null);
        assertEquals(404, status);
    }

    @Test
    public void syncIndexSignaturesVerifyWithThePublicKey() throws Exception {
        String index = new String(call("http://files.example/sync/index.txt", null), StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String ver = new String(call("http://files.example/sync/index_ver.txt", null), StandardCharsets.UTF_8);
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5.digest(index.getBytes(StandardCharsets.UTF_8)))), ver.substring(0, 32));
        JsonObject entry = JsonParser.parseString(index).getAsJsonObject().getAsJsonObject("112-0");
        byte[] audio = call(entry.get("audioUrl").getAsString(), null);
        assertTrue(RSAHelper.verify(RSAHelper.getPublicKey(), audio, Base64.getDecoder().decode(entry.get("sign").getAsString())));
    }

    @Test
    public void notesAndTheirMd5List() throws Exception {
        byte[] notes = call("http://api.prayer-sync.example/sync/note/note_1_cn.txt", null);
        JsonObject first = JsonParser.parseString(new String(notes, StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, first.get("section_id").getAsInt());
        String list = new String(call("http://api.prayer-sync.example/sync/note/md5_cn.txt", null), StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        assertTrue(list.startsWith("1_" + String.format("%032x", new java.math.BigInteger(1, md5.digest(notes))) + "|2_"));
        assertEquals(114, list.split("\\|").length);
    }

    @Test
    public void ramadanTimetableForAKnownCityAndErrorForAnUnknownOne() throws Exception {
        JsonObject d = json("http://ramadan-api.example/qzs/get_ramadan?city=%E5%85%B0%E5%B7%9E", null)
                .getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("甘肃", d.get("province").getAsString());
        assertEquals(30, d.getAsJsonArray("fast").size());
        assertTrue(d.getAsJsonArray("fast").get(0).getAsString().compareTo(d.getAsJsonArray("eid").get(0).getAsString()) < 0);
        assertTrue(json("http://ramadan-api.example/qzs/get_ramadan?city=Atlantis", null).has("error"));
        assertEquals(404, status);
        assertTrue(json("http://api.prayertimes.example/qzs/return_city", null).getAsJsonObject("data")
                .getAsJsonArray("宁夏").toString().contains("吴忠"));
    }

    @Test
    public void trackingEventsAreStored() throws Exception {
        String id = "t" + System.nanoTime();
        json("http://api.prayer-sync.example/track/Enter_Page/?&id_for_vender=" + id + "&country_code=CN&city_name=%E8%A5%BF%E5%AE%89&page_name=Time", null);
        String stored = Files.readString(StandIn.store().resolve("track.jsonl"));
        assertTrue(stored.contains("\"id_for_vender\":\"" + id + "\",\"page_name\":\"Time\""));
    }

    @Test
    public void weatherForAKnownCity() throws Exception {
        assertEquals(7, json("http://weather-api.example/forecast?city=%E8%A5%BF%E5%AE%89", null).getAsJsonArray("days").size());
        json("http://weather-api.example/forecast?city=Atlantis", null);
        assertEquals(404, status);
    }
}
