/*
 * Reads, once at class initialization, the connection settings of the data source named by
 * spring.shardingsphere.datasource.names from the Spring environment and holds them as constants.
 * If SpringUtil has no context yet, or any setting is missing, the static block throws. The JVM
 * reports that as ExceptionInInitializerError, and later uses of the class then fail.
 */
package com.ae.ems.sharding;

import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

public class EnvironmentStatic {
    public static final Environment ENV;

    public static final String DATASOURCE_NAME;

    public static final String DATASOURCE_URL;

    public static final String DATASOURCE_USERNAME;

    public static final String DATASOURCE_PASSWORD;

    public static final String DATASOURCE_DRIVER_CLASS_NAME;

    //查找配置
    static {
        ApplicationContext context = SpringUtil.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("Spring context is not initialized");
        }

        ENV = context.getEnvironment();
        //根据配置文件的值"spring.shardingsphere.datasource"+"names"获取datasource的name
        DATASOURCE_NAME =  ENV.getProperty("spring.shardingsphere.datasource.names");
        if (DATASOURCE_NAME == null) {
            throw new IllegalArgumentException("Missing configuration for 'spring.shardingsphere.datasource.names'");
        }
        // The names value is used whole as one key segment, so "ds0" gives
        // spring.shardingsphere.datasource.ds0.url; a list such as "ds0,ds1" is not split.
        DATASOURCE_URL = ENV.getProperty("spring.shardingsphere.datasource." + DATASOURCE_NAME+".url");
        DATASOURCE_USERNAME = ENV.getProperty("spring.shardingsphere.datasource." + DATASOURCE_NAME+".username");
        DATASOURCE_PASSWORD = ENV.getProperty("spring.shardingsphere.datasource." + DATASOURCE_NAME+".password");
        DATASOURCE_DRIVER_CLASS_NAME = ENV.getProperty("spring.shardingsphere.datasource." + DATASOURCE_NAME+".driver-class-name");


        // 确保所有属性都已加载
        if (DATASOURCE_URL == null || DATASOURCE_USERNAME == null || DATASOURCE_PASSWORD == null || DATASOURCE_DRIVER_CLASS_NAME == null) {
            throw new IllegalArgumentException("Missing database connection properties");
        }
    }


}
