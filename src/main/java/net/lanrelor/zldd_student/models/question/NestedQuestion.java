/*
 * Models a question made of child questions. The constructor makes itself each child's parent. The
 * submit export concatenates the children's exports in child order, so nested questions flatten
 * recursively.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NestedQuestion extends Question {
    private static final String TAG = NestedQuestion.class.getSimpleName();
    private String content;
    private List<Question> children;

    NestedQuestion(String content, List<Question> children) {
        this.content = content;
        this.children = children;
        // Only the constructor links parents; children given to setChildren keep whatever parent
        // they had.
        for (Question q : this.children) {
            q.parent = this;
        }
    }

    @Override
    public String getContent() {
        return content;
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

    @Override
    public void setAnswer(String jsonArrayStr) {

    }

    @Override
    public void setNestedAnswer(int[] index, String answer) {

    }

    @Override
    public void setAnswer(List<Uri> answer) {
        throw new RuntimeException("not supported");
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public boolean hasChoices() {
        return false;
    }

    public JSONArray exportAnswerForSubmit() {
        JSONArray finalArray = new JSONArray();

        for (Question q : this.getChildren()) {
            JSONArray tmpArray = q.exportAnswerForSubmit();
            // Example: children exporting 2 and 1 entries give 3 entries. An entry that cannot be
            // read becomes an empty object, so the count holds.
            for (int i = 0; i < tmpArray.length(); ++i) {
                try {
                    finalArray.put(tmpArray.get(i));
                } catch (JSONException e) {
                    Log.e(TAG, "exportAnswerForSubmit: ", e);
                    finalArray.put(new JSONObject());
                }
            }
        }
        return finalArray;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Question> getChildren() {
        return children;
    }

    public void setChildren(List<Question> children) {
        this.children = children;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    Question getChild(int index) {
        return this.children.get(index);
    }
}
