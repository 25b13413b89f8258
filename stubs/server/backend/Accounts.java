/*
 * Part of the backend stand-in (see Backend): sign-in, password, profile, grade and phase.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

final class Accounts {

    private static final String[] GRADES_63 = {"小一", "小二", "小三", "小四", "小五", "小六",
            "初一", "初二", "初三", "高一", "高二", "高三"};
    private static final String[] GRADES_54 = {"小一", "小二", "小三", "小四", "小五", "初一",
            "初二", "初三", "初四", "高一", "高二", "高三"};
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(Backend b) {
        b.route("init", true, call -> new JSONObject().put("Payment", b.data("accounts").getJSONObject("payment")));
        b.route("verifyCode/login", true, call -> {
            String phone = call.str("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail(1, "手机号格式错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes(b).put(phone, code);
            // No SMS here: the code is printed.
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });
        b.route("login", true, call -> {
            String phone = call.str("phone");
            JSONObject user = b.users.get(phone);
            boolean newUser = false;
            if (!call.str("password").isEmpty()) {
                if (user == null || !call.str("password").equals(user.optString("passwordHash"))) {
                    throw new Backend.Fail(1, "手机号或密码错误");
                }
            } else {
                if (call.str("code").isEmpty() || !call.str("code").equals(codes(b).optString(phone))) {
                    throw new Backend.Fail(1, "验证码不正确");
                }
                codes(b).remove(phone);
                if (user == null) {
                    user = new JSONObject().put("phone", phone).put("username", "").put("passwordHash", "")
                            .put("phase", 0).put("phaseStructure", "").put("grade", 0);
                    b.users.put(phone, user);
                    newUser = true;
                }
            }
            call.signIn(user);
            call.msg = "登录成功";
            return new JSONObject().put("NewUser", newUser);
        });
        b.route("user/setPassword", false, call -> {
            if (!call.str("nickname").isEmpty()) {
                call.user.put("username", call.str("nickname"));
            }
            call.user.put("passwordHash", call.str("password"));
            return null;
        });
        b.route("userInfo", false, call -> {
            String phone = call.user.getString("phone");
            int grade = call.user.optInt("grade");
            return new JSONObject().put("Username", call.user.optString("username"))
                    .put("Phone", phone.substring(0, 3) + "****" + phone.substring(7))
                    .put("Avatar", "")
                    .put("GradeName", grade < 1 || grade > 12 ? "请选择"
                            : (call.user.optString("phaseStructure").equals("54") ? GRADES_54 : GRADES_63)[grade - 1]);
        });
        b.route("user/getCurrentGrade", false, call -> new JSONObject()
                .put("Phase", call.user.optInt("phase")).put("phase", call.user.optInt("phase"))
                .put("PhaseStructure", call.user.optString("phaseStructure")).put("phaseStructure", call.user.optString("phaseStructure"))
                .put("Grade", call.user.optInt("grade")).put("grade", call.user.optInt("grade")));
        b.route("user/setCurrentGrade", false, call -> {
            int phase = call.num("phase");
            int grade = call.num("grade");
            String structure = call.str("phaseStructure");
            boolean valid = phase == 1 && structure.equals("63") && grade >= 1 && grade <= 6
                    || phase == 1 && structure.equals("54") && grade >= 1 && grade <= 5
                    || phase == 2 && structure.equals("63") && grade >= 7 && grade <= 9
                    || phase == 2 && structure.equals("54") && grade >= 6 && grade <= 9
                    || phase == 3 && structure.isEmpty() && grade >= 10 && grade <= 12;
            if (!valid) {
                throw new Backend.Fail(1, "年级设置无效");
            }
            call.user.put("phase", phase).put("grade", grade).put("phaseStructure", structure);
            return null;
        });
        b.route("student_all_phase", false, call -> new JSONObject()
                .put("currentPhase", call.user.optInt("phase"))
                .put("phaseList", b.data("accounts").getJSONArray("phases")));
        b.route("student_switch_phase", false, call -> {
            JSONArray phases = b.data("accounts").getJSONArray("phases");
            for (int i = 0; i < phases.length(); i++) {
                if (phases.getInt(i) == call.num("phase")) {
                    call.user.put("phase", call.num("phase"));
                    return null;
                }
            }
            throw new Backend.Fail(1, "学段不存在");
        });
    }

    private static JSONObject codes(Backend b) throws Exception {
        JSONObject accounts = b.data("accounts");
        if (!accounts.has("codes")) {
            accounts.put("codes", new JSONObject());
        }
        return accounts.getJSONObject("codes");
    }
}
