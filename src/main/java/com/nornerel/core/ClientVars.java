/*
 * Keeps named values in one map that any thread may use, plus per-key listener lists for ints,
 * strings and longs. A setter stores the value, then notify runs that key's listeners of the
 * matching kind on the main thread: inline when the caller is already there, otherwise through a
 * Handler post. Only the setter of a listener's own kind reaches it. A key read with the wrong
 * getter falls back to 0 or "".
 */
package com.nornerel.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's client variables: named ints, strings and longs that the native side sets and the
 * screens follow. A listener hears each change of its key on the main thread; with notifyNow it also
 * hears the current value at once. A missing int reads 0 and a missing string "".
 */
public class ClientVars {
    public interface IntListener {
        void onIntChanged(String key, int value);
    }

    public interface StringListener {
        void onStringChanged(String key, String value);
    }

    public interface LongListener {
        void onLongChanged(long value, String key);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so setString with a null value throws
     * NullPointerException.
     */
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    /**
     * Each list holds listeners of the kind its map names, because notify casts every entry to
     * that kind.
     */
    public final ConcurrentHashMap<String, ArrayList> intListeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ArrayList> stringListeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ArrayList> longListeners = new ConcurrentHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    private static void add(ConcurrentHashMap<String, ArrayList> map, String key, Object listener) {
        // computeIfAbsent creates a key's list once, even when calls race. Adding the same
        // listener twice makes it hear each change twice.
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    public void addListener(String key, IntListener listener, boolean notifyNow) {
        add(intListeners, key, listener);
        // This first call runs on the caller's thread, not on the main thread.
        if (notifyNow) listener.onIntChanged(key, getInt(key));
    }

    public void addStringListener(String key, StringListener listener, boolean notifyNow) {
        add(stringListeners, key, listener);
        if (notifyNow) listener.onStringChanged(key, getString(key));
    }

    /** Removes the listener from the key, whichever kind it listens as. */
    public void removeListener(String key, Object listener) {
        // All three maps are tried because the listener's kind isn't known here. ArrayList.remove
        // drops only its first occurrence.
        for (ConcurrentHashMap<String, ArrayList> map : new ConcurrentHashMap[] {intListeners, stringListeners, longListeners}) {
            ArrayList list = map.get(key);
            if (list != null) list.remove(listener);
        }
    }

    public int getInt(String key) {
        Object value = values.get(key);
        // A key set through setLong, or never set, reads 0 here.
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : "";
    }

    /**
     * The value comes first here and the key second, unlike setString and setLong.
     */
    public void setInt(int value, String key) {
        values.put(key, value);
        notify(intListeners, key, listener -> ((IntListener) listener).onIntChanged(key, value));
    }

    public void setString(String key, String value) {
        values.put(key, value);
        notify(stringListeners, key, listener -> ((StringListener) listener).onStringChanged(key, value));
    }

    public void setLong(String key, long value) {
        values.put(key, value);
        notify(longListeners, key, listener -> ((LongListener) listener).onLongChanged(value, key));
    }

    public void removeValue(String key) {
        // No listener is told. Later reads give 0 or "".
        values.remove(key);
    }

    private interface Call {
        void on(Object listener);
    }

    /** Listeners run on the main thread, at once when the change comes from it. */
    private void notify(ConcurrentHashMap<String, ArrayList> map, String key, Call call) {
        // The list is looked up when the runnable runs. A posted call therefore reaches listeners
        // added after the set and skips removed ones, while the value is still the one captured at
        // set time.
        Runnable run = () -> {
            ArrayList list = map.get(key);
            if (list == null) return;
            // Iterating over a copy lets a listener remove itself or add others during its
            // callback.
            for (Object listener : new ArrayList<Object>(list)) call.on(listener);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else handler.post(run);
    }
}
