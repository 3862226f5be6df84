/*
 * Annotation for a type or for another annotation that imports JrsfDataDictConfig; its value holds
 * an optional class name string, empty by default.
 */
package com.solvono.server.spring;

import com.solvono.server.config.JrsfDataDictConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE,ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({JrsfDataDictConfig.class})
public @interface EnableJrsfDataDict {

    /**
     * 自定义数据字典值处理类名
     */
    String value() default "";
}
