package com.welnevik.entity;

import lombok.Data;

/**
 * A contract function's config, row of t_contract_config.
 */
@Data
public class ContractConfig {

    private Long id;
    private String label;
    private String function;
    private Integer status;
}
