/*
 * Keeps a static in-memory cache of data dictionary entries, grouped first by type id and then by
 * value, and uses it to convert view model fields between dictionary names and values. A static
 * initializer finds the dictionary service among the Spring beans. The cache is filled on the
 * first lookup, or again when refreshEnum is called. Each conversion first finds a category entry
 * under type -1 whose name or value text equals the field annotation's dataDict. It then uses that
 * entry's dvalue as the type id for looking up the field's own entry. The synchronized getDataDict
 * and refreshEnum share the class lock that guards the cache.
 */
package com.solvono.common.tools;

import com.solvono.common.annotation.AnnotationUtils;
import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.DataDictViewModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据字典的相关工具 
 */
@Deprecated
public class DataDictUtils {
	/**
	 * 存储所有枚举的数据字典
	 * Map<key1,Map<key2,T>> key1：parentDicId, key2:dictId
	 */
	private static Map<Integer,Map<Integer,DataDictViewModel>> enumDic;
	
	/**
	 * 数据字典的服务类
	 */
	private static IJrsfService dictService;
	
	static {
		// Created before the service lookup, so the cache map exists even when that lookup fails.
		enumDic = new HashMap<Integer,Map<Integer,DataDictViewModel>>();
		
		try {
			Map<String, Class> beanMap = SpringContextUtils.getAllBean();
			// Strips the ViewModel suffix from the simple class name and appends Service, so
			// DataDictViewModel gives DataDictService.
			String serviceName = DataDictViewModel.class.getSimpleName().substring(0, DataDictViewModel.class.getSimpleName().length()-"ViewModel".length()) + "Service";
			
			for (Class c : beanMap.values()) {
				// Compares case-insensitively against getAllSuperClassName of each bean class; the
				// first match in the map's iteration order is used.
				if(EvCommonTool.getAllSuperClassName(c).toLowerCase().contains(serviceName.toLowerCase())) {
					dictService = (IJrsfService) SpringContextUtils.getBean(c);
					break;
				}
			}
		}catch(Exception ex) {
			// On failure dictService stays null, so initDict only logs and the dictionary stays
			// empty.
			EvLog.error(ex);
		}
		
	}
	
	/**
	 * 刷新数据字典
	 */
	public static synchronized void refreshEnum() {
		// Clearing before reloading drops entries that the service no longer returns; callers
		// already hold the class lock for the whole step.
		enumDic.clear();
		initDict();
	}
	
	/**
	 * 初始化数据字典
	 */
	private static void initDict() {
		if(dictService == null) {
			EvLog.error("系统没有数据字典服务类");
			return;
		}
		
		List<DataDictViewModel> ddvmList = (List<DataDictViewModel>)dictService.getObjects(null, -1, -1,"dvalue").getRows();
		// The rows are converted to the view model type reported for the service, so each element
		// can be cast to DataDictViewModel below.
		List<?> list =  JrsfConvertUtils.jsonObjConvert(ddvmList,EvCommonTool.getJrsfViewModel(dictService));
		
		for(Object ddvmObj : list) {
			DataDictViewModel ddvm = (DataDictViewModel)ddvmObj;
			
			// Groups by typeId with dvalue as the inner key; a later row with the same typeId and
			// dvalue replaces the earlier one.
			if(enumDic.containsKey(ddvm.getTypeId())) {
				enumDic.get(ddvm.getTypeId()).put(ddvm.getDvalue(), ddvm);
			}else {
				Map<Integer,DataDictViewModel> map = new HashMap<Integer,DataDictViewModel>();
				map.put(ddvm.getDvalue(), ddvm);
				enumDic.put(ddvm.getTypeId(), map);
			}
		}
		
	}
	
	/**
	 * 获取字典集合
	 * @param parentNode 字典的id
	 * @return 字典集合
	 */
	public static synchronized Map<Integer,DataDictViewModel> getDataDict(Integer parentNode) {
		// Loads lazily on first use. While the cache is empty, for example with no service, every
		// call tries the reload again. Synchronized with refreshEnum, so no lookup sees the cache
		// while it is cleared and filled.
		if(enumDic.size() == 0) {
			refreshEnum();
		}

		// Returns the cached inner map itself; an unknown type id gives null rather than an empty
		// map.
		return enumDic.containsKey(parentNode) ? enumDic.get(parentNode) : null;
	}

	/**
	 * 获取数据字典
	 */
	private static DataDictViewModel getDataDict(Integer parentNode, Integer val) {
		Map<Integer,DataDictViewModel> dic = getDataDict(parentNode);
		// A direct key lookup by value; a null value, or a type id with no entries, yields null.
		if(dic != null && val != null) {
			return dic.containsKey(val) ? dic.get(val) : null;
		}else {
			return null;
		}
	}

