package com.dappley.java.core.net;

/**
 * Stand-in for the SDK's remote data provider: the protocols a provider can speak.
 */
public interface RemoteDataProvider {

    enum RemoteProtocalType {
        RPC
    }
}
