/*
 * Defines the user-center roles. The presenter fetches user info through the model, and the view
 * shows either a signed-in profile or the anonymous state. It also has a toast for failure
 * messages.
 */
package net.lanrelor.zldd_student.ui.homeuser;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

public interface HomeUserContract {

    interface View extends BaseView<Presenter> {
        void displayUserCenter(String username,
                               String phone,
                               String avatar,
                               String gradeName);

        void displayAnonymousUserCenter();

        void toast(String msg);
    }

    interface Presenter extends BasePresenter {
        void getUserInfo();

    }

    interface Model extends BaseModel {
        void getUserInfo(CommonCallback callback);
    }
}
