/*
 * Stores one chosen option string with its judgement. The no-argument constructor represents an
 * unanswered question. The two-argument one represents a server-returned, judged answer that
 * setAnswer will no longer change.
 */
package net.lanrelor.zldd_student.models.question;

public class SingleChoiceAnswer extends Answer {

    private String answer;
    private boolean haveSubmitted;
    private boolean haveJudged;
    private int score;
    private int result;     // 0 for error 1 for correct -1 for not judged

    public SingleChoiceAnswer() {
        answer = "";
        // -1 marks "no score yet" for an unanswered question.
        score = -1;
        result = -1;
    }

    public SingleChoiceAnswer(String answer, int result) {
        this.answer = answer;
        this.haveSubmitted = true;
        this.haveJudged = true;
        // Score is derived from result: 1 gives 100, and any other value, including -1, gives 0.
        if (result == 1) {
            this.score = 100;
        } else {
            this.score = 0;
        }
        this.result = result;
    }

    @Override
    float getScore() {
        return score;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Ignored once the answer was created as submitted, which keeps answers loaded from the server
     * fixed.
     */
    public void setAnswer(String answer) {
        if (!haveSubmitted) {
            this.answer = answer;
        }
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
