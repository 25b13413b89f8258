/*
 * A presenter contract with a single no-argument start method.
 */
package net.lanrelor.zldd_student.base;

public interface BasePresenter {
    void start();
}
