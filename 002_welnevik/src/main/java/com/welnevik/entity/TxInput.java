package com.welnevik.entity;

import lombok.Data;

/**
 * A transaction input, row of t_tx_input.
 */
@Data
public class TxInput {

    private Long transactionId;
    private String txHash;
    private Integer txOut;
    private String pubKey;
}
