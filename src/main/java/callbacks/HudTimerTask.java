/*
 * One object can act as a progress tick listener, a keyboard result listener or a Runnable, and
 * the which code decides which of them does anything. owner is cast to the manager that the code
 * needs: ChatManager for 25 and DonateManager for 8. Every other code makes all three do nothing.
 */
package callbacks;

import com.nornerel.core.ui.donate.DonateManager;
import com.nornerel.core.ui.hud.ChatManager;
import com.nornerel.core.ui.hud.HudManager;
import com.nvidia.devtech.KeyboardManager;

import com.nornerel.core.ui.ProgressAnimator;

/**
 * Case 25: the chat's keyboard result, a line to send (null when closed unsent). Case 27: the HUD's
 * radar clock ticking, which stamps HudManager.lastUpdateTime. Case 8: the shop's wait after a
 * request is over, and the shop goes back from an item's page to its tabs.
 */
public final class HudTimerTask implements ProgressAnimator.TickListener, KeyboardManager.Listener, Runnable {
    private final Object owner;
    private final int which;

    public HudTimerTask(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onTick(float value) {
        if (which == 27) HudManager.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onKeyboardResult(String text) {
        if (which != 25) return;
        ChatManager chat = (ChatManager) owner;
        // Blank or all-space text is not sent, but the chat input is hidden either way.
        if (text != null && !text.trim().isEmpty()) chat.sendMessage(text);
        chat.hideChatInput();
    }

    @Override
    public void run() {
        if (which == 8) ((DonateManager) owner).closeFragment();
    }
}
