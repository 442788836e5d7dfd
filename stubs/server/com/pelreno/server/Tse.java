// Part of the stand-in for the app's server (stubs/server): the exchange's plain-text data pages and
// tse.php, which reads them back.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /tse/tsev2/data/clienttype.aspx?i=ID: the individual/corporation split of each held day, newest
 * first, "yyyymmdd,indBuyCount,corpBuyCount,indSellCount,corpSellCount,indBuyVol,corpBuyVol,
 * indSellVol,corpSellVol" records joined by ';'. /tse/tsev2/data/instValue.aspx?i=ID&t=i: the
 * current figures as "Key,value" pairs joined by ';'. Both ASCII, on one line. tse.php: get_id
 * (isin to the id), set_data_hagighogog and set_data (the posted page text into the tables).
 */
final class Tse {
    private static final String[] LABELS = {"خرید حقیقی", "خرید حقوقی", "فروش حقیقی", "فروش حقوقی"};
    private final Store store;

    Tse(Store store) {
        this.store = store;
    }

    Reply action(Req r, String action) throws JSONException {
        switch (action) {
            case "get_id": {
                JSONObject s = store.symbol(r.get("isin"));
                return Reply.text(s == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("sahm_id", s.getString("sahm_id"))));
            }
            case "set_data_hagighogog": return Reply.text(clientGroups(r.get("data")));
            case "set_data": return Reply.text(valueGroups(r.get("data")));
            default: return null;
        }
    }

    Reply page(Req r) throws JSONException {
        JSONObject s = null;
        for (JSONObject x : store.list("symbols")) if (x.getString("sahm_id").equals(r.get("i"))) s = x;
        if (s == null) return null;
        String text;
        if (r.path.equals("/tse/tsev2/data/clienttype.aspx")) text = clientType(s);
        else if (r.path.equals("/tse/tsev2/data/instValue.aspx")) text = instValue(s);
        else return null;
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Each day's split: the session's as held, earlier days scaled by their volume. */
    private static String clientType(JSONObject s) throws JSONException {
        JSONObject c = s.getJSONObject("clients");
        JSONArray session = Market.session(s);
        StringBuilder b = new StringBuilder();
        for (int i = Market.days(s) - 1; i >= 0; i--) {
            JSONArray d = Market.day(s, i);
            double f = d.getDouble(Market.VOLUME) / session.getDouble(Market.VOLUME);
            if (b.length() > 0) b.append(';');
            b.append(d.getString(Market.DATE).replace("-", ""));
            for (String key : new String[]{"ib", "cb", "is", "cs", "ibq", "cbq", "isq", "csq"}) {
                long scaled = Math.round(c.getLong(key) * f);
                b.append(',').append(key.endsWith("q") ? scaled : Math.max(1, scaled));
            }
        }
        return b.toString();
    }

    private static String instValue(JSONObject s) throws JSONException {
        JSONArray d = Market.session(s);
        String[][] pairs = {
                {"LastTradePrice", d.getString(Market.LAST)}, {"FinalPrice", d.getString(Market.CLOSE)},
                {"FirstTradePrice", d.getString(Market.FIRST)}, {"YesterdayPrice", String.valueOf(Market.ydSession(s))},
                {"HighestTradePrice", d.getString(Market.HIGH)}, {"LowestTradePrice", d.getString(Market.LOW)},
                {"TradeNumber", d.getString(Market.COUNT)}, {"TradesQuantity", d.getString(Market.VOLUME)},
                {"TotalTradeValue", d.getString(Market.VALUE)}, {"BaseQuantity", s.getString("base_volume")},
                {"ShareCount", s.getString("shares")}, {"EPS", s.getString("eps")}};
        StringBuilder b = new StringBuilder();
        for (String[] p : pairs) b.append(b.length() == 0 ? "" : ";").append(p[0]).append(',').append(p[1]);
        return b.toString();
    }

    /** Groups today / 5 days / 20 days; rows [group, side, count, volume, % of the side, volume per trader]. */
    private static JSONArray clientGroups(String data) {
        JSONArray out = new JSONArray();
        List<long[]> days = new ArrayList<>();
        for (String record : data.split(";")) {
            String[] f = record.trim().split(",");
            if (f.length != 9) continue;
            try {
                long[] day = new long[8];
                for (int k = 0; k < 8; k++) day[k] = Long.parseLong(f[k + 1].trim());
                days.add(day);
            } catch (NumberFormatException e) {
                return new JSONArray();
            }
        }
        String[] titles = {"امروز", "۵ روز اخیر", "۲۰ روز اخیر"};
        int[] lengths = {1, 5, 20};
        for (int g = 0; g < titles.length && !days.isEmpty(); g++) {
            long[] sum = new long[8];
            for (int i = 0; i < lengths[g] && i < days.size(); i++) for (int k = 0; k < 8; k++) sum[k] += days.get(i)[k];
            JSONArray group = new JSONArray();
            for (int k = 0; k < 4; k++) {
                long count = sum[k], volume = sum[k + 4], side = k < 2 ? sum[4] + sum[5] : sum[6] + sum[7];
                group.put(new JSONArray().put(titles[g]).put(LABELS[k]).put(String.valueOf(count)).put(String.valueOf(volume))
                        .put(String.valueOf(Market.round2(side == 0 ? 0 : volume * 100.0 / side)))
                        .put(String.valueOf(count == 0 ? 0 : volume / count)));
            }
            out.put(group);
        }
        return out;
    }

    /** {"0": [{Totla, title, val}], "1": ..., "2": ...}: prices, trades, fundamentals. */
    private static JSONObject valueGroups(String data) throws JSONException {
        Map<String, String> v = new LinkedHashMap<>();
        for (String pair : data.split(";")) {
            String[] f = pair.trim().split(",");
            if (f.length == 2) v.put(f[0].trim(), f[1].trim());
        }
        String[][][] groups = {
                {{"قیمت ها"}, {"آخرین معامله", "LastTradePrice"}, {"قیمت پایانی", "FinalPrice"}, {"اولین قیمت", "FirstTradePrice"},
                        {"قیمت دیروز", "YesterdayPrice"}, {"بیشترین قیمت", "HighestTradePrice"}, {"کمترین قیمت", "LowestTradePrice"}},
                {{"معاملات"}, {"تعداد معاملات", "TradeNumber"}, {"حجم معاملات", "TradesQuantity"}, {"ارزش معاملات", "TotalTradeValue"},
                        {"حجم مبنا", "BaseQuantity"}},
                {{"بنیادی"}, {"تعداد سهام", "ShareCount"}, {"ارزش بازار", "MarketValue"}, {"سود هر سهم (EPS)", "EPS"}, {"P/E", "PE"}}};
        try {
            if (v.containsKey("ShareCount") && v.containsKey("FinalPrice")) {
                v.put("MarketValue", String.valueOf(Long.parseLong(v.get("ShareCount")) * Long.parseLong(v.get("FinalPrice"))));
            }
            if (v.containsKey("EPS") && v.containsKey("FinalPrice") && Double.parseDouble(v.get("EPS")) != 0) {
                v.put("PE", String.valueOf(Market.round2(Double.parseDouble(v.get("FinalPrice")) / Double.parseDouble(v.get("EPS")))));
            }
        } catch (NumberFormatException e) {
            return new JSONObject();
        }
        JSONObject out = new JSONObject();
        for (String[][] group : groups) {
            JSONArray rows = new JSONArray();
            for (int i = 1; i < group.length; i++) {
                if (v.containsKey(group[i][1])) rows.put(new JSONObject().put("Totla", group[0][0]).put("title", group[i][0]).put("val", v.get(group[i][1])));
            }
            if (rows.length() > 0) out.put(String.valueOf(out.length()), rows);
        }
        return out;
    }
}
