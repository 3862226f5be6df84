/*
 * Field-level Bean Validation constraint; RequiredValid decides whether a value passes.
 */
package com.solvono.common.annotation;

import javax.validation.Constraint;
import javax.validation.Payload;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 必填校验, checked by RequiredValid.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = RequiredValid.class)
public @interface Required {
	// Default message reported for a failing field.
	String message() default "不能为空";

	// groups and payload are members that Bean Validation requires of every constraint.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
