/*
 * Maps one HUD button index, fixed at construction, to its action. Most buttons go through
 * HudManager's static notify helpers. The gift hide writes a client variable instead of touching a
 * view, and the chat and quest buttons call their screens directly.
 */
package com.nornerel.core.ui.hud;

import android.view.View;

/**
 * The HUD's buttons. The battle pass, shop, weapon and voice buttons have their own native calls;
 * the gift, event, phone, call and quest buttons go to native as button ids after the seven action
 * buttons (7 to 12). Gift hide hides the gift here, and chat and the quest panel are the HUD's own.
 */
public final class HudClickListener implements View.OnClickListener {
    private final HudManager manager;
    private final int which;

    public HudClickListener(HudManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        // Indexes with no case do nothing, and 3, 4 and 5 all share the weapon call.
        switch (which) {
            // The native ids do not follow the index order: case 0 sends 7, cases 6 to 9 send 8 to
            // 11, and case 14 sends 12.
            case 0: HudManager.notifyButtonClicked(manager, 7); break;
            case 1: manager.onBattlePassButtonPressed(); break;
            case 2: HudManager.notifyDonateButtonPressed(manager); break;
            case 3:
            case 4:
            case 5: HudManager.notifyWeaponClicked(manager); break;
            case 6: HudManager.notifyButtonClicked(manager, 8); break;
            case 7: HudManager.notifyButtonClicked(manager, 9); break;
            case 8: HudManager.notifyButtonClicked(manager, 10); break;
            case 9: HudManager.notifyButtonClicked(manager, 11); break;
            case 10:
                // Sets hud_gift_hidden to 1 in the shared client variables; HudVarListener answers
                // that key by redrawing the gift button.
                manager.activity.getClientVars().setInt(1, "hud_gift_hidden");
                break;
            case 11: HudManager.notifyVoiceClicked(manager); break;
            case 12: manager.activity.getChatManager().openChatInput(); break;
            case 13: manager.openQuestPanel(); break;
            case 14: HudManager.notifyButtonClicked(manager, 12); break;
            case 15: manager.toggleQuestPanel(false); break;
        }
    }
}
