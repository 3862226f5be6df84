package com.solvono.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * <p>Description: 开启JRSF定时任务 </p> 
 * @ClassName: EnableJrsfScheduling
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@EnableScheduling
public @interface EnableJrsfScheduling {
	
}
