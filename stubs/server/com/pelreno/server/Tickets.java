// Part of the stand-in for the app's server (stubs/server): the users' tickets to support.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * tickets.php: all (the user's tickets, newest first), select_tiket (a ticket and its answers, in
 * order), new and answer (stored for that user; a short text reply that the app shows as it comes).
 * Each user starts with one closed ticket that support has answered.
 */
final class Tickets {
    private static final class Ticket {
        final String id, phone, author, tit, des, parent, date;
        boolean open = true;

        Ticket(String id, String phone, String author, String tit, String des, String parent) {
            this.id = id;
            this.phone = phone;
            this.author = author;
            this.tit = tit;
            this.des = des;
            this.parent = parent;
            date = Store.jalaliTime(Store.stamp(Store.now()));
        }
    }

    private final Store store;
    private final List<Ticket> tickets = new ArrayList<>();

    Tickets(Store store) {
        this.store = store;
    }

    void welcome(String phone) throws JSONException {
        JSONObject w = store.data.getJSONObject("welcomeTicket");
        Ticket t = add(phone, phone, w.getString("tit"), w.getString("des"), "");
        add(phone, "Admin", "", w.getString("answer"), t.id);
        t.open = false;
    }

    void close(String id) {
        Ticket t = find(id, null);
        if (t == null) throw new IllegalArgumentException("no ticket " + id);
        t.open = false;
    }

    private Ticket add(String phone, String author, String tit, String des, String parent) {
        Ticket t = new Ticket(store.newId(), phone, author, tit, des, parent);
        tickets.add(t);
        return t;
    }

    /** A ticket (not an answer) by id, of that user when phone is given. */
    private Ticket find(String id, String phone) {
        for (Ticket t : tickets) {
            if (t.id.equals(id) && t.parent.isEmpty() && (phone == null || t.phone.equals(phone))) return t;
        }
        return null;
    }

    Reply action(Req r, String action, Accounts accounts) throws JSONException {
        switch (action) {
            case "all": {
                Accounts.User u = accounts.signedIn(r);
                List<JSONObject> rows = new ArrayList<>();
                for (Ticket t : tickets) if (u != null && t.phone.equals(u.phone) && t.parent.isEmpty()) rows.add(0, record(t, t));
                return Reply.text(Store.page(rows, r.pageNo()));
            }
            case "select_tiket": {
                Accounts.User u = accounts.signedIn(r);
                Ticket root = u == null ? null : find(r.get("id"), u.phone);
                List<JSONObject> rows = new ArrayList<>();
                for (Ticket t : tickets) if (root != null && (t == root || t.parent.equals(root.id))) rows.add(record(t, root));
                return Reply.text(Store.page(rows, r.pageNo()));
            }
            case "new":
            case "answer": {
                Accounts.User u = accounts.known(r.get("user_name"));
                if (u == null) return Reply.plain(200, "ابتدا وارد حساب کاربری خود شوید");
                if (action.equals("new")) {
                    if (r.get("tit").trim().isEmpty() || r.get("des").trim().isEmpty()) return Reply.plain(200, "عنوان و متن تیکت را وارد کنید");
                    add(u.phone, u.phone, r.get("tit"), r.get("des"), "");
                    return Reply.plain(200, "تیکت شما با موفقیت ثبت شد");
                }
                Ticket root = find(r.get("child_id"), u.phone);
                if (root == null) return Reply.plain(200, "تیکت یافت نشد");
                if (!root.open) return Reply.plain(200, "این تیکت بسته شده است");
                if (r.get("des").trim().isEmpty()) return Reply.plain(200, "متن پاسخ را وارد کنید");
                add(u.phone, u.phone, r.get("tit"), r.get("des"), root.id);
                return Reply.plain(200, "پاسخ شما با موفقیت ثبت شد");
            }
            default:
                return null;
        }
    }

    /** "state" and "StateOpen" both say whether the thread is open ("T") or closed ("F"). */
    private static JSONObject record(Ticket t, Ticket root) throws JSONException {
        String open = root.open ? "T" : "F";
        return new JSONObject().put("id", t.id).put("user_name", t.author).put("tit", t.tit).put("des", t.des)
                .put("sal", t.date).put("state", open).put("child_id", t.parent).put("StateOpen", open);
    }
}
