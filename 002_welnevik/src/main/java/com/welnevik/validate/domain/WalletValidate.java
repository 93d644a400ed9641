package com.welnevik.validate.domain;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * @Title: WalletValidate
 * @Description: 用于验证钱包地址value
 */
@Data
public class WalletValidate {

    /**
     * 用户的钱包地址
     */
    @NotBlank(message = "wallet not empty")
    @Length(min = 30, max = 64, message = "invalid wallet")
    private String wallet;
}