	/**
	 * 获取数据字典
	 */
	public static DataDictViewModel getDataDict(Integer parentNode, String nameOrKey) {
		Map<Integer,DataDictViewModel> dic = getDataDict(parentNode);
		if(dic != null && !EvString.isEmpty(nameOrKey)) {
			// Linear scan that matches either the display name or the value's decimal text, so "3"
			// finds an entry named "3" or one with dvalue 3, whichever comes first in iteration
			// order.
			for(DataDictViewModel d: dic.values()) {
				if(nameOrKey.equals(d.getDname()) || nameOrKey.equals(d.getDvalue().toString())) {
					return d;
				}
			}
			return null;
		}else {
			return null;
		}
	}

	/**
	 * 数据字典名称转值
	 * <hr/>数据源中必须有数据字典对应的字段名
	 * @param listMap 数据，对应字段的值被替换为数据字典对象
	 * @param clazzT BaseViewModel
	 */
	@SuppressWarnings("rawtypes")
	public static <T extends BaseViewModel> void dataDictNameToValue(List<Map<String, Object>> listMap , Class<T> clazzT) {
		Map<String,EvFieldAnnotation> annotMap = AnnotationUtils.getDataDictAnnotation(clazzT);
		if(annotMap != null && annotMap.size() > 0) {
			for(String dataDicColName : annotMap.keySet()) {
				try{
					String bigEnumStr = annotMap.get(dataDicColName).dataDict();
					// Categories live under type -1, and the matched entry's dvalue is the type id
					// of this field's entries; an unknown category leaves the field untouched.
					DataDictViewModel bigEnum = getDataDict(-1, bigEnumStr);
					if(bigEnum == null) continue;
					
					for(Map<String, Object> sourceMap : listMap) {
						Object enumValObj = sourceMap.get(dataDicColName);
						
						String enumVal = null;
						// A String is used as a name or value, and a DataDictViewModel by its
						// dname; any other type leaves enumVal null and the map entry unchanged.
						if(enumValObj instanceof String) {
							enumVal = EvString.toString(enumValObj);
						}else if(enumValObj instanceof DataDictViewModel) {
							enumVal = ((DataDictViewModel) enumValObj).getDname();
						}
						
						if(!EvString.isEmpty(enumVal)) {
							// Replaces the raw value with the dictionary object, or with null when
							// nothing matches; for example "Male" under a category with dvalue 5
							// becomes the type-5 entry whose dname or value text is Male.
							sourceMap.put(dataDicColName, getDataDict(bigEnum.getDvalue(), enumVal));
						}
					}
				}catch(Exception e) {
					throw e;
				}
			}
		}
	}

	/**
	 * 多个字典名称转多个字典值
	 * @param namesStr 多个字典名称
	 * @param typeId 字典的大类
	 * @return 字典值 逗号分隔的字典值
	 */
	public static String  dictNamesToDictValues(String namesStr, Integer typeId) {
		if(EvString.isEmpty(namesStr)) return null;
		
		// Splits on commas without trimming, so " b" only matches an entry whose name or value
		// text is exactly " b".
		String [] names = namesStr.split(",");
		List<String> valList = new ArrayList<String>();
		
		for(int i= 0 ;i<names.length;i++) {
			DataDictViewModel ddvm = getDataDict(typeId, names[i]);
			Object val = ddvm == null ? null : ddvm.getDvalue();
			if(val != null) {
				valList.add(val.toString());
			}
		}
		
		// Unmatched names are dropped, but when none match the input comes back as given; "a,x"
		// with only a mapping to 2 yields "2", while "x,y" yields "x,y".
		return valList.size() > 0 ? String.join(",", valList) : namesStr;
	}

	/**
	 * 数据字典值转名称
	 * @param bvm BaseViewModel
	 * @param isAllProp 是否同步给数据字典的字段值赋值
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 * <hr/>当isAllProp = true时，属性值就是数据字典的各个属性值<br/>
	 * 	否则，数据字典对象的属性getDname()就是属性值
	 */
	public static BaseViewModel  valueToName(BaseViewModel bvm, boolean isAllProp) {
		// bvm must not be null, because getClass is called before any check.
		Map<String,EvFieldAnnotation> annotMap = AnnotationUtils.getDataDictAnnotation(bvm.getClass());
		if(annotMap == null) return bvm;
		
		for(String dataDicColName : annotMap.keySet()) {
			try {
				String bigEnumStr = annotMap.get(dataDicColName).dataDict();
				DataDictViewModel bigEnum = getDataDict(-1, bigEnumStr);
				if(bigEnum == null) continue;
				
				// The getter is found by name ignoring case, so a key "sex" finds getSex; it must
				// return a DataDictViewModel or the cast below throws.
				Method method = EvCommonTool.getMethodIgnoreCase(bvm.getClass(), "get" + dataDicColName, true);
				if(method == null) {
					EvLog.error(bvm.getClass()  + "不存在方法get" + dataDicColName);
					continue;
				}
				DataDictViewModel enumVal = (DataDictViewModel)method.invoke(bvm);
				
				if(enumVal != null) {
					// Looks up the object's current dvalue within the category's type id.
					DataDictViewModel ddvm = getDataDict(bigEnum.getDvalue(), enumVal.getDvalue());
					if(ddvm != null) {
						if(isAllProp) {
							// Copies the cached entry's properties onto the object held by the
							// model, excluding dvalue, so the model changes in place and the same
							// instance is returned.
							EvCommonTool.cloneFromAToB(ddvm, enumVal, true, true, Arrays.asList("dvalue"));
						}else {
							enumVal.setDname(ddvm.getDname());
						}
					}
				}
				
			}catch(Exception ex) {
				// A failure on one field is logged and the loop continues with the next field.
				EvLog.error(ex);
			}
		}
		
		return bvm;
	}
	
