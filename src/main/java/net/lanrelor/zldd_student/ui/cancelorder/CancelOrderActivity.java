/*
 * Screen for cancelling one order. It reads the order id from its launching intent and has the
 * presenter fetch the cancel reasons, which it draws as radio buttons. On submit it passes the
 * chosen reason and the typed text to the presenter. The presenter answers only through toast,
 * showReasons and exit, so the reasons must have arrived before a submit is sent.
 */
package net.lanrelor.zldd_student.ui.cancelorder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;

import org.json.JSONArray;

public class CancelOrderActivity extends BaseActivity implements CancelOrderContract.View, View.OnClickListener {

    private CancelOrderContract.Presenter mPresenter;
    private RadioGroup rgReasonSel;
    /**
     * Reasons from the last showReasons call; each radio button's id is its index in this array.
     */
    private JSONArray reasonsSel;
    private EditText etReason;
    private Button btnSubmit;

    private String orderId;
    /**
     * False until showReasons has run, so a tap on submit before the reasons load does nothing.
     */
    private boolean submitEnabled;

    @Override
    public void toast(String msg) {
        // Null or empty messages are dropped instead of showing a blank toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void showReasons(JSONArray reasons) {
        // Clearing first keeps a repeated call from adding the buttons a second time.
        rgReasonSel.removeAllViews();

        reasonsSel = reasons;
        for (int i = 0; i < reasons.length(); ++i) {
            RadioButton rb = new RadioButton(this);
            // Using the array index as the view id lets onClick map getCheckedRadioButtonId
            // straight back to reasonsSel; the button with id 2 selects element 2.
            rb.setId(i);
            rb.setText(reasons.optJSONObject(i).optString("text"));
            rgReasonSel.addView(rb);
        }

        submitEnabled = true;
    }

    @Override
    protected void bindViewInstance() {
        rgReasonSel = findViewById(R.id.rg_cancel_order_reason_sel);
        etReason = findViewById(R.id.et_cancel_order_reason);
        btnSubmit = findViewById(R.id.btn_cancel_order);
    }

    @Override
    protected void getFromIntent() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
    }

    /**
     * Starts this screen for the given order; the extra key must match the one getFromIntent
     * reads.
     */
    public static void actionStart(Context context, String orderId) {
        Intent intent = new Intent(context, CancelOrderActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void setLayoutContentView() {
        setActionBarTitle("取消订单");
        showActionBarBackBtn();
        setContentView(R.layout.activity_cancel_order);
    }

    @Override
    protected void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reset before start, because the reasons request finishes later and only showReasons
        // turns it on.
        submitEnabled = false;

        setPresenter();
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter() {
        mPresenter = new CancelOrderPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_cancel_order:
                // reasons not loaded yet
                if (!submitEnabled)
                    return;

                int reasonId = rgReasonSel.getCheckedRadioButtonId();
                // RadioGroup returns -1 when no button is checked.
                if (reasonId == -1) {
                    toast("请选择原因");
                    return;
                }
                // The label shown is the entry's "text", but the value sent is its "reason" field;
                // the typed text goes along as the content.
                String reason = reasonsSel.optJSONObject(reasonId).optString("reason");
                mPresenter.cancel(orderId, reason, etReason.getText().toString());
                break;
            default:
                break;
        }
    }
}
