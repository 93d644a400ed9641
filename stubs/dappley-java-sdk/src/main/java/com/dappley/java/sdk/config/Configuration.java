package com.dappley.java.sdk.config;

import com.dappley.java.core.po.ServerNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the SDK's configuration: the nodes come from rpc.serverNodes (host:port, comma
 * separated) in dappley.properties on the classpath.
 */
public class Configuration {

    private static final Configuration INSTANCE = new Configuration();

    private final ServerNode[] serverNodes;

    private Configuration() {
        Properties properties = new Properties();
        try (InputStream in = Configuration.class.getResourceAsStream("/dappley.properties")) {
            if (in == null) {
                throw new IllegalStateException("dappley.properties is not on the classpath");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        serverNodes = Arrays.stream(properties.getProperty("rpc.serverNodes").split(","))
                .map(String::trim)
                .map(node -> new ServerNode(node.substring(0, node.lastIndexOf(':')),
                        Integer.parseInt(node.substring(node.lastIndexOf(':') + 1))))
                .toArray(ServerNode[]::new);
    }

    public static Configuration getInstance() {
        return INSTANCE;
    }

    public ServerNode[] getServerNodes() {
        return serverNodes;
    }
}
