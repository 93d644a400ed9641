package com.welnevik.entity;

import lombok.Data;

/**
 * A contract call read from an output's contract, row of t_contract_call.
 */
@Data
public class ContractCall {

    private Long id;
    private Long blcId;
    private Long transactionId;
    private String transactionHash;
    private String function;
    private String args;
    private String key;
    private String value;
    private Long crtTime;
    /**
     * Index of the block the call stands in.
     */
    private Long blcIndex;
}
