// Part of the stand-in for the app's server (stubs/server): the users' chat about each symbol.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * comments.php: search (a symbol's comments by isin, else by namad in "search", newest first) and
 * new (a logged-in user's comment, with an optional base64 picture that is then served under
 * /files). The reply to new is "ok", or an error text longer than 15 characters that the app shows.
 */
final class Comments {
    private final Store store;
    private final Accounts accounts;
    private final Files files;
    private final List<JSONObject> comments = new ArrayList<>();

    Comments(Store store, Accounts accounts, Files files) {
        this.store = store;
        this.accounts = accounts;
        this.files = files;
    }

    /** The comments that data.json holds, oldest first. */
    void seed() throws JSONException {
        List<JSONObject> seeds = store.list("comments");
        Store.sort(seeds, c -> c.getString("date"), false);
        for (JSONObject c : seeds) add(c.getString("isin"), c.getString("name"), c.getString("des"), "", c.getString("date"), "", "", "");
    }

    private void add(String isin, String name, String des, String pic, String date, String childId, String fatherTitle,
                     String fatherName) throws JSONException {
        comments.add(new JSONObject().put("id", store.newId()).put("name", name).put("des", des).put("pic_url", pic)
                .put("sal", Store.jalaliTime(date)).put("child_id", childId).put("father_tit", fatherTitle)
                .put("father_name", fatherName).put("isin", isin));
    }

    Reply action(Req r, String action) throws JSONException {
        if (action.equals("search")) {
            String isin = r.get("isin");
            JSONObject bySearch = store.symbolByNamad(r.get("search"));
            String wanted = !isin.isEmpty() ? isin : bySearch == null ? "" : bySearch.getString("isin");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : comments) {
                if (c.getString("isin").equals(wanted)) {
                    JSONObject row = new JSONObject(c.toString());
                    row.remove("isin");
                    rows.add(0, row);
                }
            }
            return Reply.text(Store.page(rows, r.pageNo()));
        }
        if (!action.equals("new")) return null;
        Accounts.User u = accounts.signedIn(r);
        if (u == null) return Reply.plain(200, "برای ارسال پیام ابتدا وارد حساب کاربری خود شوید");
        if (store.symbol(r.get("isin")) == null) return Reply.plain(200, "نمادی با این شناسه وجود ندارد");
        String image = r.get("image").trim(), pic = "";
        if (r.get("des").trim().isEmpty() && image.isEmpty()) return Reply.plain(200, "متن پیام یا تصویری برای ارسال وارد نشده است");
        String id = store.newId();
        if (!image.isEmpty()) {
            try {
                pic = files.keep("comment-" + id + ".jpg", Base64.getMimeDecoder().decode(image));
            } catch (IllegalArgumentException e) {
                return Reply.plain(200, "تصویر فرستاده شده خوانده نشد");
            }
        }
        String name = r.get("name").trim().isEmpty() ? u.name : r.get("name");
        add(r.get("isin"), name, r.get("des"), pic, Store.stamp(Store.now()), r.get("child_id"), r.get("father_tit"), r.get("father_name"));
        return Reply.plain(200, "ok");
    }
}
