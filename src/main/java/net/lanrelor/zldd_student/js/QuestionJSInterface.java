/*
 * Base type for JavaScript bridges that are each bound to one question.
 */
package net.lanrelor.zldd_student.js;

import net.lanrelor.zldd_student.models.question.Question;

public abstract class QuestionJSInterface {
    public abstract void setQuestion(Question q);
}
