package net.lanrelor.zldd_student.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {

    /**
     * A price in cents as yuan text, e.g. 1500 gives "¥15.00".
     */
    public static String priceCent(int cents) {
        return String.format(Locale.CHINA, "¥%.2f", cents / 100f);
    }

    public static String joinString(String delimiter, List<String> parts) {
        return TextUtils.join(delimiter, parts);
    }

    /**
     * The array's elements in order; an element that is not an object becomes null.
     */
    public static ArrayList<JSONObject> jsonArrayToList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }
}
