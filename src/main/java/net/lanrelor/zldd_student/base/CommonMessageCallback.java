/*
 * Adds onMessage, carrying a code and text, to CommonCallback's success and failure callbacks.
 */
package net.lanrelor.zldd_student.base;

public interface CommonMessageCallback extends CommonCallback {
    void onMessage(int code, String msg);
}
