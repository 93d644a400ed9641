package com.welnevik.entity;

import lombok.Data;

/**
 * A sub chain block from a broadcast event, row of t_sub_block.
 */
@Data
public class SubBlock {

    private Long id;
    private Long chainId;
    private Long index;
    private String miner;
    private String data;
    private String txId;
    private Long crtTime;
}
