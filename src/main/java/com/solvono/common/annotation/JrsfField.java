/*
 * Runtime field annotation carrying a display name, notes and a public-visibility flag; the flag
 * defaults to true, the opposite of JrsfViewModel.isPublic.
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: JrsfField注解 </p> 
 * @ClassName: JrsfField
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JrsfField {
	String displayName() default "";
	/**
	 * 是否是公众可见属性
	 */
	boolean isPublic() default true;
	String notes() default "";
}
