package com.dappley.java.core.net;

import com.dappley.java.core.po.ServerNode;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

/**
 * Stand-in for the SDK's channel builder: a plaintext gRPC channel to the first node given.
 */
public class RpcChannelBuilder {

    private ServerNode[] serverNodes;

    public RpcChannelBuilder newChannel(ServerNode[] serverNodes) {
        this.serverNodes = serverNodes;
        return this;
    }

    public ManagedChannel build() {
        ServerNode node = serverNodes[0];
        return ManagedChannelBuilder.forAddress(node.getHost(), node.getPort()).usePlaintext().build();
    }
}
