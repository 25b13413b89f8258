/*
 * Lists orders in a RecyclerView and lets orders that are not completed or cancelled open the
 * payment query screen. initData creates the presenter and starts it. onResume asks it for the
 * orders again, so the list refreshes whenever the screen returns to the front. The presenter
 * answers through showOrders, which switches between the list and an empty-state text. Each row
 * binds one JSON order object and keeps it for its click handler.
 */
package net.lanrelor.zldd_student.ui.orderlist;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.payorder.PayOrderActivity;
import net.lanrelor.zldd_student.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements OrderListContract.View {
    private OrderListContract.Presenter mPresenter;

    RecyclerView rvOrderList;
    TextView tvEmpty;

    @Override
    public void setPresenter() {
        mPresenter = new OrderListPresenter(this);
    }

    @Override
    public void showOrders(JSONArray list) {
        // A missing array and an empty one are treated alike: only the empty-state text is shown.
        if(list == null || list.length() == 0) {
            rvOrderList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            rvOrderList.setVisibility(View.VISIBLE);
            // A new adapter is installed on every refresh rather than the old one being updated.
            rvOrderList.setAdapter(new Adapter(list));
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void toast(String msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on mPresenter having been created in initData before the first resume.
        mPresenter.getOrders();
    }

    @Override
    protected void bindViewInstance() {
        rvOrderList = findViewById(R.id.rv_order_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvOrderList.setLayoutManager(llm);

        tvEmpty = findViewById(R.id.tv_order_list_empty);
    }

    @Override
    protected void getFromIntent() {

    }

    @Override
    protected void setListener() {

    }

    public static void actionStart(Context context) {
        Intent i = new Intent(context, OrderListActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void setLayoutContentView() {
        setActionBarTitle("订单列表");
        showActionBarBackBtn();
        setContentView(R.layout.activity_order_list);
    }

    @Override
    protected void initData() {
        setPresenter();
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvStatus;
        private TextView tvPrice;
        private JSONObject mDataItem;

        public ViewHolder(LayoutInflater li, ViewGroup parent) {
            super(li.inflate(R.layout.layout_order_list_item, parent, false));
            tvTitle = itemView.findViewById(R.id.tv_order_list_item_title);
            tvTime = itemView.findViewById(R.id.tv_order_list_item_time);
            tvStatus = itemView.findViewById(R.id.tv_order_list_item_status);
            tvPrice = itemView.findViewById(R.id.tv_order_list_item_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Status 1 to 4, which bind labels completed or cancelled, does nothing. Status 0, -1
            // and any other value open the payment query for the order's id.
            int status = mDataItem.optInt("status");
            if(status == 2 || status == 3 || status == 1 || status == 4) {
                return;
            } else {
                PayOrderActivity.queryOrderActionStart(OrderListActivity.this, mDataItem.optString("id"));
            }
        }

        void bind(JSONObject item) {
            // Stored so that onClick reads the status and id of the row as last bound.
            mDataItem = item;
            tvTitle.setText(mDataItem.optString("title"));
            // Keeps the first 16 characters, or all of a shorter value.
            String createdAt = mDataItem.optString("createdAt");
            tvTime.setText("创建时间：" + createdAt.substring(0, Math.min(16, createdAt.length())));

            String status = "";
            int statusColor = R.color.grey;
            // An unknown status keeps the empty label and the grey colour set just above.
            switch (mDataItem.optInt("status")) {

                case -1: status = "订单异常"; statusColor = R.color.danger; break;
                case 0: status = "待支付"; statusColor = R.color.orange; break;
                case 1: case 4: status = "已完成"; break;
                case 2: case 3: status = "已取消"; break;
            }
            tvStatus.setText(status);
            // statusColor holds a resource id, so it is resolved to a colour value before use.
            tvStatus.setTextColor(getResources().getColor(statusColor));

            // finalPrice is read as an int, 0 when absent, and formatted by Util.priceCent.
            tvPrice.setText(Util.priceCent(mDataItem.optInt("finalPrice")));

        }
    }

    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private JSONArray mDataList;

        Adapter(JSONArray list) {
            mDataList = list;
            // A null list becomes an empty array so that getItemCount can always call length.
            if (mDataList == null) {
                mDataList = new JSONArray();
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater li = LayoutInflater.from(OrderListActivity.this);
            return new ViewHolder(li, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // optJSONObject returns null for an entry that is not an object, and bind would fail
            // on it. Such exceptions are printed, and the recycled row keeps whatever it showed
            // before.
            try {
                holder.bind(mDataList.optJSONObject(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }
}
