/*
 * Exercises the three casino screens, roulette, binary and apple, with their engine methods
 * replaced by recorders, so each test ends by comparing the exact calls sent. The tests set
 * engine-side fields and states directly, type a stake, and tap views found by id through the
 * GameTestBase helpers. They idle the main looper wherever a screen acts on posted or delayed
 * work. They also check the money labels, which use a space as the thousands separator.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornerel.core.ui.casino.AppleManager;
import com.nornerel.core.ui.casino.BinaryManager;
import com.nornerel.core.ui.casino.RouletteManager;

import com.nornerel.core.ui.casino.RouletteCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Roulette.class, EngineCalls.Binary.class, EngineCalls.Apple.class})
public class CasinoTest extends GameTestBase {
    private static boolean lit(RouletteManager roulette, int n) {
        // Number n sits in row n / 10 and cell n % 10, so 12 is rows[1].cells[2]; a cell counts as
        // lit only at full alpha.
        return ((RouletteCell[]) roulette.rows[n / 10].cells)[n % 10].background.getAlpha() == 1f;
    }

    @Test
    public void theRouletteBoardHasFortyNumbersInFourRowsOfTwoColoursAndTwoGreens() {
        int[] count = new int[3];
        for (int n = 0; n < 40; n++) {
            // numberColors gives 0, 1 or 2 for each number; the loop tallies these while checking
            // each number's row.
            count[RouletteManager.numberColors[n]]++;
            assertEquals(n / 10, RouletteManager.numberRows[n]);
        }
        // Nineteen numbers of each of the two colours plus two of colour 2, which the next lines
        // place at 0 and 39.
        assertEquals(Arrays.asList(19, 19, 2), Arrays.asList(count[0], count[1], count[2]));
        assertEquals(2, RouletteManager.numberColors[0]);
        assertEquals(2, RouletteManager.numberColors[39]);
    }

    @Test
    public void rouletteBetsLightTheirCellsAndStartOnlyFromAThousand() {
        RouletteManager roulette = activity.getRouletteManager();
        roulette.show();
        // The board takes taps once a stake is typed.
        ((EditText) view("roulette_input")).setText("999");
        // Row 1, cell 2 is number 12; a stake of 999 is enough to pick on the board but not to
        // start the bet.
        tap(view("roulette_row_1").findViewById(activity.getResources().getIdentifier("roulette_row_num_2", "id", activity.getPackageName())));
        idle();
        assertEquals(0, roulette.betType);
        assertTrue(lit(roulette, 12));
        assertFalse(lit(roulette, 13));
        tap("btn_color");
        idle();
        // A colour bet lights every number of the picked number's colour: 14 shares 12's colour
        // and 11 does not.
        assertTrue(lit(roulette, 14));
        assertFalse(lit(roulette, 11));
        tap("btn_row");
        idle();
        // A row bet lights the whole row from 10 to 19 and nothing past it.
        assertTrue(lit(roulette, 19));
        assertFalse(lit(roulette, 20));
        // Refused: 999 is below 1000, so no startBet is recorded.
        tap("roulette_start");
        ((EditText) view("roulette_input")).setText("1000");
        // The label counts rows from 1, so row index 1 reads as ряд 2, and the stake shows as 1
        // 000.
        assertEquals("Ставка: 1 000 на ряд 2", ((TextView) view("roulette_bet")).getText().toString());
        tap("roulette_start");
        // Locking disables the input, and a start tap while locked sends nothing, even after
        // refreshBetUi.
        roulette.setLocked(true);
        assertFalse(view("roulette_input").isEnabled());
        roulette.refreshBetUi();
        tap("roulette_start");
        tap("roulette_close");
        // The row bet went out as number 41 with colour -1 and the 1000 stake; the refused and
        // locked taps left no lines.
        assertEquals(Arrays.asList("roulette startBet 41 -1 1000", "roulette close"), EngineCalls.calls);
        assertFalse(roulette.isCreated());
    }

    @Test
    public void binaryFollowsTheServersStatesAndSendsTheGuess() {
        BinaryManager binary = activity.getBinaryManager();
        binary.show();
        // States are set as the server would send them; in state 1, a typed stake can be started.
        binary.setState(1);
        ((EditText) view("binary_input")).setText("5000");
        tap("binary_start");
        binary.oldValue = 42;
        binary.setState(2);
        // The old value comes into view within a second, but its text reads 42 only after three
        // more seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view("binary_old_value").getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("42", ((TextView) view("binary_old_value")).getText().toString());
        binary.setState(3);
        // The arrows take taps once handed over, 300 ms after state 3.
        assertFalse(view("binary_up").hasOnClickListeners());
        idle();
        tap("binary_up");
        tap("binary_stop");
        binary.newValue = 77;
        binary.prize = 10000;
        binary.setState(5);
        // State 5 shows the new value and the prize, formatted with a thousands space.
        assertEquals("77", ((TextView) view("binary_new_value")).getText().toString());
        assertEquals("Выигрыш: 10 000", ((TextView) view("binary_win")).getText().toString());
        tap("binary_close");
        assertEquals(Arrays.asList("binary startBet 5000", "binary selectArrow true", "binary stopBet", "binary close"), EngineCalls.calls);
    }

    @Test
    public void theAppleLadderTakesOnlyTheCurrentRowAndShowsItsWin() {
        AppleManager apple = activity.getAppleManager();
        apple.show();
        apple.updateView(-1, false, true);
        ((EditText) view("apple_input")).setText("1000");
        tap("apple_start");
        apple.updateView(4, false, false);
        // Row 4's multiplier makes a stake of 1000 show a win of 1 500.
        assertEquals("Выигрыш: 1 500", ((TextView) view("apple_win")).getText().toString());
        View row4 = view("apple_row_4");
        View row5 = view("apple_row_5");
        // The tap on row 5 is ignored because 4 is the current row; only the row-4 tap reaches the
        // engine, as selectApple 4 3.
        tap(row5.findViewById(activity.getResources().getIdentifier("apple_row_apple_1", "id", activity.getPackageName())));
        tap(row4.findViewById(activity.getResources().getIdentifier("apple_row_apple_3", "id", activity.getPackageName())));
        tap("apple_stop");
        apple.updateView(4, true, false);
        // With the second argument true, the win drops to 0.
        assertEquals("Выигрыш: 0", ((TextView) view("apple_win")).getText().toString());
        tap("apple_close");
        assertEquals(Arrays.asList("apple startBet 1000", "apple selectApple 4 3", "apple stopBet", "apple close"), EngineCalls.calls);
    }

    @Test
    public void theAppleWinIsTheStakeTimesTheRowsMultiplierRounded() {
        AppleManager apple = activity.getAppleManager();
        apple.show();
        ((EditText) view("apple_input")).setText("1234");
        for (int row : new int[] {0, 3, 9, 10}) {
            apple.updateView(row, false, false);
            // The expected win is 1234 times multipliers[row], rounded to the nearest whole number
            // and formatted by Util.convertToReadableValue.
            assertEquals("Выигрыш: " + com.dalrania.matrplauncher.Util.convertToReadableValue(Math.round(1234 * AppleManager.multipliers[row])),
                    ((TextView) view("apple_win")).getText().toString());
        }
        // After the loop the label holds row 10's win; 12 340 pins multipliers[10] to ten times
        // the stake.
        assertEquals("Выигрыш: 12 340", ((TextView) view("apple_win")).getText().toString());
    }
}
