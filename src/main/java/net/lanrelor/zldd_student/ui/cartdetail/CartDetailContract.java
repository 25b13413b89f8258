/*
 * Contract for the cart screen. The view renders entries, notices and messages. The presenter
 * handles promo codes, refreshing, selection, deletion and listing ids for payment. The model
 * keeps the items and performs the requests. Entries are addressed by their cart item id, the
 * "Item" id that the rows send.
 */
package net.lanrelor.zldd_student.ui.cartdetail;

import java.util.List;

import net.lanrelor.zldd_student.base.BaseModel;
import net.lanrelor.zldd_student.base.BasePresenter;
import net.lanrelor.zldd_student.base.BaseView;
import net.lanrelor.zldd_student.base.CommonCallback;

import org.json.JSONArray;

public interface CartDetailContract {

    interface View extends BaseView {
        void toast(String msg);
        void displayCartItems(JSONArray items);
        void displayNotices(JSONArray notices);
    }

    interface Presenter extends BasePresenter {
        void usePromoCode(String code);
        void getCartInfo();
        void toggleItem(String cartItemId);
        void deleteFromCart(String cartItemId);
        List<String> getCartItemIds();
    }

    interface Model extends BaseModel {
        void usePromoCode(String code, CommonCallback callback);
        JSONArray getItems();
        void selectOnlyCourseItem(String courseId);
        void getCartInfo(CommonCallback callback);
        /**
         * Takes no callback, unlike deleteFromCart, so it reports nothing back to the presenter.
         */
        void toggleItem(String cartItemId);
        void deleteFromCart(String cartItemId, CommonCallback callback);
        String getInstantId();
    }
}
