/*
 * Splits the text after the first "?" into name/value pairs, stopping at any "#" fragment, and
 * decodes both halves as UTF-8; the decode helper returns the text unchanged if that encoding is
 * unavailable.
 */
package com.gartefen.main.util.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL parsing helpers.
 */
public class UrlHelper {

    /**
     * The decoded query parameters of the URL, e.g. "http://h/p?code=1&a=b" gives {code=1, a=b}.
     * A parameter without "=" maps to "".
     */
    public static Map<String, String> getUrlQueryMap(String url) {
        Map<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        // Empty pieces, as from "a=1&&b=2" or a trailing "&", are skipped; a repeated name keeps
        // its last value, so "a=1&a=2" gives {a=2}.
        for (String param : query.split("&")) {
            if (param.isEmpty()) {
                continue;
            }
            // Only the first "=" splits, so "a=b=c" gives a → "b=c".
            int eq = param.indexOf('=');
            String name = eq < 0 ? param : param.substring(0, eq);
            String value = eq < 0 ? "" : param.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
