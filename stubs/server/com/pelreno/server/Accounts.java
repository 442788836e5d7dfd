// Part of the stand-in for the app's server (stubs/server): users, codes, logins and subscriptions.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * account.php (login, new, enable, resend_encode, change_pass), api.php action=login, pages.php
 * appupdate/account_list and the payment pages. Codes are kept and printed, as if sent by SMS.
 * A subscription comes only from a test's own call: the payment pages always answer unpaid.
 */
final class Accounts {
    static final class User {
        String name;
        final String phone;
        String pass;
        String code = "";
        String resetCode = "";
        String token = "";
        boolean active;
        LocalDate subUntil;
        final LocalDate created = Store.today();

        User(String name, String phone, String pass) {
            this.name = name;
            this.phone = phone;
            this.pass = pass;
        }
    }

    private final Store store;
    private final Tickets tickets;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Random random = new Random();

    Accounts(Store store, Tickets tickets) {
        this.store = store;
        this.tickets = tickets;
    }

    /** The users that data.json holds, active and without a subscription. */
    void seed() throws JSONException {
        for (JSONObject u : store.list("users")) addUser(u.getString("name"), u.getString("phone"), u.getString("pass"));
    }

    String addUser(String name, String phone, String pass) throws JSONException {
        User u = new User(name, phone, pass);
        u.active = true;
        u.token = token();
        users.put(phone, u);
        tickets.welcome(phone);
        return u.token;
    }

    void subscribe(String phone) throws JSONException {
        user(phone).subUntil = Store.today().plusDays(store.list("plans").get(0).getInt("days"));
    }

    User user(String phone) {
        User u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no user " + phone);
        return u;
    }

    /** The active user whose user_name and token the request carries, or null. */
    User signedIn(Req r) {
        User u = users.get(r.get("user_name"));
        return u != null && u.active && !u.token.isEmpty() && u.token.equals(r.get("token")) ? u : null;
    }

    /** An active user by user_name alone (the ticket posts carry no token). */
    User known(String phone) {
        User u = users.get(phone);
        return u != null && u.active ? u : null;
    }

    private static boolean subscribed(User u) {
        return u.subUntil != null && !Store.today().isAfter(u.subUntil);
    }

    Reply account(Req r, String action) throws JSONException {
        switch (action) {
            case "login": return login(r);
            case "new": return register(r);
            case "enable": return enable(r);
            case "resend_encode": return resend(r);
            case "change_pass": return changePass(r);
            default: return null;
        }
    }

    /** By "pass" when it is posted (LoginFragment), otherwise by "token" (splash, profile refresh). */
    Reply login(Req r) throws JSONException {
        String phone = r.get("user_name");
        User u = users.get(phone);
        if (r.has("pass")) {
            if (u == null || !u.pass.equals(r.get("pass"))) return loginReply(null, "F", "شماره موبایل یا رمز عبور اشتباه است");
            if (!u.active) return loginReply(null, "E", "حساب کاربری شما هنوز فعال نشده است؛ ابتدا ثبت نام را کامل کنید");
            if (u.token.isEmpty()) u.token = token();
            return loginReply(u, "T", "");
        }
        if (signedIn(r) != null) return loginReply(u, "T", "");
        return loginReply(null, "F", phone.isEmpty() ? "" : "نشست شما به پایان رسیده است؛ دوباره وارد شوید");
    }

    /** Every section flag (State*, show_signal_*) and Msg key always; the eight user fields when logged in. */
    private Reply loginReply(User u, String login, String msg) throws JSONException {
        JSONObject o = new JSONObject().put("login", login).put("msg", msg);
        JSONObject sections = store.data.getJSONObject("sections");
        for (Iterator<String> it = sections.keys(); it.hasNext(); ) {
            String key = it.next();
            o.put(key, sections.getString(key));
        }
        o.put("StateMarket", u == null ? "" : subscribed(u) ? "T" : "F");
        JSONObject app = store.data.getJSONObject("app");
        o.put("MsgHome", app.getString("msgHome")).put("MsgHomeId", app.getString("msgHomeId")).put("MsgFirstIn", app.getString("msgFirstIn"));
        if (u != null) {
            o.put("tosal", u.subUntil == null ? "" : Store.jalali(u.subUntil));
            o.put("stete_account", subscribed(u) ? "T" : "F");
            o.put("name", u.name).put("sal", Store.jalali(u.created)).put("token", u.token).put("state_user", "T");
            o.put("user_name", u.phone).put("uptime", Store.jalaliTime(Store.stamp(Store.now())));
        }
        return Reply.text(new JSONArray().put(o));
    }

