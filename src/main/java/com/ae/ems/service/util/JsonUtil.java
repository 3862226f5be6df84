/*
 * Both update methods go through one synchronized read-merge-write, so updates made through this
 * class never interleave, while reads take no lock.
 */
package com.ae.ems.service.util;

import com.ae.ems.service.impl.jbox.BasicServiceImpl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Reads and merge-writes the parameter files user.dir/jsonFile/&lt;name&gt;.
 */
public class JsonUtil {

	/**
	 * Reads the file as it is now.
	 */
	public static Map<String, Object> getParameter(String fileName) {
		return read(fileName);
	}

	public static void updateParameter(Map<String, String> param, String fileName) {
		update(param, fileName);
	}

	public static void updateParameter2(Map<String, Integer> param, String fileName) {
		update(param, fileName);
	}

	/**
	 * Keys in param replace those in the file and other keys stay; e.g. {"a":1,"b":2} merged with
	 * {"b":3} becomes {"a":1,"b":3}.
	 */
	private static synchronized void update(Map<String, ?> param, String fileName) {
		JSONObject json = read(fileName);
		json.putAll(param);
		try {
			// The whole file is rewritten with formatted JSON, and a write error becomes an
			// UncheckedIOException.
			Files.write(path(fileName), BasicServiceImpl.format(json.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JSONObject read(String fileName) {
		try {
			// A missing or unreadable file throws UncheckedIOException rather than giving an empty
			// map.
			return JSON.parseObject(new String(Files.readAllBytes(path(fileName)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Path path(String fileName) {
		return Paths.get(System.getProperty("user.dir"), "jsonFile", fileName);
	}
}
