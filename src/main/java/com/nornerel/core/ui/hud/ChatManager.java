/*
 * Runs the in-game chat overlay: a recycler list over a static message buffer shared by every
 * instance, plus an input box whose open state is reported to native code. sendMessage,
 * loadHistory and both input toggles return early until create has bound the views. openChatInput
 * and hideChatInput switch scrolling on or off and fade the box in or out. sendMessage cleans and
 * encodes typed text before handing it to native code. loadHistory parses a JSON array once and
 * posts it to the main-thread handler, whose queue hide clears.
 */
package com.nornerel.core.ui.hud;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callbacks.HudTimerTask;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.managers.SpeedyLinearLayoutManager;
import com.nornerel.core.views.CustomRecyclerView;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ui.BaseHud;
import com.nornerel.core.ui.ViewEffects;

import hudwidgets.ChatAdapter;
import hudwidgets.ChatMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import keyboarddata.ChatHistoryPacket;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.recyclerview.widget.SimpleItemAnimator;

import kotlin.jvm.internal.Ref;

import tasks.HistoryRunnable;

import com.nornerel.core.ui.ResourceHelper;

public class ChatManager extends BaseHud {
    /**
     * Static, so every ChatManager instance and the adapter built in create share one buffer; the
     * constructor seeds it only once.
     */
    public static final ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so posted history work runs on the UI thread; hide removes
     * everything queued here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public CustomRecyclerView messageList;
    public ImageView chatBox;

    /**
     * Text prefilled into the keyboard when openChatInput shows it; static, and null until
     * something assigns it.
     */
    public static String initialText = null;
    public ChatAdapter adapter;
    /**
     * Set as soon as loadHistory accepts a packet, so later packets are ignored even if the first
     * parse stopped partway.
     */
    public boolean historyLoaded = false;
    public boolean chatOpen = false;
    public static int chatCount = 0;

    public ChatManager(NvEventQueueActivity activity) {
        super(activity);

        // Pads the shared buffer with 50 blank entries only when it is empty, so the list starts
        // full. For example, a second ChatManager finds 50 entries and skips the loop.
        if (messages.isEmpty()) {
            for (int i = 0; i < 50; i++) {
                messages.add(new ChatMessage(-256, ' ', ""));
            }
        }
    }

    /**
     * Reports the input as closed to native code without touching the views or the chatOpen flag.
     */
    public static void closeInput(ChatManager manager) {
        manager.setChatInputOpen(0);
    }

    private native void onChatInputEnd(byte[] data);

    private native void setChatInputOpen(int state);

    @Override
    public final void create() {
        // Makes create idempotent; without this check a second call would add a second root view
        // to the back layout.
        if (isCreated()) {
            return;
        }

        LayoutInflater inflater =
                (LayoutInflater) NvEventQueueActivity.getInstance().getSystemService("layout_inflater");
        rootView = (ViewGroup) inflater.inflate(R.layout.chat, null);
        NvEventQueueActivity.getInstance().getBackUILayout().addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The cast assumes the back layout issued FrameLayout parameters; the size and margins set
        // next replace the MATCH_PARENT values passed to addView.
        var layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height =
                ResourceHelper.getDimension(R.dimen._88sdp);
        layoutParams.leftMargin =
                ResourceHelper.getDimension(R.dimen._110sdp);
        layoutParams.rightMargin =
                ResourceHelper.getDimension(R.dimen._128sdp);
        layoutParams.topMargin =
                ResourceHelper.getDimension(R.dimen._7sdp);
        rootView.setLayoutParams(layoutParams);
        chatBox = rootView.findViewById(R.id.msg_box);
        messageList = rootView.findViewById(R.id.msg_messages);
        var itemAnimator = (SimpleItemAnimator) messageList.getItemAnimator();
        if (itemAnimator != null) {
            // With change animations off, updates to existing rows redraw in place instead of
            // cross-fading.
            itemAnimator.setSupportsChangeAnimations(false);
            messageList.setItemAnimator(itemAnimator);
        }

        // 1 = vertical orientation
        messageList.setLayoutManager(new SpeedyLinearLayoutManager(1));
        adapter = new ChatAdapter(messages);
        messageList.setAdapter(adapter);
        messageList.setVerticalScrollBarEnabled(false);
        // Scrolling stays off while input is closed, and openChatInput turns it on.
        messageList.setEnableScrolling(false);

        // The box starts invisible and is faded in only by openChatInput.
        chatBox.setAlpha(0);
        // Starts at the last entry so the newest message is on screen; with the 50 seeded entries
        // this is position 49.
        messageList.scrollToPosition(
                messages.size() - 1);
    }

    @Override
    public final void hide() {
        // Dropping every queued callback stops any pending history runnable, and it happens before
        // the input and the base view are hidden.
        handler.removeCallbacksAndMessages(null);
        hideChatInput();

        super.hide();
    }

    public final void hideChatInput() {
        // Views are only bound in create, so nothing is touched before that or when input is already
        // closed.
        if (!chatOpen || !isCreated()) {
            return;
        }

        NvEventQueueActivity.getInstance().getKeyboardManager().hideKeyboard();
        if (chatOpen) {
            messageList.setVerticalScrollBarEnabled(false);
            messageList.setEnableScrolling(false);
            // Smoothly scrolls back to the newest entry, since the user could scroll while input
            // was open.
            messageList.smoothScrollToPosition(
                    messages.size() - 1);
            chatBox.clearAnimation();
            ViewEffects.fadeTo(chatBox, 0f, 300L);
            chatOpen = false;
            // Native code is told only after the local state is already closed.
            setChatInputOpen(0);
        }
    }

    public final void sendMessage(String text) {
        if (!isCreated()) {
            return;
        }

        byte[] data;
        try {
            // Newlines are dropped and trailing whitespace is trimmed before encoding; for example
            // "hi \n" becomes "hi " and then "hi", which encodes to two bytes.
            data = text
                    .replace("\n", "")
                    .replaceAll("\\s+$", "")
                    .getBytes("windows-1251");
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, null is what reaches onChatInputEnd.
            data = null;
        }
        onChatInputEnd(data);
    }

    public final void loadHistory(ChatHistoryPacket chatHistory) {
        if (!isCreated() || historyLoaded) {
            return;
        }

        var list = new ArrayList<String>();
        try {
            var jsonArray = new JSONArray(chatHistory.json);
            for (var i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            // keep the entries parsed so far
        }

        historyLoaded = true;
        // IntRef is a mutable holder, so the runnable receives a counter starting at 0 that it can
        // read and update across runs.
        var index = new Ref.IntRef();
        index.element = 0;
        handler.post(new HistoryRunnable(this, index, list, 7));
    }

    public final void openChatInput() {
        if (chatOpen || !isCreated()) {
            return;
        }

        messageList.setVerticalScrollBarEnabled(true);
        messageList.setEnableScrolling(true);
        chatBox.clearAnimation();
        ViewEffects.fadeTo(chatBox, 1f, 300L);
        // Set before the native call and the keyboard request, so a repeated call returns at the
        // guard.
        chatOpen = true;
        // 2 when the keyboard is already shown, 1 otherwise
        setChatInputOpen(NvEventQueueActivity.getInstance().getKeyboardManager().isKeyboardShown() ? 2 : 1);

        // The keyboard is requested only when it is not already shown, with initialText passed as
        // the prefill.
        if (!NvEventQueueActivity.getInstance().getKeyboardManager().isKeyboardShown()) {
            NvEventQueueActivity.getInstance().getKeyboardManager().showKeyboard(null, true, true, true, true, true,
                    new HudTimerTask(this, 25), initialText);
        }
    }
}
