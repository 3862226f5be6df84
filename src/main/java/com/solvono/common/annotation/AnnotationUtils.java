/*
 * Reads the Ev* annotations from a class and its fields through reflection and returns them keyed
 * by field name. Every field lookup scans the values of the map from EvCommonTool.getClassAllField
 * one by one, so the methods share no state and need no call order. Results differ when nothing is
 * found: the map of all EvFieldAnnotation fields is empty for a null class. The enum, export,
 * foreign-key and data-dict lookups return null both for a null class and when no field matches.
 * getSortFieldByAnnotation orders fields by showListOrder through EvCommonTool.sortMap.
 */
package com.solvono.common.annotation;

import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description: JRSF注解工具类</p> 
 * @ClassName: AnnotationUtils
 * 
 */
public class AnnotationUtils {
	/**
	 * 
	 * <p> 方法名： getEvClassAnnotation </p>
	 * <p> 说明： 根据class获取EvClassAnnotation </p>
	 * @return EvClassAnnotation
	 */
	public static EvClassAnnotation getEvClassAnnotation(Class<?> cl) {
		if(cl == null)
			return null;
		// getDeclaredAnnotation sees only annotations placed directly on cl, so an annotation on a
		// superclass is not returned even if it is @Inherited.
		return cl.getDeclaredAnnotation(EvClassAnnotation.class);
	}
	/**
	 * 
	 * <p> 方法名： getEvFieldAnnotation </p>
	 * <p> 说明：根据类属性获取EvFieldAnnotation </p>
	 * @return EvFieldAnnotation
	 */
	public static EvFieldAnnotation getEvFieldAnnotation(Class<?> cl , String fieldName) {
		if(cl == null)
			return null;
		// Linear scan by name; null comes back both when no field has this name and when the
		// matching field lacks the annotation.
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			if(field.getName().equals(fieldName)) {
				return field.getAnnotation(EvFieldAnnotation.class);
			}
		}
		return null;
	}
	
	/**
	 * 
	 * <p> 方法名： getEvFieldAnnotation </p>
	 * <p> 说明：获取class所有EvFieldAnnotation注解属性 </p>
	 * @return Map<String,EvFieldAnnotation>
	 */
	public static Map<String, EvFieldAnnotation> getEvFieldAnnotation(Class<?> cl){
		Map<String,EvFieldAnnotation> map = new HashMap<String,EvFieldAnnotation>();
		// A null class gives an empty map here, while the sibling lookups below return null.
		if(cl == null)
			return map;
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			EvFieldAnnotation ef = field.getAnnotation(EvFieldAnnotation.class);
			if(ef !=null) {
				map.put(field.getName(), ef);
			}
		}
		return map;
	}
	
	/**
	 * 
	 * <p> 方法名：getEvEnumAnnotation </p>
	 * <p> 说明：获取自定义枚举注解 </p>
	 * @return Map<String, EvEnumAnnotation>
	 */
	public static Map<String, EvEnumAnnotation> getEvEnumAnnotation(Class<?> cl) {
		if(cl == null)
			return null;
		Map<String, EvEnumAnnotation> map = new HashMap<>();
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			EvEnumAnnotation eea = field.getAnnotation(EvEnumAnnotation.class);
			if(eea != null) {
				map.put(field.getName(), eea);
			}
		}
		// Callers must check for null, because a class with no EvEnumAnnotation fields yields null
		// rather than an empty map.
		return map.size()>0?map:null;
	}
	
	/**
	 * 
	 * <p> 方法名： getSortFieldByAnnotation </p>
	 * <p> 说明： 获取根据showListOrder排序的所有field </p>
	 * @return Collection<Field>
	 */
	public static Collection<Field> getSortFieldByAnnotation(Class<?> cl){
		if(cl == null)
			return null;
		Map<Field,Integer> map = new HashMap<>();
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			EvFieldAnnotation ano = field.getAnnotation(EvFieldAnnotation.class);
			// Fields without EvFieldAnnotation get order 0, the same as the default showListOrder,
			// so they sort together with annotated fields that set no order.
			map.put(field, ano==null?0:ano.showListOrder());
		}
		// Ascending by order value, so fields with orders 3, 0 and 1 come back as 0, 1, 3; the
		// result is the key set of the map that sortMap returns.
		return EvCommonTool.sortMap(map,(o1,o2)->{
			if(o1 !=null && o2 != null) {
				if(o1.getValue() != null && o2.getValue() != null) {
					return o1.getValue().compareTo(o2.getValue());
				}
			}
			// The stored values are boxed ints and never null, so this fallback only covers null
			// entries; such entries, and ties, compare as equal.
			return 0;
		}).keySet();
	}
	/**
	 * 
	 * <p> 方法名： getExportAnnotation </p>
	 * <p>获取ViewModal导出的字段属性注解 </p>
	 * @return Map<String,EvFieldAnnotation>
	 */
	public static Map<String,EvFieldAnnotation> getExportAnnotation(Class<?> cl){
		if(cl == null)
			return null;
		Map<String,EvFieldAnnotation> map = new HashMap<>();
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			EvFieldAnnotation annot = field.getAnnotation(EvFieldAnnotation.class);
			// Only fields with isExport set to true are kept; an annotation left at its default is
			// skipped.
			if(annot !=null && annot.isExport()) {
				map.put(field.getName(), annot);
			}
		}
		return map.size()>0?map:null;
	}
	/**
	 * 
	 * <p> 方法名： getForeignKeyAnnotation </p>
	 * <p> 说明： 获取外键属性注解 </p>
	 * @return Map<String,EvFieldAnnotation>
	 */
	public static Map<String,EvFieldAnnotation> getForeignKeyAnnotation(Class<?> cl){
		if(cl == null)
			return null;
		Map<String,EvFieldAnnotation> map = new HashMap<>();
		for(Field field : EvCommonTool.getClassAllField(cl).values()) {
			EvFieldAnnotation annot = field.getAnnotation(EvFieldAnnotation.class);
			if(annot !=null && !EvString.isEmpty(annot.foreignKey())) {
				// Keeps a foreignKey only if it holds exactly one dot that is not its first
				// character. For example, "Dept.id" passes (first dot 4 equals last dot 4), ".id"
				// fails (index 0), and "a.b.c" fails (1 differs from 3).
				if(annot.foreignKey().indexOf(".") >0 && annot.foreignKey().indexOf(".") ==  annot.foreignKey().lastIndexOf(".")) {
					map.put(field.getName(), annot);
				}
			}
		}
		return map.size()>0?map:null;
	}
	/**
	 * 
	 * <p> 方法名：getDataDictAnnotation </p>
	 * <p> 说明：获取数据字典属性注解 </p>
	 * @return Map<String,EvFieldAnnotation>
	 */
	public static Map<String, EvFieldAnnotation> getDataDictAnnotation(Class<?> cl){
		if(cl == null)
			return null;
		Map<String,EvFieldAnnotation> map = new HashMap<>();
		for(Field f : EvCommonTool.getClassAllField(cl).values()) {
			EvFieldAnnotation annot = f.getAnnotation(EvFieldAnnotation.class);
			// A field counts as dictionary-backed only when dataDict is non-empty.
			if(annot !=null && !EvString.isEmpty(annot.dataDict())) {
				map.put(f.getName(), annot);
			}
		}
		return map.size()>0?map:null;
	}
}
