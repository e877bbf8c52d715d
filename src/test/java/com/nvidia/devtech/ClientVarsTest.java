/*
 * Checks ClientVars, a keyed store of int, string and long values whose listeners fire on change.
 * A listener registered with true hears the current value at once. Changes made on the main thread
 * reach listeners right away, while changes from another thread are stored at once but reach
 * listeners only through the main looper.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornerel.core.ClientVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientVarsTest {
    private final ClientVars vars = new ClientVars();
    private final List<String> heard = new ArrayList<>();
    private final ClientVars.IntListener ints = (key, value) -> heard.add(key + "=" + value);
    private final ClientVars.StringListener strings = (key, value) -> heard.add(key + "=" + value);

    @Test
    public void listenersHearTheCurrentValueOnlyWhenAskedAndEachChangeAfter() {
        // setInt takes the value before the key.
        vars.setInt(5, "money");
        vars.addListener("money", ints, true);
        vars.addListener("health", ints, false);
        // An unset string reads as empty, so this listener at once hears name=.
        vars.addStringListener("name", strings, true);
        vars.setInt(7, "money");
        vars.setString("name", "Ivan");
        vars.setInt(1, "armor");
        assertEquals(Arrays.asList("money=5", "name=", "money=7", "name=Ivan"), heard);
        // Missing keys read as 0 and as the empty string, not null.
        assertEquals(0, vars.getInt("armor_missing"));
        assertEquals("", vars.getString("name_missing"));
    }

    @Test
    public void removeListenerStopsEveryKindOfListener() {
        // LongListener gets the value first and the key second, the reverse of the other two
        // listener kinds.
        ClientVars.LongListener longs = (value, key) -> heard.add(key + "=" + value);
        vars.addListener("money", ints, false);
        vars.addStringListener("money", strings, false);
        // Registers through the longListeners map directly, creating the key's list if it is
        // absent.
        vars.longListeners.computeIfAbsent("time", k -> new ArrayList()).add(longs);
        vars.removeListener("money", ints);
        vars.removeListener("money", strings);
        // removeListener handles all three listener kinds for the same key.
        vars.removeListener("time", longs);
        vars.setInt(1, "money");
        vars.setString("money", "x");
        vars.setLong("time", 9L);
        assertEquals(0, heard.size());
    }

    @Test
    public void aChangeFromTheEnginesThreadIsHeardOnTheMainThread() throws Exception {
        List<Boolean> onMain = new ArrayList<>();
        vars.addListener("speed", (key, value) -> onMain.add(Looper.myLooper() == Looper.getMainLooper()), false);
        Thread engine = new Thread(() -> vars.setInt(80, "speed"));
        engine.start();
        engine.join();
        // The value can be read at once after the other thread has set it.
        assertEquals(80, vars.getInt("speed"));
        // The listener has not run yet, because the change was handed to the main looper.
        assertEquals(0, onMain.size());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the listener ran exactly once, and on the main thread.
        assertEquals(Arrays.asList(true), onMain);
    }
}
