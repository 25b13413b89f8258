/*
 * Models a gap-filling question whose answer arrives as JSON from the web page. setAnswer writes
 * the reply into the stored question JSON and rebuilds one GapFillingAnswer per reply entry,
 * pairing each blank with its position in the question's blank layout. exportAnswerForSubmit then
 * sends one object per entry, with its segments as JSON strings.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A question answer is a list of Segments.
 */

public class GapFillingQuestion extends Question {
    private String content;
    private static final String TAG = GapFillingQuestion.class.getSimpleName();
    /**
     * Holds one entry per element of answerList, in the same order; the whole list is replaced on
     * each setAnswer.
     */
    List<GapFillingAnswer> answer;

    String originalJSON;

    GapFillingQuestion(String content) {
        answer = new ArrayList<>();
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    public String getOriginalJSON() {
        return originalJSON;
    }

    @Override
    public int getAnswerStatus() {
        return 0;
    }

    @Override
    public String getAnswerString() {
        return null;
    }

    @Override
    public String getNestedAnswerString(int[] index) {
        return null;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setAnswer(String jsonStr) {
        // The list is replaced first, so if parsing fails midway it keeps only the entries built
        // before the failure; the exception is logged, not thrown.
        this.answer = new ArrayList<>();
        try {
            JSONObject answer = new JSONObject(jsonStr);
            JSONArray answerList = answer.optJSONArray("answerList");

            // originalJSON must already hold a JSON object. The reply is stored before parsing the
            // blanks, so it is kept even if parsing fails later.
            JSONObject origCopy = new JSONObject(originalJSON);
            origCopy.put("studentReply", answerList);
            originalJSON = origCopy.toString();

            JSONArray blankFormat = origCopy.optJSONArray("blankFormat");
            for (int j = 0; j < answerList.length(); ++j) {
                GapFillingAnswer gap = new GapFillingAnswer();
                JSONObject blank = answerList.getJSONObject(j);
                JSONArray blanks = blank.optJSONArray("blanks");
                // Entry j of the reply is paired with layout row j, so blankFormat needs at least
                // as many rows as answerList has entries.
                JSONArray blankForm = blankFormat.getJSONArray(j);

                SparseArray<JSONObject> blanksByPosition = new SparseArray<>();
                for (int i = 0; i < blanks.length(); ++i) {
                    JSONObject block = blanks.getJSONObject(i);
                    // The position is the fourth "_"-separated part of the id, e.g. "p_q_r_2" keys
                    // position 2; an id with fewer parts throws and stops the parse.
                    blanksByPosition.put(
                            Integer.parseInt(block.optString("id").split("_")[3]),
                            block
                    );
                }

                gap.segments = new ArrayList<>();
                // Each layout position gets one segment: the reply's blank if one has that
                // position, otherwise the layout's hint. Example: a layout of 3 with one blank at
                // position 1 gives hint, blank, hint.
                for (int i = 0; i < blankForm.length(); ++i) {
                    JSONObject b = blanksByPosition.get(i);
                    if (b != null) {
                        gap.segments.add(new GapFillingAnswer.Segment(b.optJSONArray("text"), b.optInt("im")));
                    } else {
                        gap.segments.add(new GapFillingAnswer.Segment(blankForm.getJSONObject(i).optString("@hint")));
                    }
                }
                this.answer.add(gap);
            }
            Log.i(TAG, "setAnswer: ");
        } catch (Exception e) {
            Log.e(TAG, "setAnswer: ", e);
        }
    }

    @Override
    public void setAnswer(List<Uri> answer) {

    }

    @Override
    public void setNestedAnswer(int[] index, String answer) {

    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public boolean hasChoices() {
        return false;
    }

    /**
     * One string per entry, in answer order.
     */
    public List<String> getAnswerStringList() {
        List<String> strings = new ArrayList<>();
        for (GapFillingAnswer a : this.answer) {
            strings.add(a.string());
        }
        return strings;
    }

    public List<Integer> getAnswerStatusList() {
        List<Integer> statuses = new ArrayList<>();
        for (GapFillingAnswer a : this.answer) {
            statuses.add(a.status);
        }
        return statuses;
    }

    @Override
    public JSONArray exportAnswerForSubmit() {
        // Override Question
        JSONArray finalArray = new JSONArray();
        // Counting starts at 1 and advances even if an entry fails, so the child suffixes stay
        // aligned with entry order; e.g. a child index "3" gives "3#1", "3#2".
        int counter = 1;
        for (GapFillingAnswer a : answer) {
            JSONObject result = new JSONObject();
            try {
                result.put("parent", getRootId());
                result.put("child", getChildIndexString() + "#" + counter);
                result.put("orderName", getFullIndexString());
                result.put("order", getIndexString());

                JSONArray replyArray = new JSONArray();
                for (GapFillingAnswer.Segment s : a.segments) {
                    // Each segment is put as its JSON text, so reply is an array of strings, not
                    // of objects.
                    replyArray.put(s.toJson());
                }
                result.put("reply", replyArray);

                finalArray.put(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            counter++;
        }
        return finalArray;
    }
}
