/*
 * Keeps together everything needed to send one RPC later: its type, the stream that holds its
 * payload, and the priority and reliability to send it with. All four are final and are set once
 * by the constructor.
 */
package rpc;

import com.nornerel.core.raknet.BitStream;

/** An RPC waiting for ProcessSendRPC. */
public class PendingRpc {
    public final RpcType rpcType;
    public final BitStream stream;
    public final PacketPriority priority;
    public final PacketReliability reliability;

    public PendingRpc(RpcType rpcType, BitStream stream, PacketPriority priority, PacketReliability reliability) {
        this.rpcType = rpcType;
        this.stream = stream;
        this.priority = priority;
        this.reliability = reliability;
    }
}
