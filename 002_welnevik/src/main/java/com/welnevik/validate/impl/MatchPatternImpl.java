/*
 * Checks strings for the MatchPattern constraint: a non-null value passes if it is all digits
 * starting with 1–9, or if it is exactly 64 characters of any kind.
 */
package com.welnevik.validate.impl;

import com.welnevik.validate.annotation.MatchPattern;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * @Title: MatchPatternImpl
 * @Description: 字符串格式或者长度校验
 */
public class MatchPatternImpl implements ConstraintValidator<MatchPattern, String> {

    private static String match = "[1-9]*[1-9][0-9]*";

    private static int length = 64;

    @Override
    public void initialize(MatchPattern validate) {
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // null 由 @NotBlank 负责校验
        if (value == null) {
            return true;
        }
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(value);
        // Example: "205" passes, "0205" fails because of its leading zero, and "" fails because
        // the pattern needs at least one digit.
        if (matcher.matches() || value.length() == length) {
            return true;
        } else {
            return false;
        }

    }
}
