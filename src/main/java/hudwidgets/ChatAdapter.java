/*
 * Shows chat lines in a RecyclerView, one TextView row per ChatMessage in list order. The list is
 * kept by reference, not copied, so the caller edits it and then notifies the adapter. Text goes
 * through DrawableLoader.toDisplay before it is shown.
 */
package hudwidgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

import com.nornerel.core.ui.DrawableLoader;

import java.util.ArrayList;

/** The chat's lines, one row each. */
public final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Row> {
    private final ArrayList<ChatMessage> messages;

    public ChatAdapter(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The chat_item layout's root must itself be a TextView, or this cast throws.
        return new Row((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        ChatMessage message = messages.get(position);
        // Colour is set on every bind, so a recycled row never keeps the colour of the line it
        // showed before.
        row.text.setTextColor(message.color);
        row.text.setText(DrawableLoader.toDisplay(message.text));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final TextView text;

        Row(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
