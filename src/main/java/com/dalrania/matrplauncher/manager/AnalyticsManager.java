/*
 * Sends an analytics event by passing its text as a "text" parameter to the analytics URL through
 * NetworkManager. The request is built inside a runnable posted to the main looper, so it joins
 * the queue on the main thread whichever thread calls registerEvent.
 */
package com.dalrania.matrplauncher.manager;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.fragment.LauncherUI;

import java.util.LinkedList;
import java.util.List;

public class AnalyticsManager {

    private final MainActivity mContext;
    private final Handler mHandler;

    public AnalyticsManager(MainActivity context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
    }

    public void registerEvent(LauncherUI ui, String text){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new LinkedList<>();
                params.add(new BasicNameValuePair("text", text));

                // The call turns off caching and the loading indicator and uses the 3000 ms
                // default timeout; with no error listener, a failure is retried until the UI is
                // removed.
                mContext.getNetworkManager().addStringRequestToQueue(ui, mContext.getNetworkDatabase().getAnalyticsUrl(), params,  false, false, null, null);
            }
        });
    }
}
