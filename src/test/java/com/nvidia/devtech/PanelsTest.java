/*
 * Shows the family and fraction panels, feeds them chat messages and lists, and checks what their
 * RecyclerViews display and what the close button sends to the engine. shownChat forces a measure
 * and layout on the chat list, because a RecyclerView creates no child views until it has a size.
 * Clearing the lists and messages is checked through the adapters' item counts and the number of
 * child views laid out.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornerel.core.ui.family.FamilyManager;
import com.nornerel.core.ui.fraction.FractionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * These shadows record the panels' engine calls, such as the close report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Family.class, EngineCalls.Fraction.class})
public class PanelsTest extends GameTestBase {
    private RecyclerView shownChat(String name) {
        RecyclerView chat = view(name);
        // A fixed 600 by 400 box is enough to lay out the few rows these tests add.
        chat.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 600, 400);
        return chat;
    }

    @Test
    public void theFamilyPanelShowsItsChatAndTellsNativeWhenItIsClosed() {
        FamilyManager family = activity.getFamilyManager();
        family.show();
        // Colour tags are stripped from the text shown, as the first row's check expects.
        family.addMessage(3, 0, "{FFCE54}Ivan: {FFFFFF}сбор в 20:00");
        family.addMessage(4, 0, "Olga: буду");
        RecyclerView chat = shownChat("family_messages");
        assertEquals("Ivan: сбор в 20:00", ((TextView) chat.getChildAt(0)).getText().toString());
        family.memberList.add("Ivan");
        family.clearEventLists();
        // Clearing the event lists also empties the member list that backs memberAdapter.
        assertEquals(0, family.memberAdapter.getItemCount());
        family.clearMessages();
        // The list is laid out again so the count reflects the cleared messages rather than stale
        // children.
        assertEquals(0, shownChat("family_messages").getChildCount());
        tap("family_close");
        assertFalse(family.isCreated());
        // Closing the family panel reports that it was hidden.
        assertEquals(Arrays.asList("Family hidden"), EngineCalls.calls);
    }

    @Test
    public void theFractionPanelShowsItsChatAndSendsItsClose() {
        FractionManager fraction = activity.getFractionManager();
        fraction.show();
        fraction.addMessage(1, 0, "Сбор у мэрии");
        assertEquals(1, shownChat("frac_messages").getChildCount());
        fraction.sharedItems.add("cell");
        fraction.clearCells();
        // The item added to sharedItems is gone from listAdapter once clearCells returns.
        assertEquals(0, fraction.listAdapter.getItemCount());
        fraction.clearMessages();
        assertEquals(0, shownChat("frac_messages").getChildCount());
        tap("frac_close");
        assertFalse(fraction.isCreated());
        // Closing the fraction panel sends an all-zero fraction call.
        assertEquals(Arrays.asList("Fraction 0 0 0"), EngineCalls.calls);
    }
}
