/*
 * Turns client variable changes into HUD view updates. Each callback returns at once while the HUD
 * is not created, then matches the key, either by a prefix whose trailing digit is an array index
 * or by exact name. Gift keys only store into HudManager's giftStates, giftTypes and giftTexts and
 * then call updateGiftButton. Several cases read sibling variables back from ClientVars rather
 * than using value, because their view depends on both.
 */
package com.nornerel.core.ui.hud;

import android.view.View;

import com.dalrania.matrplauncher.Util;

import com.nornerel.core.ClientVars;

/**
 * What the HUD shows of the client variables. Case 2 follows the int variables, case 1 the string
 * ones (gift texts, caller's name), case 0 the event's end time in ms.
 */
public final class HudVarListener implements ClientVars.IntListener, ClientVars.StringListener, ClientVars.LongListener {
    private final HudManager manager;
    private final int which;

    public HudVarListener(HudManager manager, int which) {
        this.manager = manager;
        this.which = which;
    }

    /**
     * The view is made either visible or GONE, never INVISIBLE, so a hidden view gives up its
     * layout space.
     */
    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onIntChanged(String key, int value) {
        HudManager m = manager;
        // The views exist only while the HUD is created, and a change arriving in the meantime is
        // not replayed here.
        if (!m.isCreated()) return;
        // The last character is the index, so "client_buttons_3" drives buttons[3].
        // "client_buttons_all" ends in a letter and falls through to the switch. Only one digit is
        // read, so indexes stop at 9.
        if (key.startsWith("client_buttons_") && Character.isDigit(key.charAt(key.length() - 1))) {
            show(m.buttons[key.charAt(key.length() - 1) - '0'], value > 0);
            return;
        }
        if (key.startsWith("hud_gift_clickable_") || key.startsWith("hud_gift_icon_")) {
            // The slot is the final digit, so "hud_gift_icon_2" stores its value in giftTypes[2]
            // and "hud_gift_clickable_2" stores its value in giftStates[2].
            int slot = key.charAt(key.length() - 1) - '0';
            if (key.startsWith("hud_gift_clickable_")) m.giftStates[slot] = value;
            else m.giftTypes[slot] = value;
            m.updateGiftButton();
            return;
        }
        switch (key) {
            case "client_health": m.statSlots[0].progressBar.setProgress(value); break;
            case "client_eat": m.statSlots[1].progressBar.setProgress(value); break;
            case "client_armor":
                m.statSlots[2].progressBar.setProgress(value);
                show(m.statSlots[2].layout, value > 0);
                break;
            case "client_breath":
                m.statSlots[3].progressBar.setProgress(value);
                // Breath shows only strictly between 0 and 100, so a full 100 hides the row just
                // as 0 does.
                show(m.statSlots[3].layout, value > 0 && value < 100);
                break;
            case "client_wanted":
                show(m.wantedLayout, value > 0);
                // The count text is still written when a value of 0 hides the row.
                m.wantedText.setText(String.valueOf(value));
                break;
            case "client_money": m.moneyText.setText(Util.convertToReadableValue(value)); break;
            case "client_weapon":
            // Both keys share one block and read both values back, so a change to either
            // recomputes all three layouts. Exactly one layout is visible: the greenzone one wins,
            // otherwise the ammo layout if armed, else the melee layout.
            case "client_greenzone": {
                boolean greenzone = m.activity.getClientVars().getInt("client_greenzone") > 0;
                boolean armed = m.activity.getClientVars().getInt("client_weapon") > 0;
                show(m.weaponGzLayout, greenzone);
                show(m.weaponMeleeLayout, !greenzone && !armed);
                show(m.weaponAmmoLayout, !greenzone && armed);
                break;
            }
            case "client_weapon_ammo":
            case "client_weapon_total_ammo":
                // Either ammo key rebuilds the whole text from both values, so 12 and 90 give
                // "12/90".
                m.weaponAmmoText.setText(m.activity.getClientVars().getInt("client_weapon_ammo") + "/"
                        + m.activity.getClientVars().getInt("client_weapon_total_ammo"));
                break;
            case "client_bp_visible": show(m.btnBp, value > 0); break;
            case "client_shop_visible":
                show(m.btnShop, value > 0);
                // A value of 1 shows only the shop button, and 2 shows it together with the x2
                // badge.
                show(m.btnShopX2, value == 2);
                break;
            case "client_buttons_all":
                show(m.buttonsLayout1, value > 0);
                m.updateGiftButton();
                break;
            case "client_buttons_event": show(m.eventButton, value > 0); break;
            case "hud_gift_hidden": m.updateGiftButton(); break;
            case "hud_event_icon": show(m.eventExtraLayout, value > 0); break;
            // onLongChanged also writes the event text, and whichever change arrives last is
            // shown.
            case "hud_event_time": m.eventText.setText(m.formatTimeSeconds(value)); break;
            case "client_gps":
                show(m.gpsLayout, value > 0);
                m.gpsText.setText(String.valueOf(value));
                break;
            case "client_blip":
                show(m.blipLayout, value > 0);
                m.blipText.setText(String.valueOf(value));
                break;
            case "client_voice":
                // 0 no voice chat, 1 microphone off, 2 speaking, 3 muted.
                show(m.voiceButton, value > 0);
                show(m.voiceInactiveIcon, value == 1);
                show(m.voiceActiveIcon, value == 2);
                show(m.voiceMutedIcon, value == 3);
                break;
            case "fcm_notify": show(m.notifyButton, value > 0); break;
            case "touchpad_btn_type":
                show(m.touchpadButton, value > 0);
                show(m.touchpadNew, value == 2);
                break;
            case "touchpad_sms_count":
                show(m.touchpadSmsButton, value > 0);
                m.touchpadSmsText.setText(String.valueOf(value));
                break;
            case "call_type":
                // 0 no call, 1 an incoming call to answer, 2 a call in progress.
                m.animateVisibility(m.touchpadCall, value > 0 ? View.VISIBLE : View.GONE, 150, 0, 0);
                show(m.touchpadAccept, value == 1);
                break;
            case "call_image": show(m.touchpadImage, value > 0); break;
        }
    }

    @Override
    public void onStringChanged(String key, String value) {
        HudManager m = manager;
        if (!m.isCreated()) return;
        if (key.equals("call_name")) {
            m.touchpadName.setText(value);
        } else if (key.startsWith("hud_gift_text_")) {
            // The last digit is the slot, so "hud_gift_text_1" fills giftTexts[1] before the
            // button is redrawn.
            m.giftTexts[key.charAt(key.length() - 1) - '0'] = value;
            m.updateGiftButton();
        }
    }

    @Override
    public void onLongChanged(long value, String key) {
        HudManager m = manager;
        // Times of zero or less are ignored, which leaves the last text in place. The key is not
        // checked, so any long variable routed here writes the event clock.
        if (!m.isCreated() || value <= 0) return;
        m.eventText.setText(m.formatClock(value));
    }
}
