/*
 * Shows the detail page of one store course and lets the user add it to the cart, open the cart,
 * or buy it at once. getFromIntent reads the course id, and initData builds the presenter with
 * that id, so the id must already be read when initData runs. The presenter loads the course and
 * the cart count and calls back displayCourseInfo and displayCartNumber. Clicks are handed to the
 * presenter or open CartDetailActivity, and the cart count is fetched again on each resume.
 */
package net.lanrelor.zldd_student.ui.coursedetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.cartdetail.CartDetailActivity;
import net.lanrelor.zldd_student.ui.view.QuestionWebView;
import net.lanrelor.zldd_student.util.Util;

import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements CourseDetailContract.View,
        View.OnClickListener {

    private CourseDetailContract.Presenter mPresenter;

    private String mCourseId;

    private QuestionWebView wvDetail;
    private TextView tvSlicedPrice;
    private TextView tvPrice;
    private ConstraintLayout clCart;
    private TextView tvCart;
    private TextView tvAddToCart;
    private TextView tvPurchase;

    /**
     * Copied from the last course info shown and false until it arrives, so a purchase click
     * before the info loads still opens the instant purchase screen.
     */
    private boolean signedUp;


    //========================= Base View ====================================
    @Override
    public void setPresenter() {
        // The presenter keeps the id it is given here, so the id has to be set before this call or
        // the presenter holds null.
        mPresenter = new CourseDetailPresenter(this, mCourseId);
    }


    @Override
    protected void bindViewInstance() {
        setActionBarTitle("课程详情");
        showActionBarBackBtn();

        wvDetail = findViewById(R.id.wv_course_detail_content);
        tvSlicedPrice = findViewById(R.id.tv_course_detail_sliced_price);
        tvPrice = findViewById(R.id.tv_course_detail_price);
        clCart = findViewById(R.id.cl_course_detail_cart);
        tvCart = findViewById(R.id.tv_course_detail_cart);
        tvAddToCart = findViewById(R.id.tv_course_detail_add_to_cart);
        tvPurchase = findViewById(R.id.tv_course_detail_purchase);
    }


    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_course_detail);
    }


    @Override
    protected void setListener() {
        tvAddToCart.setOnClickListener(this);
        clCart.setOnClickListener(this);
        tvPurchase.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }


    public static void actionStart(Context context, String courseId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        // The key must match the one read in getFromIntent.
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }


    @Override
    protected void getFromIntent() {
        mCourseId = getIntent().getStringExtra("courseId");
        // A missing extra (null) and an empty string are both treated as a course that does not
        // exist, and the screen closes.
        if (mCourseId == null || mCourseId.equals("")) {
            toast("课程不存在或已下架(-90011)");
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // The screen is already finishing, so the key event is not passed on to the default
            // back handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    //========================= Base View End================================


    //========================= ContentView ==================================
    @Override
    public void displayDetailHtml(String html) {
        wvDetail.loadWebpage(html);
    }

    @Override
    public void displayCourseInfo(JSONObject course) {
        displayDetailHtml(course.optString("detailHtml"));

        // optInt gives 0 for a missing or non-numeric field, so the struck-out original price
        // shows only for a positive value and is hidden otherwise.
        if (course.optInt("originalPrice") > 0) {
            tvSlicedPrice.setVisibility(View.VISIBLE);
            // ORing keeps the view's existing paint flags, and setting the flag again on a later
            // call changes nothing.
            tvSlicedPrice.setPaintFlags(tvSlicedPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvSlicedPrice.setText(Util.priceCent(course.optInt("originalPrice")));
        } else
            tvSlicedPrice.setVisibility(View.GONE);

        tvPrice.setText(Util.priceCent(course.optInt("currentPrice")));

        // optBoolean gives false when the field is missing, so the course counts as not signed up.
        signedUp = course.optBoolean("signedUp");
        // Only colours and text change here; the add-to-cart button stays clickable, and the model
        // turns down the request when the course is signed up.
        if (signedUp) {
            tvAddToCart.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            tvPurchase.setBackgroundColor(getResources().getColor(R.color.grey));
            tvPurchase.setText("已报名");
        } else {
            tvAddToCart.setBackgroundColor(getResources().getColor(R.color.orange));
            tvPurchase.setBackgroundColor(getResources().getColor(R.color.danger));
            tvPurchase.setText("立即报名");
        }
    }


    @Override
    public void displayCartNumber(int n) {
        // Appending to an empty string passes text, because TextView.setText(int) would treat the
        // number as a string resource id.
        tvCart.setText(n + "");
    }
    //========================= ContentView End ==============================

    @Override
    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_course_detail_add_to_cart:
                mPresenter.addCourseToCart();
                break;
            case R.id.cl_course_detail_cart:
                startActivity(new Intent(this, CartDetailActivity.class));
                break;
            case R.id.tv_course_detail_purchase:
                // A signed-up course ignores the purchase click.
                if (signedUp)
                    break;
                Intent intent = new Intent(this, CartDetailActivity.class);
                // This extra is what separates an instant purchase from the plain cart opening on
                // the cl_course_detail_cart click.
                intent.putExtra("instantPurchaseCourseId", mCourseId);
                startActivity(intent);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge after returning from the cart screen; mPresenter must already have
        // been created by initData.
        mPresenter.getCartInfo();
    }
}
