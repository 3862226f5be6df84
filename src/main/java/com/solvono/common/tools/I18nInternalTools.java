/*
 * Looks up translated text for a key in the current locale. The texts come from an I18N.json
 * classpath file that is parsed once into a map and cached in the application context. getMessage
 * calls getResource, which loads the file on first use through loadResource and getContent. Each
 * element of the JSON array is an object whose key field names the entry and whose other fields
 * are language-country tags.
 */
package com.solvono.common.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.context.JrsfContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.io.ClassPathResource;

/**
 * 自定义国际化处理类
 *
 */
public class I18nInternalTools {
    /**
     * Application-context slot that holds the cached map from key to entry.
     */
    final static String APPLICATION_RESOURCES_KEY = "APPLICATION_INTERNAL_RESOURCES_KEY";

    /**
     * 获取国际化的结果
     *
     * @param key 国际化的key
     * @return
     */
    public static String getMessage(String key) {
        try {
            // A locale with no country produces a tag with a trailing dash, such as en-, which
            // matches only a field spelled that way.
            Locale locale = LocaleContextHolder.getLocale();
            // 语言，格式如：zh-CN
            String lan = locale.getLanguage() + "-" + locale.getCountry();
            ConcurrentHashMap<String, JSONObject> res = getResource();
            JSONObject obj = res.get(key);
            // When the entry has no field for the tag, its key field is returned, so the key
            // itself becomes the text.
            if (obj.containsKey(lan)) {
                return obj.getString(lan);
            }
            return obj.getString("key");
        }catch (Exception e){
            // A key that is not in the map fails on obj and also lands here, which logs the error
            // and returns the key unchanged.
            EvLog.error("国际化异常");
            EvLog.error(e);
            return key;
        }

    }

    /**
     * 获取国际化资源
     *
     * @return
     */
    public static ConcurrentHashMap<String, JSONObject> getResource() {
        Object obj = JrsfContextHolder.getApplicationContext().get(APPLICATION_RESOURCES_KEY);
        // Loads on the first lookup only; later calls read the cached map.
        if (obj == null) {
            loadResource();
        }
        obj = JrsfContextHolder.getApplicationContext().get(APPLICATION_RESOURCES_KEY);
        return (ConcurrentHashMap<String, JSONObject>) obj;
    }

    /**
     * 加载国际化资源文件
     */
    private static void loadResource() {
        String content = getContent("I18N.json");
        JSONArray array = JSONObject.parseArray(content);
        ConcurrentHashMap<String, JSONObject> resMap = new ConcurrentHashMap<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            // Entries that share a key overwrite earlier ones, so the last one in the file wins.
            resMap.put(obj.getString("key"), obj);
        }
        JrsfContextHolder.getApplicationContext().set(APPLICATION_RESOURCES_KEY, resMap);
    }

    /**
     * 读取资源文件
     *
     * @param path 资源文件路径
     * @return
     */
    private static String getContent(String path) {
        String res = "";
        try {
            ClassPathResource resource = new ClassPathResource(path);
            InputStreamReader inputStreamReader = new InputStreamReader(resource.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // Lines are rejoined with \n, which replaces the original line terminators without
            // affecting JSON parsing.
            res = reader.lines().collect(Collectors.joining("\n"));
            reader.close();
            return res;

        } catch (IOException ex) {
            // A missing or unreadable file surfaces as a RuntimeException, which getMessage
            // catches and answers with the key.
            throw new RuntimeException(ex);
        }
    }
}