    private Reply register(Req r) throws JSONException {
        String name = r.get("name").trim(), phone = digits(r.get("user_name")), pass = r.get("pass");
        String msg = null;
        if (!phone.matches("\\d{11}")) msg = "شماره موبایل باید ۱۱ رقم باشد";
        else if (name.isEmpty() || pass.isEmpty()) msg = "لطفا همه بخش ها را پر کنید";
        else if (known(phone) != null) msg = "این شماره قبلا ثبت شده است؛ وارد حساب خود شوید";
        if (msg != null) return Reply.text(new JSONArray().put(new JSONObject().put("login", "F").put("msg", msg).put("user_name", phone).put("token", "")));
        User u = new User(name, phone, pass);
        users.put(phone, u);
        u.code = code("activation", phone);
        return Reply.text(new JSONArray().put(new JSONObject().put("login", "E")
                .put("msg", "کد فعال سازی به شماره " + phone + " ارسال شد").put("user_name", phone).put("token", "")));
    }

    private Reply enable(Req r) throws JSONException {
        User u = users.get(r.get("user_name"));
        if (u == null || u.active || u.code.isEmpty() || !u.code.equals(digits(r.get("encode")))) {
            return loginReply(null, "F", u != null && u.active ? "این حساب قبلا فعال شده است" : "کد فعال سازی اشتباه است");
        }
        u.active = true;
        u.code = "";
        u.token = token();
        tickets.welcome(u.phone);
        return loginReply(u, "T", "حساب کاربری شما با موفقیت فعال شد");
    }

    private Reply resend(Req r) throws JSONException {
        User u = users.get(r.get("user_name"));
        JSONObject o = new JSONObject();
        if (u == null || u.active) {
            o.put("state", "F").put("msg", u == null ? "این شماره ثبت نشده است" : "این حساب قبلا فعال شده است");
        } else {
            u.code = code("activation", u.phone);
            o.put("state", "T").put("msg", "کد فعال سازی تازه به شماره " + u.phone + " ارسال شد");
        }
        return Reply.text(new JSONArray().put(o));
    }

    /** Steps 1 (send a reset code), 2 (check it), 3 (check it again, set new_pass): "T" or an error. */
    private Reply changePass(Req r) {
        User u = users.get(digits(r.get("user_name")));
        String step = r.get("step"), code = digits(r.get("code_forget"));
        String answer;
        if (u == null) {
            answer = "کاربری با این شماره یافت نشد";
        } else if (step.equals("1")) {
            u.resetCode = code("reset", u.phone);
            answer = "T";
        } else if (!step.equals("2") && !step.equals("3")) {
            answer = "مرحله نامعتبر است";
        } else if (u.resetCode.isEmpty() || !u.resetCode.equals(code)) {
            answer = "کد تایید اشتباه است";
        } else if (step.equals("3") && r.get("new_pass").isEmpty()) {
            answer = "رمز ورود جدید را وارد نمایید";
        } else {
            if (step.equals("3")) {
                u.pass = r.get("new_pass");
                u.resetCode = "";
            }
            answer = "T";
        }
        return Reply.plain(200, answer);
    }

    Reply pages(Req r, String action) throws JSONException {
        JSONArray out = new JSONArray();
        if (action.equals("appupdate")) {
            JSONObject app = store.data.getJSONObject("app");
            out.put(new JSONObject().put("version", String.valueOf(app.getInt("version"))).put("msg", app.getString("updateMsg")));
        } else {
            for (JSONObject p : store.list("plans")) {
                out.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                        .put("price", p.getString("price")).put("des", p.getString("des")));
            }
        }
        return Reply.text(out);
    }

    /** request-account.php?id=USER&plan=ID and request-signal.php?id=USER&post=N&s=SYMBOL: never paid here. */
    Reply paymentPage(Req r, boolean signal) throws JSONException {
        String what = signal ? "خرید سیگنال" : "خرید اشتراک";
        for (JSONObject p : store.list("plans")) {
            if (!signal && p.getString("id").equals(r.get("plan"))) what = p.getString("title") + " (" + p.getString("price") + " تومان)";
        }
        for (JSONObject s : store.list("symbols")) {
            if (signal && s.getString("id").equals(r.get("s"))) what = "سیگنال نماد " + s.getString("namad");
        }
        return Reply.html(200, Files.page("پرداخت انجام نشد", "<p>" + what + " برای کاربر " + r.get("id")
                + "</p><p>پرداخت انجام نشد و هزینه ای از حساب شما کسر نشده است.</p>"));
    }

    private String code(String kind, String phone) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        System.out.println("[stand-in server] " + kind + " code for " + phone + ": " + code);
        return code;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Persian and Arabic-Indic digits to Latin ones, trimmed. */
    static String digits(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            b.append(c);
        }
        return b.toString();
    }
}
