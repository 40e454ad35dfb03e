package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Component for recording usecases.
 * The principle is described below :
 * 1. when "usecaseStart" is called, the record is saved on the shared preference
 * 2. when "usecaseCancel" is called, the record is also removed from the shared preference, and save the data on local storage
 * 3. when "usecaseEnd" is called, the record is also removed from the shared preference, and save the data on local storage
 * 4. when "uploadUsecase" is called, it will post all the records on the server.
 *
 * Call "usecaseStart" in the beginning of the usecase is started.
 * Call "usecaseEnd" or "usecaseCancel" in the end of the usecase is started.
 *
 */

public class TrackUsecase {
    private static TrackUsecase ourInstance = new TrackUsecase();
    private static Context mContext;
    private static String ipath;   //Path for internal storage
    private static String ePath;   //Path for external storage

    private static boolean debug = false;
    /* The JSONObject text is encoding in UTF-8 */
    private static final String charSet = "UTF-8";

    private final String TAG = "TrackUsecase.";
    private JSONObject usecasesInfo;

    private ConnectionHelperNextGen cHelper;
    private String uploadAddress = "/eslog/ch103/logs2";


    public static TrackUsecase getShareInstance(Context context) {
        mContext = context;
        ipath = new File(mContext.getFilesDir(),"usecase_logs").getAbsolutePath();
        if(isSdcard() && debug){
            ePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/usecase_logs";
        }else{
            ePath = null;
        }
        return ourInstance;
    }

    private TrackUsecase() {
    }


