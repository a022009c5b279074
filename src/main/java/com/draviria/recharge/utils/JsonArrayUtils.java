/*
 * Helpers that search a JSON array for a string and build a copy of an array without one index.
 */
package com.draviria.recharge.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUtils {
    /**
     * Returns a new array and leaves the input untouched: removing index 1 from [a, b, c] gives
     * [a, c], and an out-of-range index gives a full copy.
     */
    public static JSONArray removeAt(int index, JSONArray list) {
        JSONArray result = new JSONArray();
        int length = list.length();
        for (int i = 0; i < length; i++) {
            if (i != index) {
                try {
                    result.put(list.get(i));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    public static int indexOf(String value, JSONArray list) {
        int pos = -1;
        for (int index = 0; index < list.length(); index++) {
            String name = list.optString(index);
            // The first match wins, and a null value never matches, which gives -1.
            if (name.equals(value)) {
                pos = index;
                break;
            }
        }
        return pos;
    }
}
