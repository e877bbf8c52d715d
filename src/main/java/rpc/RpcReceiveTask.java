/*
 * Runs one received RPC on the thread that executes it. It wraps the native stream handle, reads
 * the leading int id, maps it to an RpcType, and hands the rest of the stream to the callback that
 * client.mRPCMap holds for that type. The stream is closed after the callback returns.
 */
package rpc;

import com.nornerel.core.raknet.BitStream;
import com.nornerel.core.raknet.RakNetClient;

/**
 * Case 0: hands a received RPC to the callback registered for its type. The stream starts with the
 * RPC's id as an int; it is closed afterwards. An RPC nobody registered for is dropped.
 */
public class RpcReceiveTask implements Runnable {
    private final RakNetClient client;
    private final int which;
    private final long handle;

    public RpcReceiveTask(RakNetClient client, int which, long handle) {
        this.client = client;
        this.which = which;
        this.handle = handle;
    }

    @Override
    public void run() {
        BitStream stream = new BitStream(handle);
        // Reading the id first leaves the stream at the payload, which is where the callback
        // starts reading.
        RpcType type = RpcType.fromValue(stream.readInt());
        // An id that RpcType does not know gives null, so the map is not consulted. A known type
        // whose lookup gives null is dropped in the same way.
        RpcCallback callback = type == null ? null : client.mRPCMap.get(type);
        if (callback != null) callback.onRpc(stream);
        // Close runs whether or not a callback ran, so a callback must finish with the stream
        // before it returns.
        stream.close();
    }
}
