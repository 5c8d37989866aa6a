package com.gartefen.main.util.helper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small string utilities.
 */
public class TextHelper {

    public static String makeNotNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * Null-safe trim; null gives "".
     */
    public static String trim(String text) {
        return makeNotNull(text).trim();
    }

    /**
     * Splits every string by the delimiter and drops the empty parts, e.g. ["ls  -l", "/"] with " "
     * gives ["ls", "-l", "/"].
     */
    public static List<String> splitAndClearEmpty(List<String> list, String delimiter) {
        List<String> result = new ArrayList<>();
        for (String item : list) {
            if (item == null) {
                continue;
            }
            for (String part : item.split(Pattern.quote(delimiter))) {
                if (!part.isEmpty()) {
                    result.add(part);
                }
            }
        }
        return result;
    }

    /**
     * The request as a curl command line, for the debug log.
     */
    public static String curl(URL url, String method, Map<String, List<String>> headers, String body) {
        StringBuilder sb = new StringBuilder("curl -X ").append(method);
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getValue() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    sb.append(" -H '").append(header.getKey()).append(": ").append(value).append("'");
                }
            }
        }
        if (body != null && !body.isEmpty()) {
            sb.append(" -d '").append(body.replace("'", "'\\''")).append("'");
        }
        sb.append(" '").append(url).append("'");
        return sb.toString();
    }
}
