package com.welnevik.validate.domain;

import com.welnevik.validate.annotation.MatchPattern;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @Title: MatchValidate
 */
@Data
public class MatchValidate {
    /**
     * 关键字
     */
    @NotBlank(message = "keywords not empty")
    @MatchPattern(message = "invalid keywords")
    private String keyWords;
}
