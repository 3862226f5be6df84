/*
 * Turns a raw query string into a name-to-value map, decoding each name and value with the given
 * encoding and merging repeated names into an array.
 */
package com.solvono.common.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 请求工具
 */
public class RequestUtil {

    /**
     * Adds the decoded parameters of a query string to map: one value as a String, a repeated
     * name as a String[].
     */
    public static void parseParameters(Map<String, Object> map, String queryString, String encoding) throws UnsupportedEncodingException {
        if (EvString.isEmpty(queryString)) {
            return;
        }
        for (String pair : queryString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // A pair without '=' is a bare name whose value is the empty string; only the first
            // '=' splits, so "a=b=c" gives a mapped to "b=c".
            int index = pair.indexOf('=');
            String name = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), encoding);
            String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), encoding);
            Object old = map.get(name);
            if (old == null) {
                map.put(name, value);
            } else if (old instanceof String[]) {
                // A third or later value grows the array by one copy each time: a=1&a=2&a=3 ends
                // as {"1","2","3"}.
                String[] values = java.util.Arrays.copyOf((String[]) old, ((String[]) old).length + 1);
                values[values.length - 1] = value;
                map.put(name, values);
            } else {
                // A second value turns the single entry into a two-element array; an entry already
                // in the map that is not a String[] is taken by toString.
                map.put(name, new String[]{old.toString(), value});
            }
        }
    }
}
