/*
 * Drives the game activity the way the engine does, through client variables, RPC streams and
 * direct manager calls, then checks the views that result and the engine calls the shadows logged.
 * Every test begins from the fresh activity and empty call log set up by GameTestBase, and the
 * @Before here also empties the shared variable store. Two helpers build an RPC stream in the
 * order the client reads it: the RPC id first, then the payload, with each text prefixed by its
 * length. Most steps are followed by idle() so that UI updates posted to the main looper land
 * before anything is asserted.
 */
package com.nvidia.devtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calledor.game.application.MyFirebaseMessagingService;
import com.dalrania.matrplauncher.R;
import com.google.firebase.messaging.RemoteMessage;
import com.nornerel.core.raknet.BitStream;
import com.nornerel.core.ui.hud.ChatManager;

import com.nornerel.core.ClientVars;
import keyboarddata.ChatHistoryPacket;
import rpc.RpcType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The shadows stand in for the classes the game calls into, and the assertions compare what they
 * recorded in EngineCalls.calls, in call order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineCalls.Hud.class, EngineCalls.Chat.class, EngineCalls.Speedometer.class, EngineCalls.Noty.class,
        EngineCalls.Tab.class, EngineCalls.RakNet.class})
public class GameTest extends GameTestBase {
    // Read again for each test, because the store belongs to the client and not to any single
    // activity.
    private ClientVars vars;

    @Before
    public void startWithNoVariables() {
        vars = activity.getClientVars();
        // The variables outlive an activity; each test starts from none.
        vars.values.clear();
        // Runs whatever the activity posted during setup, so a test's first change is the only
        // thing still pending.
        idle();
    }

    /** An RPC as the engine hands one over: a native stream that starts with the RPC's id. */
    private BitStream rpc(RpcType type) {
        BitStream stream = new BitStream();
        // The id has to come first, because the receiving side reads it before any payload.
        stream.writeInt(type.value);
        return stream;
    }

    private void writeText(BitStream stream, String text) {
        // The prefix is text.length(), a count of UTF-16 characters rather than bytes, and
        // writeString is given that same count.
        stream.writeInt(text.length());
        stream.writeString(text.length(), text);
    }

    @Test
    public void theHudShowsWhatTheClientVariablesSay() {
        assertFalse(activity.getHudManager().isCreated());
        // Nothing idles between these two lines, so the variable must create the HUD
        // synchronously, inside setInt.
        vars.setInt(1, "client_hud_visible");
        assertTrue(activity.getHudManager().isCreated());
        vars.setInt(75, "client_health");
        vars.setInt(0, "client_armor");
        vars.setInt(1500000, "client_money");
        vars.setInt(3, "client_wanted");
        vars.setInt(24, "client_weapon");
        vars.setInt(17, "client_weapon_ammo");
        vars.setInt(120, "client_weapon_total_ammo");
        vars.setInt(1, "client_buttons_all");
        vars.setInt(1, "client_buttons_2");
        vars.setInt(2, "client_voice");
        vars.setString("call_name", "Ivan");
        vars.setInt(1, "call_type");
        idle();
        View stat0 = view("stat_0");
        assertEquals(75, ((ProgressBar) stat0.findViewById(R.id.stat_progress)).getProgress());
        assertEquals(View.GONE, view("stat_2").getVisibility());
        // The money value is grouped in threes with spaces: 1500000 is shown as "1 500 000".
        assertEquals("1 500 000", text("money_text"));
        assertEquals("3", text("wanted_text"));
        assertEquals(View.VISIBLE, view("weapon_ammo_layout").getVisibility());
        // Ammo is shown as clip/total, so 17 and 120 give "17/120".
        assertEquals("17/120", text("weapon_ammo_text"));
        assertEquals(View.VISIBLE, view("btn_2").getVisibility());
        assertEquals(View.GONE, view("btn_3").getVisibility());
        assertEquals(View.VISIBLE, view("btn_voice_active").getVisibility());
        assertEquals(View.VISIBLE, view("touchpad_call").getVisibility());
        assertEquals("Ivan", text("touchpad_name"));
        TimeZone zone = TimeZone.getDefault();
        try {
            // 3 725 000 ms is 1 h 2 min 5 s. A zone with a half-hour offset makes the check
            // strict: formatted as a clock time there, the value would read 06:32:05, so
            // "01:02:05" proves it is shown as a duration.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            vars.setLong("hud_event_time_ms", 3_725_000L);
            assertEquals("01:02:05", text("btn_event_text"));
        } finally {
            // Puts the JVM-wide default zone back so that later tests see the clock they expect.
            TimeZone.setDefault(zone);
        }
        // Hiding must take the HUD down completely, leaving no view behind in the back UI.
        vars.setInt(0, "client_hud_visible");
        assertFalse(activity.getHudManager().isCreated());
        assertEquals(0, activity.getBackUILayout().getChildCount());
    }

