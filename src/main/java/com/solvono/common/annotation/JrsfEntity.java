package com.solvono.common.annotation;

import com.solvono.common.model.BaseObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 实体注解  </p> 
 * @ClassName: JrsfEntity
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JrsfEntity {
	/**
	 * 外键 实体类
	 */
	Class<? extends BaseObject> entity() default BaseObject.class;
	/**
	 * 外键 字段 
	 */
	String field() default "";
}
