package com.dappley.java.core.po;

/**
 * Stand-in for the SDK's node address: a node's host and RPC port.
 */
public class ServerNode {

    private final String host;

    private final int port;

    public ServerNode(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
