/*
 * Holds the JSON text exactly as received, unparsed, in a mutable field that callers may replace.
 */
package keyboarddata;

/** The chat history the server sends on joining: a JSON array of lines. */
public final class ChatHistoryPacket {
    public String json;

    public ChatHistoryPacket(String json) {
        this.json = json;
    }
}
