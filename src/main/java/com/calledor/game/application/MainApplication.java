/*
 * Sets up process-wide services when the app starts: it registers an activity lifecycle tracker,
 * activates Yandex AppMetrica and AppsFlyer with keys read from string resources, redirects logcat
 * into a file under the app's external files directory, asks for Wi-Fi as the preferred network,
 * and builds the Downloader that becomes the one global instance. The steps run in sequence inside
 * onCreate. Code that reads Downloader.instance depends on onCreate having already run.
 */
package com.calledor.game.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.appsflyer.AppsFlyerLib;
import com.dalrania.matrplauncher.R;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import roulette.RouletteRow;

import download.Downloader;

import store.DownloadStore;

import lifecycle.ActivityLifecycleTracker;

import connection.DownloadConnectionFactory;

import java.io.File;

public class MainApplication extends Application
{
    public boolean initialized = false;

    @Override
    public final void onCreate() {  
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        /* Initialize the Yandex AppMetrics */
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_api_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        /* Initialize the AppsFlyer tracking */
        AppsFlyerLib.getInstance().setOneLinkCustomDomain("links.game.example");
        // AppsFlyer is initialised with the same key that start receives on the next line, and
        // init comes before start.
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_api_key), null, this);
        AppsFlyerLib.getInstance().start(this, getString(R.string.appsflyer_api_key));

        try {
            // Check if folder exists
            File gameData = new File(getExternalFilesDir(null), "GAMEDATA");
            if (!gameData.exists())
                gameData.mkdirs();

            // The log file is deleted and recreated on every launch, so it holds output from the
            // current run only. logcat -c clears the buffer before logcat -f starts writing to the
            // file. Any failure in these steps is printed and ignored, so startup continues
            // without the log file.
            File logFile = new File(getExternalFilesDir(null), "GAMEDATA/logcat.txt");
            if (logFile.exists())
                logFile.delete();

            logFile.createNewFile();
            Runtime.getRuntime().exec("logcat -c");
            Runtime.getRuntime().exec("logcat -f " + logFile.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Prefer wifi as the network type
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any exception here is discarded, so a refused network preference does not stop startup.
        try {
            connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) { }

        /* Initialize the OkDownload service */
        Downloader downloadBuidler = new Downloader(this);
        // The read and connect timeouts are both set to 30000 before the connection factory is
        // built from this config.
        RouletteRow connectionConfig = new RouletteRow(13, 0);
        connectionConfig.readTimeout = 30000;
        connectionConfig.connectTimeout = 30000;
        downloadBuidler.connectionFactory = new DownloadConnectionFactory(connectionConfig);
        downloadBuidler.store = new DownloadStore(this);
        // build() is called only after the connection factory and store are assigned, so the built
        // downloader receives both.
        Downloader downloader = downloadBuidler.build();

        // Install it as the single global instance
        if (Downloader.instance != null) {
            throw new IllegalArgumentException("OkDownload must be null.");
        }
        // The null check is repeated inside the lock so that two threads cannot both pass the
        // unlocked check and install different instances. A second run of onCreate in the same
        // process throws.
        synchronized (Downloader.class) {
            if (Downloader.instance != null) {
                throw new IllegalArgumentException("OkDownload must be null.");
            }
            Downloader.instance = downloader;
        }
    }
};
