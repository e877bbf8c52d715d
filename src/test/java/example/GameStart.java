/*
 * Runs the game activity under Robolectric on a 640x360dp landscape screen and plays the engine's
 * part by hand. It sets client variables, loads a chat history, builds a quest RPC and a
 * speedometer RPC in BitStreams for the RakClient, and shows a notification. After the main looper
 * idles, the whole window is drawn to a PNG, and the visible texts of the back and front UI
 * layouts are printed with Start's helpers.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nornerel.core.raknet.BitStream;
import com.nvidia.devtech.NvEventQueueActivity;

import com.nornerel.core.ClientVars;
import keyboarddata.ChatHistoryPacket;
import rpc.RpcType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's game start: the game activity under Robolectric, with this example doing the
 * engine's part: it sets client variables and sends RPCs as native code would. The HUD is saved as
 * target/game-hud.png and what it shows is printed. Run by name:
 * mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameStart {
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its managers and layouts
        // exist before any variable is set.
        NvEventQueueActivity activity = Robolectric.buildActivity(NvEventQueueActivity.class).setup().get();
        ClientVars vars = activity.getClientVars();
        // setInt takes the value first and the variable's name second.
        vars.setInt(1, "client_net_inited");
        vars.setInt(1, "client_hud_visible");
        vars.setInt(86, "client_health");
        vars.setInt(54, "client_eat");
        vars.setInt(40, "client_armor");
        vars.setInt(250000, "client_money");
        vars.setInt(2, "client_wanted");
        vars.setInt(31, "client_weapon");
        vars.setInt(30, "client_weapon_ammo");
        vars.setInt(90, "client_weapon_total_ammo");
        vars.setInt(1, "client_shop_visible");
        vars.setInt(1, "client_bp_visible");
        vars.setInt(1, "client_buttons_all");
        // Sets client_buttons_0 through client_buttons_3 to 1.
        for (int i = 0; i < 4; i++) vars.setInt(1, "client_buttons_" + i);
        vars.setInt(350, "client_gps");
        vars.setInt(1, "client_voice");
        activity.getChatManager().loadHistory(new ChatHistoryPacket("[\"{FFC120}Добро пожаловать на сервер!\", \"Ivan_Petrov: привет\"]"));

        // The quest RPC is its type, two ints, then three strings, each written as its length
        // followed by its characters, in this order.
        BitStream quest = new BitStream();
        quest.writeInt(RpcType.HUD.value);
        quest.writeInt(1);
        quest.writeInt(0);
        for (String text : new String[] {"Первое задание", "Доберитесь до мэрии", "Проложить путь"}) {
            quest.writeInt(text.length());
            quest.writeString(text.length(), text);
        }
        // OnReceiveRPC is given the stream's handle rather than the BitStream itself.
        activity.getRakClient().OnReceiveRPC(quest.handle);
        BitStream drive = new BitStream();
        drive.writeInt(RpcType.SPEEDOMETER.value);
        drive.writeBool(true);
        activity.getRakClient().OnReceiveRPC(drive.handle);
        vars.setInt(64, "client_veh_speed");
        vars.setInt(70, "client_veh_fuel");
        vars.setInt(100, "client_veh_hp");
        activity.getNotyManager().show(1, 1, "Приглашение", "Вас зовут в семью", "", 0);
        // Runs two seconds of posted main-looper work, such as delayed UI updates, before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        Start.save(activity.getWindow().getDecorView(), "target/game-hud.png");
        List<String> texts = new ArrayList<>();
        // Back layout first, so the list holds its texts before the front layout's.
        Start.collect(activity.getBackUILayout(), texts);
        Start.collect(activity.getFrontUILayout(), texts);
        System.out.println("game shows: " + texts);
    }
}
