/*
 * Checks DialogManager's input, table and message dialogs, with OnDialogResponse recorded in
 * EngineCalls. Each test plays the engine by setting the static dialog fields and calling show. It
 * then taps buttons and compares the response line: dialog id, button, list item and text.
 * awaitingResponse guards the reply, so a dialog answers once and then stays silent until the flag
 * is set again.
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

import androidx.recyclerview.widget.RecyclerView;

import com.nornerel.core.ui.dialog.DialogManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineCalls.Dialog.class)
public class DialogTest extends GameTestBase {
    private DialogManager dialog;

    @Before
    public void startDialog() {
        dialog = activity.getDialogManager();
    }

    /** The engine's part: the dialog's statics, then show. */
    private void serverDialog(int id, int kind, String caption, String message, String buttons) {
        // The fields are static, so values from one dialog stay for the next until they are
        // overwritten.
        DialogManager.dialogId = id;
        DialogManager.dialogKind = kind;
        DialogManager.captionText = caption;
        DialogManager.messageText = message;
        DialogManager.buttonLabel = buttons;
        DialogManager.inputHint = "Пароль";
        dialog.show();
        // Idling lets the work posted by show finish before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInputDialogSendsTheTypedTextOnce() {
        // Kind 3 shows the input field and hides the list; button labels are tab-separated.
        serverDialog(12, 3, "Вход", "Введите пароль", "Войти\tОтмена");
        assertEquals("Вход", ((TextView) view("dialog_caption")).getText().toString());
        assertEquals(View.VISIBLE, view("dialog_input_layout").getVisibility());
        assertEquals(View.GONE, view("dialog_list_layout").getVisibility());
        assertTrue(dialog.awaitingResponse);
        ((EditText) view("dialog_input")).setText("секрет\n1");
        // The newline is dropped, so секрет1 is sent, with button 1 and list item -1.
        tap("button_positive");
        assertFalse(dialog.isCreated());
        // Ignored: the dialog has already answered, so no second line is recorded.
        dialog.sendResponse(0, -1, "again");
        assertEquals(Arrays.asList("OnDialogResponse 12 1 -1 секрет1"), EngineCalls.calls);
    }

    @Test
    public void aTableDialogShowsItsHeaderAndSendsThePickedRow() {
        // Kind 5 reads the message as tab-separated lines whose first line is the header, which
        // leaves two data rows.
        serverDialog(7, 5, "Дома", "Адрес\tЦена\nГроув-стрит\t$5000\nВайнвуд\t$9000", "Купить\tЗакрыть");
        assertEquals("Адрес", ((TextView) view("dialog_field1")).getText().toString());
        RecyclerView rows = (RecyclerView) view("dialog_list_recycler");
        assertEquals(2, rows.getAdapter().getItemCount());
        // Picks the second row, which is sent as list item 1 with the negative button 0 and empty
        // text.
        tap(rows.getChildAt(1));
        tap("button_negative");
        assertEquals(Arrays.asList("OnDialogResponse 7 0 1 "), EngineCalls.calls);
    }

    @Test
    public void aMessageWithOneButtonAndAListWithNoPickAnswerAsTheCodeSays() {
        serverDialog(3, 0, "Правила", "Не нарушайте правила.", "Понятно");
        // A single button label hides the negative button.
        assertEquals(View.GONE, view("button_negative").getVisibility());
        tap("button_positive");
        // Re-arms the dialog and turns it into kind 2 without showing it again; the id is still 3
        // from the static field.
        dialog.awaitingResponse = true;
        DialogManager.dialogKind = 2;
        // For kind 2, a list item of -1 is sent as 0.
        dialog.sendResponse(1, -1, "");
        assertEquals(Arrays.asList("OnDialogResponse 3 1 -1 ", "OnDialogResponse 3 1 0 "), EngineCalls.calls);
    }
}
