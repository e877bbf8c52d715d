/*
 * Checks the audio menu and audio selector screens of the game activity. The engine's
 * onPressedButton and onSelectedItem are replaced by recorders from EngineCalls, so each test can
 * compare the calls made. Every test starts with three tracks in the audio list, one in Cyrillic
 * and two containing Drive, and one radio station that also contains Drive, which lets the filters
 * be told apart.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerel.core.ui.audiosystem.AudioSelectManager;

import audio.AudioItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.AudioMenu.class, EngineCalls.AudioSelect.class})
public class AudioTest extends GameTestBase {
    @Before
    public void startAudio() {
        activity.getAudioList().addAll(Arrays.asList(new AudioItem(0, "Night Drive"), new AudioItem(1, "Морской бриз"), new AudioItem(2, "Drive Home")));
        activity.getRadioList().add(new AudioItem(7, "Радио Drive FM"));
    }

    @Test
    public void theAudioMenusButtonsReachTheEngine() {
        activity.getAudioMenuManager().show();
        tap("audio_menu_button_2");
        tap("audio_menu_volume_plus");
        tap("audio_menu_volume_mute");
        tap("audio_menu_close");
        // The three buttons map to indices 1, 4 and 6; close adds no call and leaves the menu no
        // longer created.
        assertEquals(Arrays.asList("onPressedButton 1", "onPressedButton 4", "onPressedButton 6"), EngineCalls.calls);
        assertFalse(activity.getAudioMenuManager().isCreated());
    }

    @Test
    public void theAudioSelectorFiltersItsListAndSendsThePick() {
        AudioSelectManager selector = activity.getAudioSelectManager();
        selector.show();
        ((EditText) view("audio_selector_et")).setText("drive");
        // The filter runs from work posted after the text changes, so the looper must be idled
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) view("audio_selector_recycler");
        // drive matches Night Drive and Drive Home regardless of case, which leaves two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        tap(list.getChildAt(1));
        // Mode 0 and index 2: the second filtered row is Drive Home, whose id and place in the
        // full list are both 2.
        assertEquals(Arrays.asList("onSelectedItem 0 2"), EngineCalls.calls);
    }

    @Test
    public void filteringIgnoresCaseAndFollowsTheListShown() {
        AudioSelectManager selector = activity.getAudioSelectManager();
        selector.show();
        // Upper-case Cyrillic still finds the lower-case track, so case folding covers more than
        // ASCII.
        selector.filter("МОРСКОЙ");
        assertEquals(1, selector.adapter.items.size());
        // An empty filter restores the full audio list.
        selector.filter("");
        assertEquals(3, selector.adapter.items.size());
        // Mode 1 filters the radio list instead of the audio list.
        selector.filterMode = 1;
        selector.filter("drive");
        assertEquals("Радио Drive FM", selector.adapter.items.get(0).name);
        selector.filterMode = 2;
        selector.filter("night");
        // The test expects mode 2 to keep the radio station first, even though night is not in its
        // name.
        assertEquals("Радио Drive FM", selector.adapter.items.get(0).name);
    }
}