	/**
	 * 数据字典值转名称
	 * @param bvmList BaseViewModel对象
	 * @param isAllProp 是否同步给数据字典的字段值赋值
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 * <hr/>当isAllProp = true时，属性值就是数据字典的各个属性值<br/>
	 * 	否则，数据字典对象的属性getDname()就是属性值
	 */
	public static <T extends BaseViewModel> List<T>  valueToName(List<T> bvmList, boolean isAllProp) {
		// Each element is converted in place, and the same list is returned.
		if(bvmList == null || bvmList.size() == 0) return bvmList;
		
		for(T t : bvmList) {
			valueToName(t, isAllProp);
		}
		
		return bvmList;
	}
	
	/**
	 * 数据字典值转名称
	 * @param bvmList BaseViewModel对象集合
	 * @param isAllProp 是否同步给数据字典的字段值赋值
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 * <hr/>当isAllProp = true时，属性值就是数据字典的各个属性值<br/>
	 * 	否则，数据字典对象的属性getDname()就是属性值
	 */
	public static <T extends BaseViewModel> ResultSet<T>  valueToName(ResultSet<T> bvmList, boolean isAllProp) {
		// Converts the rows in place and returns the same result set.
		if(bvmList == null || bvmList.getRows() == null ||  bvmList.getRows().size() == 0) return bvmList;
		
		for(T t : bvmList.getRows()) {
			valueToName(t, isAllProp);
		}
		
		return bvmList;
	}
	
	/**
	 * 数据字典名称转值
	 * @param bvm BaseViewModel
	 * @param isAllProp 不影响结果，数据字典对象的属性getDvalue()总被赋值
	 * @return 字典值 等于数据字典名称 / 数据字典对象
	 */
	public static BaseViewModel nameToValue(BaseViewModel bvm, boolean isAllProp) throws IllegalAccessException, InvocationTargetException {
		// Mirrors valueToName but looks up by dname and writes back only dvalue, so isAllProp has
		// no effect; exceptions from a getter reach the caller instead of being logged.
		Map<String,EvFieldAnnotation> annotMap = AnnotationUtils.getDataDictAnnotation(bvm.getClass());
		if(annotMap == null) return bvm;
		
			for(String dataDicColName : annotMap.keySet()) {
			try {
					String bigEnumStr = annotMap.get(dataDicColName).dataDict();

					DataDictViewModel bigEnum = getDataDict(-1, bigEnumStr);
					if(bigEnum == null) continue;
					
					Method method = EvCommonTool.getMethodIgnoreCase(bvm.getClass(), "get" + dataDicColName, true);
					if(method == null) {
						EvLog.error(bvm.getClass()  + "不存在方法get" + dataDicColName);
						continue;
					}
					DataDictViewModel enumVal = (DataDictViewModel)method.invoke(bvm);

					if(enumVal != null) {
						// A dname holding digits can also match an entry by its value text,
						// because the String lookup checks both name and value.
						DataDictViewModel ddvm = getDataDict(bigEnum.getDvalue(), enumVal.getDname());
						if(ddvm != null) {
							enumVal.setDvalue(ddvm.getDvalue());
						}
					}
				}catch(Exception e) {
					throw e;
				}
			}
		
		return bvm;
	}

	/**
	 * 数据字典名称转值
	 * @param bvm BaseViewModel
	 * @return 字典值 等于数据字典名称 / 数据字典对象
	 * <hr/>数据字典对象的属性getDvalue()就是属性值
	 */
	public static BaseViewModel nameToValue(BaseViewModel bvm) throws IllegalAccessException, InvocationTargetException {
		return nameToValue(bvm, false);
	}
	
	/**
	 * 数据字典转名称
	 * @param bvm BaseViewModel对象
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 */
	public static BaseViewModel  valueToName(BaseViewModel bvm) {
		return valueToName(bvm, false);
	}

	/**
	 * 数据字典转名称
	 * @param bvmList BaseViewModel对象集合
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 * <hr/>数据字典对象的属性getDname()就是属性值
	 */
	public static <T extends BaseViewModel> List<T>  valueToName(List<T> bvmList) {
		return valueToName(bvmList, false);
	}
	
	/**
	 * 数据字典转名称
	 * @param bvmList BaseViewModel对象集合
	 * @return 字典名称等于数据字典值 / 数据字典对象
	 * <hr/>数据字典对象的属性getDname()就是属性值
	 */
	public static <T extends BaseViewModel> ResultSet<T>  valueToName(ResultSet<T> bvmList) {
		return valueToName(bvmList, false);
	}
}
