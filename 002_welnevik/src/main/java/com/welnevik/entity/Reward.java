package com.welnevik.entity;

import java.math.BigInteger;

import lombok.Data;

/**
 * A wallet's reward, row of t_reward.
 */
@Data
public class Reward {

    private Long id;
    private String wallet;
    private BigInteger num;
}
