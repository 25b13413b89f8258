/*
 * Models a question as a node in a tree that links upward through parent. The factory in the same
 * package fills in the id, index and type fields. The index-string methods walk that parent chain,
 * capped at ten steps, to derive the root id, the top-level index and dotted or colon-separated
 * positions. Subclasses supply answer storage, answer status and the JSON exported for submission.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;

import java.util.List;

import org.json.JSONArray;

public abstract class Question {

    protected String id;
    protected String typeName;
    protected int index;
    protected int lessonQuestionType;
    private String content;
    private String analysis;

    /**
     * Subclasses such as SingleChoiceQuestion declare their own answer field, so an assignment
     * through a subclass-typed reference sets that field and not this one.
     */
    Answer answer;

    /**
     * Null marks a top-level question, and every parent walk below stops there.
     */
    Question parent = null;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public int getLessonQuestionType() {
        return lessonQuestionType;
    }

    void setLessonQuestionType(int lessonQuestionType) {
        this.lessonQuestionType = lessonQuestionType;
    }

    /**
     * Climbs at most ten parents, so in a chain deeper than ten levels it returns the id of the
     * ancestor reached at the tenth step.
     */
    public String getRootId() {
        Question question = this;
        int i = 0;
        while (question.parent != null) {
            question = question.parent;
            if (++i >= 10) {
                break;
            }
        }
        return question.id;
    }

    /**
     * Returns the top-level ancestor's index. For example, child 2 of question 5 gives "5", and
     * question 5 itself also gives "5".
     */
    public String getIndexString() {
        Question question = this;
        int i = 0;
        while (question.parent != null) {
            question = question.parent;
            if (++i >= 10) {
                break;
            }
        }
        return String.valueOf(question.index);
    }

    /**
     * Builds the path root-first by prepending each index and then a dot. For example, root 5 then
     * child 2 then grandchild 3 gives "5.2.3", and a root alone gives "5". At most ten levels are
     * included.
     */
    public String getFullIndexString() {
        Question question = this;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (question != null) {
            if (i > 0) {
                builder.insert(0, ".");
            }
            builder.insert(0, question.index);
            question = question.parent;
            if (++i >= 10) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * Leaves out the root's index and puts a colon before each lower level. For example, child 2
     * of question 5 gives ":2", its child 3 gives ":2:3", and a root gives "".
     */
    public String getChildIndexString() {
        Question question = this;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        while (question.parent != null) {
            builder.insert(0, question.index);
            builder.insert(0, ":");
            question = question.parent;
            if (++i >= 10) {
                break;
            }
        }
        return builder.toString();
    }

    public abstract String getAnswerString();

    public abstract int getAnswerStatus();

    /**
     * childIndex holds the positions used to reach a question inside nested children.
     */
    public abstract String getNestedAnswerString(int[] childIndex);

    public abstract JSONArray exportAnswerForSubmit();

    public abstract void setAnswer(String value);

    public abstract void setAnswer(List<Uri> photoPath);

    public abstract void setNestedAnswer(int[] childIndex, String value);

    public abstract boolean hasChildren();

    public abstract boolean hasChoices();

    public String getContent() {
        return content;
    }

    public String getAnalysis() {
        return analysis;
    }

    void setAnalysis(String analysis) {
        this.analysis = analysis;
    }
}
