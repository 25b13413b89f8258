package net.lanrelor.zldd_student.ui.cartdetail;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for the cart screen. Every successful call redraws the view from the model's current
 * items.
 */
public class CartDetailPresenter implements CartDetailContract.Presenter {

    private CartDetailContract.Model mModel;
    private CartDetailContract.View mView;

    CartDetailPresenter(CartDetailContract.View view, String instantPurchaseCourseId) {
        mView = view;
        mModel = new CartDetailModel(instantPurchaseCourseId);
    }

    @Override
    public void start() {
        // The first load shows items only; getCartInfo also shows notices. The model clears the
        // instant id once the call is queued, so it is read first.
        final String instantId = mModel.getInstantId();
        mModel.getCartInfo(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The instant id is a course id: only that course's row is selected.
                if (!TextUtils.isEmpty(instantId)) {
                    mModel.selectOnlyCourseItem(instantId);
                }

                mView.displayCartItems(mModel.getItems());
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }

    @Override
    public void getCartInfo() {
        mModel.getCartInfo(new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (!TextUtils.isEmpty(mModel.getInstantId())) {
                    mModel.toggleItem(mModel.getInstantId());
                }

                mView.displayCartItems(mModel.getItems());
                // Passes null when the reply has no "notices" array.
                mView.displayNotices(json.optJSONArray("notices"));
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }

    @Override
    public List<String> getCartItemIds() {
        JSONArray cartItems = mModel.getItems();
        List<String> itemIds = new ArrayList<>();
        // Each row must carry an "Item" object; otherwise optJSONObject returns null and this loop
        // throws. Ids of the selected rows (a row without the flag is selected) come out in cart
        // order.
        for (int i = 0; i < cartItems.length(); i++) {
            if (cartItems.optJSONObject(i).optBoolean("__selected", true)) {
                itemIds.add(cartItems.optJSONObject(i).optJSONObject("Item").optString("id"));
            }
        }

        return itemIds;
    }

    @Override
    public void usePromoCode(String code) {
        mModel.usePromoCode(code, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // "msg" was filled from the server message by the model; an empty value means no
                // toast.
                String msg = json.optString("msg");
                if (!TextUtils.isEmpty(msg)) mView.toast(msg);
                mView.displayCartItems(mModel.getItems());
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }

    @Override
    public void toggleItem(String id) {
        // This is a local change only, with no request, so the view is redrawn right away.
        mModel.toggleItem(id);
        mView.displayCartItems(mModel.getItems());
    }

    @Override
    public void deleteFromCart(String id) {
        mModel.deleteFromCart(id, new CommonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Redraws from the items array the server returned, not by removing the id
                // locally.
                mView.displayCartItems(mModel.getItems());
            }

            @Override
            public void onFail(int code, String message) {
                mView.toast(message);
            }
        });
    }
}
