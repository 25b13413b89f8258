/*
 * Keeps the cart rows for the cart-detail screen and reloads them from the API. getCartInfo,
 * usePromoCode and deleteFromCart each queue a request. On success each replaces items through
 * keepSelection, so rows with the same Item.id keep their client-side "__selected" flag, and then
 * passes the full reply to the caller's callback. On failure only the code and message go on.
 * toggleItem and selectOnlyCourseItem change those flags locally without a request. instantId is
 * used once: the first getCartInfo with a non-empty id calls the instant endpoint with it and then
 * blanks it.
 */
package net.lanrelor.zldd_student.ui.cartdetail;

import android.text.TextUtils;

import net.lanrelor.zldd_student.base.ApiCallBack;
import net.lanrelor.zldd_student.base.ApiClient;
import net.lanrelor.zldd_student.base.CommonApi;
import net.lanrelor.zldd_student.base.CommonCallback;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class CartDetailModel implements CartDetailContract.Model {

    /**
     * Non-empty only until the first getCartInfo, which sets it to "", so getInstantId returns ""
     * from then on.
     */
    private String instantId;
    /**
     * Replaced after each successful reply, while the toggle methods edit its rows in place; it
     * starts empty so keepSelection always has a previous list to read.
     */
    private JSONArray items;

    /**
     * instantId may be null or empty; then the first getCartInfo loads the plain cart.
     */
    CartDetailModel(String instantId) {
        this.instantId = instantId;
        items = new JSONArray();
    }

    @Override
    public String getInstantId() {
        return instantId;
    }

    @Override
    public JSONArray getItems() {
        return items;
    }

    @Override
    public void getCartInfo(final CommonCallback callback) {
        Call<ResponseBody> call;

        if (!TextUtils.isEmpty(instantId)) {
            call = CommonApi.clientV2().instantAddToCartWithDetail(instantId);
            // Cleared as soon as the call is queued, before any reply, so every later load fetches
            // the plain cart even if this instant request fails.
            instantId = "";
        } else {
            call = CommonApi.clientV2().cartDetail();
        }

        call.enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String message, JSONObject json) {
                JSONArray previous = items;
                // optJSONArray returns null when "items" is missing or not an array; keepSelection
                // then gives an empty list.
                JSONArray current = json.optJSONArray("items");
                items = keepSelection(previous, current);

                // items is already replaced when the caller runs, so getItems inside the callback
                // returns the new rows.
                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message, JSONObject json) {
                callback.onFail(code, message);
            }
        }));
    }

    @Override
    public void usePromoCode(String code, final CommonCallback callback) {
        CommonApi.clientV2().usePromoCode(code).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String message, JSONObject json) {
                items = keepSelection(items, json.optJSONArray("items"));
                try {
                    // Copies the server message into the reply under "msg" because callers receive
                    // only the JSON; if the put throws, it is logged and the reply goes on without
                    // it.
                    json.put("msg", message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message, JSONObject json) {
                callback.onFail(code, message);
            }
        }));
    }

    @Override
    public void deleteFromCart(String id, final CommonCallback callback) {
        CommonApi.clientV2().deleteFromCart(id).enqueue(ApiClient.callback(new ApiCallBack() {
            @Override
            public void onSuccess(int status, String message, JSONObject json) {
                JSONArray previous = items;
                JSONArray current = json.optJSONArray("items");
                items = keepSelection(previous, current);

                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String message, JSONObject json) {
                callback.onFail(code, message);
            }
        }));
    }

    @Override
    public void toggleItem(String id) {
        synchronized (items) {
            try {
                for (int i = 0; i < items.length(); i++) {
                    // Every row whose Item.id equals id flips, so duplicate ids all toggle; a row
                    // without an Item object throws, which is logged and stops the loop before the
                    // rows after it.
                    if (items.optJSONObject(i).optJSONObject("Item").optString("id").equals(id)) {
                        // A row without the flag is selected.
                        JSONObject row = items.optJSONObject(i);
                        // Example: a row with no flag reads as true, so the first toggle stores
                        // false and the second stores true.
                        row.put("__selected", !row.optBoolean("__selected", true));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The items of a reply, or an empty list when it has none. Each row keeps the "__selected" flag
     * of the previous row with the same Item.id, so a reload keeps the selection.
     */
    private static JSONArray keepSelection(JSONArray previous, JSONArray current) {
        // The caller then stores an empty list rather than null, and every previous row and its
        // flag is dropped.
        if (current == null) return new JSONArray();
        try {
            for (int i = 0; i < current.length(); i++) {
                String id = current.optJSONObject(i).optJSONObject("Item").optString("id");
                // When several previous rows share the id, the last one that has a flag wins.
                for (int j = 0; j < previous.length(); j++) {
                    JSONObject old = previous.optJSONObject(j);
                    // Previous rows that never got a flag are skipped, so the new row stays as the
                    // reply gave it.
                    if (old.has("__selected") && old.optJSONObject("Item").optString("id").equals(id)) {
                        current.optJSONObject(i).put("__selected", old.optBoolean("__selected"));
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as one from a row without an Item object, ends the copying; the
            // partly updated list is still returned.
            e.printStackTrace();
        }
        return current;
    }

    @Override
    public void selectOnlyCourseItem(String productId) {
        synchronized (items) {
            try {
                for (int i = 0; i < items.length(); i++) {
                    // Compares the row's top-level productId, not Item.id, and writes every row;
                    // e.g. productId "7" over rows 7 and 8 stores true then false, so only
                    // matching rows remain selected.
                    if (items.optJSONObject(i).optString("productId").equals(productId)) {
                        items.optJSONObject(i).put("__selected", true);
                    } else {
                        items.optJSONObject(i).put("__selected", false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
