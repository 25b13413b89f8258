/*
 * Course cart screen. It lists the cart entries with a checkbox each, totals the selected entries,
 * takes a promo code and starts payment for the cart. Cart info is requested through the presenter
 * at start and again on every onResume, and it comes back through displayCartItems and
 * displayNotices. Row taps reach the presenter by the entry's Item id. nCartItems and
 * currentPrice, set in displayCartItems, decide whether the promo panel and submit respond and
 * give the amount passed to payment.
 */
package net.lanrelor.zldd_student.ui.cartdetail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.payorder.PayOrderActivity;
import net.lanrelor.zldd_student.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailActivity extends BaseActivity implements CartDetailContract.View, View.OnClickListener {

    private RecyclerView rvItems;
    private TextView tvOriginal, tvCutoff, tvCurrent, tvBottomAmount;
    private TextView tvPromoCodeInput, tvWarning;
    private ConstraintLayout clInputPanel;
    private TextView tvEmpty;
    private EditText etInputPanel;
    private Button btnSubmitInput;
    private TextView tvSubmit;

    private CartDetailContract.Presenter mPresenter;

    /**
     * Sum of current prices of the selected entries from the last displayCartItems call; the
     * submit tap passes it to payment.
     */
    private int currentPrice;

    /**
     * Flipped by every tap on the promo-code label, even when the cart is empty and the panel
     * stays hidden.
     */
    private boolean inputPanelVisible = false;
    /**
     * Combined with inputValid wherever the use-code button's enabled state is set.
     */
    private boolean btnSubmitEnabled = true;

    /**
     * Optional intent extra handed to the presenter; null when the extra is absent.
     */
    private String mInstantPurchaseCourseId;

    /**
     * Count of all cart entries, selected or not, from the last displayCartItems call; zero blocks
     * the promo panel and submit.
     */
    private int nCartItems = 0;

    private CountDownTimer submitLockTimer;
    /**
     * Cleared by a submit tap and set back by submitLockTimer 1800 ms later, so taps in between
     * are ignored.
     */
    private boolean submitAllowed = true;

    /**
     * The code needs at least 6 characters and the cart at least one entry: "ABC12" fails, while
     * "ABC123" with 2 entries passes.
     */
    private boolean inputValid() {
        return etInputPanel.getText().toString().length() >= 6 && nCartItems > 0;
    }

    /**
     * Holds an explicit activity reference and recomputes the use-code button's enabled state on
     * every edit.
     */
    private static class InputTextWatcher implements TextWatcher {
        private CartDetailActivity activity;

        InputTextWatcher(CartDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on each keystroke, so the button enables as soon as the sixth character is
            // typed.
            activity.btnSubmitInput.setEnabled(activity.btnSubmitEnabled && activity.inputValid());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    protected void bindViewInstance() {
        setTitle("选课单");
        showActionBarBackBtn();

        rvItems = findViewById(R.id.rv_cart_detail_items);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvItems.setLayoutManager(llm);
        tvEmpty = findViewById(R.id.tv_cart_detail_empty);
        tvOriginal = findViewById(R.id.tv_cart_detail_total_val_1);
        tvCutoff = findViewById(R.id.tv_cart_detail_total_val_2);
        tvCurrent = findViewById(R.id.tv_cart_detail_final_val);
        tvPromoCodeInput = findViewById(R.id.tv_cart_detail_input_promo_code);
        tvBottomAmount = findViewById(R.id.tv_cart_detail_need_to_pay_amount);

        clInputPanel = findViewById(R.id.cl_cart_detail_input_code);
        etInputPanel = findViewById(R.id.et_cart_detail_code);
        btnSubmitInput = findViewById(R.id.btn_cart_detail_use_code);
        tvWarning = findViewById(R.id.tv_cart_detail_warning);
        tvSubmit = findViewById(R.id.tv_cart_detail_submit);
    }

    @Override
    protected void getFromIntent() {
        Intent intent = getIntent();
        mInstantPurchaseCourseId = intent.getStringExtra("instantPurchaseCourseId");
    }

    /**
     * A null array leaves the warning as it was and an empty one hides it. One notice follows the
     * prefix on the same line. Two or more each get their own line below the prefix, so ["a","b"]
     * gives the prefix, then "a", then "b".
     */
    @Override
    public void displayNotices(JSONArray notices) {
        if (notices == null) return;
        int nNotices = notices.length();
        if (nNotices == 0) {
            tvWarning.setVisibility(View.GONE);
            return;
        }

        tvWarning.setVisibility(View.VISIBLE);
        if (nNotices == 1) {
            tvWarning.setText("*注：" + notices.optString(0));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("*注：");
            for (int i = 0; i < nNotices; ++i) {
                sb.append("\n").append(notices.optString(i));
            }
            tvWarning.setText(sb.toString());
        }
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_cart_detail);
    }

    @Override
    protected void setListener() {
        tvPromoCodeInput.setOnClickListener(this);
        btnSubmitInput.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        etInputPanel.addTextChangedListener(new InputTextWatcher(this));
    }

    /**
     * Cart info is fetched again on every resume, for example after coming back from payment, so
     * mPresenter must already exist; initData creates it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getCartInfo();
    }

    @Override
    protected void initData() {
        // setPresenter reads mInstantPurchaseCourseId, so getFromIntent must have run before this.
        setPresenter();
        mPresenter.start();
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the list adapter on every call and redraws all totals from the given array.
     */
    @Override
    public void displayCartItems(JSONArray items) {
        rvItems.setAdapter(new Adapter(items));

        int original = 0;
        int current = 0;
        // Totals sum each selected entry's "Item" prices (a row without the flag is selected). E.g.
        // originals 5000 and 3000 with currents 4500 and 3000 give 8000 and 7500, a cutoff of 500.
        for (int i = 0; i < items.length(); ++i) {
            if (!items.optJSONObject(i).optBoolean("__selected", true)) continue;
            original += items.optJSONObject(i).optJSONObject("Item").optInt("originalPrice");
            current += items.optJSONObject(i).optJSONObject("Item").optInt("currentPrice");
        }
        // Unlike the price sums, this counts every entry, including deselected ones.
        nCartItems = items.length();
        // The discount shown is the gap between the two sums.
        int cutoff = original - current;

        // The empty state hides the list and greys the promo and submit controls. That is colour
        // only; the click handlers check nCartItems themselves.
        if (items.length() == 0) {
            rvItems.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            tvPromoCodeInput.setBackgroundColor(getResources().getColor(R.color.lightGrey));
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.grey));
        } else {
            rvItems.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            tvPromoCodeInput.setBackgroundColor(getResources().getColor(R.color.orange));
            tvSubmit.setBackgroundColor(getResources().getColor(R.color.dangerAlt));
        }

        tvOriginal.setText(Util.priceCent(original));
        tvCutoff.setText(Util.priceCent(cutoff));
        tvCurrent.setText(Util.priceCent(current));
        tvBottomAmount.setText(Util.priceCent(current));

        // Kept for the submit tap, which passes it to PayOrderActivity.
        currentPrice = current;
    }

    @Override
    public void setPresenter() {
        mPresenter = new CartDetailPresenter(this, mInstantPurchaseCourseId);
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
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_cart_detail_input_promo_code:
                // The flag flips on every tap, but the panel only opens when the cart has entries.
                inputPanelVisible = !inputPanelVisible;
                if (inputPanelVisible && nCartItems > 0) {
                    clInputPanel.setVisibility(View.VISIBLE);
                    // The text is cleared on both open and close, so a reopened panel starts empty
                    // and its button starts disabled, since inputValid is false for an empty
                    // field.
                    etInputPanel.setText("");
                    btnSubmitInput.setEnabled(inputValid() && btnSubmitEnabled);
                } else {
                    clInputPanel.setVisibility(View.GONE);
                    etInputPanel.setText("");
                }
                break;
            case R.id.btn_cart_detail_use_code:
                String code = etInputPanel.getText().toString();
                // The code is passed as typed; the length rule only governs whether the button is
                // enabled.
                mPresenter.usePromoCode(code);
                break;
            case R.id.tv_cart_detail_submit:
                // An empty cart cannot be submitted.
                if (nCartItems == 0) {
                    return;
                }

                // ignore repeated submits within the lock period
                synchronized (this) {
                    if (submitAllowed) {
                        submitAllowed = false;
                        // The 60 ms ticks do nothing; only onFinish matters. A tap at 0 ms locks,
                        // a tap at 500 ms returns below, and after 1800 ms submitAllowed is true
                        // again.
                        submitLockTimer = new CountDownTimer(1800, 60) {
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                submitAllowed = true;
                            }
                        }.start();
                    } else
                        return;
                }

                // Passes the presenter's cart item ids and the last computed total to the
                // order-creation screen.
                PayOrderActivity.createOrderActionStart(this, mPresenter.getCartItemIds(), currentPrice);
            default:
                break;
        }
    }

    /**
     * Binds each cart entry object from the array given to displayCartItems to a ViewHolder.
     */
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private JSONArray mDataList;
        Adapter(JSONArray data) {
            mDataList = data;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CartDetailActivity.this);
            return new ViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // An error while binding is printed and the row is left partly bound.
            try {
                holder.bind(mDataList.optJSONObject(position));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }

    /**
     * One cart row; it keeps the bound entry so its checkbox and delete taps can send that entry's
     * Item id to the presenter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private JSONObject mDataItem;
        private ConstraintLayout clCheckbox;
        private ImageView ivCheckbox;
        private TextView tvSubjectBadge, tvTitle, tvDate, tvTime;
        private TextView tvSlashedPrice, tvPrice;
        private ConstraintLayout clTeachers;
        private RecyclerView rvTeachers;
        private TextView tvUnit;
        private ImageView ivDelete;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_cart_item, parent, false));
            clCheckbox = itemView.findViewById(R.id.cl_cart_item_checkbox);
            ivCheckbox = itemView.findViewById(R.id.iv_cart_item_checkbox);
            tvSubjectBadge = itemView.findViewById(R.id.tv_cart_item_subject_badge);
            tvTitle = itemView.findViewById(R.id.tv_cart_item_title);
            tvDate = itemView.findViewById(R.id.tv_cart_item_date);
            tvTime = itemView.findViewById(R.id.tv_cart_item_time);
            clTeachers = itemView.findViewById(R.id.cl_cart_item_teachers);
            rvTeachers = itemView.findViewById(R.id.rv_cart_item_teachers);
            LinearLayoutManager llm = new LinearLayoutManager(CartDetailActivity.this);
            rvTeachers.setLayoutManager(llm);
            tvSlashedPrice = itemView.findViewById(R.id.tv_cart_item_original_price);
            tvPrice = itemView.findViewById(R.id.tv_cart_item_final_price);
            ivDelete = itemView.findViewById(R.id.iv_cart_item_delete);

            ivDelete.setOnClickListener(this);
            clCheckbox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.cl_cart_item_checkbox:
                    // The checkbox image is not changed here; bind sets it from the entry's
                    // "__selected" value.
                    mPresenter.toggleItem(mDataItem.optJSONObject("Item").optString("id"));
                    break;
                case R.id.iv_cart_item_delete:
                    mPresenter.deleteFromCart(mDataItem.optJSONObject("Item").optString("id"));
                    break;
            }
        }

        /**
         * Each entry holds an "Item" object with id and prices and a "Course" object with subject,
         * title, date text, time text and teachers.
         */
        void bind(JSONObject data) {
            mDataItem = data;
            JSONObject cartObj = mDataItem.optJSONObject("Item");
            JSONObject courseObj = mDataItem.optJSONObject("Course");
            // An entry without "__selected" shows as checked, matching how the totals loop treats
            // it.
            ivCheckbox.setImageResource(mDataItem.optBoolean("__selected", true)
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);

            // A subject code not found in Constants.subjectMap leaves the badge hidden.
            String subject = Constants.subjectMap.get(courseObj.optInt("subject"));
            if (!TextUtils.isEmpty(subject)) {
                tvSubjectBadge.setText(subject);
                tvSubjectBadge.setVisibility(View.VISIBLE);
            } else {
                tvSubjectBadge.setVisibility(View.GONE);
            }

            tvTitle.setText(courseObj.optString("title"));

            String dateDesc = courseObj.optString("dateDesc");
            if (!TextUtils.isEmpty(dateDesc)) {
                tvDate.setText("开课日期：" + dateDesc);
                tvDate.setVisibility(View.VISIBLE);
            } else {
                tvDate.setVisibility(View.GONE);
            }

            String timeDesc = courseObj.optString("timeDesc");
            if (!TextUtils.isEmpty(timeDesc)) {
                tvTime.setText("上课时间：" + timeDesc);
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }

            // A missing "Teachers" or "Lecturers" makes the lookup throw; the catch hides the
            // teacher block instead.
            try {
                JSONArray lecturers = courseObj.optJSONObject("Teachers").optJSONArray("Lecturers");
                if (lecturers.length() > 0) {
                    clTeachers.setVisibility(View.VISIBLE);
                    rvTeachers.setAdapter(new AdapterT(lecturers));
                } else {
                    clTeachers.setVisibility(View.GONE);
                }
            } catch (Exception err) {
                err.printStackTrace();
                clTeachers.setVisibility(View.GONE);
            }

            int orig = cartObj.optInt("originalPrice");
            int curr = cartObj.optInt("currentPrice");
            // The struck-through original shows only when it is positive and differs: 5000 against
            // 4500 shows both prices, while 0 or 4500 against 4500 shows only the current price.
            if (orig > 0 && orig != curr) {
                tvSlashedPrice.setVisibility(View.VISIBLE);
                // The OR keeps the view's other paint flags while adding the strike-through.
                tvSlashedPrice.setPaintFlags(tvSlashedPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                tvSlashedPrice.setText(Util.priceCent(orig));
            } else {
                tvSlashedPrice.setVisibility(View.GONE);
            }
            tvPrice.setText(Util.priceCent(curr));
        }
    }

    /**
     * Lists a course's lecturers inside a cart row, with one ViewHolderT per lecturer object.
     */
    public class AdapterT extends RecyclerView.Adapter<ViewHolderT> {
        private JSONArray mDataList;
        AdapterT(JSONArray data) {
            mDataList = data;
        }

        @NonNull
        @Override
        public ViewHolderT onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CartDetailActivity.this);
            return new ViewHolderT(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolderT holder, int position) {
            try {
                // getJSONObject throws for an element that is not an object; the catch leaves that
                // row unbound.
                holder.bind(mDataList.getJSONObject(position));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }

    public class ViewHolderT extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivAvatar;
        private TextView tvName;

        private JSONObject mDataItem;

        ViewHolderT(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.layout_teacher1_item, parent, false));
            ivAvatar = itemView.findViewById(R.id.iv_teacher1_item_avatar);
            tvName = itemView.findViewById(R.id.tv_teacher1_item_name);
            ivAvatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Shows the lecturer's "Name" and loads "Avatar" as an image address.
         */
        void bind(JSONObject data) {
            mDataItem = data;
            tvName.setText(mDataItem.optString("Name"));
            String avatar = mDataItem.optString("Avatar");
            // An empty avatar, or a failed load, falls back to the default image.
            if (TextUtils.isEmpty(avatar)) {
                ivAvatar.setImageResource(R.drawable.avatar_default);
            } else {
                try {
                    // The default image shows while loading and on a failed load; the catch covers
                    // errors raised when the load is started.
                    Picasso.get().load(avatar).placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default).into(ivAvatar);
                } catch (Exception err) {
                    ivAvatar.setImageResource(R.drawable.avatar_default);
                }
            }
        }
    }
}
