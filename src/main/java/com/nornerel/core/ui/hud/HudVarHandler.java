/*
 * Reacts to two process-wide client variables and fetches the live activity on every change, so
 * the handler keeps working when the activity is rebuilt. A positive value shows the screen, and
 * anything else hides it.
 */
package com.nornerel.core.ui.hud;

import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ClientVars;

/**
 * The HUD's process-wide client variables. Case 0, client_hud_visible: shows or hides the HUD.
 * Case 1, client_net_inited: the chat shows once the game's connection is up. Cases 2 and 3 are the
 * analytics switches, which this build has no use for.
 */
public final class HudVarHandler implements ClientVars.IntListener {
    private final int which;

    public HudVarHandler(int which) {
        this.which = which;
    }

    @Override
    public void onIntChanged(String key, int value) {
        NvEventQueueActivity activity = NvEventQueueActivity.getInstance();
        if (which == 0) {
            HudManager hud = activity.getHudManager();
            // The getters return null until onCreate has built the managers, so changes arriving
            // earlier are dropped.
            if (hud == null) return;
            // Hiding first checks isCreated, so a screen that was never built is not torn down.
            if (value > 0) hud.show();
            else if (hud.isCreated()) hud.hide();
        } else if (which == 1) {
            if (activity.getChatManager() == null) return;
            if (value > 0) activity.getChatManager().show();
            else if (activity.getChatManager().isCreated()) activity.getChatManager().hide();
        }
    }
}
