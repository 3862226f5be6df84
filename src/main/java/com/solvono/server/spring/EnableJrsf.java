package com.solvono.server.spring;

import com.solvono.server.config.JrsfServerConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 用于spring boot项目启用evjrsf，在主类增加此注解，即可启用evjrsf
 * 相当于一次性引入evjrsf相关的配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({JrsfServerConfig.class})
public @interface EnableJrsf {
}
