/*
 * Lists the delivery modes, each with the int code kept in value, numbered 0 to 4 in declaration
 * order. RELIABLE_ORDERED is 3.
 */
package rpc;

/** RakNet's delivery guarantees. */
public enum PacketReliability {
    UNRELIABLE(0),
    UNRELIABLE_SEQUENCED(1),
    RELIABLE(2),
    RELIABLE_ORDERED(3),
    RELIABLE_SEQUENCED(4);

    public final int value;

    PacketReliability(int value) {
        this.value = value;
    }
}
