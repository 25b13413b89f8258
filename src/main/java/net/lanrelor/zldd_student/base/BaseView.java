package net.lanrelor.zldd_student.base;

/**
 * A view contract, generic in T, with a single no-argument setPresenter method.
 */
public interface BaseView<T> {
    void setPresenter();
}
