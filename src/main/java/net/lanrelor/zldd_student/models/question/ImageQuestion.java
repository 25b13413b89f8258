/*
 * Models a question answered with images. Add, remove and read calls pass straight to its
 * ImageAnswer, and exportAnswerForSubmit sends a single object whose reply lists the items' remote
 * URLs.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageQuestion extends Question {
    private static final String TAG = ImageQuestion.class.getSimpleName();
    private String content;
    /**
     * Not set by the constructor; it must be assigned before any method that reads it, or those
     * calls throw NullPointerException.
     */
    ImageAnswer answer;

    public ImageQuestion(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getAnswerStatus() {
        // Returns the answer's stored code, which is ERR_TYPE_ERROR for an answer made with no
        // arguments.
        return answer.getResult();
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
    public void setAnswer(String answer) {

    }

    @Override
    public void setAnswer(List<Uri> uris) {
        throw new RuntimeException("还没写呢！");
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

    public int appendUriAnswer(Uri uri) {
        return this.answer.appendUriAnswer(uri);
    }

    public int appendUriAnswer(Uri uri, String originalPath) {
        return this.answer.appendUriAnswer(uri, originalPath);
    }

    public int removeUriAnswer(int i) {
        return this.answer.removeUriAnswer(i);
    }

    public List<Uri> getLocalAnswer() {
        return this.answer.getLocalAnswer();
    }

    public List<String> getRemoteAnswer() {
        return this.answer.getRemoteAnswer();
    }

    public List<ImageAnswer.Item> getAnswer() {
        return this.answer.getAnswer();
    }

    @Override
    public JSONArray exportAnswerForSubmit() {
        // There is one object for the whole question, and its child field has no "#" suffix.
        JSONArray finalArray = new JSONArray();
        List<String> remoteAnswers = answer.getRemoteAnswer();
        JSONArray remoteArray = new JSONArray();

        for (String remoteAnswer : remoteAnswers) {
            remoteArray.put(remoteAnswer);
        }

        // If any put fails, the error is logged and the array comes back empty, because the object
        // is added only after every field is set.
        JSONObject result = new JSONObject();
        try {
            result.put("order", getIndexString());
            result.put("parent", getRootId());
            result.put("child", getChildIndexString());
            result.put("orderName", getFullIndexString());
            result.put("reply", remoteArray);

            finalArray.put(result);
        } catch (JSONException e) {
            Log.e(TAG, "exportAnswerForSubmit: ", e);
        }
        return finalArray;
    }
}
