/*
 * Converts loosely typed values, such as request parameters or JSON fields, into numbers, strings,
 * booleans, dates and view-model objects without throwing. The scalar toX methods parse the
 * value's string form and fall back to a default on any failure. convertObj dispatches on a target
 * class and reuses those methods. The jsonObjConvert pair reshapes objects into another class
 * through a fastjson round trip.
 */
package com.solvono.common.tools;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.DataDictViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类型转换
 *
 */
public class JrsfConvertUtils {

    /**
     * Null gives the default; any other object uses its own toString.
     */
    public static String toString(Object obj, String defaultVal) {
        return obj != null ? obj.toString() : defaultVal;
    }

    public static String toString(Object obj) {
        return toString(obj, "");
    }

    /**
     * A Double is truncated toward zero, so 1.9 gives 1. Anything else is parsed from its string
     * form, so "12" gives 12 but "1.5" fails and yields defaultVal. A null obj also ends in
     * defaultVal, through the catch.
     */
    public static Integer toInt(Object obj, Integer defaultVal) {
        try {
            if (obj instanceof Double || obj.getClass().getName().equals(double.class)) {
                return ((Double) obj).intValue();
            } else {
                return obj != null ? Integer.parseInt(obj.toString()) : defaultVal;
            }
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static Integer toInt(Object obj) {
        return toInt(obj, 0);
    }

    /**
     * Unlike toInt(obj), unparsable or null input yields null instead of 0.
     */
    public static Integer toInteger(Object obj) {
        return toInt(obj, null);
    }

    /**
     * Follows the same pattern as toInt: a Double is narrowed directly, other values are parsed
     * from text, and failures give defaultVal.
     */
    public static Float toFloat(Object obj, Float defaultVal) {
        try {
            if (obj instanceof Double || obj.getClass().getName().equals(double.class)) {
                return ((Double) obj).floatValue();
            } else {
                return obj != null ? Float.parseFloat(obj.toString()) : defaultVal;
            }
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Float toFloat(Object obj) {
        return toFloat(obj, 0f);
    }

    /**
     * Boolean.parseBoolean never throws. Only text equal to true, ignoring case, gives true; any
     * other non-null text gives false.
     */
    public static Boolean toBoolean(Object obj, Boolean defaultVal) {
        try {
            return obj != null ? Boolean.parseBoolean(obj.toString()) : defaultVal;
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Boolean toBoolean(Object obj) {
        return toBoolean(obj, false);
    }

    /**
     * A Double is truncated. Text containing a decimal point fails to parse and returns
     * defaultVal.
     */
    public static Long toLong(Object obj, Long defaultVal) {
        try {
            if (obj instanceof Double || obj.getClass().getName().equals(double.class)) {
                return ((Double) obj).longValue();
            } else {
                return obj != null ? Long.parseLong(obj.toString()) : defaultVal;
            }
        } catch (Exception ex) {
            return defaultVal;
        }
    }

    public static Long toLong(Object obj) {
        return toLong(obj, 0L);
    }

    public static Double toDouble(Object obj, Double defaultVal) {
        try {
            return obj != null ? Double.parseDouble(obj.toString()) : defaultVal;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns a primitive, so the 0.0 default keeps unboxing from failing.
     */
    public static double toDouble(Object obj) {
        return toDouble(obj, 0.0d);
    }

    /**
     * 将对象转换为指定的类型
     *
     * @param obj           被转换的对象
     * @param parameterType 需要转换成的类型
     * @return 如果没有转换，直接返回obj，否则返回转换之后的新对象
     */
    public static Object convertObj(Object obj, Class<?> parameterType) {
        // Returns null for a null obj, and also on any exception after logging it. Returns obj
        // unchanged when no rule applies. The checks run in this order: same class, String, Date,
        // the numeric and boolean types, then DataDictViewModel and BaseViewModel targets.
        // Primitive targets fall back to zero or false when parsing fails, while wrapper targets
        // fall back to null, so abc converted to int gives 0 but to Integer gives null.
        try {
            if (obj == null) return null;
            if (parameterType == null) return obj;
            //如果已经是同一对象直接返回
            if (obj.getClass().getName().equals(parameterType.getName())) return obj;
            //string
            if (parameterType.getName().equals(String.class.getName())) {
                // A dictionary item becomes its display name and any other view model becomes its
                // id. The checks run in that order, so an object of both types yields its display
                // name.
                if (obj instanceof DataDictViewModel) {
                    DataDictViewModel objDDVM = (DataDictViewModel) obj;
                    return objDDVM.getDname();
                }
                if (obj instanceof BaseViewModel) {
                    BaseViewModel bvm = (BaseViewModel) obj;
                    return bvm.getId();
                }
                return JrsfConvertUtils.toString(obj, null);
            }
            //Date
            if (parameterType.getName().equals(Date.class.getName())) {
                return JrsfDateUtils.parseDate(obj);
            }
            //int
            if (parameterType.getName().equals(int.class.getName()) || parameterType.getName().equals(Integer.class.getName())) {
                // A dictionary item converts to its numeric value, which is returned as is.
                if (obj instanceof DataDictViewModel) {
                    DataDictViewModel objDDVM = (DataDictViewModel) obj;
                    return objDDVM.getDvalue();
                }
                return JrsfConvertUtils.toInt(obj, parameterType.getName().equals(int.class.getName()) ? 0 : null);
            }
            //double
            if (parameterType.getName().equals(double.class.getName()) || parameterType.getName().equals(Double.class.getName())) {
                return JrsfConvertUtils.toDouble(obj, parameterType.getName().equals(double.class.getName()) ? 0d : null);
            }//long
            if (parameterType.getName().equals(long.class.getName()) || parameterType.getName().equals(Long.class.getName())) {
                return JrsfConvertUtils.toLong(obj, parameterType.getName().equals(long.class.getName()) ? 0L : null);
            }//float
            if (parameterType.getName().equals(float.class.getName()) || parameterType.getName().equals(Float.class.getName())) {
                return JrsfConvertUtils.toFloat(obj, parameterType.getName().equals(float.class.getName()) ? 0.0f : null);
            }
            //bool
            if (parameterType.getName().equals(boolean.class.getName()) || parameterType.getName().equals(Boolean.class.getName())) {
                return JrsfConvertUtils.toBoolean(obj, parameterType.getName().equals(boolean.class.getName()) ? false : null);
            }

            //本身或者父类是否包含DataDictViewModel
            String classAllName = parameterType.getName() + "," + EvCommonTool.getAllSuperClassName(parameterType);
            // The target's name and its superclass names are joined into one string, and a
            // contains test on that string decides whether the target is a dictionary type or a
            // view-model type.
            if (classAllName.contains(DataDictViewModel.class.getName())) {
                // An Integer fills the value and a String fills the display name of a new instance
                // made by the no-argument constructor. Any other input is returned as is.
                if (obj instanceof Integer) {
                    DataDictViewModel dic = (DataDictViewModel) parameterType.newInstance();
                    dic.setDvalue(toInteger(obj));
                    return dic;
                } else if (obj instanceof String) {
                    DataDictViewModel dic = (DataDictViewModel) parameterType.newInstance();
                    dic.setDname(toString(obj));
                    return dic;
                }
                return obj;
            }
            //本身或者父类是否包含BaseViewModel
            if (classAllName.contains(BaseViewModel.class.getName())) {
                // Any input becomes the id, in its string form, of a new instance.
                BaseViewModel bvm = (BaseViewModel) parameterType.newInstance();
                bvm.setId(JrsfConvertUtils.toString(obj));
                return bvm;
            }
            return obj;
        } catch (Exception ex) {
            EvLog.error(ex);
            return null;
        }
    }

    /**
     * Converts the list in place and returns the same instance. The first non-null element
     * decides: if its class already matches clazz nothing changes; otherwise every element is
     * serialized to JSON and parsed back as clazz. A null clazz, or a null or empty list, is
     * returned unchanged.
     */
    public static <T, M> List<M> jsonObjConvert(List<T> list, Class<M> clazz) {
        if (clazz == null || list == null || list.size() <= 0) return (List<M>) list;

        List<M> row = new ArrayList<>();
        T firstObj = EvCommonTool.findObject(list, o -> o != null);
        if (firstObj != null && !firstObj.getClass().getName().equals(clazz.getName())) {
            for (T obj : list) {
                M m = JSONObject.parseObject(JSONObject.toJSONString(obj), clazz);
                row.add(m);
            }
        }
        // Replaces the contents only when a conversion happened, so a list already of the target
        // type is left untouched.
        if (row.size() > 0) {
            list.clear();
            ((List<M>) list).addAll(row);
        }
        return (List<M>) list;
    }

    /**
     * Null, or an object already of clazz, is returned as is with an unchecked cast. Otherwise a
     * JSON round trip builds a new instance.
     */
    public static <T, M> M jsonObjConvert(T t, Class<M> clazz) {
        if (t != null && !t.getClass().getName().equals(clazz.getName())) {
            return JSONObject.parseObject(JSONObject.toJSONString(t), clazz);
        }
        return (M) t;
    }
}
