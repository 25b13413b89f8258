/*
 * Part of the backend stand-in (see Backend): the course store (catalogue in stubs/data/store.json),
 * each user's cart, promo code and orders, and the WeChat pay steps. There is no WeChat merchant
 * here: the pay parameters are random and the app reports the result itself; a success marks the
 * order paid and adds its courses to the user's "courses".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

final class Store {

    private static final int PAGE_SIZE = 10;

    private Store() {
    }

    static void register(Backend b) {
        b.route("store/subjects", false, call -> new JSONObject().put("Subjects", b.data("store").getJSONArray("subjects")));
        b.route("store/courses", false, call -> {
            // subject -1: every subject; page -1: every course, else page n (from 1) of PAGE_SIZE
            JSONArray courses = new JSONArray();
            JSONArray all = b.data("store").getJSONArray("courses");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (call.num("subject") > 0 && c.getInt("subject") != call.num("subject")) {
                    continue;
                }
                courses.put(new JSONObject().put("Id", c.getString("id")).put("Subject", c.getInt("subject"))
                        .put("Title", c.getString("title")).put("DateStr", c.getString("date"))
                        .put("TimeStr", c.getString("time")).put("Teachers", teachers(c)).put("Avatar", "")
                        .put("OriginalPrice", c.getInt("originalPrice")).put("Price", c.getInt("price"))
                        .put("UnitStr", c.getString("unit")));
            }
            int page = call.num("page");
            if (page >= 1) {
                JSONArray slice = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, courses.length()); i++) {
                    slice.put(courses.get(i));
                }
                courses = slice;
            }
            return new JSONObject().put("Courses", courses);
        });
        b.route("store/course", false, call -> {
            JSONObject c = course(b, call.str("id"));
            return new JSONObject().put("detailHtml", c.getString("detailHtml")).put("originalPrice", c.getInt("originalPrice"))
                    .put("currentPrice", c.getInt("price")).put("signedUp", bought(call.user, c.getString("id")));
        });
        b.route("store/cart/count", false, call -> new JSONObject().put("count", cart(call.user).length()));
        b.route("store/cart/detail", false, call -> cartDetail(b, call.user));
        b.route("store/cart/add", false, call -> {
            add(b, call.user, call.str("courseId"));
            return null;
        });
        b.route("store/cart/instantAddToCart", false, call -> {
            add(b, call.user, call.str("courseId"));
            return cartDetail(b, call.user);
        });
        b.route("store/cart/delete", false, call -> {
            JSONArray cart = cart(call.user);
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).getString("id").equals(call.str("id"))) {
                    cart.remove(i);
                    return cartDetail(b, call.user);
                }
            }
            throw new Backend.Fail(1, "选课单中没有该课程");
        });
        b.route("store/cart/usePromoCode", false, call -> {
            if (promoPercent(b, call.str("code")) == 0) {
                throw new Backend.Fail(1, "优惠码无效");
            }
            call.user.put("promoCode", call.str("code"));
            call.msg = "已使用优惠码 " + call.str("code");
            return cartDetail(b, call.user);
        });
        b.route("store/order/create", false, call -> {
            JSONArray ids = Backend.list(call, "items");
            JSONArray cart = cart(call.user);
            JSONArray courses = new JSONArray();
            StringBuilder title = new StringBuilder();
            int total = 0;
            for (int i = 0; i < ids.length(); i++) {
                JSONObject entry = null;
                for (int j = 0; j < cart.length(); j++) {
                    if (cart.getJSONObject(j).getString("id").equals(ids.getString(i))) {
                        entry = cart.getJSONObject(j);
                    }
                }
                if (entry == null) {
                    throw new Backend.Fail(1, "选课单已变化，请刷新后重试");
                }
                JSONObject c = course(b, entry.getString("courseId"));
                courses.put(c.getString("id"));
                title.append(title.length() == 0 ? "" : "、").append(c.getString("title"));
                total += price(b, call.user, c);
            }
            if (courses.length() == 0) {
                throw new Backend.Fail(1, "选课单为空");
            }
            if (total != call.num("expectedPrice")) {
                throw new Backend.Fail(1, "订单金额已变化，请刷新后重试");
            }
            for (int i = cart.length() - 1; i >= 0; i--) {
                for (int j = 0; j < ids.length(); j++) {
                    if (cart.getJSONObject(i).getString("id").equals(ids.getString(j))) {
                        cart.remove(i);
                        break;
                    }
                }
            }
            call.user.remove("promoCode");
            JSONObject order = new JSONObject().put("id", nextId(b, "o")).put("title", title.toString())
                    .put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                    .put("status", 0).put("finalPrice", total).put("courses", courses).put("payments", new JSONArray());
            orders(call.user).put(order);
            return new JSONObject().put("orderId", order.getString("id")).put("finalPrice", total).put("notices", new JSONArray());
        });
        b.route("store/order/detail", false, call -> {
            JSONObject order = order(call.user, call.str("id"));
            return new JSONObject().put("id", order.getString("id")).put("finalPrice", order.getInt("finalPrice"))
                    .put("status", order.getInt("status")).put("notices", new JSONArray());
        });
        b.route("store/orders", false, call -> {
            JSONArray list = new JSONArray();
            JSONArray orders = orders(call.user);
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                list.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"))
                        .put("createdAt", o.getString("createdAt")).put("status", o.getInt("status"))
                        .put("finalPrice", o.getInt("finalPrice")));
            }
            return new JSONObject().put("Orders", list);
        });
        b.route("store/order/confirmPaymentMethod", false, call -> {
            JSONObject order = order(call.user, call.str("orderId"));
            if (order.getInt("status") != 0) {
                throw new Backend.Fail(1, "订单不可支付");
            }
            if (!call.str("method").equals("wechat")) {
                throw new Backend.Fail(1, "不支持的支付方式");
            }
            // The pay result the app reports carries no order id: it goes to the order paid last.
            call.user.put("payingOrder", order.getString("id"));
            // The sign here is a random hex string that nothing checks. WeChat Pay's app payment
            // sign is instead computed over the other pay parameters with the merchant key, and
            // the WeChat client checks it.
            return new JSONObject().put("token", "wx" + random()).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("nonceStr", random()).put("wxSign", random().toUpperCase(Locale.ROOT));
        });
        b.route("callback/student/payment/wechat", false, call -> {
            if (!call.user.has("payingOrder")) {
                throw new Backend.Fail(1, "没有待支付的订单");
            }
            JSONObject order = order(call.user, call.user.getString("payingOrder"));
            order.getJSONArray("payments").put(new JSONObject().put("resultCode", call.num("resultCode"))
                    .put("reason", call.str("reason")).put("openId", call.str("openId")).put("transaction", call.str("transaction")));
            if (call.num("resultCode") == 0 && order.getInt("status") == 0) {
                order.put("status", 1);
                JSONArray courses = order.getJSONArray("courses");
                for (int i = 0; i < courses.length(); i++) {
                    if (!bought(call.user, courses.getString(i))) {
                        call.user.append("courses", courses.getString(i));
                    }
                }
                call.user.remove("payingOrder");
            }
            return null;
        });
        b.route("store/order/cancelReasons", false, call -> new JSONObject().put("reasons", b.data("store").getJSONArray("cancelReasons")));
        b.route("store/order/cancel", false, call -> {
            JSONObject order = order(call.user, call.str("orderId"));
            if (order.getInt("status") != 0) {
                throw new Backend.Fail(1, "订单不可取消");
            }
            JSONArray reasons = b.data("store").getJSONArray("cancelReasons");
            for (int i = 0; i < reasons.length(); i++) {
                if (reasons.getJSONObject(i).getString("reason").equals(call.str("reasonSel"))) {
                    order.put("status", 2).put("cancelReason", call.str("reasonSel")).put("cancelText", call.str("reason"));
                    return null;
                }
            }
            throw new Backend.Fail(1, "请选择原因");
        });
    }

    private static JSONObject course(Backend b, String id) throws Exception {
        JSONArray all = b.data("store").getJSONArray("courses");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new Backend.Fail(1, "课程不存在或已下架");
    }

    private static JSONObject teachers(JSONObject course) throws Exception {
        return new JSONObject().put("Lecturers", course.getJSONArray("teachers"));
    }

    private static boolean bought(JSONObject user, String courseId) {
        JSONArray courses = user.optJSONArray("courses");
        for (int i = 0; courses != null && i < courses.length(); i++) {
            if (courses.optString(i).equals(courseId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray cart(JSONObject user) throws Exception {
        if (!user.has("cart")) {
            user.put("cart", new JSONArray());
        }
        return user.getJSONArray("cart");
    }

    private static JSONArray orders(JSONObject user) throws Exception {
        if (!user.has("orders")) {
            user.put("orders", new JSONArray());
        }
        return user.getJSONArray("orders");
    }

    private static JSONObject order(JSONObject user, String id) throws Exception {
        JSONArray orders = orders(user);
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        throw new Backend.Fail(1, "订单不存在");
    }

    private static void add(Backend b, JSONObject user, String courseId) throws Exception {
        course(b, courseId);
        if (bought(user, courseId)) {
            throw new Backend.Fail(1, "已购买过本课程");
        }
        JSONArray cart = cart(user);
        for (int i = 0; i < cart.length(); i++) {
            if (cart.getJSONObject(i).getString("courseId").equals(courseId)) {
                return;
            }
        }
        cart.put(new JSONObject().put("id", nextId(b, "ci")).put("courseId", courseId));
    }

    /** The percent of the price a known promo code leaves; 0 for an unknown code. */
    private static int promoPercent(Backend b, String code) throws Exception {
        JSONArray codes = b.data("store").getJSONArray("promoCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("code").equals(code)) {
                return codes.getJSONObject(i).getInt("percent");
            }
        }
        return 0;
    }

    /** A course's price in the user's cart, lowered by the promo code in use. */
    private static int price(Backend b, JSONObject user, JSONObject course) throws Exception {
        int percent = promoPercent(b, user.optString("promoCode"));
        return course.getInt("price") * (percent == 0 ? 100 : percent) / 100;
    }

    private static JSONObject cartDetail(Backend b, JSONObject user) throws Exception {
        JSONArray items = new JSONArray();
        JSONArray cart = cart(user);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject c = course(b, cart.getJSONObject(i).getString("courseId"));
            int original = c.getInt("originalPrice") > 0 ? c.getInt("originalPrice") : c.getInt("price");
            items.put(new JSONObject()
                    .put("Item", new JSONObject().put("id", cart.getJSONObject(i).getString("id"))
                            .put("originalPrice", original).put("currentPrice", price(b, user, c)))
                    .put("Course", new JSONObject().put("subject", c.getInt("subject")).put("title", c.getString("title"))
                            .put("dateDesc", c.getString("date")).put("timeDesc", c.getString("time")).put("Teachers", teachers(c)))
                    .put("productId", c.getString("id")));
        }
        JSONArray notices = new JSONArray();
        if (user.has("promoCode")) {
            notices.put("已使用优惠码 " + user.getString("promoCode"));
        }
        return new JSONObject().put("items", items).put("notices", notices);
    }

    private static String nextId(Backend b, String prefix) throws Exception {
        JSONObject store = b.data("store");
        int id = store.getInt("nextId");
        store.put("nextId", id + 1);
        return prefix + id;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
