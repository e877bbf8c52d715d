/*
 * Shows a scoreboard panel: a centred box with the host name, a player count and a scrolling list
 * of player rows. Native code pushes data in through setHostInfo and setPlayerList. Both always
 * record their input in the static savedState bundle first and touch views only once create has
 * run. create builds the views and adapter, then replays whatever savedState holds, so data that
 * arrived earlier, even under another TabManager instance, still appears.
 */
package com.nornerel.core.ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrania.matrplauncher.R;
import com.nornerel.core.managers.SpeedyLinearLayoutManager;
import com.nornerel.core.views.CustomRecyclerView;
import com.nvidia.devtech.NvEventQueueActivity;

import androidx.recyclerview.widget.SimpleItemAnimator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import listeners.ItemClickListener;

import com.nornerel.core.ui.BaseHud;

import com.nornerel.core.ui.ResourceHelper;

import players.PlayerInfo;
import players.PlayerListAdapter;

public class TabManager extends BaseHud {
    public PlayerListAdapter adapter;
    public TextView hostnameView;
    public TextView playersView;
    public CustomRecyclerView rowsView;
    
    public final Animation showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_show_alpha);
    
    public final Animation hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.button_hide_alpha);
    
    public final Animation scaleAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.scale);
    
    public final ArrayList<PlayerInfo> rows = new ArrayList<>();
    
    /**
     * Static, so it is shared by every TabManager and outlives any one instance; the shown keys
     * are host, players, listInBytes and playerCount.
     */
    public static final Bundle savedState = new Bundle();

    public TabManager(NvEventQueueActivity nvEventQueueActivity) {
        super(nvEventQueueActivity);
    }

    // Forwards a player click to native code.
    public static void clickPlayer(TabManager manager, int playerId) {
        // OnClickPlayer is private, so this static method is how code outside the class reaches
        // it.
        manager.OnClickPlayer(playerId);
    }

    @Override
    public final void create() {
        if (isCreated()) {
            return;
        }
        rootView = (ViewGroup) ((LayoutInflater) NvEventQueueActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab, null);
        // -1 by -1 is MATCH_PARENT both ways, but the fixed sdp sizes set just below replace it.
        NvEventQueueActivity.getInstance().getFrontUILayout().addView(rootView, -1, -1);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.width = ResourceHelper.getDimension(R.dimen._281sdp);
        layoutParams.height = ResourceHelper.getDimension(R.dimen._187sdp);
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16), so the fixed-size
        // panel sits mid-screen.
        layoutParams.gravity = 17;
        rootView.setLayoutParams(layoutParams);
        hostnameView = (TextView) rootView.findViewById(R.id.tab_hostname);
        playersView = (TextView) rootView.findViewById(R.id.tab_players);
        rowsView = (CustomRecyclerView) rootView.findViewById(R.id.tab_rows);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rowsView.getItemAnimator();
        if (itemAnimator != null) {
            // With change animations off, rows rebound after a list update redraw in place instead
            // of cross-fading.
            itemAnimator.setSupportsChangeAnimations(false);
            rowsView.setItemAnimator(itemAnimator);
        }
        rowsView.setLayoutManager(new SpeedyLinearLayoutManager(1));
        // The adapter gets the same rows list that setPlayerList clears and refills, and it must
        // exist before the replay below, because setPlayerList ends with
        // adapter.notifyListChanged().
        adapter = new PlayerListAdapter(rows, activity, showAnimation, hideAnimation, scaleAnimation);
        adapter.clickListener = new ItemClickListener(this, 2);
        rowsView.setAdapter(adapter);
        rootView.setVisibility(8);
        // Both keys are needed; setHostInfo writes them together, so in the shown code either both
        // exist or neither does.
        if (savedState.containsKey("host")) {
            if (savedState.containsKey("players")) {
                String hostname = savedState.getString("host");
                int players = savedState.getInt("players");
                setHostInfo(players, hostname);
            }
        }
        if (savedState.containsKey("listInBytes")) {
            if (savedState.containsKey("playerCount")) {
                byte[] playerList = savedState.getByteArray("listInBytes");
                int playerCount = savedState.getInt("playerCount");
                setPlayerList(playerCount, playerList);
            }
        }
    }

    /**
     * Storing comes first, so a call made before create is still shown once the view exists.
     */
    public final void setHostInfo(int players, String host) {
        savedState.putString("host", host);
        savedState.putInt("players", players);
        if (!isCreated()) {
            return;
        }
        hostnameView.setText(host);
        playersView.setText("Players: "+players);
    }

    public final void setPlayerList(int count, byte[] playersList) {
        // The raw bytes are stored, not parsed rows, so create can run the same parsing again
        // later.
        savedState.putByteArray("listInBytes", playersList);
        savedState.putInt("playerCount", count);
        if (!isCreated()) {
            return;
        }
        rows.clear();
        // count decides how many records are read, not the array length; a record is 4 id + 25
        // name + 4 ping + 4 score + 8 skipped = 45 bytes, so count 2 reads bytes 0 to 89.
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(playersList));
        // Each row is a little-endian record with a fixed 25-byte name field and 8 trailing skipped bytes.
        for (int i = 0; i < count; i++) {
            try {
                // DataInputStream reads big-endian, so reverseBytes turns the value around: bytes
                // 01 00 00 00 give 1, not 16777216.
                int id = Integer.reverseBytes(dataInputStream.readInt());
                byte[] tmp = new byte[25];
                dataInputStream.read(tmp, 0, 25);
                // The name ends at its first zero byte.
                String playerName = new String(tmp, "windows-1251");
                // windows-1251 maps each byte to one char, so the zero's index in the string
                // equals its byte offset; with no zero byte all 25 characters are kept.
                playerName = playerName.substring(0, playerName.indexOf('\0') < 0 ? playerName.length() : playerName.indexOf('\0'));
                int ping = Integer.reverseBytes(dataInputStream.readInt());
                int score = Integer.reverseBytes(dataInputStream.readInt());
                dataInputStream.skipBytes(8);
                rows.add(new PlayerInfo(id, playerName, ping, score));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // One notification after the whole list is rebuilt, not one per row.
        adapter.notifyListChanged();
    }

    private native void OnClickPlayer(int playerId);
}
