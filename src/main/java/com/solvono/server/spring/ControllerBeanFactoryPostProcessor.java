/*
 * Registers a generated controller bean for each IJrsfService implementation that has no matching
 * controller, before Spring creates any beans. The environment is injected through setEnvironment,
 * and the service, controller and view model package names are all read from it.
 * getControllerNotImp lists classes under the service and controller packages with doScanner,
 * keeps the services assignable to IJrsfService, and compares simple names with the Service and
 * Controller words removed. For each service left over, CodeBuilder builds a controller class from
 * the model name and package settings, and its definition is registered under the model name plus
 * "Controller".
 */
package com.solvono.server.spring;

import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvLog;
import com.solvono.server.compiler.CodeBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

public class ControllerBeanFactoryPostProcessor implements BeanFactoryPostProcessor, EnvironmentAware {

    private Environment environment;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

        // The cast requires the bean factory to be a DefaultListableBeanFactory, because
        // registerBeanDefinition is needed; any other factory type throws ClassCastException.
        DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) beanFactory;
        List<String> controllerNotImp = getControllerNotImp(IJrsfService.class);

        controllerNotImp.forEach(x -> {
//            生成controller class并注册
            addEntityControllerBeanDefinition(x, defaultListableBeanFactory);
        });
        componentScan(defaultListableBeanFactory);
    }

    //   组件扫描
    private void componentScan(DefaultListableBeanFactory defaultListableBeanFactory) {
    }

    private void registryClass(DefaultListableBeanFactory defaultListableBeanFactory, String beanName, Class<?> clazz) {
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(clazz);
        BeanDefinition beanDefinition = beanDefinitionBuilder.getRawBeanDefinition();
        defaultListableBeanFactory.registerBeanDefinition(beanName, beanDefinition);
    }

    private String getServicePackageName() {
        return environment.getProperty("solvono.service.package");
    }

    private String getViewmodelPackageName() {
        return environment.getProperty("solvono.viewmodel.package");
    }

    private String getControllerPackageName() {
        return environment.getProperty("solvono.controller.package");
    }

    /**
     * The project name is the service package minus its last segment, e.g. a.b.service gives a.b;
     * a package name without a dot makes lastIndexOf return -1 and substring throw.
     */
    private String getProjectName() {
        return getServicePackageName().substring(0, getServicePackageName().lastIndexOf('.'));
    }

    private void doScanner(String packageName, List<String> serviceNames) {
        // Dots become slashes so the package can be looked up as a class-path resource, e.g.
        // a.b.service becomes a/b/service.
        String path = packageName.replaceAll("\\.", "/");

//       url:  文件路径: /c:/xxx ，jar包路径: jar:file:/.../jarfile.jar!/packageName/
        URL url = this.getClass().getClassLoader().getResource(path);
        System.out.println(url);
        // A package that is not on the class path adds nothing.
        if (url == null) {
            return;
        }
        String protocol = url.getProtocol();
        // For a directory on the class path, subdirectories recurse as sub-packages and every
        // other file name is added with ".class" removed; names that do not load as classes are
        // dropped later, when loadClass fails.
        if ("file".equals(protocol)) {
            String filePath = "";
            try {
                filePath = URLDecoder.decode(url.getPath(), "utf-8");// 转换为utf-8编码，否则中文可能出现乱码
            } catch (UnsupportedEncodingException e) {
                EvLog.error(e);
            }
            File classDir = new File(filePath);
            for (File file : classDir.listFiles()) {
                System.out.println(file);
                if (file.isDirectory()) {
                    doScanner(packageName + "." + file.getName(), serviceNames);
                } else {
                    serviceNames.add(packageName + "." + file.getName().replace(".class", ""));
                }
            }
        } else if ("jar".equals(protocol)) {
            JarFile jar;
            try {
                jar = ((JarURLConnection) url.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // A jar entry is taken when its name contains the package path followed by a
                    // slash anywhere, and only .class entries are kept.
                    if (name.indexOf(path + "/") >= 0) {
//                   处理jar包
                        if (!name.endsWith(".class")) {
//                       处理的文件夹及非类文件
                            continue;
                        } else {
//                      处理为 包.类（子包中的类为 包.子包.类）
                            serviceNames.add(packageName + "." + name.replace(".class", "").replace(path + "/", "").replace('/', '.'));
                        }
                    }
                }
            } catch (IOException e) {
                EvLog.error(e);
            }
        }
    }

    private List<String> getControllerNotImp(Class<?> serviceType) {
//       从服务里获取 serviceNames
        String servicePackageName = getServicePackageName();
        List<String> serviceNames = new ArrayList<>();
        doScanner(servicePackageName, serviceNames);
//       过滤出继承IJrsfService接口
        List<String> serviceExtendsBaseServiceNames = new ArrayList<>();
        for (String serviceName : serviceNames) {
            Class<?> clazz = null;
            try {
                // Class names that fail to load are logged and skipped rather than stopping
                // startup.
                clazz = this.getClass().getClassLoader().loadClass(serviceName);
            } catch (ClassNotFoundException e) {
                EvLog.error(e);
                continue;
            }
            // Only the given type itself or its implementations and subtypes, here IJrsfService,
            // are kept.
            if (serviceType.isAssignableFrom(clazz)) {
                serviceExtendsBaseServiceNames.add(serviceName);
            }
        }
//        获取到所有的 controller
        String controllerPackageName = getControllerPackageName();
        List<String> controllerNames = new ArrayList<>();
        doScanner(controllerPackageName, controllerNames);
        List<String> controllerExtendsBaseServiceNames = new ArrayList<>();
        // Any class in the controller package that loads counts as an existing controller,
        // whatever its type.
        for (String controllerName : controllerNames) {
            Class<?> clazz = null;
            try {
                clazz = this.getClass().getClassLoader().loadClass(controllerName);
                controllerExtendsBaseServiceNames.add(controllerName);
            } catch (ClassNotFoundException e) {
                EvLog.error(e);
            }
        }
//        按去掉 Service / Controller 后缀的简单类名进行匹配
        List<String> serviceSimpleNames = serviceExtendsBaseServiceNames.stream().map(x -> x.substring(x.lastIndexOf(".") + 1).replace("Service", "")).collect(Collectors.toList());
        List<String> controllerSimpleNames = controllerExtendsBaseServiceNames.stream().map(x -> x.substring(x.lastIndexOf(".") + 1).replace("Controller", "")).collect(Collectors.toList());
//        补齐，存在，有service 但是没有 controller的情况
        List<String> reduce = serviceSimpleNames.stream().filter(item -> !controllerSimpleNames.contains(item)).collect(Collectors.toList());
        System.out.println(serviceType.getName() + "===>" + reduce);
        return reduce;
    }

    private void addEntityControllerBeanDefinition(String modelName, DefaultListableBeanFactory defaultListableBeanFactory) {
        String projectName = getProjectName();
        String type = "Controller";
        // The bean name is the model name plus Controller, e.g. User gives UserController;
        // registering a name that is already defined is accepted or rejected by the factory's bean
        // definition overriding setting.
        String beanName = modelName + type;
        String viewmodelPackageName = getViewmodelPackageName();
        String servicePackageName = getServicePackageName();
//                根据服务里的service 生成实体名，service,viewModel,前缀以及包路径生成一个class
        Class<?> clazz = CodeBuilder.buildEntityServiceController(modelName, projectName, servicePackageName, viewmodelPackageName);
        BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(clazz);
        BeanDefinition beanDefinition = beanDefinitionBuilder.getRawBeanDefinition();

        defaultListableBeanFactory.registerBeanDefinition(beanName, beanDefinition);

    }

    @Override
    public void setEnvironment(Environment environment) {
        // Spring calls this before postProcessBeanFactory, so environment is set when the package
        // getters read it.
        this.environment = environment;
    }
}
