/*
 * Loads user info when started and maps the response fields into the view's displayUserCenter. A
 * failure is shown to the user as a toast with the server message.
 */
package net.lanrelor.zldd_student.ui.homeuser;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONObject;

public class HomeUserPresenter implements HomeUserContract.Presenter {

    private HomeUserContract.View mView;
    private HomeUserContract.Model mModel;

    HomeUserPresenter(HomeUserContract.View view) {
        this.mView = view;
        this.mModel = new HomeUserModel();
    }

    @Override
    public void getUserInfo() {
        mModel.getUserInfo(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                // The keys are capitalised as the response sends them. optString returns "" for a
                // missing key, except "GradeName", which falls back to the given default label.
                String phone = resp.optString("Phone");
                String avatar = resp.optString("Avatar");
                String username = resp.optString("Username");
                String gradeName = resp.optString("GradeName", "请选择");
                mView.displayUserCenter(username, phone, avatar, gradeName);
            }

            @Override
            public void onFail(int code, String msg) {
                mView.toast(msg);
            }
        });
    }

    @Override
    public void start() {
        this.getUserInfo();
    }
}
