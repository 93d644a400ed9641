package com.dappley.java.core.net;

import com.dappley.java.core.po.ServerNode;

/**
 * Stand-in for the SDK's provider builder: builds a provider over one channel to the nodes.
 */
public class ProtocalProviderBuilder {

    private ServerNode[] serverNodes;

    /**
     * RPC is the only protocol there is, so the type chooses nothing.
     */
    public ProtocalProviderBuilder setType(RemoteDataProvider.RemoteProtocalType type) {
        return this;
    }

    public ProtocalProviderBuilder setServerNodes(ServerNode[] serverNodes) {
        this.serverNodes = serverNodes;
        return this;
    }

    public ProtocalProvider build() {
        return new ProtocalProvider(new RpcChannelBuilder().newChannel(serverNodes).build());
    }
}
