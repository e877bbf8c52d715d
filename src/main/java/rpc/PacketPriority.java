/*
 * Lists the send priorities, each with the int code kept in value, numbered 0 to 3 in declaration
 * order.
 */
package rpc;

/** RakNet's send priorities. */
public enum PacketPriority {
    IMMEDIATE_PRIORITY(0),
    HIGH_PRIORITY(1),
    MEDIUM_PRIORITY(2),
    LOW_PRIORITY(3);

    public final int value;

    PacketPriority(int value) {
        this.value = value;
    }
}
