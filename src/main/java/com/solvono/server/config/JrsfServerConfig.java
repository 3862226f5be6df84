/*
 * Central Spring configuration for the server: it defines shared infrastructure beans such as the
 * application and request contexts, a task scheduler, two REST clients, a CORS filter, locale
 * resolution and message sources. The framework's controllers, services, aspect and session
 * manager are declared with @ConditionalOnMissingBean, so an application can replace one by
 * defining its own bean of that type. After injection, initProp copies the package settings and
 * selected environment properties into the static AppProperties holder.
 */
package com.solvono.server.config;

import com.solvono.common.config.AppProperties;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.context.JrsfApplicationContext;
import com.solvono.common.context.JrsfRequestContext;
import com.solvono.common.service.ISessionManager;
import com.solvono.common.service.JrsfCrossService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.I18nUtils;
import com.solvono.common.tools.ResHttpUtils;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.server.authority.interceptor.InterceptorConfig;
import com.solvono.server.controller.AnonymousController;
import com.solvono.server.controller.FileController;
import com.solvono.server.controller.JrsfController;
import com.solvono.server.controller.JrsfControllerAdvice;
import com.solvono.server.controller.ProcessAssignmentController;
import com.solvono.server.controller.ProcessResourceController;
import com.solvono.server.controller.ResourceController;
import com.solvono.server.controller.SessionController;
import com.solvono.server.service.JrsfLocalSessionManager;
import com.solvono.server.service.JrsfProcessEngineService;
import com.solvono.server.service.JrsfScheduleService;
import com.solvono.server.service.JrsfSchedulingConfigurer;
import com.solvono.server.service.ResourceServiceBase;
import com.solvono.server.spring.JrsfAspect;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.env.Environment;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.filter.CorsFilter;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;

@Configuration
public class JrsfServerConfig {
    @Autowired
    private Environment env;

    /**
     * The trailing colon gives an empty default, so a missing property yields an empty string
     * rather than a startup failure.
     */
    @Value("${solvono.viewmodel.package:}")
    private String viewModelPackage;
    @Value("${solvono.service.package:}")
    private String servicePackage;
    @Value("${solvono.controller.package:}")
    private String controllerPackage;

    /**
     * Empty by default; messageSource replaces empty values with fallbacks.
     */
    @Value("${spring.messages.basename:}")
    String basenames;

    @Value("${spring.messages.encoding:}")
    String msgEncode;

    /**
     * One application context instance is shared by the whole container.
     */
    @Bean
    @Scope("singleton")
    public JrsfApplicationContext application() {
        return new JrsfApplicationContext();
    }

    /**
     * destroyMethod shutdown stops the pool when the context closes; with
     * waitForTasksToCompleteOnShutdown and a 30 second await, closing blocks up to 30 seconds for
     * running tasks.
     */
    @Bean(destroyMethod = "shutdown")
    public ThreadPoolTaskScheduler taskScheduler() {
//设置可创建的线程的数量
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        // Up to 100 threads can run scheduled tasks at once, each named with the Jrsf_ prefix.
        taskScheduler.setPoolSize(100);
        taskScheduler.setThreadNamePrefix("Jrsf_");
        //等待30s，保证线程能正常执行结束
        taskScheduler.setAwaitTerminationSeconds(30);
        taskScheduler.setWaitForTasksToCompleteOnShutdown(true);
        return taskScheduler;
    }


    /**
     * Request scope gives each HTTP request its own context instance; there is none outside an
     * active request.
     */
    @Bean
    @Scope("request")
    public JrsfRequestContext requestContext() {
        return new JrsfRequestContext();
    }

    @PostConstruct
    public void initProp() {
        AppProperties.setControllerPackage(controllerPackage);
        AppProperties.setServicePackage(servicePackage);
        AppProperties.setViewModelPackage(viewModelPackage);

        Map<String, String> map = AppProperties.getPropMap();
        try {
            map.put("controllerPackage", controllerPackage);
            map.put("servicePackage", servicePackage);
            map.put("viewModelPackage", viewModelPackage);

            String uploadPath = env.getProperty("solvono.file.upload-path");
            // An unset or empty upload path falls back to ./file/, so the map never holds an empty
            // uploadPath.
            if (StringUtils.isEmpty(uploadPath))
                uploadPath = "./file/";
            map.put("uploadPath", uploadPath);

            // The os entry is added only when solvono.system.name is set.
            if (env.getProperty("solvono.system.name") != null)
                map.put("os", env.getProperty("solvono.system.name"));

            // Unlike os, these keys are put even when the property is unset, in which case the
            // value passed is null.
            map.put("tempPath", env.getProperty("tempPath"));
            map.put("engineURL", env.getProperty("solvono.engine.url"));

            map.put("logging.path", env.getProperty("logging.path"));
            map.put("spring.datasource.ip", env.getProperty("spring.datasource.ip"));
            map.put("spring.datasource.username", env.getProperty("spring.datasource.username"));
            map.put("spring.datasource.password", env.getProperty("spring.datasource.password"));

            String backUpFile = env.getProperty("spring.backup.exeFile");
            map.put("spring.backup.exeFile", backUpFile);
        } catch (Exception ex) {
            EvLog.error(ex);
        }
    }

    @Bean
    public CorsFilter solvonoServerCorsFilter() {
        return EvCommonTool.getCorsFilter();
    }

    @Bean
    public SpringContextUtils springContextUtils() {
        return new SpringContextUtils();
    }

