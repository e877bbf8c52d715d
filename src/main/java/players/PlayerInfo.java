/*
 * Immutable row data, set once by the constructor and read by PlayerListAdapter when it binds the
 * id, name, score and ping.
 */
package players;

/** A row of the TAB list. */
public final class PlayerInfo {
    public final int id;
    public final String name;
    public final int ping;
    public final int score;

    public PlayerInfo(int id, String name, int ping, int score) {
        this.id = id;
        this.name = name;
        this.ping = ping;
        this.score = score;
    }
}
