/*
 * Sends HTTP requests to one fixed server address through a single static AsyncHttpClient: JSON or
 * form requests, HTTPS posts, file uploads and file downloads. Each public entry point saves its
 * arguments in instance fields, shows a progress dialog, sends the request, and in the async
 * callback dismisses the dialog before notifying the caller's listener. Cookies read from
 * UserSettings go out as a header, and Set-Cookie response headers are saved back under the base
 * address. On a 401 or 405 response the failure handler runs login, a challenge-response exchange
 * made of a GET and then a POST to /login, using the stored credentials. It repeats the original
 * call from the saved fields only when the login reply carries data.result true, so one instance
 * should carry one request at a time.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHelperNextGen {

    /**
     * Prefix for the System.out trace lines, so output from every method can be filtered by class
     * name.
     */
    private final String TAG = "ConnectionHelperNextGen.";
    /**
     * These fields hold the arguments of the latest call so that the retry-after-login handlers
     * can resend it. userName and passWord persist between login calls, so a login map without
     * those keys reuses the previous values.
     */
    private String apiName, filePath, urlString,userName,passWord,requestMethod;
    private Context context;
    /**
     * Joined to apiName by plain concatenation, so apiName must start with "/". It is also the key
     * under which cookies are read and saved, and requestHttps keeps that key even though it sends
     * over https.
     */
    private String baseURL = "http://www.app-server.example";
    /**
     * Set by request and uploadRequest. The public request overloads leave one of the two
     * listeners null, so normally only one kind of result is delivered.
     */
    private InfoResponseListener infoListener;
    private DataResponseListener dataListener;
    /**
     * Receives login results as a Message whose obj is either a JSONObject reply or an Error.
     * Retry handlers tell the two apart with instanceof.
     */
    private Handler.Callback callback;
    /**
     * Kept only so a retry after re-login can resend the same parameters.
     */
    private HashMap<String, Object> conditionInfo;
    /**
     * Replaced on each showProgressDialog, so only the most recently shown dialog can be
     * dismissed. Every path pairs one show with one dismiss in its callback.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so headers, timeouts and the SSL factory set through it stay in effect for later
     * calls from every instance. A Cookie or Content-Type header added by one method is still sent
     * by the others.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private DownLoadResponseListener downLoadListener;

    /*
     构造函数（context）
     */
    public ConnectionHelperNextGen(Context cxt) {
        // Must be an Activity: the dialog helpers cast it to Activity to reach the UI thread. It
        // is also used for UserSettings, the assets holding the certificate and download temp
        // files.
        context = cxt;
    }

    /**
     * 供Activity调用的 （目前只支持json类型返回，暂不支持文件返回）
     *
     * @param requestMethod 请求方式
     * @param apiName       服务器端API名字
     * @param conditionInfo 条件map
     * @param listener      接口 成功返回的监听器
     */
    public void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, InfoResponseListener listener) {
        // For callers that want the response parsed into a JSONObject. The string listener slot is
        // passed as null.
        request(requestMethod, apiName, conditionInfo, listener, null);
    }

    public void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, DataResponseListener listener) {
        // For callers that want the raw response text. The JSONObject listener slot is passed as
        // null.
        request(requestMethod, apiName, conditionInfo, null, listener);
    }

    /**
     * HTTPS请求（以字符串形式返回结果）
     *
     * @param requestMethod 请求方式
     * @param apiName       服务器端API名字
     * @param conditionInfo 条件map
     * @param dataListener  成功返回的监听器
     */
    public void requestHttps(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, DataResponseListener dataListener) {
        // The dialog is shown before any work, and each callback below dismisses it first.
        showProgressDialog();
        this.requestMethod = requestMethod;
        this.apiName = apiName;
        this.urlString = baseURL.replaceFirst("^http://", "https://") + this.apiName;
        this.conditionInfo = conditionInfo;
        this.dataListener = dataListener;

        // A null map leaves params empty, and the request still goes out.
        RequestParams params = new RequestParams();
        if (conditionInfo != null) {
            for (Map.Entry<String, Object> entry : this.conditionInfo.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        // Cookies are looked up under the http base address, the same key the plain requests save
        // under, so the session is shared across both schemes.
        String cookies = UserSettings.getCookies(context, baseURL);
        client.addHeader("Cookie", cookies);
        // This header stays on the shared client until uploadRequest removes it, so later plain
        // requests may also carry it.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        // The factory is rebuilt from the bundled certificate on every call and then applies to
        // every later request made through the shared client.
        client.setSSLSocketFactory(getSocketFactory());

        //无论requestMethod为何，均以POST方式发送
        client.post(urlString, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgressDialog();
                // Decoded with the platform default charset. No JSON parsing is done on this path.
                String strRes = new String(responseBody);
                if (ConnectionHelperNextGen.this.dataListener != null) {
                    ConnectionHelperNextGen.this.dataListener.getDataSuccess(statusCode, strRes);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgressDialog();
                // Before retrying, the stored credentials are read back. login itself saves them
                // into UserSettings whenever they appear in its map.
                if (statusCode == 401 || statusCode == 405) {
                    //当登录失效时 自动更新登录状态并再次访问
                    String username = UserSettings.getUsername(context);
                    String password = UserSettings.getPassword(context);

                    HashMap<String, Object> loginInfo = new HashMap<>();
                    loginInfo.put("username",username);
                    loginInfo.put("password", password);
                    // The caller's listener is not notified if re-login fails, yields no "data",
                    // or has a false or missing result. In those cases this callback simply
                    // returns.
                    login("GET", "/get_login_string", loginInfo, new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (!(msg.obj instanceof Error)) {
                                JSONObject json = (JSONObject) msg.obj;
                                if (json.has("data")) {
                                    try {
                                        JSONObject data = json.getJSONObject("data");
                                        if (data.has("result") && data.getBoolean("result")) {
                                            // Resends whatever the fields hold when this runs, not
                                            // the arguments captured at the first attempt.
                                            requestHttps(ConnectionHelperNextGen.this.requestMethod, ConnectionHelperNextGen.this.apiName, ConnectionHelperNextGen.this.conditionInfo, ConnectionHelperNextGen.this.dataListener);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // login invokes handleMessage directly and ignores its return value.
                            return false;
                        }
                    });
                } else {
                    // A failure with no body reaches the listener as an empty string, never as
                    // null.
                    String strRes;
                    if(responseBody!= null){
                        strRes = new String(responseBody);
                    }else{
                        strRes = "";
                    }
                    if (ConnectionHelperNextGen.this.dataListener != null) {
                        ConnectionHelperNextGen.this.dataListener.getDataFailure(statusCode, strRes);
                    }
                }
            }
        });
    }

    /**
     * 基本网络请求（目前只支持utf-8编码 json类型返回，暂不支持文件返回）
     *
     * @param requestMethod 请求方式
     * @param apiName       服务器端API名字
     * @param conditionInfo 条件map
     * @param infoListener  以JSONObject形式返回结果的监听器
     * @param dataListener  以字符串形式返回结果的监听器
     */
    private void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, InfoResponseListener infoListener, DataResponseListener dataListener) {
        showProgressDialog();
        this.requestMethod = requestMethod;
        this.apiName = apiName;
        // Example: "/prayer" appended to the base address yields the base address followed by
        // "/prayer"; no slash is inserted.
        this.urlString = baseURL + this.apiName;
        this.conditionInfo = conditionInfo;
        this.infoListener = infoListener;
        this.dataListener = dataListener;

        RequestParams params = new RequestParams();
        if (conditionInfo != null) {
            for (Map.Entry<String, Object> entry : this.conditionInfo.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        String cookies = UserSettings.getCookies(context, baseURL);
        client.addHeader("Cookie", cookies);
        // 6000 ms, set on the shared client, so it also governs later requests from any instance.
        client.setConnectTimeout(6000);

        // The comparison is case-sensitive: "get" or "post" falls through to the
        // unsupported-method branch.
        if("GET".equals(this.requestMethod)){
            // The parameters are sent as the query string of the GET.
            client.get(urlString, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dismissProgressDialog();
                    System.out.println(TAG+"request : onSuccess   statusCode"+statusCode);
                    try {
                        // Each header prints as "Name: value". Splitting on the first colon only
                        // (limit 2) keeps colons inside the value. The text before the first ';'
                        // drops attributes: "Set-Cookie: sid=abc; Path=/" stores "sid=abc". This
                        // GET path stops after the first Set-Cookie.
                        for (int i = 0; i < headers.length; i++) {
                            String curString = headers[i].toString();
                            String[] strArray = curString.split("\\:", 2);
                            if (strArray[0].equals("Set-Cookie")) {
                                List<String> value = new ArrayList<>();
                                value.add(strArray[1].trim().split(";")[0]);
                                UserSettings.saveCookies(context, value, baseURL);
                                break;
                            }
                        }
                        String strRes = new String(responseBody);
                        JSONObject jsonObject;
                        // An empty body becomes an empty object, so the JSON listener receives
                        // success rather than a parse failure.
                        if (strRes.length() == 0) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(strRes);
                        }

                        // Both listeners are checked, because the private overload can carry
                        // either or both of them.
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataSuccess(statusCode, strRes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String strRes = new String(responseBody);
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, strRes);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataSuccess(statusCode, strRes);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();
                    System.out.println(TAG+"request :  -- onFailure -- statusCode : "+statusCode);
                    // An expired session triggers the same re-login-then-retry flow as
                    // requestHttps, resending through this method with both saved listeners.
                    if (statusCode == 401 || statusCode == 405) {
                        //当登录失效时 自动更新登录状态并再次访问
                        String username = UserSettings.getUsername(context);
                        String password = UserSettings.getPassword(context);

                        HashMap<String, Object> loginInfo = new HashMap<>();
                        loginInfo.put("username",username);
                        loginInfo.put("password", password);
                        login("GET", "/get_login_string", loginInfo, new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                if (!(msg.obj instanceof Error)) {
                                    JSONObject json = (JSONObject) msg.obj;
                                    System.out.println(TAG+"request : callback json : "+json);
                                    if (json.has("data")) {
                                        try {
                                            JSONObject data = json.getJSONObject("data");
                                            if (data.has("result") && data.getBoolean("result")) {
                                                request(ConnectionHelperNextGen.this.requestMethod, ConnectionHelperNextGen.this.apiName, ConnectionHelperNextGen.this.conditionInfo, ConnectionHelperNextGen.this.infoListener, ConnectionHelperNextGen.this.dataListener);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // A null body, as when no response arrived, is replaced by a fixed message
                        // string, so listeners never receive null text.
                        String strRes;
                        if(responseBody!= null){
                            strRes = new String(responseBody);
                        }else{
                        strRes = "无法链接服务器" ;    
                        } 
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, strRes);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataFailure(statusCode, strRes);
                        }
                    }
                }
            });
        }else if("POST".equals(this.requestMethod)){
            // POST sends the whole map as one JSON document rather than form fields. A null map
            // produces a null entity, so no body is sent.
            JSONObject jsonObject = getJSONFromMap(conditionInfo);
            System.out.println(TAG+"request : 上传到服务器的数据 JSONObject : "+jsonObject);
            StringEntity se = null;
            if(jsonObject == null){
                se = null;
            }else{
                // The charset is given explicitly so non-ASCII values in the map are encoded as
                // UTF-8, matching the declared content type.
                se = new StringEntity(jsonObject.toString(),"UTF-8");
            }
            client.post(context,urlString,se,"application/json;charset=utf-8",new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Unlike the GET path, every Set-Cookie header is saved, each through its own
                    // one-element list. The dialog is dismissed only after the cookies are stored.
                    try {
                        for (int i = 0; i < headers.length; i++) {
                            String curString = headers[i].toString();
                            String[] strArray = curString.split("\\:", 2);
                            if (strArray[0].equals("Set-Cookie")) {
                                List<String> value = new ArrayList<>();
                                value.add(strArray[1].trim().split(";")[0]);
                                UserSettings.saveCookies(context, value, baseURL);
                            }
                        }
                        dismissProgressDialog();
                        String strRes = new String(responseBody);
                        // The body is parsed only when a JSON listener exists, so a caller with
                        // only a string listener never reaches the JSONException branch.
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            JSONObject jsonObject;
                            if (strRes.length() == 0) {
                                jsonObject = new JSONObject("{}");
                            } else {
                                jsonObject = new JSONObject(strRes);
                            }
                            ConnectionHelperNextGen.this.infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataSuccess(statusCode, strRes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String strRes = new String(responseBody);
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, strRes);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataSuccess(statusCode, strRes);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();

                    // A 401 or 405 runs login and, on a true data.result, resends the saved
                    // request through this method.
                    if (statusCode == 401 || statusCode == 405) {
                        //当登录失效时 自动更新登录状态并再次访问
                        String username = UserSettings.getUsername(context);
                        String password = UserSettings.getPassword(context);

                        HashMap<String, Object> loginInfo = new HashMap<>();
                        loginInfo.put("username",username);
                        loginInfo.put("password", password);
                        login("GET", "/get_login_string", loginInfo, new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                if (!(msg.obj instanceof Error)) {
                                    JSONObject json = (JSONObject) msg.obj;
                                    if (json.has("data")) {
                                        try {
                                            JSONObject data = json.getJSONObject("data");
                                            if (data.has("result") && data.getBoolean("result")) {
                                                request(ConnectionHelperNextGen.this.requestMethod, ConnectionHelperNextGen.this.apiName, ConnectionHelperNextGen.this.conditionInfo, ConnectionHelperNextGen.this.infoListener, ConnectionHelperNextGen.this.dataListener);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // A null body yields the same fixed connection message as the GET branch.
                        String strRes;
                        if(responseBody!= null){
                        strRes = new String(responseBody);
                        }else{
                        strRes = "无法链接服务器" ;
                        }
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, strRes);
                        }
                        if (ConnectionHelperNextGen.this.dataListener != null) {
                            ConnectionHelperNextGen.this.dataListener.getDataFailure(statusCode, strRes);
                        }
                    }
                }
            });
        }else{
            // No request is sent. The dialog is closed and both listeners, when present, get
            // status 0 with a fixed message.
            dismissProgressDialog();
            System.out.println(TAG+"request : 当前的请求方式为:"+requestMethod+",请修改请求方式为GET或POST");
            if (infoListener != null) {
                infoListener.getInfoFailure(0, "请求方式不支持");
            }
            if (dataListener != null) {
                dataListener.getDataFailure(0, "请求方式不支持");
            }
        }


    }

    /**
     * 登陆请求
     *
     * @param requestMethod 请求方式
     * @param apiName       服务器API地址
     * @param conditionInfo 条件哈希表
     * @param callback      登陆状态监听
     */
    //用来登陆
    public void login(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, Handler.Callback callback) {
        // Login is two steps: this GET fetches a challenge, then checkLogin posts the derived
        // answer. The callback is stored in a field because the async handler and checkLogin both
        // read it from there.
        showProgressDialog();
        this.callback = callback;
        this.urlString = this.baseURL + apiName;
        RequestParams params = new RequestParams();
        // Credentials found in the map are also saved to UserSettings, which is where the retry
        // handlers read them back from.
        if ( conditionInfo != null){
            if (conditionInfo.containsKey("username")) {
                this.userName = (String) conditionInfo.get("username");
                UserSettings.saveUsername(context,this.userName);
            }
            if (conditionInfo.containsKey("password")) {
                this.passWord = (String) conditionInfo.get("password");
                UserSettings.savePassword(context,this.passWord);
            }
        }

        // Only the username goes to the server in this step. The password stays on the device and
        // is used below to check the challenge and derive the answer.
        params.put("username",this.userName);
        // Only GET is handled. Any other method closes the dialog, prints a line and never calls
        // the callback.
        if("GET".equals(requestMethod)){
            client.get(this.urlString, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Cookies from this reply are saved before checkLogin runs. checkLogin
                        // reads them back as its Cookie header, which keeps both steps in one
                        // session.
                        for (int i = 0; i < headers.length; i++) {
                            String curString = headers[i].toString();
                            String[] strArray = curString.split("\\:", 2);
                            if (strArray[0].equals("Set-Cookie")) {
                                List<String> vlaue = new ArrayList<String>();
                                vlaue.add(strArray[1].trim().split(";")[0]);
                                UserSettings.saveCookies(context, vlaue, baseURL);
                            }
                        }
                        dismissProgressDialog();
                        String strRes = new String(responseBody);
                        JSONObject jsonObject;
                        // An empty body becomes an empty object. That object has no "data", so it
                        // is handed to the callback unchanged.
                        if (strRes.length() == 0) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(strRes);
                        }
                        if (jsonObject.has("data")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // getJSONObject and getString throw JSONException when a key is
                            // absent. The catch below then turns that into an Error for the
                            // callback.
                            JSONObject challenge_1 = dataObject.getJSONObject("challenge_1");
                            String c = challenge_1.getString("c");
                            String r = challenge_1.getString("r");

                            boolean parseResult = false;
                            // A null or empty password skips the comparison, leaving parseResult
                            // false, so the callback receives an Error.
                            if (passWord != null && passWord.length()!=0){
                                parseResult = CompareLoginHmacMD5String.compareLoginHmacMD5(c,r,passWord);
                            }

                            if (parseResult) {
                                /*字符串比较成功开始请求hmm*/
                                String challenge_2 = dataObject.getString("challenge_2");//请求hmm需要的条件
                                // The value posted as "hmm" is derived from challenge_2 and the
                                // password, then trimmed of surrounding whitespace.
                                String hmm = CompareLoginHmacMD5String.getBase64String(challenge_2, passWord).trim();
                                System.out.println(TAG+"login : "+" -- hmm length--　" +hmm.length());
                                // r_2 must be present: getString throws otherwise, which sends
                                // control to the server-data Error branch instead of checkLogin.
                                String r_2 = dataObject.getString("r_2");
                                System.out.println(TAG+"login : "+" -- r_2 string -- : "+r_2+"　-- r_2 length--　" +r_2.length());
                                HashMap<String, Object> conditionInfo = new HashMap<>();
                                conditionInfo.put("hmm",hmm);
                                // The same callback is passed on, so the JSON reply of /login is
                                // what the retry handlers inspect for data.result.
                                checkLogin("POST", "/login", conditionInfo, ConnectionHelperNextGen.this.callback);
                            } else {
                                if (ConnectionHelperNextGen.this.callback != null) {
                                    Message msg = new Message();
                                    msg.obj = new Error("密码错误");
                                    ConnectionHelperNextGen.this.callback.handleMessage(msg);
                                }
                            }
                        } else {
                            // A reply without "data" is passed through as is. Retry handlers see
                            // no "data" and do not resend.
                            if (ConnectionHelperNextGen.this.callback != null) {
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                ConnectionHelperNextGen.this.callback.handleMessage(msg);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ConnectionHelperNextGen.this.callback != null) {
                            Message msg = new Message();
                            msg.obj = new Error("服务器返回数据错误");
                            ConnectionHelperNextGen.this.callback.handleMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any failure here, including a 401, yields an Error. login itself never
                    // starts another login, so retries cannot nest from this point.
                    dismissProgressDialog();
                    if (ConnectionHelperNextGen.this.callback != null) {
                        Message msg = new Message();
                        msg.obj = new Error("无法链接服务器");
                        ConnectionHelperNextGen.this.callback.handleMessage(msg);
                    }
                }
            });
        }else{
            dismissProgressDialog();
            System.out.println(TAG+"login : 当前的请求方式为:"+requestMethod+",请修改请求方式为GET");
        }
    }

    /**
     * Posts the challenge answer as a JSON body, carrying the cookies that login stored from the
     * challenge reply.
     */
    private void checkLogin(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, Handler.Callback callback) {
        showProgressDialog();
        this.callback = callback;
        this.urlString = this.baseURL + apiName;
        JSONObject jsonObject = getJSONFromMap(conditionInfo);
        String cookies = UserSettings.getCookies(context, baseURL);
        client.addHeader("Cookie", cookies);
        if("POST".equals(requestMethod)){
            StringEntity se = null;
            try {
                // This constructor declares UnsupportedEncodingException, which is why the block
                // is wrapped in a catch.
                se = new StringEntity(jsonObject.toString());
                // A 60-second timeout set on the shared client, which stays in effect for later
                // requests.
                client.setTimeout(60*1000);
                client.post(context,urlString,se,"application/json;charset=utf-8",new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                        System.out.println(TAG+"checkLogin : -- onSuccess --" +"statusCode : "+i);
                        dismissProgressDialog();
                        for (int j = 0; j < headers.length; j++) {
                            String curString = headers[j].toString();
                            String[] strArray = curString.split("\\:", 2);
                            if (strArray[0].equals("Set-Cookie")) {
                                List<String> vlaue = new ArrayList<String>();
                                vlaue.add(strArray[1].trim().split(";")[0]);
                                UserSettings.saveCookies(context, vlaue, baseURL);
                            }
                        }

                        // No empty-body substitution is made here. An empty or non-JSON reply
                        // fails to parse and reaches the callback as an Error.
                        String strRes = new String(responseBody);
                        if (ConnectionHelperNextGen.this.callback != null) {
                            try {
                                Message msg = new Message();
                                JSONObject jsonObject1 = new JSONObject(strRes);
                                msg.obj = jsonObject1;
                                ConnectionHelperNextGen.this.callback.handleMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message msg = new Message();
                                msg.obj = new Error("服务器返回数据错误");
                                ConnectionHelperNextGen.this.callback.handleMessage(msg);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                        // Every transport or HTTP failure is reported only as an Error, with the
                        // status code dropped.
                        dismissProgressDialog();
                        if (ConnectionHelperNextGen.this.callback != null) {
                            Message msg = new Message();
                            msg.obj = new Error("无法链接服务器");
                            ConnectionHelperNextGen.this.callback.handleMessage(msg);
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            // Only prints. The callback is not invoked, so a waiting retry handler never runs.
            System.out.println(TAG+"checkLogin : checkLogin 请求方式不对，请开发人员修改login方法内调用checkLogin时的请求方式为POST");
        }
    }

    /**
     * 上传文件
     *
     * @param apiName      服务器API地址
     * @param filePath     文件路径
     * @param infoListener 上传信息返回监听
     */
    public void uploadRequest(String apiName, String filePath, InfoResponseListener infoListener) {
        // Sends the file as the multipart part "file". The saved apiName, filePath and
        // infoListener let a re-login retry resend the same upload.
        showProgressDialog();
        this.apiName = apiName;
        this.urlString = baseURL + this.apiName;
        this.filePath = filePath;
        this.infoListener = infoListener;

        try {
            RequestParams params = new RequestParams();
            File file = new File(this.filePath);
            // params.put throws FileNotFoundException, an IOException, when the path has no file.
            // The outer catch then only prints it, and no listener is called.
            params.put("file", file);
            String cookies = UserSettings.getCookies(context, baseURL);
            // Here the Cookie header is added only when a non-empty cookie string exists.
            if (cookies != null && cookies.length() > 0) {
                client.addHeader("Cookie", cookies);
            }
            // Removes a Content-Type left on the shared client by requestHttps, so the multipart
            // body can declare its own type.
            client.removeHeader("Content-Type");
            client.post(this.urlString, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        for (int i = 0; i < headers.length; i++) {
                            String curString = headers[i].toString();
                            // This split has no limit: strArray[1] is the value up to the next
                            // colon, and the part before the first ';' is saved. "Set-Cookie:
                            // sid=abc; Path=/" still stores "sid=abc".
                            String[] strArray = curString.split("\\:");
                            if (strArray[0].equals("Set-Cookie")) {
                                List<String> vlaue = new ArrayList<String>();
                                String[] strV = strArray[1].trim().split(";");
                                vlaue.add(strV[0]);
                                UserSettings.saveCookies(context, vlaue, baseURL);
                            }
                        }
                        dismissProgressDialog();
                        String strRes = new String(responseBody);
                        JSONObject jsonObject;
                        if (strRes.length() == 0) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(strRes);
                        }
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            // A non-JSON reply goes to the listener as failure, carrying the raw
                            // body text.
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, new String(responseBody));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();
                    // An expired session triggers re-login, then the same upload is resent from
                    // the saved fields.
                    if (statusCode == 401 || statusCode == 405) {
                        //当登录失效时 自动更新登录状态并再次访问
                        String username = UserSettings.getUsername(context);
                        String password = UserSettings.getPassword(context);

                        HashMap<String, Object> loginInfo = new HashMap<>();
                        loginInfo.put("username",username);
                        loginInfo.put("password", password);
                        login("GET", "/get_login_string", loginInfo, new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                if (!(msg.obj instanceof Error)) {
                                    JSONObject json = (JSONObject) msg.obj;
                                    if (json.has("data")) {
                                        try {
                                            JSONObject data = json.getJSONObject("data");
                                            if (data.has("result") && data.getBoolean("result")) {
                                                uploadRequest(ConnectionHelperNextGen.this.apiName, ConnectionHelperNextGen.this.filePath, ConnectionHelperNextGen.this.infoListener);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // A null body reaches the listener as an empty string.
                        String strRes;
                        if(responseBody!= null){
                            strRes = new String(responseBody);
                            }else{
                            strRes = "";
                            } 
                        if (ConnectionHelperNextGen.this.infoListener != null) {
                            ConnectionHelperNextGen.this.infoListener.getInfoFailure(statusCode, strRes);
                        }
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * 下载文件
     *
     * @param apiName          服务器API地址
     * @param downLoadListener 下载状态监听
     */
    public void downloadRequest(String apiName, DownLoadResponseListener downLoadListener) {
        // No Cookie header is added here, but any header left on the shared client by earlier
        // calls is still sent.
        showProgressDialog();
        this.apiName = apiName;
        this.urlString = baseURL + this.apiName;
        this.downLoadListener = downLoadListener;
        // The handler writes the response body to a file that it creates from the context, and
        // passes that file to both callbacks.
        client.get(this.urlString, new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dismissProgressDialog();
                // A 401 or 405 triggers re-login, then downloadRequest is called again with the
                // saved apiName and listener.
                if (statusCode == 401 || statusCode == 405) {
                    //当登录失效时 自动更新登录状态并再次访问
                    String username = UserSettings.getUsername(context);
                    String password = UserSettings.getPassword(context);

                    HashMap<String, Object> loginInfo = new HashMap<>();
                    loginInfo.put("username",username);
                    loginInfo.put("password", password);
                    login("GET", "/get_login_string", loginInfo, new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (!(msg.obj instanceof Error)) {
                                JSONObject json = (JSONObject) msg.obj;
                                if (json.has("data")) {
                                    try {
                                        JSONObject data = json.getJSONObject("data");
                                        if (data.has("result") && data.getBoolean("result")) {
                                            downloadRequest(ConnectionHelperNextGen.this.apiName, ConnectionHelperNextGen.this.downLoadListener);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    // The listener receives the handler's file even on failure, so it must check
                    // statusCode before trusting the contents.
                    if (ConnectionHelperNextGen.this.downLoadListener != null) {
                        ConnectionHelperNextGen.this.downLoadListener.onDownLoadFailure(statusCode, file);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dismissProgressDialog();

                if (ConnectionHelperNextGen.this.downLoadListener != null) {
                    ConnectionHelperNextGen.this.downLoadListener.onDownLoadSuccess(statusCode, file);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The parent call runs first, then the byte counts are forwarded unchanged to the
                // listener.
                super.onProgress(bytesWritten, totalSize);
                if (ConnectionHelperNextGen.this.downLoadListener != null) {
                    ConnectionHelperNextGen.this.downLoadListener.onDownLoadProgress(bytesWritten, totalSize);
                }
            }
        });
    }

    /**
     * Builds a keystore whose only trust entry is the certificate bundled as an asset. Each
     * checked exception is printed, and the method then returns null.
     */
    private SSLSocketFactory getSocketFactory() {
        SSLSocketFactory socketFactory = null;

        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The asset path is relative to the app's assets folder, and the certificate must be
            // in X.509 form.
            InputStream caInput = context.getAssets().open("certs/ch103.cer");

            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // The stream is closed whether or not parsing succeeds.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before entries can be set. Loading with null input creates
            // an empty store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Only certificates chaining to the bundled CA are trusted
            socketFactory = new SSLSocketFactory(keyStore);
            // The strict verifier requires the server host name to match the certificate, with
            // wildcards covering only one name level.
            socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }

    //ProgressDialog提示
    private void showProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because dialogs may only be touched there. Callers may
                // start on other threads, such as a retry inside a response handler.
                progressDialog = ProgressDialog.show(context, "", "请等待...");
            }
        });
    }

    //取消ProgressDialog提示
    private void dismissProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts on whichever dialog the field holds when this runnable runs, which is the
                // most recently shown one.
                progressDialog.dismiss();
            }
        });
    }


    //HashMap转JSONObject
    private JSONObject getJSONFromMap(HashMap<String, Object> params){
        // A null map yields null rather than an empty object. The POST branch of request relies on
        // that to send no body.
        if(params == null){
            return null;
        }else {
            // Builds a JSON object from the map's entries, so each key becomes a top-level JSON
            // field.
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject;
        }
    }
}