    /*
     * If usecase is started, save the key and the dictionary from content.
     * Save the basic device info,country_code, country, os_info, title, subtitle and date, then also
     * save the key: "usecase_start", and value is the current date. The value of the key:
     * "usecase_end" is empty, and the key: "is_usecase_canceled" is "false"
     */
    public void usecaseStart(String title, String subTitle, HashMap<String,Object> contents){
        if(title == null) return;

        // Data for storage
        JSONObject usecaseInfo = new JSONObject();

        // Set usecaseInfo
        try{
            usecaseInfo.put("device_id", DeviceInfoHelper.getDeviceID(mContext));
            usecaseInfo.put("device_model", DeviceInfoHelper.getDeviceModel());
            usecaseInfo.put("os", "Android");
            usecaseInfo.put("os_version", DeviceInfoHelper.getOSVersion());
            usecaseInfo.put("country", DeviceInfoHelper.getCountry());
            usecaseInfo.put("country_code", DeviceInfoHelper.getCountryCode());
            usecaseInfo.put("title", title);
            if(subTitle != null){
                usecaseInfo.put("subtitle", subTitle);
            }else{
                usecaseInfo.put("subtitle","");
            }
            usecaseInfo.put("date",getTime(new Date()));
            JSONObject contentsJSON = convertHashMapToJSONObject(contents);
            contentsJSON.put("usecase_start", getTime(new Date()));
            contentsJSON.put("usecase_end", "");
            contentsJSON.put("is_usecase_canceled", false);
            usecaseInfo.put("content", contentsJSON);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Save usecaseInfo
        if(usecasesInfo == null) usecasesInfo = new JSONObject();
        try{
            usecasesInfo.put(title, usecaseInfo);
            UserSettings.saveUsecase(mContext,usecasesInfo);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
     * if usecase is canceled ,the usecase is finished, and then the key: "is_usecase_canceled"
     * is "true"
     */
    public void usecaseCancel(String title, String subTitle, HashMap<String, Object> contents){
        if(usecasesInfo == null || title == null || !usecasesInfo.has(title)) return;
        if(contents == null) contents = new HashMap<>();
        // When some situation may cause subtitle was wrong, it may be useful to change the subtitle
        if(subTitle != null){
            try{
                ((JSONObject)usecasesInfo.get(title)).put("subtitle",subTitle);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        try {
            JSONObject contentsJSON = usecasesInfo.getJSONObject(title).getJSONObject("content");
            contentsJSON.put("is_usecase_canceled", true);
            contentsJSON.put("usecase_end", getTime(new Date()));
            for (Map.Entry<String, Object> entry : contents.entrySet()) {
                String key = entry.getKey();
                Object object = entry.getValue();
                if(object != null) {
                    contentsJSON.put(key, object);
                }
            }

            usecasesInfo.getJSONObject(title).put("content",contentsJSON);
            String mFileName = getTodaysLogFile();
            writeFile(usecasesInfo,ipath + mFileName,title);        //save to internal storage
            if(debug) writeFile(usecasesInfo,ePath + mFileName,title);       //save to external storage
            usecasesInfo.remove(title);
            UserSettings.saveUsecase(mContext,usecasesInfo);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
     *If usecase is ended ,the usecase is finished, and then the key: "is_usecase_canceled"
     * is "false".
     */
    public void usecaseEnd(String title, String subTitle, HashMap<String, Object> contents){
        if(usecasesInfo == null || title == null || !usecasesInfo.has(title)) return;
        if(contents == null) contents = new HashMap<>();
        try{
            // When some situation may cause subtitle was wrong, it may be useful to change the subtitle
            if(subTitle != null)
                usecasesInfo.getJSONObject(title).put("subtitle",subTitle);
            JSONObject contentsJSON = usecasesInfo.getJSONObject(title).getJSONObject("content");
            contentsJSON.put("is_usecase_canceled", false);
            contentsJSON.put("usecase_end", getTime(new Date()));

            for (Map.Entry<String, Object> entry : contents.entrySet()) {
                String key = entry.getKey();
                Object object = entry.getValue();
                if(object != null) {
                    contentsJSON.put(key, object);
                }
            }

            usecasesInfo.getJSONObject(title).put("content",contentsJSON);
            String mFileName = getTodaysLogFile();
            writeFile(usecasesInfo,ipath + mFileName,title);        //save to internal storage
            if(debug) writeFile(usecasesInfo,ePath + mFileName,title);       //save to external storage
        }catch (JSONException e){
            e.printStackTrace();
        }

        usecasesInfo.remove(title);
        UserSettings.saveUsecase(mContext, usecasesInfo);
    }

    /*
     * Upload the usecases, and remove it from local storage.
     * The local storage isn't the same as "usecaseInfo"
     */
    public void uploadUsecase(){
        final String fileName = getRecords();   //get history of usecases from local storage, it select the day except today
        if(fileName != null){
            JSONObject dataJson = new JSONObject();
            JSONArray records = new JSONArray();
            try {
                FileInputStream inputstream = new FileInputStream(new File(fileName));
                InputStreamReader inputstreamreader = new InputStreamReader(inputstream, charSet);
                BufferedReader bufferedReader = new BufferedReader(inputstreamreader);

                try {
                    for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                        records.put(new JSONObject(line));
                    }
                } finally {
                    bufferedReader.close();
                }

                dataJson.put("records", records);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String,Object> hashMap = getMapFormJson(dataJson);
            cHelper.request("POST", uploadAddress, hashMap, new InfoResponseListener() {

                @Override
                public void getInfoSuccess(Integer code, JSONObject response) {
                    Boolean result = false;
                    try {
                        result = response.getJSONObject("data").getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(result){
                        removeRecords(fileName, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                uploadUsecase();
                                return true;
                            }
                        });
                    }
                }

                @Override
                public void getInfoFailure(Integer code, String response) {

                }
            });
        }
    }

    /*
     * Get today's usecase from local storage
     */
    public JSONObject getUsecase(){
        String path = ipath + getTodaysLogFile();
        JSONObject dataJson = new JSONObject();
        if (creatFile(path)) {
            File file = new File(path);

            try {
                FileInputStream inputstream = new FileInputStream(file);
                InputStreamReader inputstreamreader = new InputStreamReader(inputstream, charSet);
                BufferedReader bufferedReader = new BufferedReader(inputstreamreader);
                JSONArray records = new JSONArray();

                try {
                    for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                        records.put(new JSONObject(line));
                    }
                } finally {
                    bufferedReader.close();
                }
                dataJson.put("records", records);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return dataJson;
    }

    /**
     * This method is used to clear files in External Storage.
     */
    public void clearExternalStorage(){
        if(ePath == null) return;
        if(creatFile(ePath)){
            File fe = new File(ePath);
            File[] files = fe.listFiles();
            if(files == null) return;
            for(int i = 0; i < files.length; i++){
                files[i].delete();
            }
        }
    }

    /**
     * When return, all of usecases loaded from the last activity were recorded in local storage.
     * therefore, when you wan to record the usecase, you need to load this data
     * and when the usecase finish or cancelException, you need to save this data in this activity.
     */
    public void loadPreviousUsecaseRecordInfo(){
        usecasesInfo = UserSettings.getUsecase(mContext);
    }

    /*
     * Write the data in the usecaseInfo (with a key, title) into local storage
     */
    private void writeFile(JSONObject fileJSON, String path, String title){
        if(fileJSON == null || path == null) return;
        File file = new File(path);
        try{
            String finalFileJson = fileJSON.getJSONObject(title).toString();
            if (creatFile(path)) {

                try {
                    FileOutputStream outputStream = new FileOutputStream(file,true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, charSet);
                    BufferedWriter writer = new BufferedWriter(outputStreamWriter);

                    if (finalFileJson != null)
                        writer.write(finalFileJson + "\r\n");

                    writer.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /*
     * Check if the file which stored usecases are exist.
     * If it doesn't exists, then create the directory and file
     */
    private Boolean creatFile(String filePath) {
        File file = new File(filePath);

        //file.getParentFile()是获取file的目录名
        if (!file.getParentFile().exists()) {
            //mkdirs创建多级目录
            file.getParentFile().mkdirs();
        }

        if (file.exists()) {
            return true;
        } else {
            try {
                if (file.createNewFile()) {  //创建文件
                    return true;
                }else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /*
     * Get the file path of today's usecase
     */
    private String getTodaysLogFile() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return "/usecase_"+ String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day)+".txt";
    }

    /*
     * When upload the usecases, they must be in local storage, so this method is used to get
     * the usecases in the days which are earlier than today
     */
    private String getRecords(){
        cHelper = new ConnectionHelperNextGen(mContext);
        String todayLogFile = ipath + getTodaysLogFile();
        File file = new File(ipath);
        if(!file.exists()) return null;
        File[] fileList = file.listFiles();
        List<File> files = new ArrayList<File>();
        if(fileList != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                String fileName = fileList[i].getAbsolutePath();
                if(fileName.equals(todayLogFile)) continue;
                files.add(fileList[i]);
            }
        }

        if(files.size() != 0) return files.get(0).getAbsolutePath();
        return null;
    }

    /*
     * When the usecases are uploaded, the data in local storage must be cleared
     */
    private void removeRecords(String records, Handler.Callback callback){
        File fileRemove = new File(records);
        fileRemove.delete();
        callback.handleMessage(new Message());
    }

    /*
     * Get the timestamp for ISO-8601
     */
    private String getTime(Date now){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return df.format(now);
    }

    /*
     * Used to upload data by this form:
     * {
     *  "<key>":"<value>",...,
     *  "<key>":{
     *      "<key>":"<value>",
     *      "<key>":"<value>"
     *      },
     *  "<key>":"<value>"
     * }
     */
    private HashMap getMapFormJson(JSONObject jsonObject){
        if(jsonObject == null) return null;
        try {
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String,Object> hashMap = new HashMap<>();
            while(iterator.hasNext()){
                String key = iterator.next();
                hashMap.put(key,jsonObject.get(key));
            }

            return hashMap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * Verify if the externalStorage is sdcard
     */
    private static boolean isSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private static JSONObject convertHashMapToJSONObject(HashMap<String, Object> contents){
        JSONObject jsonObject = new JSONObject();
        if(contents == null){
            return jsonObject;
        }else{
            for (String key: contents.keySet()) {
                Object value = contents.get(key);
                if (value != null){
                    try {
                        jsonObject.put(key, value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jsonObject;
        }
    }
}
