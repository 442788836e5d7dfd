// Part of the stand-in for the app's server (stubs/server): the signal prices and the users' signals.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * signals.php action=show&pageno=N: {prices: [{price_signal, price_offer, des, EnabelSignal}],
 * list: the logged-in user's signals, newest first}. Nobody has a signal until a test adds one
 * ("E" awaiting analysis, "T" analysed, with its picture and text).
 */
final class Signals {
    private final Store store;
    private final Accounts accounts;
    private final List<JSONObject> signals = new ArrayList<>();

    Signals(Store store, Accounts accounts) {
        this.store = store;
        this.accounts = accounts;
    }

    void add(String phone, String isin, String state) throws JSONException {
        accounts.user(phone);
        JSONObject s = store.symbol(isin);
        if (s == null) throw new IllegalArgumentException("no symbol " + isin);
        JSONObject sig = store.data.getJSONObject("signal");
        boolean done = state.equals("T");
        signals.add(0, new JSONObject().put("phone", phone).put("id", store.newId()).put("sahm_id", s.getString("id"))
                .put("sahm_name", s.getString("namad")).put("signal_pic", done ? store.url(sig.getString("pic")) : "")
                .put("signal_des", done ? String.format(sig.getString("analysis"), s.getString("namad")) : "")
                .put("state", state).put("sal", Store.jalali(Store.today())));
    }

    Reply show(Req r) throws JSONException {
        if (!r.action().equals("show")) return null;
        JSONObject sig = store.data.getJSONObject("signal");
        JSONArray prices = new JSONArray().put(new JSONObject().put("price_signal", sig.getString("price_signal"))
                .put("price_offer", sig.getString("price_offer")).put("des", sig.getString("des")).put("EnabelSignal", sig.getString("enabled")));
        Accounts.User u = accounts.signedIn(r);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : signals) {
            if (u != null && s.getString("phone").equals(u.phone)) {
                JSONObject row = new JSONObject(s.toString());
                row.remove("phone");
                rows.add(row);
            }
        }
        return Reply.text(new JSONObject().put("prices", prices).put("list", Store.page(rows, r.pageNo())));
    }
}
