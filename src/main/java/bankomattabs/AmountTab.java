/*
 * Each subclass fixes an action code, a title and whether the recipient field shows, and
 * TabAdapter reads the title for its strip. onCreateView builds the form. Its confirm button runs
 * check on the two fields, then shows the returned message in the error line or clears that line.
 * Only when there is no message does it send to the BankomatManager of the running
 * NvEventQueueActivity.
 */
package bankomattabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.ui.bankomat.BankomatManager;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * A bank machine tab: an amount, and for a transfer the player it goes to. The amount must be a
 * whole number from 1 to 100 000 000 and a transfer needs a player id; then native gets
 * SendResponse(action, player id or 0, amount).
 */
public abstract class AmountTab extends Fragment {
    private final int action;
    private final String title;
    private final boolean toPlayer;

    AmountTab(int action, String title, boolean toPlayer) {
        this.action = action;
        this.title = title;
        this.toPlayer = toPlayer;
    }

    public String getTitle() {
        return title;
    }

    /** The message for a wrong amount or player, or null when both will do. */
    public static String check(String amount, String player, boolean toPlayer) {
        // The recipient is checked first, so when both fields are wrong only this message shows.
        // Up to six digits pass: "12a" or an empty field fails, and "007" passes and is sent as 7.
        if (toPlayer && !player.matches("\\d{1,6}")) return "Введите ID игрока";
        // The nine-digit cap keeps Long.parseLong from overflowing before the range test. "0" and
        // "100000001" fail, while "100000000" passes. The whole range fits in an int, so the later
        // Integer.parseInt cannot overflow.
        if (!amount.matches("\\d{1,9}") || Long.parseLong(amount) < 1 || Long.parseLong(amount) > 100_000_000) {
            return "Введите сумму от 1 до 100 000 000";
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bankomat_tab, container, false);
        ((TextView) view.findViewById(R.id.bnk_tab_title)).setText(title);
        EditText player = view.findViewById(R.id.bnk_tab_player);
        EditText amount = view.findViewById(R.id.bnk_tab_amount);
        TextView error = view.findViewById(R.id.bnk_tab_error);
        player.setVisibility(toPlayer ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bnk_tab_confirm).setOnClickListener(v -> {
            String problem = check(amount.getText().toString(), player.getText().toString(), toPlayer);
            error.setText(problem == null ? "" : problem);
            if (problem != null) return;
            BankomatManager manager = NvEventQueueActivity.getInstance().getBankomatManager();
            // Both fields are parsed again from their text; they have just passed check, so these
            // parses cannot throw.
            manager.SendResponse(action, toPlayer ? Integer.parseInt(player.getText().toString()) : 0, Integer.parseInt(amount.getText().toString()));
        });
        return view;
    }
}