    /**
     * Rest方式调用服务
     */
    @LoadBalanced
    @Bean(name = "restTemplate")
    public RestTemplate restTemplate() {
        // @LoadBalanced makes this template resolve service names in URLs through Spring Cloud's
        // load balancer; resRestTemplate is the plain variant for direct URLs.
        RestTemplate rt = new RestTemplate();
        // Index 1 of RestTemplate's default converter list is the String converter, which defaults
        // to ISO-8859-1; replacing it makes text bodies read and write as UTF-8.
        rt.getMessageConverters().set(1, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        return rt;
    }

    /**
     * Not load balanced, so host names in URLs are used exactly as given.
     */
    @Bean(name = "resRestTemplate")
    public RestTemplate urlRestTemplate() {
        return new RestTemplate();
    }

    /**
     * Each bean guarded this way is created only when no other bean of that type is already
     * defined, letting an application supply its own implementation.
     */
    @Bean
    @ConditionalOnMissingBean(JrsfCrossService.class)
    public JrsfCrossService jrsfCrossService() {
        return new JrsfCrossService();
    }

    @Bean
    @ConditionalOnMissingBean(ResHttpUtils.class)
    public ResHttpUtils resHttpUtils() {
        return new ResHttpUtils();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfController.class)
    public JrsfController jrsfController() {
        return new JrsfController();
    }

    @Bean
    @ConditionalOnMissingBean(FileController.class)
    public FileController fileController() {
        return new FileController();
    }

    @Bean
    @ConditionalOnMissingBean(ResourceController.class)
    public ResourceController resourceController() {
        return new ResourceController();
    }

    @Bean
    @ConditionalOnMissingBean(ResourceServiceBase.class)
    public ResourceServiceBase resourceServiceBase() {
        return new ResourceServiceBase();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfProcessEngineService.class)
    public JrsfProcessEngineService jrsfProcessEngineService () {
        return new JrsfProcessEngineService();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfSchedulingConfigurer.class)
    public JrsfSchedulingConfigurer jrsfSchedulingConfig() {
        return new JrsfSchedulingConfigurer();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfScheduleService.class)
    public JrsfScheduleService jrsfScheduleService() {
        return new JrsfScheduleService();
    }

    @Bean
    @ConditionalOnMissingBean(ProcessResourceController.class)
    public ProcessResourceController processResourceController() {
        return new ProcessResourceController();
    }

    @Bean
    @ConditionalOnMissingBean(SessionController.class)
    public SessionController sessionController() {
        return new SessionController();
    }

    @Bean
    @ConditionalOnMissingBean(InterceptorConfig.class)
    public InterceptorConfig interceptorConfig() {
        return new InterceptorConfig();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfAspect.class)
    public JrsfAspect jrsfAspect() {
        return new JrsfAspect();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfApplicationConfig.class)
    public JrsfApplicationConfig jrsfApplicationConfig() {
        return new JrsfApplicationConfig();
    }

    @Bean
    @ConditionalOnMissingBean(JrsfControllerAdvice.class)
    public JrsfControllerAdvice jrsfControllerAdvice() {
        return new JrsfControllerAdvice();
    }

    @Bean
    @ConditionalOnMissingBean(AnonymousController.class)
    public AnonymousController anonymousController() {
        return new AnonymousController();
    }

    @Bean
    @ConditionalOnMissingBean(ProcessAssignmentController.class)
    public ProcessAssignmentController processAssignmentController() {
        return new ProcessAssignmentController();
    }

    /**
     * JrsfLocalSessionManager is the single ISessionManager when none other is defined.
     */
    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(ISessionManager.class)
    public ISessionManager sessionManager() {
        return new JrsfLocalSessionManager();
    }

    @Bean
    public LocaleResolver localeResolver() {
        final AcceptHeaderLocaleResolver acceptHeaderLocaleResolver = new AcceptHeaderLocaleResolver();
        // The locale comes from each request's Accept-Language header; a request without one gets
        // zh_CN.
        acceptHeaderLocaleResolver.setDefaultLocale(Locale.SIMPLIFIED_CHINESE);
        return acceptHeaderLocaleResolver;
    }

    @Bean
    public ResourceBundleMessageSource messageSource() {
        // Creating this bean also changes the JVM-wide default locale to Chinese, which affects
        // every Locale.getDefault caller and the bundle used when no locale-specific file matches.
        Locale.setDefault(Locale.CHINESE);
        final ResourceBundleMessageSource resourceBundleMessageSource = new ResourceBundleMessageSource();

        // Empty settings fall back, so bundles are looked up as i18n/messages on the classpath and
        // read as UTF-8.
        if (StringUtils.isEmpty(basenames))
            basenames = "i18n/messages";
        if (StringUtils.isEmpty(msgEncode))
            msgEncode = "UTF-8";

        resourceBundleMessageSource.setBasenames(basenames);
        // A missing key is returned as the message itself instead of throwing, so a key such as
        // Token verification failed comes back as that text.
        resourceBundleMessageSource.setUseCodeAsDefaultMessage(true);
        resourceBundleMessageSource.setDefaultEncoding(msgEncode);
        return resourceBundleMessageSource;
    }

    @Bean
    public I18nUtils i18nUtils() {
        // The call goes through the @Configuration proxy, so I18nUtils receives the same singleton
        // message source, not a second instance.
        return new I18nUtils(messageSource());
    }

    /**
     * Default static resource mapping, replaceable by defining another JrsfMvcConfig bean.
     */
    @Bean
    @ConditionalOnMissingBean(JrsfMvcConfig.class)
    public JrsfMvcConfig jrsfMvcConfig() {
        return new JrsfMvcConfig();
    }
}
