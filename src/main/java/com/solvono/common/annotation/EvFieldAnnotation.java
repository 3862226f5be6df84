/*
 * Runtime field annotation with display, ordering, format, export and relation settings.
 * AnnotationUtils reads it to pick export fields (isExport), foreign-key fields (foreignKey) and
 * dictionary fields (dataDict), and to sort fields by showListOrder.
 */
package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 字段属性注解 </p> 
 * @ClassName: EvFieldAnnotation
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EvFieldAnnotation {
	/**
	 * 字段显示名称
	 */
	String displayName() default "";
	/**
	 * 排序
	 */
	int showFormOrder() default 0;
	// AnnotationUtils.getSortFieldByAnnotation sorts fields by this value in ascending order;
	// fields without the annotation sort as 0.
	int showListOrder() default 0;
	/**
	 * 数据字典 自定义枚举值
	 */
	String dataDict() default "";
	/**
	 * 是否导出
	 */
	boolean isExport() default false;
	/**
	 * 字段绑定
	 */
	String bindField() default "";
	/**
	 * 字符串格式
	 */
	String stringFormat() default "";
	/**
	 * 日期格式
	 */
	String dateFormat() default "";
	/**
	 * 数字格式
	 */
	String decimalFormat() default "";
	/**
	 * 保持唯一值
	 */
	boolean unique() default false;
	/**
	 * 外键
	 */
	String foreignKey() default "";
	/**
	 * 编辑组件
	 */
	String editControl() default "";
	
	String dataType() default "";
	
	String notes() default "";
	
	// Defaults to false, so a field is optional unless it is marked.
	boolean required() default false;
}
