/*
 * Builds the shop's confirmation dialog from the game's dialog layout and adds it, centred, to the
 * front UI layer. Each call first calls hide and then inflates a new view. The caller's two click
 * listeners are set on the buttons, and the dialog never closes itself: PurchaseConfirmCallback
 * and DonateActionListener case 4 call hide on the dialog.
 */
package shop;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.BaseHud;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.DrawableLoader;

/**
 * The shop's confirm dialog, on the game dialog's layout without its input and list. The message
 * may carry "{RRGGBB}" colours; each button runs its listener, which closes the dialog.
 */
public class DialogManager extends BaseHud {
    public DialogManager(NvEventQueueActivity activity) {
        super(activity);
    }

    public final void showConfirmDialog(String title, String message, String ok, String cancel, View.OnClickListener onOk, View.OnClickListener onCancel) {
        // hide is called before rootView is replaced, because the next line drops the old
        // reference.
        hide();
        // Inflating with a null parent means the layout params come from the addView call below.
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog, null);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog sizes itself to its content and
        // is centred by the gravity.
        activity.getFrontUILayout().addView(rootView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        rootView.findViewById(R.id.dialog_input_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.dialog_list_layout).setVisibility(View.GONE);
        // The game dialog's dark tint, under which its white texts read.
        rootView.setBackgroundTintList(activity.getDialogManager().getTintList(com.nornerel.core.ui.dialog.DialogManager.layoutVariant));
        ((TextView) rootView.findViewById(R.id.dialog_caption)).setText(title);
        ((TextView) rootView.findViewById(R.id.dialog_text)).setText(DrawableLoader.toDisplay(message));
        ((TextView) rootView.findViewById(R.id.button_positive_text)).setText(ok);
        ((TextView) rootView.findViewById(R.id.button_negative_text)).setText(cancel);
        // Only the listeners passed in are attached. A button whose listener does not call hide
        // leaves the dialog on screen.
        rootView.findViewById(R.id.button_positive).setOnClickListener(onOk);
        rootView.findViewById(R.id.button_negative).setOnClickListener(onCancel);
    }
}
