/*
 * Renders the user center: avatar, name, masked phone, grade, app version and menu entries.
 * initData shows the version, then creates and starts a HomeUserPresenter, which calls back into
 * displayUserCenter or toast asynchronously. Menu taps open the grade, order and password
 * activities. Logout clears cookies before opening the login screen.
 */
package net.lanrelor.zldd_student.ui.homeuser;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.ui.changegrade.ChangeGradeActivity;
import net.lanrelor.zldd_student.ui.fragments.BaseHomeFragment;
import net.lanrelor.zldd_student.ui.login.LoginActivity;
import net.lanrelor.zldd_student.ui.orderlist.OrderListActivity;
import net.lanrelor.zldd_student.ui.setinitpassword.SetInitPasswordActivity;

public class HomeUserFragment extends BaseHomeFragment
        implements HomeUserContract.View, View.OnClickListener {

    private static final String TAG = HomeUserFragment.class.getSimpleName();

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvPhone;
    private ConstraintLayout clGrade;
    private TextView tvGradeName;
    private ConstraintLayout clMenuOrders;
    private ConstraintLayout clMenuPassword;
    private Button btnLogout;
    private TextView tvVersionInfo;

    private HomeUserContract.Presenter mPresenter;

    @Override
    public void displayUserCenter(String username, String phone, String avatar, String gradeName) {
        tvName.setText(username);
        tvPhone.setText(phone);
        tvPhone.setVisibility(View.VISIBLE);
        // An empty or missing avatar falls back to the bundled default image. The presenter passes
        // "" when the response has no "Avatar", so that case takes the default.
        if (avatar != null && !avatar.equals("")) {
            ivAvatar.setImageURI(Uri.parse(avatar));
        } else {
            ivAvatar.setImageResource(R.drawable.avatar_default);
        }
        tvGradeName.setText(gradeName);
    }

    @Override
    public void displayAnonymousUserCenter() {
        // Hides the phone row instead of blanking it. displayUserCenter makes the row visible
        // again.
        tvName.setText("未登录");
        tvPhone.setVisibility(View.GONE);
        ivAvatar.setImageResource(R.drawable.avatar_default);
    }

    @Override
    public void toast(String msg) {
        FragmentActivity activity = this.getActivity();
        // Results arrive asynchronously, so the fragment may already be detached and getActivity()
        // return null. In that case the message is dropped.
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setPresenter() {
        mPresenter = new HomeUserPresenter(this);
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_user, container, false);
        ivAvatar = view.findViewById(R.id.iv_user_avatar);
        tvName = view.findViewById(R.id.tv_user_username);
        tvPhone = view.findViewById(R.id.tv_user_mask_phone);
        clGrade = view.findViewById(R.id.cl_user_menu_grade);
        tvGradeName = view.findViewById(R.id.tv_user_menu_grade_val);
        clMenuOrders = view.findViewById(R.id.cl_user_menu_orders);
        clMenuPassword = view.findViewById(R.id.cl_user_menu_pswd);
        btnLogout = view.findViewById(R.id.btn_user_logout);
        tvVersionInfo = view.findViewById(R.id.tv_user_version);
        return view;
    }

    @Override
    protected void setListeners() {
        clGrade.setOnClickListener(this);
        clMenuOrders.setOnClickListener(this);
        clMenuPassword.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The version is shown before the request starts, so it appears even if the user-info call
        // fails.
        showVersion();
        setPresenter();
        mPresenter.start();
    }

    private void showVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String version = info.versionName;
            // Inserts the installed versionName into the app_version format string. Any failure,
            // such as a missing activity or package lookup error, leaves the label empty.
            tvVersionInfo.setText(String.format(getResources().getString(R.string.app_version), version));
        } catch (Exception e) {
            e.printStackTrace();
            tvVersionInfo.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        // All clickable views share this listener and are told apart by id. Unknown ids are
        // ignored.
        switch (view.getId()) {
            case R.id.cl_user_menu_grade:
                ChangeGradeActivity.actionStart(getActivity(), ChangeGradeActivity.MODE_SETTING);
                break;
            case R.id.cl_user_menu_orders:
                OrderListActivity.actionStart(getActivity());
                break;
            case R.id.cl_user_menu_pswd:
                SetInitPasswordActivity.actionStart(getActivity(), SetInitPasswordActivity.MODE_UPDATE_PASSWORD);
                break;
            case R.id.btn_user_logout:
                // Cookies are cleared before the jump, so the login screen starts without the
                // previous session.
                CommonApi.clearCookies();
                LoginActivity.jumpTo(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    protected void getBundle() {

    }
}
