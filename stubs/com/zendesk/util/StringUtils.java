// Stand-in for the Zendesk SDK string helpers: length check and comma-separated lists.
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    public static boolean hasLength(String s) {
        return s != null && s.length() > 0;
    }

    public static List<String> fromCsv(String csv) {
        return new ArrayList<String>(Arrays.asList(csv.split(",")));
    }

    public static String toCsvString(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
