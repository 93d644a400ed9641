package com.dappley.java.core.net;

import com.dappley.java.core.protobuf.BlockProto;
import com.dappley.java.core.protobuf.RpcProto;
import com.dappley.java.core.protobuf.RpcServiceGrpc;
import com.google.protobuf.ByteString;

import io.grpc.ManagedChannel;

import java.util.List;

/**
 * Stand-in for the SDK's protocol provider: asks a node for blocks over gRPC.
 */
public class ProtocalProvider {

    private final RpcServiceGrpc.RpcServiceBlockingStub stub;

    ProtocalProvider(ManagedChannel channel) {
        this.stub = RpcServiceGrpc.newBlockingStub(channel);
    }

    /**
     * The blocks after the first of startHashes that the node knows, at most maxCount of them.
     */
    public List<BlockProto.Block> getBlocks(List<ByteString> startHashes, int maxCount) {
        RpcProto.GetBlocksRequest request = RpcProto.GetBlocksRequest.newBuilder()
                .addAllStartBlockHashes(startHashes).setMaxCount(maxCount).build();
        return stub.rpcGetBlocks(request).getBlocksList();
    }
}
