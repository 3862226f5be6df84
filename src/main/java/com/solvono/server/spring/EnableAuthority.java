/*
 * Marker annotation that, when placed on a configuration class, imports AuthorityInterceptorConfig
 * into the Spring context.
 */
package com.solvono.server.spring;

import com.solvono.server.authority.interceptor.AuthorityInterceptorConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(AuthorityInterceptorConfig.class)
public @interface EnableAuthority {
}
