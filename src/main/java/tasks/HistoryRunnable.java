/*
 * Feeds a list of lines into the chat, one per handler turn. Each run appends the next line as a
 * ChatMessage, notifies the adapter, scrolls to the end and posts itself again. The shared IntRef
 * keeps the position between runs.
 */
package tasks;

import com.nornerel.core.ui.hud.ChatManager;

import hudwidgets.ChatMessage;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

/** Case 7: adds the history's lines to the chat one a frame, each scrolled into view. */
public final class HistoryRunnable implements Runnable {
    private final ChatManager chat;
    private final Ref.IntRef index;
    private final ArrayList<String> lines;
    private final int which;

    public HistoryRunnable(ChatManager chat, Ref.IntRef index, ArrayList<String> lines, int which) {
        this.chat = chat;
        this.index = index;
        this.lines = lines;
        this.which = which;
    }

    @Override
    public void run() {
        // This is the only way the chain stops: after the last line, or once the chat is no longer
        // created, run returns without posting again.
        if (index.element >= lines.size() || !chat.isCreated()) return;
        // The post-increment moves the shared index forward, so three lines take three adding runs
        // and the fourth run stops.
        ChatManager.messages.add(new ChatMessage(-1, ' ', lines.get(index.element++)));
        chat.adapter.notifyItemInserted(ChatManager.messages.size() - 1);
        chat.messageList.smoothScrollToPosition(ChatManager.messages.size() - 1);
        // Posting itself again, instead of looping, gives each insert and scroll its own turn on
        // the handler.
        chat.handler.post(this);
    }
}
