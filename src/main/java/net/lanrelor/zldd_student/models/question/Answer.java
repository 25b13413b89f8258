/*
 * Base type for an answer, carrying a read-only flag and a score.
 */
package net.lanrelor.zldd_student.models.question;

public abstract class Answer {
    // attributes
    boolean readOnly;
    // score
    abstract float getScore();
}
