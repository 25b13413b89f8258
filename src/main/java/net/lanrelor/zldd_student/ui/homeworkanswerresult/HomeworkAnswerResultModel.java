/*
 * Wraps a homework id and the JSON result fetched for it, reading the correct rate and the answer
 * list from its nested homeworkResult object.
 */
package net.lanrelor.zldd_student.ui.homeworkanswerresult;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkAnswerResultModel implements HomeworkAnswerResultContract.Model {

    private JSONObject mHomeworkResult;
    private String mHomeworkId;

    public HomeworkAnswerResultModel(String homeworkId, JSONObject homeworkResult) {
        mHomeworkId = homeworkId;
        mHomeworkResult = homeworkResult;
    }

    @Override
    public String getId() {
        return mHomeworkId;
    }

    @Override
    public int getCorrectRate() {
        // Scales the fraction to a whole percent by truncation: 0.856 gives 85.6, cast to 85. A
        // missing correctRate yields NaN, which the cast turns into 0.
        return (int) (mHomeworkResult.optJSONObject("homeworkResult").optDouble("correctRate") * 100);
    }

    @Override
    public JSONArray getQuestionsResult() {
        return mHomeworkResult.optJSONObject("homeworkResult").optJSONArray("homeworkAnswerList");
    }
}
