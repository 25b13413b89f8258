/*
 * Delivers a list of BaseModel on success, or a bare failure with no details.
 */
package net.lanrelor.zldd_student.base;

import java.util.List;

public interface ModelCallback {
    void onSuccess(List<BaseModel> result);

    void onFail();
}
