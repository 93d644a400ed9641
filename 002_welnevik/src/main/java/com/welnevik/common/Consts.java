/*
 * Holds shared constants; MAIN_CHAIN_ID is the chain id of the main chain.
 */
package com.welnevik.common;

public class Consts {

    public static final long MAIN_CHAIN_ID = 0;

}
