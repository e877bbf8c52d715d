/*
 * Runs the launcher's HTTP GET requests and image loads, grouped by the LauncherUI that asked for
 * them. Each UI gets its own Volley queue and its own list of Glide targets, created on first use
 * and dropped by removeAllObjectRequests. Callbacks deliver results only while the UI still has an
 * entry, so a removed UI gets nothing. Each text request carries the AuthManager account and
 * session values and a device id. It may hold a LoadingFragment reference while in flight and is
 * retried after errors unless its error listener returns false.
 */
package com.dalrania.matrplauncher.manager;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.fragment.LauncherUI;
import com.dalrania.matrplauncher.fragment.LoadingFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private final MainActivity mContext;
    private final Handler mHandler;

    /**
     * A key here is what keeps a UI receiving callbacks and retries; removing it silences every
     * pending result for that UI.
     */
    private final ArrayMap<LauncherUI, RequestQueue> mQueueMap;
    /**
     * Targets are kept per UI so removeAllImageRequests can clear the loads still pending.
     */
    private final ArrayMap<LauncherUI, ArrayList<Target<?>>> mImageQueueMap;
    /**
     * Keyed by the base URL plus the caller's encoded parameters. The auth parameters added by
     * getProcessedUrl are not part of the key.
     */
    private final ArrayMap<String, String> mCacheMap;

    /**
     * Shared across all UIs and used only to scale the retry delay; Volley delivers callbacks on
     * the main thread by default, where it is changed.
     */
    private int mRequestsInQueue;

    public NetworkManager(MainActivity context) {
        mQueueMap = new ArrayMap<>();
        mImageQueueMap = new ArrayMap<>();
        mCacheMap = new ArrayMap<>();
        mHandler = new Handler(Looper.getMainLooper());
        mRequestsInQueue = 0;
        mContext = context;
    }

    /**
     * The shorter overloads fill in a 3000 ms timeout and no listeners, so a response only reaches
     * the cache.
     */
    public void addStringRequestToQueue(LauncherUI ui, String url) {
        addStringRequestToQueue(ui, url, null, false, true, 3000, null, null);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, boolean saveData) {
        addStringRequestToQueue(ui, url, null, saveData, true, 3000, null, null);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, boolean saveData, boolean showLoading, long timeout) {
        addStringRequestToQueue(ui, url, null, saveData, showLoading, timeout, null, null);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, List<NameValuePair> params, boolean saveData) {
        addStringRequestToQueue(ui, url, params, saveData, true, 3000, null, null);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, List<NameValuePair> params, boolean saveData, boolean showLoading, long timeout) {
        addStringRequestToQueue(ui, url, params, saveData, showLoading, timeout, null, null);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, List<NameValuePair> params, boolean saveData, boolean showLoading, StringResponseListener listener, StringErrorListener errorListener) {
        addStringRequestToQueue(ui, url, params, saveData, showLoading,3000, listener, errorListener);
    }

    public void addStringRequestToQueue(LauncherUI ui, String url, List<NameValuePair> params, boolean saveData, boolean showLoading, long timeout, StringResponseListener responseListener, StringErrorListener errorListener){
        // Creating a queue, or a LoadingFragment reference, needs the live activity.
        if(mContext.isDestroyed())
            return;

        // The cache is read only when saveData is set. Responses are stored whatever saveData
        // is, under the URL and its parameters, and the first stored response for them is kept. A
        // cache hit answers synchronously and registers no loading reference.
        final String cacheKey = params == null ? url : url + "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8);
        if(saveData && mCacheMap.containsKey(cacheKey)){
            if(responseListener != null)
                responseListener.onResponse(mCacheMap.get(cacheKey));
            return;
        }

        // An absolute deadline lets a retry get the time left. Example: timeout 3000 at t=0,
        // failure at 500, retry at 2500 gets 500 ms.
        long curTicks = System.currentTimeMillis() + timeout;
        RequestQueue requestQueue = getQueueFromObject(ui);

        String urlProcessed = getProcessedUrl(url, params);

        // The processed URL is the LoadingFragment reference key; addReference gets the same
        // string through getUrl.
        final String params_url = urlProcessed;

        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, urlProcessed, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The count drops even when the UI has gone, because this response is no longer in
                // flight.
                mRequestsInQueue--;
                if(mQueueMap.containsKey(ui)) {
                    // Re-encoding as ISO-8859-1 and decoding as UTF-8 recovers UTF-8 text when
                    // Volley decoded the body as ISO-8859-1.
                    String decodedResponse = new String(response.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if(!mCacheMap.containsKey(cacheKey))
                        mCacheMap.put(cacheKey, decodedResponse);
                    if(responseListener != null)
                        responseListener.onResponse(decodedResponse);
                }

                // The reference is removed even when the UI was dropped, so the loading indicator
                // does not wait on it.
                if(showLoading)
                    ((LoadingFragment)mContext.GetUI(LoadingFragment.class)).removeReference(params_url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestsInQueue--;
                if(mQueueMap.containsKey(ui)) {
                    // The message is the first entry of the JSON body's "errors" array, else the
                    // error's class name. Example: {"errors":[{"message":"Bad session"}]} logs
                    // "Bad session"; an unparsable body leaves "null".
                    String message = "null";
                    try {
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            JSONObject response = new JSONObject(responseBody);
                            JSONArray errors = response.getJSONArray("errors");

                            message = errors.getJSONObject(0).getString("message");
                        }
                        else {
                            String errName = error.getClass().getSimpleName();
                            if(!errName.isEmpty())
                                message = errName;
                        }
                    } catch (JSONException ignored) { }

                    // The processed URL carries the session hash, so only the base URL is logged
                    Log.d("launcher", String.format("Volley error: %s on %s", message, url));

                    // With no listener every error counts as handled and is retried; a listener
                    // returning false stops the retry.
                    boolean handled = true;
                    if(errorListener != null)
                        handled = errorListener.onError(error);

                    if(handled) {
                        // The delay grows with load. Example: with two other requests in flight
                        // the wait is (2 + 1) * 2000 = 6000 ms. The loading reference stays up
                        // during the wait.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (showLoading)
                                    ((LoadingFragment) mContext.GetUI(LoadingFragment.class)).removeReference(params_url);
                                // A UI removed during the wait gets no retry; otherwise the retry
                                // passes the cache check again only if saveData is set.
                                if (mQueueMap.containsKey(ui))
                                    addStringRequestToQueue(ui, url, params, saveData, showLoading, curTicks - System.currentTimeMillis(), responseListener, errorListener);
                            }
                        }, (mRequestsInQueue + 1) * 2000L);
                        return;
                    }
                }
                // Reached when the UI is gone or the listener declined the retry, so the request
                // ends here.
                if(showLoading)
                    ((LoadingFragment)mContext.GetUI(LoadingFragment.class)).removeReference(params_url);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("User-Agent", "samplegames.matrp.launcher");
                return params;
            }
        };

        // The timeout goes to the LoadingFragment together with the reference.
        if(showLoading)
            ((LoadingFragment)mContext.GetUI(LoadingFragment.class)).addReference(stringRequest.getUrl(), timeout);


        // The count rises before the request is queued, so a callback can never bring it below its
        // start value.
        mRequestsInQueue++;
        requestQueue.add(stringRequest);
    }

    /**
     * Matches by prefix against processed URLs, which carry query parameters, so a base URL
     * cancels all its variants. References are removed and the in-flight count lowered here
     * because cancelled requests get no callback.
     */
    public void removeObjectRequestsFromURL(LauncherUI ui, final String url){
        RequestQueue queue = mQueueMap.get(ui);
        if(queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (request.getUrl().startsWith(url)) {
                        // Only requests not yet cancelled are counted down, so a request cancelled
                        // twice is not subtracted twice.
                        if (!request.isCanceled())
                            mRequestsInQueue--;
                        ((LoadingFragment) mContext.GetUI(LoadingFragment.class)).removeReference(request.getUrl());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The listener is called only while the UI still has a target list, and it must be non-null.
     */
    public void addImageRequestToQueue(LauncherUI ui, String image, final ImageResponseListener listener){
        if(mContext.isDestroyed())
            return;

        final CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if(mImageQueueMap.containsKey(ui)) {
                    listener.onResponse(resource);
                    getImageQueueFromObject(ui).remove(this);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        };

        GlideUrl glideUrl = new GlideUrl(image, new LazyHeaders.Builder()
                .addHeader("User-Agent", "samplegames.matrp.cldownloader.pictures")
                .build());

        // The target is registered before the load starts, so it is in the list even if Glide
        // delivers at once from its memory cache; onResourceReady then removes it.
        getImageQueueFromObject(ui).add(target);

        Glide.with(mContext)
                .load(glideUrl)
                .into(target);
    }

    public void clearCachedData(){
        mCacheMap.clear();
    }

    public void removeCacheFromUrl(String url){
        // Matches exact keys only. Entries stored with parameters have a "?" suffix in their key,
        // so only parameterless URLs are removed here.
        while(mCacheMap.containsKey(url)){
            mCacheMap.remove(url);
        }
    }

    /**
     * Cancels ui's requests and drops and stops its queue, so in-flight callbacks and pending
     * retries for ui are ignored and its threads end. Its images are then cleared.
     */
    public void removeAllObjectRequests(LauncherUI ui){
        // Removing the entry and calling stop ends the queue's dispatcher threads. A later request
        // for the same UI creates a fresh queue.
        while(mQueueMap.get(ui) != null) {
            mQueueMap.get(ui).cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    if (!request.isCanceled())
                        mRequestsInQueue--;
                    ((LoadingFragment) mContext.GetUI(LoadingFragment.class)).removeReference(request.getUrl());
                    return true;
                }
            });
            mQueueMap.remove(ui).stop();
        }
        // Images are cleared after the queue is gone, so text and image callbacks for the UI both
        // stop.
        removeAllImageRequests(ui);
    }

    public void removeAllImageRequests(LauncherUI ui){
        // Glide.with throws for a destroyed activity, so nothing is cleared in that case.
        if(mContext.isDestroyed())
            return;

        while(mImageQueueMap.containsKey(ui)){
            ArrayList<Target<?>> targets = mImageQueueMap.get(ui);
            if(targets != null){
                for(Target<?> target : targets){
                    Glide.with(mContext).clear(target);
                }
            }

            mImageQueueMap.remove(ui);
        }
    }

    /**
     * Creates the queue on first use, so any request registers the UI again, even after
     * removeAllObjectRequests.
     */
    private RequestQueue getQueueFromObject(LauncherUI ui){
        if(!mQueueMap.containsKey(ui))
            mQueueMap.put(ui, Volley.newRequestQueue(mContext));
        return mQueueMap.get(ui);
    }

    private ArrayList<Target<?>> getImageQueueFromObject(LauncherUI ui){
        if(!mImageQueueMap.containsKey(ui))
            mImageQueueMap.put(ui, new ArrayList<>());
        return mImageQueueMap.get(ui);
    }

    /**
     * Example: "/api" with [a=1] gives
     * "/api?a=1&accountId=…&sessionHash=…&deviceHash=…&client=launcher". The caller's list is
     * copied, not changed.
     */
    private String getProcessedUrl(String url, List<NameValuePair> params){
        if(!url.endsWith("?"))
            url += "?";

        List<NameValuePair> params_usa = new LinkedList<>();
        if(params != null)
            params_usa.addAll(params);

        params_usa.add(new BasicNameValuePair("accountId", String.valueOf(mContext.getAuthManager().getAccountId())));
        params_usa.add(new BasicNameValuePair("sessionHash", mContext.getAuthManager().getSessionHash()));
        // The device id is the platform's per-device ANDROID_ID setting.
        params_usa.add(new BasicNameValuePair("deviceHash", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params_usa.add(new BasicNameValuePair("client", "launcher"));

        String finalUrl = URLEncodedUtils.format(params_usa, StandardCharsets.UTF_8);
        return url + finalUrl;
    }

    public interface StringResponseListener {
        void onResponse(String response);
    }

    /**
     * Returning true asks NetworkManager to retry the request later; false ends it.
     */
    public interface StringErrorListener {
        boolean onError(VolleyError error);
    }

    public interface ImageResponseListener {
        void onResponse(Drawable image);
    }
}
