/*
 * Holds one pickable audio entry, and since both fields are final an item never changes after it
 * is built.
 */
package audio;

/** A track or a radio station the player can pick: its number in the engine's list and its name. */
public final class AudioItem {
    public final int id;
    public final String name;

    public AudioItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
