/*
 * Adds an AuthorityInterceptor, created here with new rather than taken from the Spring context,
 * to the Spring MVC interceptor chain.
 */
package com.solvono.server.authority.interceptor;

import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

public class AuthorityInterceptorConfig implements WebMvcConfigurer {
    /**
     * 添加拦截器
     */
    @Override
    public void addInterceptors(InterceptorRegistry registry)
    {
        registry.addInterceptor(new AuthorityInterceptor()).addPathPatterns("/**");
    }


}
