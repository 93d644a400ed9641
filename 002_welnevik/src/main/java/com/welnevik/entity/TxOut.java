package com.welnevik.entity;

import java.math.BigInteger;

import lombok.Data;

/**
 * A transaction output, row of t_tx_out; index is its position in the transaction.
 */
@Data
public class TxOut {

    private Long transactionId;
    private Integer index;
    private BigInteger amount;
    private String pubKeyHash;
    private String contract;
}
