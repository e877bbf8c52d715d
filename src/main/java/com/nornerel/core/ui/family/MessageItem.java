/*
 * Holds one chat message. toString gives only the text, which is what PanelListAdapter shows in a
 * row, while id and type are kept alongside it.
 */
package com.nornerel.core.ui.family;

/** A line of a panel's chat: its text, the sender's id and the message type. */
public class MessageItem {
    public final String text;
    public final int id;
    public final int type;

    public MessageItem(String text, int id, int type) {
        this.text = text;
        this.id = id;
        this.type = type;
    }

    @Override
    public String toString() {
        return text;
    }
}
