/*
 * Bridges a WebView page to one gap-filling question. The page reads the question JSON, asks the
 * hosting fragment to show a write pad, and hands the student's answer JSON to the fragment's
 * presenter. setQuestion must run before the page calls getJson, because the question starts out
 * null.
 */
package net.lanrelor.zldd_student.js;

import android.util.Log;
import android.webkit.JavascriptInterface;

import net.lanrelor.zldd_student.models.question.GapFillingQuestion;
import net.lanrelor.zldd_student.models.question.Question;
import net.lanrelor.zldd_student.ui.answerboard.AnswerBoardFragment;

public class GapFillingQuestionJSInterface extends QuestionJSInterface {
    private static final String TAG = GapFillingQuestionJSInterface.class.getSimpleName();
    private AnswerBoardFragment mFragment;
    private GapFillingQuestion mQuestion;

    public GapFillingQuestionJSInterface(AnswerBoardFragment fragment) {
        super();
        mFragment = fragment;
    }

    /**
     * The cast means only a GapFillingQuestion may be passed here; any other Question type throws
     * ClassCastException.
     */
    public void setQuestion(Question q) {
        mQuestion = (GapFillingQuestion) q;
    }

    @JavascriptInterface
    public String getJson() {
        return mQuestion.getOriginalJSON();
    }

    @JavascriptInterface
    public void showWritePad(final String type, final String bid) {
        try {
            // JavaScript bridge calls arrive off the UI thread, so the view work is posted to the
            // UI thread.
            mFragment.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Type "0" opens pad mode 1 and "1" opens mode 2; any other number
                            // does nothing.
                            int inputType = Integer.parseInt(type);
                            if (inputType == 0) {
                                mFragment.showWritePad(1, false);
                            } else if (inputType == 1) {
                                mFragment.showWritePad(2, false);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.e(TAG, "showWritePad: ", e);
        }
    }

    @JavascriptInterface
    public void saveAnswerJson(String answerJson) {
        mFragment.mPresenter.setAnswer(answerJson);
    }
}
