/*
 * All three fields are fixed by the constructor, and ChatAdapter reads the colour and text when it
 * binds a row.
 */
package hudwidgets;

/** A chat line: its colour, a leading mark and its text in the game's markup. */
public final class ChatMessage {
    public final int color;
    public final char mark;
    public final String text;

    public ChatMessage(int color, char mark, String text) {
        this.color = color;
        this.mark = mark;
        this.text = text;
    }
}