    @Test
    public void hudButtonsReachTheEngine() {
        vars.setInt(1, "client_hud_visible");
        // Each control is switched on before it is tapped, since tap() hits only what the window
        // actually draws, and a hidden control would swallow nothing and log nothing.
        for (String shown : new String[] {"client_buttons_all", "client_buttons_4", "client_bp_visible", "client_shop_visible", "client_voice", "call_type"}) {
            vars.setInt(1, shown);
        }
        vars.setInt(31, "client_weapon");
        for (String button : new String[] {"btn_4", "btn_bp", "btn_shop", "weapon_ammo_layout", "btn_voice", "touchpad_accept"}) {
            tap(view(button));
        }
        // The expected list follows the order of the taps; the call accept button is reported as
        // button 10.
        assertEquals(Arrays.asList("onButtonClicked 4", "onBattlePassButtonPressed", "onDonateButtonPressed", "onWeaponClicked",
                "onVoiceClicked", "onButtonClicked 10"), EngineCalls.calls);
    }

    @Test
    public void theHudRpcSetsTheQuestAndTheQuestPanelOpens() {
        vars.setInt(1, "client_hud_visible");
        BitStream stream = rpc(RpcType.HUD);
        // The two ints come before the three texts: a caption, a text and the optional button's
        // label.
        stream.writeInt(1);
        stream.writeInt(0);
        writeText(stream, "{FFC120}Первое задание");
        writeText(stream, "Доберитесь до мэрии");
        writeText(stream, "Проложить путь");
        // The native handle is passed exactly as the engine passes an incoming RPC.
        activity.getRakClient().OnReceiveRPC(stream.handle);
        idle();
        // The leading {RRGGBB} tag is dropped from the caption that is shown.
        assertEquals("Первое задание", text("quest_caption"));
        assertEquals("Проложить путь", text("quest_btn_optional"));
        assertEquals(View.VISIBLE, view("btn_quest").getVisibility());
        // Opening the quest panel also hides the HUD layout, as the next two checks show.
        tap("btn_quest");
        idle();
        assertEquals(View.VISIBLE, view("quest_layout").getVisibility());
        assertEquals(View.GONE, view("hud_layout").getVisibility());
        BitStream reset = rpc(RpcType.HUD);
        // A first int of 0 clears the quest: its button is hidden and the caption variable becomes
        // the empty string.
        reset.writeInt(0);
        activity.getRakClient().OnReceiveRPC(reset.handle);
        idle();
        assertEquals(View.GONE, view("btn_quest").getVisibility());
        assertEquals("", vars.getString("client_quest_caption"));
    }

    @Test
    public void chatShowsTheHistoryAndSendsTheTypedLine() {
        // Marking the network as initialised is enough to create the chat, with no idle needed.
        vars.setInt(1, "client_net_inited");
        ChatManager chat = activity.getChatManager();
        assertTrue(chat.isCreated());
        // The message list is static and outlives the activity, so counts are taken relative to
        // its size at this point.
        int before = ChatManager.messages.size();
        // The packet carries a JSON array of two lines, and each line becomes one message appended
        // in order.
        chat.loadHistory(new ChatHistoryPacket("[\"{33AA33}Petr_Ivanov:{FFFFFF} всем привет\", \"Как дела?\"]"));
        idle();
        assertEquals(before + 2, ChatManager.messages.size());
        assertEquals("Как дела?", ChatManager.messages.get(ChatManager.messages.size() - 1).text);
        RecyclerView list = view("msg_messages");
        // The adapter shows every stored message, including those left over from earlier tests.
        assertEquals(ChatManager.messages.size(), list.getAdapter().getItemCount());
        // Each colour ends where the next begins: the words after {FFFFFF} carry white alone.
        Spanned shown = (Spanned) ((TextView) list.findViewHolderForAdapterPosition(before).itemView).getText();
        ForegroundColorSpan[] colours = shown.getSpans(shown.toString().indexOf("всем"), shown.length(), ForegroundColorSpan.class);
        assertEquals(1, colours.length);
        assertEquals(0xFFFFFFFF, colours[0].getForegroundColor());
        vars.setInt(1, "client_hud_visible");
        // The chat button opens the keyboard, and the engine is told the input is open.
        tap("hud_chat_btn");
        assertTrue(activity.getKeyboardManager().isKeyboardShown());
        // The trailing spaces are trimmed before the line reaches the engine, and the send also
        // closes the input again.
        activity.getKeyboardManager().send("всем привет  ");
        idle();
        assertEquals(Arrays.asList("setChatInputOpen 1", "onChatInputEnd всем привет", "setChatInputOpen 0"), EngineCalls.calls);
        assertFalse(chat.chatOpen);
    }

