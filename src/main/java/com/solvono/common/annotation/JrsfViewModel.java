/*
 * Runtime type annotation naming a view model with a display name and notes; isPublic defaults to
 * false, so a view model is not public unless it is marked.
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 视图注解 </p> 
 * @ClassName: JrsfViewModel
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JrsfViewModel {
	/**
	 * 视图名字
	 */
	String displayName() default "";
	
	String notes() default "";
	/**
	 * 公开API
	 */
	boolean isPublic() default false;

}
