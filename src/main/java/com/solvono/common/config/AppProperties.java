/*
 * Keeps process-wide settings in static fields: three package names with static accessors, and one
 * string map created when the class loads. Each package name reads null until its setter runs.
 */
package com.solvono.common.config;

import java.util.HashMap;
import java.util.Map;

public class AppProperties {

    private static String viewModelPackage;

    private static String servicePackage;

    private static String controllerPackage;

    /**
     * Shared across the process; getPropMap returns this same map, so a put by any caller is seen
     * by all others.
     */
    private static Map<String, String> propMap;

    static {
        propMap = new HashMap<>();
    }

    public static String getViewModelPackage() {
        return viewModelPackage;
    }

    public static void setViewModelPackage(String viewModelPackage) {
        AppProperties.viewModelPackage = viewModelPackage;
    }

    public static String getServicePackage() {
        return servicePackage;
    }

    public static void setServicePackage(String servicePackage) {
        AppProperties.servicePackage = servicePackage;
    }

    public static String getControllerPackage() {
        return controllerPackage;
    }

    public static void setControllerPackage(String controllerPackage) {
        AppProperties.controllerPackage = controllerPackage;
    }

    public static Map<String, String> getPropMap() {
        return propMap;
    }
}
