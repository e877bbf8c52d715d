/*
 * Bridges Java and a native RakNet layer for remote procedure calls. Incoming streams are posted
 * to the main looper as RpcReceiveTask jobs, and callbacks are kept per RpcType in mRPCMap.
 * Outgoing calls are only queued by SendRPC and reach native sendRPC when ProcessSendRPC drains
 * the queue. The constructor calls nativeLoad after the handler and activity are set.
 */
package com.nornerel.core.raknet;

import android.os.Handler;
import android.os.Looper;

import com.nvidia.devtech.NvEventQueueActivity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import rpc.PacketPriority;
import rpc.PacketReliability;
import rpc.PendingRpc;
import rpc.RpcCallback;
import rpc.RpcReceiveTask;
import rpc.RpcType;

public class RakNetClient {
    public final ConcurrentHashMap<RpcType, RpcCallback> mRPCMap = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<PendingRpc> mSendRPCQueue = new ConcurrentLinkedQueue<PendingRpc>();
    private final Handler mHandler;
    private final NvEventQueueActivity mContext;

    public RakNetClient(NvEventQueueActivity activity) {
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mContext = activity;
        this.nativeLoad();
    }

    public void OnReceiveRPC(long stream) {
        this.mHandler.post(new RpcReceiveTask(this, 0, stream));
    }

    /**
     * poll can still return null if another thread empties the queue between the check and the
     * poll, hence the null test. Only the stream's raw handle is sent; the BitStream is not closed
     * here.
     */
    public void ProcessSendRPC() {
        while (!this.mSendRPCQueue.isEmpty()) {
            PendingRpc context = this.mSendRPCQueue.poll();
            if (context != null) {
                this.sendRPC(context.rpcType.value, context.stream.handle, context.priority.value, context.reliability.value);
            }
        }

    }

    public void RegisterAsCustomRemoteProcedureCall(RpcType rpcType, RpcCallback callback) {
        this.mRPCMap.put(rpcType, callback);
    }

    public void SendRPC(RpcType rpc, BitStream stream, PacketPriority priority, PacketReliability reliability) {
        this.mSendRPCQueue.add(new PendingRpc(rpc, stream, priority, reliability));
    }

    public void UnregisterAsCustomRemoteProcedureCall(RpcType rpcType) {
        this.mRPCMap.remove(rpcType);
    }

    public void SendRPC(RpcType rpc, BitStream stream) {
        this.SendRPC(rpc, stream, PacketPriority.HIGH_PRIORITY, PacketReliability.RELIABLE);
    }

    public native void nativeLoad();

    public native void sendRPC(int rpc, long stream, int priority, int reliability);
}
