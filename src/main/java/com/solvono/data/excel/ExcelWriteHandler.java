/*
 * A runtime annotation on a type that names the WriteHandler classes to use when exporting its
 * data to Excel; it defaults to none.
 */
package com.solvono.data.excel;

import com.alibaba.excel.write.handler.WriteHandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @Description:导出Excel数据时使用的栏目或样式类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcelWriteHandler {
	Class<? extends WriteHandler>[] type() default {};
}
