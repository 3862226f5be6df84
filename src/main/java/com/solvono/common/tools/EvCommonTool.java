package com.solvono.common.tools;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.annotation.AnnotationUtils;
import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.config.AppProperties;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.EnumModel.JrsfEnum;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.DigestUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

/**
 * 通用工具 (static helpers of the framework).
 */
public class EvCommonTool {

	/**
	 * The resource service named name: the IJrsfService bean whose bean name or class name is
	 * name + "Service" (case ignored).
	 */
	public static Object getJrsfService(String name) {
		String serviceName = name + "Service";
		Map<String, IJrsfService> beans = SpringContextUtils.getApplicationContext().getBeansOfType(IJrsfService.class);
		for (Map.Entry<String, IJrsfService> entry : beans.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(serviceName)
					|| getUserClass(entry.getValue().getClass()).getSimpleName().equalsIgnoreCase(serviceName)) {
				return entry.getValue();
			}
		}
		throw new JrsfServiceException(JrsfEnum.ErrCode.没有服务类.getValue(),
				I18nInternalTools.getMessage("No service available") + ": " + name);
	}

	public static Class<? extends BaseViewModel> getServiceViewModel(IJrsfService service) {
		return (Class<? extends BaseViewModel>) getParameterizedType(service.getClass()).getActualTypeArguments()[0];
	}

	/**
	 * Like getServiceViewModel, but null when there is no service or no view model type.
	 */
	public static Class<? extends BaseViewModel> getJrsfViewModel(IJrsfService service) {
		if (service == null) {
			return null;
		}
		ParameterizedType pt = getParameterizedType(service.getClass());
		if (pt == null || !(pt.getActualTypeArguments()[0] instanceof Class)) {
			return null;
		}
		return (Class<? extends BaseViewModel>) pt.getActualTypeArguments()[0];
	}

	/**
	 * The first parameterized generic superclass (or IJrsfService interface), looking through
	 * proxy classes.
	 */
	public static ParameterizedType getParameterizedType(Class<?> clazz) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getGenericSuperclass() instanceof ParameterizedType) {
				return (ParameterizedType) c.getGenericSuperclass();
			}
			for (Type t : c.getGenericInterfaces()) {
				if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == IJrsfService.class) {
					return (ParameterizedType) t;
				}
			}
		}
		return null;
	}

	private static Class<?> getUserClass(Class<?> clazz) {
		while (clazz.getName().contains("$$") && clazz.getSuperclass() != null) {
			clazz = clazz.getSuperclass();
		}
		return clazz;
	}

	/**
	 * JSON headers carrying the Authorization of the current request, if any.
	 */
	public static HttpHeaders createHeader() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (attributes != null && attributes.getRequest().getHeader(EvString.Authorization) != null) {
			headers.add(EvString.Authorization, attributes.getRequest().getHeader(EvString.Authorization));
		}
		return headers;
	}

	/**
	 * All fields of the class and its superclasses by name; a subclass field hides a superclass
	 * field of the same name.
	 */
	public static Map<String, Field> getClassAllField(Class<?> clazz) {
		Map<String, Field> map = new LinkedHashMap<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
					map.putIfAbsent(f.getName(), f);
				}
			}
		}
		return map;
	}

	/**
	 * "k1={k1}&k2={k2}": the callers hand the same map to RestTemplate as URI variables, which
	 * fills and encodes the values.
	 */
	public static String getURLParamStrByMap(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (String key : map.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("={").append(key).append("}");
		}
		return sb.toString();
	}

	public static <T> T findObject(List<T> list, Predicate<T> predicate) {
		if (list == null) {
			return null;
		}
		for (T t : list) {
			if (predicate.test(t)) {
				return t;
			}
		}
		return null;
	}

	public static boolean valEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static void deleteFileOrDire(String path) {
		FileSystemUtils.deleteRecursively(new File(path));
	}

	/**
	 * The temp folder (setting tempPath, else the system's), ending with a separator.
	 */
	public static String getTempPath() {
		String path = AppProperties.getPropMap().get("tempPath");
		if (EvString.isEmpty(path)) {
			path = System.getProperty("java.io.tmpdir");
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * The first method of that name, case ignored: public ones incl. inherited when isPublic,
	 * else those declared on the class. Null if there is none.
	 */
	public static Method getMethodIgnoreCase(Class<?> clazz, String name, boolean isPublic) {
		for (Method m : isPublic ? clazz.getMethods() : clazz.getDeclaredMethods()) {
			if (m.getName().equalsIgnoreCase(name)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The extension without the dot, "" if none.
	 */
	public static String getFileType(String fileName) {
		int index = fileName == null ? -1 : fileName.lastIndexOf(".");
		return index < 0 ? "" : fileName.substring(index + 1);
	}

	/**
	 * Copies the fields that from and to share by name. isConvert converts a value to the target
	 * field's type (JrsfConvertUtils), else values of another type are skipped; isCopyNull lets a
	 * null overwrite the target.
	 */
	public static void cloneFromAToB(Object from, Object to, boolean isConvert, boolean isCopyNull, Collection<String> excluded) {
		if (from == null || to == null) {
			return;
		}
		Map<String, Field> fromFields = getClassAllField(from.getClass());
		for (Field toField : getClassAllField(to.getClass()).values()) {
			Field fromField = fromFields.get(toField.getName());
			if (fromField == null || Modifier.isFinal(toField.getModifiers())
					|| (excluded != null && excluded.contains(toField.getName()))) {
				continue;
			}
			try {
				fromField.setAccessible(true);
				toField.setAccessible(true);
				Object value = fromField.get(from);
				if (value != null && !isAssignable(toField.getType(), value)) {
					value = isConvert ? JrsfConvertUtils.convertObj(value, toField.getType()) : null;
					if (value == null || !isAssignable(toField.getType(), value)) {
						continue;
					}
				}
				if (value == null && (!isCopyNull || toField.getType().isPrimitive())) {
					continue;
				}
				toField.set(to, value);
			} catch (Exception ex) {
				EvLog.error(ex);
			}
		}
	}

	private static boolean isAssignable(Class<?> type, Object value) {
		if (type.isPrimitive()) {
			return org.springframework.util.ClassUtils.resolvePrimitiveIfNecessary(type).isInstance(value);
		}
		return type.isInstance(value);
	}

	/**
	 * Whether path is a folder; with isCreate a missing folder is made first.
	 */
	public static boolean isFilePath(String path, boolean isCreate) {
		if (EvString.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists() && isCreate) {
			file.mkdirs();
		}
		return file.isDirectory();
	}

	public static String getMD5ByString(String str) {
		return DigestUtils.md5DigestAsHex(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The message of the innermost cause, or its class name when it has none.
	 */
	public static String getExceptionMsg(Throwable ex) {
		if (ex == null) {
			return null;
		}
		while (ex.getCause() != null && ex.getCause() != ex) {
			ex = ex.getCause();
		}
		return EvString.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage();
	}

	/**
	 * The classes of a package and its sub-packages on the class path.
	 */
	public static Set<Class<?>> getClasses(String pkg) {
		Set<Class<?>> set = new HashSet<>();
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			MetadataReaderFactory factory = new CachingMetadataReaderFactory(resolver);
			for (Resource res : resolver.getResources("classpath*:" + pkg.replace('.', '/') + "/**/*.class")) {
				set.add(Class.forName(factory.getMetadataReader(res).getClassMetadata().getClassName()));
			}
		} catch (Exception | LinkageError ex) {
			EvLog.error(ex.getMessage());
		}
		return set;
	}

	/**
	 * The names of all superclasses, joined with ",".
	 */
	public static String getAllSuperClassName(Class<?> clazz) {
		List<String> names = new ArrayList<>();
		for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
			names.add(c.getName());
		}
		return String.join(",", names);
	}

	public static String fileToBase64(String path) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException ex) {
			throw new JrsfServiceException(ex);
		}
	}

	public static File base64ToFile(String base64, String path) {
		File file = new File(path);
		try {
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64));
		} catch (IOException ex) {
			throw new JrsfServiceException(ex);
		}
		return file;
	}

	/**
	 * One export row: the fields marked isExport under their display names, or, when the view model
	 * marks none, its own fields under their names. Dictionary values become their names and view
	 * models their ids.
	 */
	public static Map<String, Object> baseViewModelToMap(BaseViewModel viewModel) {
		if (viewModel == null) {
			return null;
		}
		Map<String, EvFieldAnnotation> annotMap = AnnotationUtils.getExportAnnotation(viewModel.getClass());
		Map<String, Object> map = new LinkedHashMap<>();
		for (Field field : getClassAllField(viewModel.getClass()).values()) {
			String key = field.getName();
			if (annotMap != null) {
				if (!annotMap.containsKey(key)) {
					continue;
				}
				key = annotMap.get(key).displayName();
			} else if (getBaseViewModelField().containsKey(key)) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object value = field.get(viewModel);
				if (value instanceof BaseViewModel) {
					value = JrsfConvertUtils.convertObj(value, String.class);
				}
				map.put(key, value);
			} catch (IllegalAccessException ex) {
				EvLog.error(ex);
			}
		}
		return map.size() > 0 ? map : null;
	}

	public static <K, V> Map<K, V> sortMap(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
		Map<K, V> sorted = new LinkedHashMap<>();
		map.entrySet().stream().sorted(comparator).forEach(e -> sorted.put(e.getKey(), e.getValue()));
		return sorted;
	}

	public static String padLeftString(char c, String str, int length) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < length) {
			sb.insert(0, c);
		}
		return sb.toString();
	}

	public static Map<String, Object> objectToMap(Object obj) {
		return JrsfBeanUtils.getProperties(obj, false);
	}

	/**
	 * A view model from an import row keyed by field names; null when a key is no field of it or a
	 * value does not fit.
	 */
	public static <T> T mapToBaseViewModel(Map<String, Object> map, Class<T> clazz) {
		Map<String, Field> fields = getClassAllField(clazz);
		for (String key : map.keySet()) {
			if (!fields.containsKey(key)) {
				return null;
			}
		}
		try {
			return JSONObject.parseObject(JSONObject.toJSONString(map), clazz);
		} catch (Exception ex) {
			EvLog.error(ex);
			return null;
		}
	}

	/**
	 * The folder of a file (the path itself if it is a folder), ending with a separator.
	 */
	public static String getRootByFile(String path) {
		File file = new File(path).getAbsoluteFile();
		if (!file.isDirectory() && file.getParentFile() != null) {
			file = file.getParentFile();
		}
		return file.getPath() + File.separator;
	}

	/**
	 * The folder the program runs in.
	 */
	public static String getBasePath() {
		return System.getProperty("user.dir");
	}

	/**
	 * Lets web clients of any origin call the program.
	 */
	public static CorsFilter getCorsFilter() {
		CorsConfiguration config = new CorsConfiguration();
		config.addAllowedOriginPattern("*");
		config.addAllowedHeader("*");
		config.addAllowedMethod("*");
		config.setAllowCredentials(true);
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		source.registerCorsConfiguration("/**", config);
		return new CorsFilter(source);
	}

	/**
	 * The caller's address.
	 */
	public static String getClientIp(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	/**
	 * BaseViewModel's own fields (id and the audit fields).
	 */
	public static Map<String, Field> getBaseViewModelField() {
		return getClassAllField(BaseViewModel.class);
	}
}
