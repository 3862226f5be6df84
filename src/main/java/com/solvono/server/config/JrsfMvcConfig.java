/*
 * Maps three URL prefixes to resource folders so Spring MVC serves those files directly without a
 * controller.
 */
package com.solvono.server.config;

import com.solvono.common.config.JrsfApplicationConfig;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class JrsfMvcConfig implements WebMvcConfigurer {

    @Value("${spring.mvc.static-path-pattern:/**}")
    String pattern;

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/file/static/**").addResourceLocations("classpath:/static/", "file:./preview/file/",
                "file:" + JrsfApplicationConfig.getFileUploadPath());

        // Report and workflow files are served only from the classpath.
        registry.addResourceHandler("/report/**").addResourceLocations("classpath:/report/");
        registry.addResourceHandler("/workflow/**").addResourceLocations("classpath:/workflow/");

    }

}
