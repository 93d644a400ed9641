/*
 * Bean Validation constraint for fields and parameters, checked by MatchPatternImpl; groups and
 * payload are the members every constraint must declare.
 */
package com.welnevik.validate.annotation;

import com.welnevik.validate.impl.MatchPatternImpl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * @Title: MatchPattern
 * @Description: checked by MatchPatternImpl
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = MatchPatternImpl.class)
public @interface MatchPattern {

    // Used wherever the annotation sets no message of its own.
    String message() default "invalid value";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
