/*
 * Binds PlayerInfo rows into the TAB list and reports taps by player id through OnPlayerClick. The
 * rows list is the caller's own, so after changing it the caller calls notifyListChanged to redraw
 * everything. Each tap plays the scale animation on the row before notifying.
 */
package players;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrania.matrplauncher.R;

import java.util.ArrayList;

/** The TAB list: id, name, score and ping of each player; a tap picks the player. */
public final class PlayerListAdapter extends RecyclerView.Adapter<PlayerListAdapter.Row> {
    public interface OnPlayerClick {
        void onPlayerClick(int id);
    }

    /**
     * Read at tap time, so it may be set after binding; when it is null, a tap only plays the
     * animation.
     */
    public OnPlayerClick clickListener;
    private final ArrayList<PlayerInfo> rows;
    private final Context context;
    private final Animation scaleAnimation;

    public PlayerListAdapter(ArrayList<PlayerInfo> rows, Context context, Animation showAnimation, Animation hideAnimation, Animation scaleAnimation) {
        this.rows = rows;
        this.context = context;
        this.scaleAnimation = scaleAnimation;
    }

    public void notifyListChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        return new Row(LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        PlayerInfo player = rows.get(position);
        row.id.setText(String.valueOf(player.id));
        row.name.setText(player.name);
        row.score.setText(String.valueOf(player.score));
        row.ping.setText(String.valueOf(player.ping));
        // The listener is replaced on every bind and captures this position's player, so a
        // recycled row always reports the player it currently shows.
        row.itemView.setOnClickListener(v -> {
            v.startAnimation(scaleAnimation);
            if (clickListener != null) clickListener.onPlayerClick(player.id);
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static final class Row extends RecyclerView.ViewHolder {
        final TextView id;
        final TextView name;
        final TextView score;
        final TextView ping;

        Row(View view) {
            super(view);
            id = view.findViewById(R.id.tab_item_id);
            name = view.findViewById(R.id.tab_item_name);
            score = view.findViewById(R.id.tab_item_score);
            ping = view.findViewById(R.id.tab_item_ping);
        }
    }
}
