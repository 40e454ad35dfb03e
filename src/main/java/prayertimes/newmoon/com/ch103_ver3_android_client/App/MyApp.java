package prayertimes.newmoon.com.ch103_ver3_android_client.App;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.HttpsUtil;
import prayertimes.newmoon.com.ch103_ver3_android_client.Modules.PrepareEverything;

public class MyApp extends Application {

    public static MyApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        // MyApp.app is set once per process here and stays null until Application.onCreate runs.
        app = this;
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);

        //初始化https url connection
        HttpsUtil.initHttpsUrlConnection(this);

        // the bundled databases and starter audio into app storage, before any screen reads them
        new PrepareEverything().prepareExtractDB(this, new PrepareEverything.Callback() {
            @Override
            public void copyDBComplete() {
            }
        });
    }
}
