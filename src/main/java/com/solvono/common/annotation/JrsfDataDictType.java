package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 统一枚举类注解</p> 
 * @ClassName: JrsfDataDictType
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface JrsfDataDictType {
	/**
	 * 字典唯一值
	 */
	String typeValue();
	
	/**
	 * 字典名称
	 */
	String typeName();
}
