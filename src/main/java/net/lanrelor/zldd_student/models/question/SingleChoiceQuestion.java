/*
 * A leaf question with a list of choices and one string answer held in a SingleChoiceAnswer.
 * setAnswer forwards to that object. exportAnswerForSubmit combines the answer with position
 * strings from Question's parent walks into a one-element JSON array. The factory must assign
 * answer before any answer method is used.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleChoiceQuestion extends Question {
    private static final String TAG = SingleChoiceQuestion.class.getSimpleName();

    /**
     * Separate from the base class's private content, and returned by the getContent override.
     */
    private String content;
    private List<Choice> choiceList;
    private SingleChoiceAnswer standardAnswer;

    /**
     * Assigned by QuestionFactory.build(). If it were null, getAnswerString, getAnswerStatus and
     * setAnswer would throw.
     */
    SingleChoiceAnswer answer;

    public SingleChoiceQuestion(String content, List<Choice> choiceList) {
        this.content = content;
        this.choiceList = choiceList;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Choice> getChoiceList() {
        return choiceList;
    }

    public void setChoiceList(List<Choice> choiceList) {
        this.choiceList = choiceList;
    }

    @Override
    public String getAnswerString() {
        return answer.getAnswer();
    }

    /**
     * For example, child 2 of root "q1" with index 5, answered "B", exports
     * [{"parent":"q1","child":":2","orderName":"5.2","order":"5","reply":["B"]}].
     */
    @Override
    public JSONArray exportAnswerForSubmit() {
        JSONArray resultList = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            result.put("parent", getRootId());
            result.put("child", getChildIndexString());
            result.put("orderName", getFullIndexString());
            result.put("order", getIndexString());
            JSONArray reply = new JSONArray();
            String ansStr = getAnswerString();
            // An empty answer exports an empty reply array rather than [""].
            if (!ansStr.equals("")) {
                reply.put(ansStr);
            }
            result.put("reply", reply);
            resultList.put(result);
        } catch (JSONException e) {
            Log.e(TAG, "exportAnswerForSubmit: ", e);
        }
        return resultList;
    }

    @Override
    public int getAnswerStatus() {
        return answer.getResult();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public boolean hasChoices() {
        return true;
    }

    @Override
    public String getNestedAnswerString(int[] childIndex) {
        return null;
    }

    /**
     * Has no effect when the answer came from the server as already submitted.
     */
    @Override
    public void setAnswer(String value) {
        answer.setAnswer(value);
    }

    /**
     * Choice questions take no photos, so any call throws.
     */
    @Override
    public void setAnswer(List<Uri> photoPath) {
        throw new RuntimeException("not supported");
    }

    /**
     * A leaf has no children, so there is nothing to set.
     */
    @Override
    public void setNestedAnswer(int[] childIndex, String value) {
    }
}
