package com.solvono.common.tools;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 属性工具
 */
public class JrsfBeanUtils {

    /**
     * Copies the properties src and dst share by name, converting types; with ignoreNull a null
     * leaves the target as it is.
     */
    public static void copyProperties(Object src, Object dst, boolean ignoreNull) {
        EvCommonTool.cloneFromAToB(src, dst, true, !ignoreNull, null);
    }

    /**
     * The properties by name; with ignoreEmpty only those that are set (not null, and a primitive
     * not at its default).
     */
    public static Map<String, Object> getProperties(Object obj, boolean ignoreEmpty) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : EvCommonTool.getClassAllField(obj.getClass()).values()) {
            try {
                field.setAccessible(true);
                Object value = field.get(obj);
                if (ignoreEmpty && (value == null || (field.getType().isPrimitive()
                        && (Boolean.FALSE.equals(value) || (value instanceof Number && ((Number) value).doubleValue() == 0)
                        || Character.valueOf((char) 0).equals(value))))) {
                    continue;
                }
                map.put(field.getName(), value);
            } catch (IllegalAccessException ex) {
                EvLog.error(ex);
            }
        }
        return map;
    }
}
