/*
 * Holds one answered gap-filling item as segments built from a student reply, each either a filled
 * blank or a fixed hint. It also holds a list of strings and a status, both set through the
 * two-argument constructor. Each segment turns itself into JSON for submission.
 */
package net.lanrelor.zldd_student.models.question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GapFillingAnswer extends Answer {
    List<String> strings = new ArrayList<>();
    int status;

    List<Segment> segments = new ArrayList<>();

    /**
     * A filled blank keeps its text pieces and im value; a hint segment keeps only the hint.
     */
    public static class Segment {
        String hint;
        List<String> text;
        int im;

        Segment(JSONArray text, int im) {
            List<String> tmp = new ArrayList<>();
            for (int i = 0; i < text.length(); ++i) {
                tmp.add(text.optString(i));
            }
            this.text = tmp;
            this.im = im;
        }

        Segment(String s) {
            hint = s;
        }

        public String toJson() {
            try {
                JSONObject tmp = new JSONObject();
                if (hint == null || hint.equals("")) {
                    tmp.put("@im", im);
                    JSONArray array = new JSONArray();
                    for (String s : text) {
                        array.put(s);
                    }
                    tmp.put("text", array);
                } else {
                    tmp.put("@hint", hint);
                }
                return tmp.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "{}";
            }
        }
    }

    public GapFillingAnswer() {
    }

    public GapFillingAnswer(List<String> s, int result) {
        strings = s;
        status = result;
    }

    /**
     * Joins parts with no separator, e.g. ["a","b"] gives "ab". strings is only set by the
     * two-argument constructor; otherwise it is empty and this gives "".
     */
    public String string() {
        StringBuilder sb = new StringBuilder();
        for (String part : strings) {
            sb.append(part);
        }
        return sb.toString();
    }

    @Override
    float getScore() {
        return 0;
    }
}
