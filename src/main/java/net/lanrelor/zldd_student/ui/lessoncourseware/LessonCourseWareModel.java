/*
 * Implements the courseware model with a list fetch that does nothing.
 */
package net.lanrelor.zldd_student.ui.lessoncourseware;

public class LessonCourseWareModel implements LessonCourseWareContract.Model {
    @Override
    public void getCourseWareList(String lessonId) {
    }
}
