/*
 * Runtime annotation for methods, or for use inside other annotations, carrying a cron string and
 * a method name, both empty by default.
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: JrsfScheduled </p> 
 * @ClassName: JrsfScheduled
 * 
 */
@Target({ElementType.METHOD ,ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JrsfScheduled {
	String cron() default "";
	String method() default "";
}
