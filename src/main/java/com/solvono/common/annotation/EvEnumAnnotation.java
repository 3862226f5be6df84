/*
 * Runtime field annotation that AnnotationUtils.getEvEnumAnnotation collects per field name;
 * childSource selects custom values (1, the default) or a data dictionary (2).
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 自定义枚举类注解 </p> 
 * @ClassName: EvEnumAnnotation
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EvEnumAnnotation {
	/**
	 * 父级
	 */
	String parentNode() default "";
	/**
	 * 数据引用
	 * 1:自定义，2:数据字典
	 */
	int childSource() default 1;
	/**
	 * 显示名称
	 */
	String displayName() default "";
	
	// The default "1111" has the four-character length that PowerUtils needs before it reads any
	// flag.
	String power() default "1111";
	
	int viewType() default 0;
	
	String group() default "";
	
	String code() default "";
}