    @Test
    public void theSpeedometerShowsForTheSpeedometerRpcAndFollowsTheVehicle() {
        BitStream stream = rpc(RpcType.SPEEDOMETER);
        // A true flag creates the speedometer; the false sent below removes it.
        stream.writeBool(true);
        activity.getRakClient().OnReceiveRPC(stream.handle);
        idle();
        assertTrue(activity.getSpeedometerManager().isCreated());
        vars.setInt(1, "client_veh_type");
        vars.setInt(87, "client_veh_speed");
        vars.setInt(42, "client_veh_fuel");
        vars.setInt(12345, "client_veh_mileage");
        // Mileage is zero-padded to six digits, so 12345 becomes "012345"; for vehicle type 1 the
        // scale's last mark reads 240.
        assertEquals("87", text("speed_text"));
        assertEquals("240", text("speed_10"));
        assertEquals("42", text("fuel_text"));
        assertEquals("012345", text("mileage"));
        tap("turn_left");
        tap("hp_layout");
        // The left turn signal reports 0 and the health area reports 4.
        assertEquals(Arrays.asList("onSpeedometerClicked 0", "onSpeedometerClicked 4"), EngineCalls.calls);
        BitStream off = rpc(RpcType.SPEEDOMETER);
        off.writeBool(false);
        activity.getRakClient().OnReceiveRPC(off.handle);
        idle();
        assertFalse(activity.getSpeedometerManager().isCreated());
    }

    @Test
    public void notificationsStackAndAnswerTheEngine() {
        activity.getNotyManager().show(5, 1, "Приглашение", "Вас зовут в семью", "", 0);
        activity.getNotyManager().show(6, 0, "Новость", "Сервер перезапустится", "", 3);
        // The newest notification goes first in the list, so id 6, shown second, sits at index 0.
        assertEquals(2, activity.getNotyManager().notys.size());
        assertEquals(6, activity.getNotyManager().notys.get(0).id);
        // Accept is tapped on the older notification, id 5, and it is reported with response 0.
        tap(activity.getNotyManager().notys.get(1).view.findViewById(R.id.noty_accept));
        assertEquals(Arrays.asList("OnNotyResponse 5 0"), EngineCalls.calls);
        // After four seconds of looper time both notifications are gone and have left nothing in
        // the front UI.
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertTrue(activity.getNotyManager().notys.isEmpty());
        assertEquals(0, activity.getFrontUILayout().getChildCount());
    }

    private static byte[] player(int id, String name, int ping, int score) throws Exception {
        // Each player record is 45 little-endian bytes: a 4-byte id, the name padded or cut to a
        // 25-byte slot, a 4-byte ping and a 4-byte score, then 8 zero bytes that fill out the
        // record.
        ByteBuffer buffer = ByteBuffer.allocate(45).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(id);
        // Names are encoded in windows-1251, so Cyrillic names take one byte per character.
        buffer.put(Arrays.copyOf(name.getBytes("windows-1251"), 25));
        buffer.putInt(ping);
        buffer.putInt(score);
        return buffer.array();
    }

    @Test
    public void theTabShowsTheHostAndThePackedPlayerList() throws Exception {
        activity.getTabManager().show();
        activity.getTabManager().setHostInfo(2, "Центральный");
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(player(7, "Ivan_Petrov", 48, 120));
        list.write(player(12, "Петр_Иванов", 95, 3));
        // The count is passed separately from the concatenated records.
        activity.getTabManager().setPlayerList(2, list.toByteArray());
        idle();
        assertEquals("Центральный", text("tab_hostname"));
        assertEquals("Players: 2", text("tab_players"));
        assertEquals("Ivan_Petrov", activity.getTabManager().rows.get(0).name);
        assertEquals("Петр_Иванов", activity.getTabManager().rows.get(1).name);
        RecyclerView rows = view("tab_rows");
        // Tapping a row reports that row's player id, here 12 for the second row.
        tap(rows.getChildAt(1));
        assertEquals(Arrays.asList("OnClickPlayer 12"), EngineCalls.calls);
    }

    @Test
    public void aPushIsWrittenIntoTheClientVariables() {
        vars.setInt(1, "client_hud_visible");
        Map<String, String> data = new HashMap<>();
        data.put("type", "2");
        data.put("title", "Бонус");
        data.put("body", "Заберите подарок");
        // The data fields and the notification part together fill the fcm_* variables; an image
        // that is absent is stored as the empty string.
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Бонус", "")));
        idle();
        assertEquals(2, vars.getInt("fcm_notify"));
        assertEquals("Бонус", vars.getString("fcm_notify_caption"));
        assertEquals("Заберите подарок", vars.getString("fcm_notify_text"));
        assertEquals("", vars.getString("fcm_notify_image"));
        assertEquals(View.VISIBLE, view("notify_btn").getVisibility());
        // Without its notification part, a push changes nothing.
        data.put("type", "3");
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage(data, null));
        assertEquals(2, vars.getInt("fcm_notify"));
    }

    @Test
    public void anRpcSentGoesToTheEngineWhenItAsksForThem() {
        BitStream stream = new BitStream();
        stream.writeInt(9);
        // SendRPC only queues the stream, so the engine sees nothing until ProcessSendRPC drains
        // the queue.
        activity.getRakClient().SendRPC(RpcType.HUD, stream);
        assertTrue(EngineCalls.calls.isEmpty());
        activity.getRakClient().ProcessSendRPC();
        assertEquals(Arrays.asList("sendRPC 1 1 2"), EngineCalls.calls);
    }
}
