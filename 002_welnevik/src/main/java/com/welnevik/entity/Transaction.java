package com.welnevik.entity;

import java.math.BigInteger;

import lombok.Data;

/**
 * A transaction, row of t_transaction; blcId is null until it stands in a block.
 */
@Data
public class Transaction {

    private Long id;
    private Long blcId;
    private String hash;
    private BigInteger tip;
    private BigInteger gasLimit;
    private BigInteger gasPrice;
    private Integer type;
    private Long crtTime;
}
