/*
 * Holds a contract function name and its string arguments for one contract call.
 */
package com.welnevik.vo;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * @Title: ContractCallVo
 * @Description: 用于合约调用
 */
@Data
@Component
public class ContractCallVo {
    private String function;
    private String[] args;
}
