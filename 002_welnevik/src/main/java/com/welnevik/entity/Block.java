package com.welnevik.entity;

import lombok.Data;

/**
 * A block of the main chain, row of t_block.
 */
@Data
public class Block {

    private Long id;
    private Long index;
    private String hash;
    private String preHash;
    private Long nonce;
    private Long timestamp;
    /**
     * sha256 of the block's transaction ids, in hex.
     */
    private String transactions;
    private String miner;
    private Integer size;
    /**
     * Unix seconds of crt_time.
     */
    private Long crtTime;
}
