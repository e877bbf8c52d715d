/*
 * Callback for one RPC type. It is looked up by type in the client's RPC map.
 */
package rpc;

import com.nornerel.core.raknet.BitStream;

/** Handles one received RPC; the stream is read past its id. */
public interface RpcCallback {
    void onRpc(BitStream bitStream);
}
