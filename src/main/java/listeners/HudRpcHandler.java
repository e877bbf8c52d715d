/*
 * Applies a server RPC either to the speedometer or to the HUD, depending on the case chosen at
 * construction. The owner is cast to whatever manager that case needs, so the owner and the case
 * must be paired correctly. Quest data is stored in the client variables first, and the views are
 * refreshed from there.
 */
package listeners;

import com.nornerel.core.raknet.BitStream;
import com.nornerel.core.ui.hud.HudManager;
import com.nornerel.core.ui.hud.SpeedometerManager;

import com.nornerel.core.ClientVars;
import rpc.RpcCallback;

/**
 * The HUD's RPCs from the server. Case 12, RpcType.HUD, the quest: an int action, 0 to drop the
 * quest, 1 to set it (int type, then caption, text and button, each an int length and its
 * characters) and light its alert. Case 13, RpcType.SPEEDOMETER: a bool, whether the player now
 * drives (the speedometer shows) or not.
 */
public final class HudRpcHandler implements RpcCallback {
    private final Object owner;
    private final int which;

    public HudRpcHandler(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onRpc(BitStream bitStream) {
        // Only case 13 reads a single bool and returns, so every other case is treated as the HUD
        // quest.
        if (which == 13) {
            SpeedometerManager speedometer = (SpeedometerManager) owner;
            if (bitStream.readBool()) speedometer.show();
            else speedometer.hide();
            return;
        }
        HudManager hud = (HudManager) owner;
        // Any action other than 0 sets the quest.
        if (bitStream.readInt() == 0) {
            hud.resetQuest();
            return;
        }
        ClientVars vars = hud.activity.getClientVars();
        // Fields are read in wire order. Each read inside an argument runs before its setter, so
        // the quest type comes first and each length is read before its text.
        vars.setInt(bitStream.readInt(), "client_quest_type");
        vars.setString("client_quest_caption", bitStream.readString(bitStream.readInt()));
        vars.setString("client_quest_text", bitStream.readString(bitStream.readInt()));
        vars.setString("client_quest_button", bitStream.readString(bitStream.readInt()));
        vars.setInt(1, "client_quest_isAlive");
        vars.setInt(1, "client_quest_isAlert");
        // The views refresh only when the HUD is already created; the variables hold the quest
        // either way.
        if (hud.isCreated()) hud.updateQuestViews();
    }
}
