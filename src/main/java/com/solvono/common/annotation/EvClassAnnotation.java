/*
 * Marks a type with a display name, which AnnotationUtils.getEvClassAnnotation reads at runtime;
 * the name defaults to an empty string.
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 注解类 </p> 
 * @ClassName: EvClassAnnotation
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EvClassAnnotation {
	String displayName() default "";
}
