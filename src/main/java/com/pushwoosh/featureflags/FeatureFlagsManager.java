/*
 * Keeps the feature flag map for one identifier (the user ID, otherwise the HWID), loads it from
 * persisted prefs on construction, refreshes it over the network and tells listeners when the
 * visible map changes. start() makes an instance the active one: it takes over the previous
 * manager's listeners, cache and impression tracker, then subscribes to foreground, background,
 * registration, user-change and device-data-removal events. stop() releases those subscriptions.
 * refresh() and prepareRequest() allow one request at a time and queue callbacks while it runs;
 * onResponse() applies the result, answers the callbacks and may start one follow-up forced
 * request. Cache and request fields are guarded by lock, and cacheGeneration lets a response be
 * discarded if the cache was cleared after its request was sent.
 */
package com.pushwoosh.featureflags;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pushwoosh.PushwooshPlatform;
import com.pushwoosh.config.ConfigData;
import com.pushwoosh.flags.CachedFeatureFlags;
import com.pushwoosh.flags.FeatureFlagEventSender;
import com.pushwoosh.flags.FeatureFlagsPrefs;
import com.pushwoosh.flags.FeatureFlagsRequest;
import com.pushwoosh.flags.FeatureFlagsResponse;
import com.pushwoosh.flags.ImpressionTracker;
import com.pushwoosh.flags.RefreshRunnable;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.inapp.PushwooshInAppImpl;
import com.pushwoosh.init.SdkInitState;
import com.pushwoosh.internal.event.DeviceDataRemovedEvent;
import com.pushwoosh.internal.event.EventBus;
import com.pushwoosh.internal.event.Subscription;
import com.pushwoosh.internal.event.UserIdUpdatedEvent;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.platform.AndroidPlatformModule;
import com.pushwoosh.internal.platform.ApplicationOpenDetector;
import com.pushwoosh.internal.utils.BackgroundExecutor;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.lifecycle.ApplicationMovedToBackgroundEvent;
import com.pushwoosh.net.HttpStatusException;
import com.pushwoosh.net.RequestNotSentException;
import com.pushwoosh.notification.event.RegistrationSuccessEvent;
import com.pushwoosh.repository.RegistrationPrefs;
import com.pushwoosh.tags.TagsBundle;
import com.pushwoosh.time.Clock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeatureFlagsManager {

    private static final String TAG = "FeatureFlagsManager";

    /**
     * A non-forced refresh of a fresh cache that comes sooner than this after the last request is
     * answered with success and sends nothing.
     */
    public static final long MIN_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    /**
     * Cached flags older than this, measured from cacheTimestamp, are treated as absent.
     */
    public static final long CACHE_LIFETIME = TimeUnit.HOURS.toMillis(24);
    /**
     * A foreground after at least this long in the background counts as a new session: impressions
     * are reset and a refresh runs.
     */
    public static final long SESSION_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
    /**
     * While in the foreground, refreshRunnable is scheduled this long after the last request time.
     */
    public static final long FOREGROUND_REFRESH_DELAY = TimeUnit.MINUTES.toMillis(60);

    /**
     * Built with getCurrent as its way of reaching a manager, rather than holding a fixed
     * instance.
     */
    public static final PushwooshFeatureFlags FEATURE_FLAGS = new PushwooshFeatureFlags(FeatureFlagsManager::getCurrent);
    /**
     * The most recently started manager; stopped managers forward listener changes and refreshes
     * to it.
     */
    public static final AtomicReference<FeatureFlagsManager> ACTIVE_MANAGER = new AtomicReference<>();

    /**
     * Copy-on-write, so notifyListeners can iterate on the main thread while listeners are added
     * or removed from other threads.
     */
    public final CopyOnWriteArrayList<FeatureFlagsUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public final CopyOnWriteArrayList<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public final RegistrationPrefs prefs;
    public final RequestManager requestManager;
    public final FeatureFlagsPrefs cachePrefs;
    public final FeatureFlagEventSender eventSender;
    public final Clock clock;
    /**
     * When true, refresh() never skips a request because of MIN_REFRESH_INTERVAL.
     */
    public final boolean throttleDisabled;

    /**
     * Guards the mutable fields from flags through backgroundedAt.
     */
    public final Object lock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler by onAppForeground; removed on background and on stop.
     */
    public final RefreshRunnable refreshRunnable = new RefreshRunnable(this);

    @NonNull
    public volatile ImpressionTracker impressionState = new ImpressionTracker();

    /**
     * flags, etag, cacheTimestamp and cachedUserId describe one cached response for one
     * identifier. cacheLoaded is true only for data from prefs or from a full response, and only
     * then is etag sent.
     */
    public Map<String, FeatureFlag> flags = Collections.emptyMap();
    public String etag = "";
    public long cacheTimestamp;
    public String cachedUserId;
    public boolean cacheLoaded;
    /**
     * Incremented on every cache clear or etag reset; a response whose request captured an older
     * value is not applied.
     */
    public int cacheGeneration;
    /**
     * Only one request runs at a time. refreshPending records that a forced refresh arrived during
     * it and must follow it.
     */
    public boolean requestInFlight;
    public boolean refreshPending;
    /**
     * pendingCallbacks are answered by the current request; queuedCallbacks wait for the follow-up
     * forced request.
     */
    public ArrayList<Callback<Void>> pendingCallbacks = new ArrayList<>();
    public ArrayList<Callback<Void>> queuedCallbacks = new ArrayList<>();
    /**
     * False until the first foreground, so that first foreground always refreshes.
     */
    public boolean foregroundSeen;
    /**
     * Set when a request goes out before server registration, so the next registration success
     * forces a refresh.
     */
    public boolean awaitingRegistration;
    /**
     * -1 means there has been no background since the last foreground.
     */
    public long backgroundedAt = -1;
    public volatile boolean stopped;

    public FeatureFlagsManager(@NonNull RegistrationPrefs prefs,
                               @NonNull RequestManager requestManager,
                               @NonNull FeatureFlagsPrefs cachePrefs,
                               @NonNull FeatureFlagEventSender eventSender,
                               @NonNull Clock clock,
                               boolean throttleDisabled) {
        this.prefs = prefs;
        this.requestManager = requestManager;
        this.cachePrefs = cachePrefs;
        this.eventSender = eventSender;
        this.clock = clock;
        this.throttleDisabled = throttleDisabled;

        CachedFeatureFlags cached = null;
        String cachedJson = cachePrefs.flagsJson.get();
        String cachedOwner = cachePrefs.userId.get();
        // Cached data is used only when both the JSON and its owner are non-empty; a null etag
        // becomes "".
        if (!TextUtils.isEmpty(cachedJson) && !TextUtils.isEmpty(cachedOwner)) {
            String cachedEtag = cachePrefs.etag.get();
            cached = new CachedFeatureFlags(cachedJson, cachedEtag == null ? "" : cachedEtag, cachePrefs.updatedAt.get(), cachedOwner);
        }
        if (cached != null) {
            try {
                Map<String, FeatureFlag> parsed = FeatureFlagParser.parse(new JSONObject(cached.json));
                synchronized (lock) {
                    flags = parsed;
                    etag = cached.etag;
                    cacheTimestamp = cached.timestamp;
                    cachedUserId = cached.userId;
                    cacheLoaded = true;
                }
            } catch (JSONException e) {
                PWLog.error(TAG, "Cached feature flags are unreadable, dropping them");
                cachePrefs.flagsJson.set("");
                cachePrefs.etag.set("");
                cachePrefs.updatedAt.set(0L);
                cachePrefs.userId.set("");
            }
        }
    }

    /**
     * Flags are persisted in the "pw_feature_flags" prefs, and impression events go through the
     * in-app manager's postEvent.
     */
    public static FeatureFlagsManager create(@NonNull ConfigData configData,
                                             @NonNull RegistrationPrefs prefs,
                                             @NonNull RequestManager requestManager,
                                             @NonNull PushwooshInAppImpl inAppManager) {
        return new FeatureFlagsManager(
                prefs,
                requestManager,
                new FeatureFlagsPrefs(AndroidPlatformModule.getPrefsProvider().providePrefs("pw_feature_flags")),
                inAppManager::postEvent,
                new Clock(),
                configData.disableFeatureFlagsThrottle
        );
    }

    @Nullable
    public static FeatureFlagsManager getCurrent() {
        PushwooshPlatform platform = PushwooshPlatform.getInstance();
        if (platform != null) {
            return platform.featureFlags();
        }
        PushwooshPlatform.notifyNotInitialized();
        return null;
    }

    public final void start() {
        // getAndSet swaps in this manager atomically. Starting the already-active instance again
        // returns early, so subscriptions are not doubled.
        FeatureFlagsManager replaced = ACTIVE_MANAGER.getAndSet(this);
        if (replaced == this) {
            return;
        }
        if (replaced != null) {
            // The old manager is stopped before its state is copied, so it forwards later calls to
            // this one. Its cache snapshot is read under its own lock and then written under ours,
            // so both locks are never held together.
            replaced.stop();
            for (FeatureFlagsUpdateListener listener : replaced.listeners) {
                addListener(listener);
            }
            Map<String, FeatureFlag> previousFlags;
            String previousEtag;
            long previousTimestamp;
            String previousUserId;
            boolean previousLoaded;
            synchronized (replaced.lock) {
                previousFlags = replaced.flags;
                previousEtag = replaced.etag;
                previousTimestamp = replaced.cacheTimestamp;
                previousUserId = replaced.cachedUserId;
                previousLoaded = replaced.cacheLoaded;
            }
            synchronized (lock) {
                flags = previousFlags;
                etag = previousEtag;
                cacheTimestamp = previousTimestamp;
                cachedUserId = previousUserId;
                cacheLoaded = previousLoaded;
            }
            // Sharing the tracker keeps impressions already sent by the old manager from being
            // sent again.
            impressionState = replaced.impressionState;
        }
        subscriptions.add(EventBus.subscribe(ApplicationOpenDetector.ApplicationMovedToForegroundEvent.class, this::onAppForeground));
        subscriptions.add(EventBus.subscribe(ApplicationMovedToBackgroundEvent.class, this::onAppBackground));
        subscriptions.add(EventBus.subscribe(RegistrationSuccessEvent.class, this::onRegistrationSuccess));
        subscriptions.add(EventBus.subscribe(UserIdUpdatedEvent.class, this::onUserIdUpdated));
        subscriptions.add(EventBus.subscribe(DeviceDataRemovedEvent.class, this::onDeviceDataRemoved));
    }

    public final void stop() {
        stopped = true;
        for (Subscription<?> subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
        // Removal of the scheduled refresh is posted to the main thread, so it runs after messages
        // already queued there.
        mainHandler.post(() -> mainHandler.removeCallbacks(refreshRunnable));
    }

    @Nullable
    public final FeatureFlag getFlag(@NonNull String key) {
        synchronized (lock) {
            // Returns nothing while the removeAllDeviceData pref is set, or when the cache belongs
            // to another identifier or is older than CACHE_LIFETIME. applyResponse uses the same
            // rule to decide whether to notify.
            Map<String, FeatureFlag> current = prefs.removeAllDeviceData().get() ? Collections.<String, FeatureFlag>emptyMap() : isCacheFresh(getIdentifier()) ? flags : Collections.<String, FeatureFlag>emptyMap();
            return current.get(key);
        }
    }

    public final void trackImpression(@NonNull String flagKey) {
        FeatureFlag flag = getFlag(flagKey);
        if (flag == null) {
            return;
        }
        // Rule ID and enabled state are part of the key, so a change in either counts as a new
        // impression. Example: flag "a", rule "r1", enabled gives "a\0r1\0true".
        final String impressionKey = flagKey + '\0' + flag.getRuleId() + '\0' + flag.isEnabled();
        ImpressionTracker state = impressionState;
        final int generation;
        synchronized (state) {
            // Skips keys already sent or currently being sent; add returning false means a send is
            // in progress. The generation captured here lets recordImpressionResult ignore results
            // that arrive after a reset.
            if (state.sentKeys.contains(impressionKey) || !state.pendingKeys.add(impressionKey)) {
                return;
            }
            generation = state.generation;
        }
        eventSender.send(
                "PW_FeatureFlagImpression",
                new TagsBundle.Builder()
                        .putString("flag_key", flagKey)
                        .putString("rule_id", flag.getRuleId())
                        .putBoolean("enabled", flag.isEnabled())
                        .build(),
                result -> recordImpressionResult(state, impressionKey, generation, result));
    }

    /**
     * A stopped manager that has been replaced forwards to the active one, so a listener added
     * through an old reference still gets updates. Duplicates are ignored.
     */
    public final void addListener(@NonNull FeatureFlagsUpdateListener listener) {
        FeatureFlagsManager active = null;
        if (stopped) {
            FeatureFlagsManager current = ACTIVE_MANAGER.get();
            if (current != this) {
                active = current;
            }
        }
        if (active != null) {
            active.addListener(listener);
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes locally, then also from the active manager if this one was replaced, because start()
     * copied the listeners there.
     */
    public final void removeListener(@NonNull FeatureFlagsUpdateListener listener) {
        listeners.remove(listener);
        FeatureFlagsManager active = null;
        if (stopped) {
            FeatureFlagsManager current = ACTIVE_MANAGER.get();
            if (current != this) {
                active = current;
            }
        }
        if (active != null) {
            active.removeListener(listener);
        }
    }

    public final void refreshWhenReady(@Nullable final Callback<Void> callback, final boolean force) {
        SdkInitState initState = SdkInitState.INSTANCE;
        // state 3: SDK initialization failed
        if (initState.state == 3) {
            deliverResult(callback, Result.fromException(new FeatureFlagsException("SDK initialization failed", 0)));
            return;
        }
        // Otherwise refresh is handed to runWhenInitialized, to run after initialization.
        initState.runWhenInitialized(() -> refresh(callback, force));
    }

    public final void refresh(@Nullable final Callback<Void> callback, final boolean force) {
        // A replaced manager hands the call to the active one. A stopped manager with no successor
        // fails the callback.
        if (stopped) {
            FeatureFlagsManager active = null;
            if (stopped) {
                FeatureFlagsManager current = ACTIVE_MANAGER.get();
                if (current != this) {
                    active = current;
                }
            }
            if (active != null) {
                active.refreshWhenReady(callback, force);
                return;
            }
            deliverResult(callback, Result.fromException(new FeatureFlagsException("Feature flags manager is stopped", 0)));
            return;
        }
        Runnable send;
        synchronized (lock) {
            // During a request, a forced refresh is remembered and its callback waits for the
            // follow-up request. A non-forced callback joins the current request. Nothing is sent
            // now.
            if (requestInFlight) {
                if (force) {
                    refreshPending = true;
                    if (callback != null) {
                        queuedCallbacks.add(callback);
                    }
                } else if (callback != null) {
                    pendingCallbacks.add(callback);
                }
                return;
            }
            // A negative elapsed time does not throttle.
            if (!force && !throttleDisabled && isCacheFresh(getIdentifier())) {
                // Example: last request 3 minutes ago with a fresh cache gives success without a
                // request; 6 minutes ago sends one.
                long sinceRefresh = clock.now() - cachePrefs.lastRequestTime.get();
                if (sinceRefresh >= 0 && sinceRefresh < MIN_REFRESH_INTERVAL) {
                    PWLog.debug(TAG, "Feature flags refresh throttled");
                    deliverResult(callback, Result.fromData(null));
                    return;
                }
            }
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            // prepareRequest runs under the lock, but the network send it returns runs after the
            // lock is released.
            send = prepareRequest();
        }
        if (send != null) {
            send.run();
        }
    }

    @Nullable
    public final Runnable prepareRequest() {
        String applicationCode = prefs.applicationId().get();
        String hwid = prefs.hwid().get();
        if (TextUtils.isEmpty(applicationCode) || TextUtils.isEmpty(hwid)) {
            ArrayList<Callback<Void>> waiting = pendingCallbacks;
            pendingCallbacks = new ArrayList<>();
            Result<Void> result = Result.fromException(new FeatureFlagsException("Feature flags refresh skipped: Application code or HWID is not set", 0));
            for (Callback<Void> callback : waiting) {
                deliverResult(callback, result);
            }
            return null;
        }
        requestInFlight = true;
        final String identifier = getIdentifier();
        final int generation = cacheGeneration;
        // The etag is sent only for a cache loaded for this same identifier, so a not-modified
        // reply can only refer to data held for it.
        final String etag = cacheLoaded && identifier.equals(cachedUserId) ? this.etag : "";
        awaitingRegistration = !prefs.registeredOnServer().get();
        // The old time is kept so onResponse can restore it when the request was never sent;
        // otherwise a failed send would throttle the next refresh.
        final long previousRequestTime = cachePrefs.lastRequestTime.get();
        cachePrefs.lastRequestTime.set(clock.now());
        PWLog.debug(TAG, "Feature flags refresh sent" + (etag.isEmpty() ? "" : " with etag"));
        final FeatureFlagsRequest request = new FeatureFlagsRequest(applicationCode, hwid, etag);
        return () -> {
            try {
                requestManager.sendRequest(request, result -> onResponse(identifier, generation, previousRequestTime, result));
            } catch (RuntimeException e) {
                PWLog.error(TAG, "Feature flags request could not be sent", e);
                onResponse(identifier, generation, previousRequestTime, Result.fromException(new RequestNotSentException(e.getMessage())));
            }
        };
    }

    public final void onResponse(@NonNull String requestIdentifier,
                                 int requestGeneration,
                                 long previousRequestTime,
                                 @NonNull Result<FeatureFlagsResponse> result) {
        // Bookkeeping happens under the lock. Callback delivery, listener notice and the follow-up
        // send happen after it is released.
        boolean notify = false;
        ArrayList<Callback<Void>> waiting;
        Result<Void> outcome = null;
        Runnable followUp = null;
        boolean wasStopped;
        synchronized (lock) {
            requestInFlight = false;
            if (result.getException() instanceof RequestNotSentException) {
                cachePrefs.lastRequestTime.set(previousRequestTime);
            }
            waiting = pendingCallbacks;
            pendingCallbacks = new ArrayList<>();
            wasStopped = stopped;
            // When stopped, the response is not applied. The request's callbacks and any queued
            // for a follow-up are merged and given to the active manager as one forced refresh, or
            // failed if there is none.
            if (wasStopped) {
                waiting.addAll(queuedCallbacks);
                queuedCallbacks = new ArrayList<>();
                refreshPending = false;
            } else {
                if (result.isSuccess() && result.getData() != null) {
                    outcome = Result.fromData(null);
                    // Data is applied only if no cache clear happened since the request and the
                    // identifier is unchanged. Dropped responses still report success to
                    // callbacks.
                    if (requestGeneration != cacheGeneration) {
                        PWLog.debug(TAG, "Feature flags cache cleared while in flight, response dropped");
                    } else if (requestIdentifier.equals(getIdentifier())) {
                        notify = applyResponse(result.getData(), requestIdentifier);
                    } else {
                        PWLog.debug(TAG, "User changed while feature flags were in flight, response dropped");
                    }
                } else {
                    outcome = Result.fromException(toFeatureFlagsException((NetworkException) result.getException()));
                }
                // The follow-up takes the queued callbacks as its pending ones; if prepareRequest
                // cannot send, it fails them.
                if (refreshPending) {
                    refreshPending = false;
                    pendingCallbacks = queuedCallbacks;
                    queuedCallbacks = new ArrayList<>();
                    followUp = prepareRequest();
                }
            }
        }
        if (wasStopped) {
            Callback<Void> combined = waiting.isEmpty() ? null : combineCallbacks(waiting);
            FeatureFlagsManager active = null;
            if (stopped) {
                FeatureFlagsManager current = ACTIVE_MANAGER.get();
                if (current != this) {
                    active = current;
                }
            }
            if (active != null) {
                active.refreshWhenReady(combined, true);
            } else {
                deliverResult(combined, Result.fromException(new FeatureFlagsException("Feature flags manager is stopped", 0)));
            }
            return;
        }
        for (Callback<Void> callback : waiting) {
            deliverResult(callback, outcome);
        }
        if (notify) {
            notifyListeners();
        }
        if (followUp != null) {
            followUp.run();
        }
    }

    /**
     * Listeners run on the main thread, and one that throws does not stop the rest.
     */
    public final void notifyListeners() {
        BackgroundExecutor.main(() -> {
            for (FeatureFlagsUpdateListener listener : listeners) {
                try {
                    listener.onFeatureFlagsUpdated();
                } catch (Exception e) {
                    PWLog.error(TAG, "Feature flags listener threw", e);
                }
            }
        });
    }

    public final void onAppForeground(@Nullable ApplicationOpenDetector.ApplicationMovedToForegroundEvent event) {
        if (stopped) {
            return;
        }
        boolean refresh;
        synchronized (lock) {
            long now = clock.now();
            // Example: backgrounded for 31 minutes gives an expired session, an impression reset
            // and a refresh; after 10 minutes there is no refresh. The first foreground always
            // refreshes, and throttling still applies.
            boolean sessionExpired = foregroundSeen && backgroundedAt >= 0 && now - backgroundedAt >= SESSION_TIMEOUT;
            refresh = !(foregroundSeen && !sessionExpired);
            foregroundSeen = true;
            backgroundedAt = -1;
            if (sessionExpired) {
                impressionState.reset();
            }
        }
        if (refresh) {
            refreshWhenReady(null, false);
        }
        mainHandler.removeCallbacks(refreshRunnable);
        long sinceLastRefresh = clock.now() - cachePrefs.lastRequestTime.get();
        // Example: last request 20 minutes ago gives a 40-minute delay. At 70 minutes, or with a
        // negative elapsed time, it runs at once.
        long delay = sinceLastRefresh < 0 || sinceLastRefresh >= FOREGROUND_REFRESH_DELAY ? 0 : FOREGROUND_REFRESH_DELAY - sinceLastRefresh;
        mainHandler.postDelayed(refreshRunnable, delay);
    }

    public final void onAppBackground(@Nullable ApplicationMovedToBackgroundEvent event) {
        // The recorded time feeds the session check in onAppForeground.
        synchronized (lock) {
            backgroundedAt = clock.now();
        }
        mainHandler.removeCallbacks(refreshRunnable);
    }

    public final void onRegistrationSuccess(@Nullable RegistrationSuccessEvent event) {
        synchronized (lock) {
            // Only the first registration success after a request sent while unregistered forces a
            // refresh; later ones return here.
            if (!awaitingRegistration) {
                return;
            }
            awaitingRegistration = false;
        }
        refreshWhenReady(null, true);
    }

    public final void onUserIdUpdated(@Nullable UserIdUpdatedEvent event) {
        boolean cleared;
        synchronized (lock) {
            String identifier = getIdentifier();
            // If the identifier no longer owns the cache, the memory and persisted cache and the
            // impressions are cleared. Otherwise only the etag is dropped, so the forced refresh
            // is sent without one. Either way the generation bump discards any response in flight.
            cleared = !identifier.equals(cachedUserId);
            if (cleared) {
                flags = Collections.emptyMap();
                etag = "";
                cacheTimestamp = 0;
                cachedUserId = null;
                cacheLoaded = false;
                cacheGeneration++;
                cachePrefs.flagsJson.set("");
                cachePrefs.etag.set("");
                cachePrefs.updatedAt.set(0L);
                cachePrefs.userId.set("");
                PWLog.debug(TAG, "User changed, feature flags cache cleared");
            } else {
                etag = "";
                cacheGeneration++;
                cachePrefs.etag.set("");
                PWLog.debug(TAG, "User confirmed, feature flags revalidated without etag");
            }
        }
        if (cleared) {
            impressionState.reset();
        }
        refreshWhenReady(null, true);
    }

    public final void onDeviceDataRemoved(@Nullable DeviceDataRemovedEvent event) {
        // Clears memory, the persisted cache and impression tracking without refreshing; the
        // generation bump discards a response already in flight.
        synchronized (lock) {
            flags = Collections.emptyMap();
            etag = "";
            cacheTimestamp = 0;
            cachedUserId = null;
            cacheLoaded = false;
            cacheGeneration++;
            cachePrefs.flagsJson.set("");
            cachePrefs.etag.set("");
            cachePrefs.updatedAt.set(0L);
            cachePrefs.userId.set("");
        }
        impressionState.reset();
    }

    /**
     * Called with lock held from onResponse. Returns whether the visible map, by the getFlag rule,
     * differs before and after.
     */
    public final boolean applyResponse(@NonNull FeatureFlagsResponse response, @NonNull String requestIdentifier) {
        long now = clock.now();
        boolean notify;
        Map<String, FeatureFlag> previous = prefs.removeAllDeviceData().get() ? Collections.<String, FeatureFlag>emptyMap() : isCacheFresh(getIdentifier()) ? flags : Collections.<String, FeatureFlag>emptyMap();
        if (response.notModified) {
            // Not-modified only renews the timestamp, and only when the cache it validates is
            // loaded for this identifier.
            if (cacheLoaded && requestIdentifier.equals(cachedUserId)) {
                cacheTimestamp = now;
                cachePrefs.updatedAt.set(now);
            }
            PWLog.debug(TAG, "Feature flags not modified");
        } else if (response.partial) {
            PWLog.warn(TAG, "Feature flags response is partial, not cached");
            // A partial response is used only when no loaded fresh cache exists, and it stays in
            // memory with no etag and cacheLoaded false. It is therefore never persisted, and the
            // next request carries no etag.
            if (!cacheLoaded || !isCacheFresh(requestIdentifier)) {
                flags = response.flags;
                etag = "";
                cacheTimestamp = now;
                cachedUserId = requestIdentifier;
                cacheLoaded = false;
            }
        } else {
            // A full response replaces the cache in memory and in prefs, owned by the request
            // identifier.
            flags = response.flags;
            etag = response.etag;
            cacheTimestamp = now;
            cachedUserId = requestIdentifier;
            cacheLoaded = true;
            cachePrefs.flagsJson.set(response.json.toString());
            cachePrefs.etag.set(response.etag);
            cachePrefs.updatedAt.set(now);
            cachePrefs.userId.set(requestIdentifier);
            PWLog.debug(TAG, "Feature flags updated: " + response.flags.size() + " flags");
        }
        Map<String, FeatureFlag> current = prefs.removeAllDeviceData().get() ? Collections.<String, FeatureFlag>emptyMap() : isCacheFresh(getIdentifier()) ? flags : Collections.<String, FeatureFlag>emptyMap();
        notify = !previous.equals(current);
        return notify;
    }

    public final boolean isCacheFresh(@Nullable String identifier) {
        // Fresh means owned by the given identifier with an age from 0 up to CACHE_LIFETIME
        // inclusive. A future timestamp counts as stale. Example: exactly 24 h is fresh, 24 h plus
        // 1 ms is not.
        if (cachedUserId == null || !cachedUserId.equals(identifier)) {
            return false;
        }
        long age = clock.now() - cacheTimestamp;
        return age >= 0 && age <= CACHE_LIFETIME;
    }

    public static void recordImpressionResult(@NonNull ImpressionTracker state, @NonNull String key, int generation, @NonNull Result<Void> result) {
        boolean sent = result.isSuccess();
        synchronized (state) {
            // A result from before a tracker reset is ignored. A failed send only frees the key,
            // so a later trackImpression can retry it.
            if (generation != state.generation) {
                return;
            }
            state.pendingKeys.remove(key);
            if (sent) {
                state.sentKeys.add(key);
            }
        }
    }

    @NonNull
    public final String getIdentifier() {
        String userId = prefs.userId().get();
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        String hwid = prefs.hwid().get();
        return hwid != null ? hwid : "";
    }

    @NonNull
    public static FeatureFlagsException toFeatureFlagsException(@Nullable NetworkException exception) {
        // The status is 0 when the failure is not an HTTP status error. A status of 200 is logged
        // as an error because the reply arrived but could not be used.
        int statusCode = exception instanceof HttpStatusException ? ((HttpStatusException) exception).statusCode : 0;
        if (statusCode == 200) {
            PWLog.error(TAG, "Feature flags response could not be used");
        } else {
            PWLog.debug(TAG, "Feature flags refresh failed, HTTP " + statusCode);
        }
        return new FeatureFlagsException(exception != null ? exception.getMessage() : "Feature flags request failed", statusCode);
    }

    public static void deliverResult(@Nullable Callback<Void> callback, @NonNull Result<Void> result) {
        if (callback == null) {
            return;
        }
        // A null callback is ignored; others run on the main thread.
        BackgroundExecutor.main(() -> callback.process(result));
    }

    @NonNull
    public static Callback<Void> combineCallbacks(@NonNull ArrayList<Callback<Void>> callbacks) {
        // Runs each callback in list order on the calling thread, so several callbacks can share
        // one forwarded refresh.
        return result -> {
            for (Callback<Void> callback : callbacks) {
                callback.process(result);
            }
        };
    }
}
