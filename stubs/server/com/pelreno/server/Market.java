// Part of the stand-in for the app's server (stubs/server): symbols, market data, filters, prices,
// quotes, history and statistics, all computed from the held symbols and indices.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/**
 * symbols.php (show, selectbyisin), market.php (show, didban, filter, history, show_sahm: each
 * answers the address of its data), the data GETs under /data/ and stats.php. A symbol's history
 * row is [date, first, high, low, last, close, volume, value, count]; the last row is the current
 * session, whose last trade a test may change.
 */
final class Market {
    static final int DATE = 0, FIRST = 1, HIGH = 2, LOW = 3, LAST = 4, CLOSE = 5, VOLUME = 6, VALUE = 7, COUNT = 8;
    private final Store store;

    Market(Store store) {
        this.store = store;
    }

    // ---- a symbol's figures ----

    static JSONArray day(JSONObject s, int i) throws JSONException {
        return s.getJSONArray("history").getJSONArray(i);
    }

    static int days(JSONObject s) throws JSONException {
        return s.getJSONArray("history").length();
    }

    static JSONArray session(JSONObject s) throws JSONException {
        return day(s, days(s) - 1);
    }

    /** The close of the day before day i. */
    static long yd(JSONObject s, int i) throws JSONException {
        return i == 0 ? s.getLong("yd0") : day(s, i - 1).getLong(CLOSE);
    }

    static long ydSession(JSONObject s) throws JSONException {
        return yd(s, days(s) - 1);
    }

    static double percent(double value, double base) {
        return round2(base == 0 ? 0 : (value - base) * 100 / base);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private List<JSONObject> symbols(String market) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.list("symbols")) if (market == null || s.getString("market").equals(market)) out.add(s);
        return out;
    }

    void setLastTrade(String isin, long price) throws JSONException {
        JSONObject s = store.symbol(isin);
        if (s == null) throw new IllegalArgumentException("no symbol " + isin);
        JSONArray row = session(s);
        row.put(LAST, price);
        if (price > row.getLong(HIGH)) row.put(HIGH, price);
        if (price < row.getLong(LOW)) row.put(LOW, price);
    }

    // ---- symbols.php ----

    Reply symbols(Req r, String action) throws JSONException {
        boolean all = action.equals("show");
        if (!all && !action.equals("selectbyisin")) return null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : store.list("symbols")) if (all || s.getString("isin").equals(r.get("isin"))) rows.add(record(s));
        return Reply.text(Store.page(rows, all ? r.pageNo() : 1));
    }

    private static JSONObject record(JSONObject s) throws JSONException {
        boolean bourse = s.getString("market").equals("bourse");
        return new JSONObject().put("id", s.getString("id")).put("isin", s.getString("isin")).put("namad", s.getString("namad"))
                .put("name", s.getString("name")).put("group_id", s.getString("group_id")).put("bazar", bourse ? "بورس" : "فرابورس")
                .put("asset", s.getString("asset")).put("market", s.getString("market")).put("board", s.getString("board"))
                .put("state", "مجاز");
    }

    // ---- market.php: the addresses of the data ----

    Reply checks(Req r, String action) throws JSONException {
        String data = store.base + "data/";
        JSONObject o = new JSONObject();
        switch (action) {
            case "show": o.put("check", data + "market"); break;
            case "didban": o.put("check", data + "prices?"); break;
            case "filter": o.put("check", data + "filter?type="); break;
            case "history": o.put("check", data + "history?"); break;
            case "show_sahm": o.put("check", data + "quote?isin=").put("check2", data + "clients?isin="); break;
            default: return null;
        }
        return Reply.text(new JSONArray().put(o));
    }

    Reply data(Req r) throws JSONException {
        switch (r.path) {
            case "/data/market": return Reply.json(marketData());
            case "/data/prices": return Reply.json(prices(r.rawQuery));
            case "/data/filter": return Reply.json(filter(r.get("type"), r.has("market") ? r.get("market") : null));
            case "/data/history": return Reply.json(history(store.symbol(r.get("isin")), r.get("from"), r.get("to")));
            case "/data/quote":
            case "/data/clients": {
                JSONObject s = store.symbol(r.get("isin"));
                if (s == null) return new Reply(404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
                return Reply.json(r.path.equals("/data/quote") ? quote(s) : clients(s, new JSONObject()));
            }
            default: return null;
        }
    }

    /** Both markets: index effects, most traded symbols, (bourse) selected indices, summary. */
    private JSONObject marketData() throws JSONException {
        JSONObject out = new JSONObject();
        LocalDate sessionDate = LocalDate.parse(session(store.list("symbols").get(0)).getString(DATE));
        boolean open = open(sessionDate);
        String time = open ? LocalTime.now(Store.TEHRAN).withSecond(0).withNano(0).toString() : "12:30";
        for (String market : new String[]{"bourse", "farabourse"}) {
            List<JSONObject> symbols = symbols(market);
            double ydWorth = 0, lastWorth = 0, highWorth = 0, lowWorth = 0;
            long count = 0, value = 0, volume = 0;
            for (JSONObject s : symbols) {
                JSONArray d = session(s);
                long shares = s.getLong("shares");
                ydWorth += shares * (double) ydSession(s);
                lastWorth += shares * d.getDouble(LAST);
                highWorth += shares * d.getDouble(HIGH);
                lowWorth += shares * d.getDouble(LOW);
                count += d.getLong(COUNT);
                value += d.getLong(VALUE);
                volume += d.getLong(VOLUME);
            }
            JSONArray indices = new JSONArray();
            List<JSONObject> defs = Store.objects(store.data.getJSONObject("indices").getJSONArray(market));
            for (JSONObject def : defs) {
                double base = def.getDouble("base"), beta = def.getDouble("beta");
                double amount = round2(base * (1 + beta * (lastWorth / ydWorth - 1)));
                indices.put(new JSONObject().put("name", def.getString("name")).put("amount", amount)
                        .put("change", round2(amount - base)).put("change_percent", percent(amount, base))
                        .put("maximum", round2(base * (1 + beta * (highWorth / ydWorth - 1))))
                        .put("minimum", round2(base * (1 + beta * (lowWorth / ydWorth - 1)))).put("publishment", time));
            }
            double overallBase = defs.get(0).getDouble("base");
            List<JSONObject> effects = new ArrayList<>();
            for (JSONObject s : symbols) {
                double effect = overallBase * s.getLong("shares") * (session(s).getDouble(LAST) - ydSession(s)) / ydWorth;
                effects.add(new JSONObject().put("effect", round2(effect)).put("final_price", session(s).getLong(CLOSE)).put("name", s.getString("namad")));
            }
            Store.sort(effects, e -> Math.abs(e.getDouble("effect")), true);
            List<JSONObject> traded = new ArrayList<>(symbols);
            Store.sort(traded, s -> session(s).getLong(VALUE), true);
            JSONArray mostTraded = new JSONArray();
            for (JSONObject s : traded) {
                JSONArray d = session(s);
                long yd = ydSession(s);
                mostTraded.put(new JSONObject().put("company_name", s.getString("name")).put("name", s.getString("namad"))
                        .put("final_price", d.getLong(CLOSE)).put("final_price_change_percent", percent(d.getLong(CLOSE), yd))
                        .put("last_trade", d.getLong(LAST)).put("last_trade_change_percent", percent(d.getLong(LAST), yd))
                        .put("maximum_price", d.getLong(HIGH)).put("minimum_price", d.getLong(LOW))
                        .put("quantity", d.getLong(COUNT)).put("value", d.getLong(VALUE)).put("volume", d.getLong(VOLUME)));
                if (mostTraded.length() == 7) break;
            }
            JSONObject summary = new JSONObject().put("state", open ? "باز" : "بسته")
                    .put("overall_index", indices.getJSONObject(0).get("amount")).put("overall_index_change", indices.getJSONObject(0).get("change"))
                    .put("market_value", Math.round(lastWorth)).put("prices_data", Store.jalali(sessionDate) + " " + time)
                    .put("trades_quantity", count).put("trades_value", value).put("trades_volume", volume);
            int rows = Math.min(effects.size(), market.equals("bourse") ? 6 : 7);
            JSONObject m = new JSONObject().put("instruments_effect", new JSONArray(effects.subList(0, rows)))
                    .put("most_visited_symbols", mostTraded).put("summary", summary);
            if (market.equals("bourse")) {
                JSONObject weight = indices.getJSONObject(1);
                summary.put("overall_index_weight", weight.get("amount")).put("overall_index_weight_change", weight.get("change"));
                m.put("selected_indices", indices);
            }
            out.put(market, m);
        }
        return out;
    }

    /** Tehran's market trades Saturday to Wednesday, 9:00 to 12:30. */
    private static boolean open(LocalDate sessionDate) {
        LocalDate today = Store.today();
        LocalTime now = LocalTime.now(Store.TEHRAN);
        return sessionDate.equals(today) && today.getDayOfWeek() != DayOfWeek.THURSDAY && today.getDayOfWeek() != DayOfWeek.FRIDAY
                && !now.isBefore(LocalTime.of(9, 0)) && now.isBefore(LocalTime.of(12, 30));
    }

    /** One record per "isins=" of the query, in its order. */
    private JSONArray prices(String rawQuery) throws JSONException {
        JSONArray out = new JSONArray();
        for (String part : rawQuery.split("&")) {
            if (!part.startsWith("isins=")) continue;
            String isin = URLDecoder.decode(part.substring(6), StandardCharsets.UTF_8);
            JSONObject s = store.symbol(isin);
            JSONObject o = new JSONObject().put("Isin", isin);
            if (s == null) {
                o.put("Name", isin).put("LastTradePrice", 0).put("LastTradeChange", 0).put("LastTradePercentChange", 0);
            } else {
                long last = session(s).getLong(LAST), yd = ydSession(s);
                o.put("Name", s.getString("namad")).put("LastTradePrice", last).put("LastTradeChange", last - yd)
                        .put("LastTradePercentChange", percent(last, yd));
            }
            out.put(o);
        }
        return out;
    }

    /**
     * The symbols that meet a filter type, sorted: 1 best bid value, 2 best ask value, 4 trade
     * volume, 5 rise %, 6 fall %, 8/9 corporate buy/sell volume, 10/11 individual buy/sell volume.
     */
    private JSONArray filter(String type, String market) throws JSONException {
        String field;
        Store.Fn<JSONObject, Double> metric;
        Store.Fn<JSONObject, Double> order;
        switch (type) {
            case "1": field = "BestBidQuantity"; metric = s -> book(s, 1); order = s -> book(s, 1) * book(s, 2); break;
            case "2": field = "BestAskQuantity"; metric = s -> book(s, 4); order = s -> book(s, 4) * book(s, 3); break;
            case "4": field = "TradesQuantity"; metric = s -> session(s).getDouble(VOLUME); order = metric; break;
            case "5": field = "Value"; metric = Market::lastPercent; order = metric; break;
            case "6": field = "Value"; metric = Market::lastPercent; order = s -> -lastPercent(s); break;
            case "8": field = "Value"; metric = s -> client(s, "cbq"); order = metric; break;
            case "9": field = "Value"; metric = s -> client(s, "csq"); order = metric; break;
            case "10": field = "Value"; metric = s -> client(s, "ibq"); order = metric; break;
            case "11": field = "Value"; metric = s -> client(s, "isq"); order = metric; break;
            default: return new JSONArray();
        }
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject s : symbols(market)) if (order.apply(s) > 0) chosen.add(s);
        Store.sort(chosen, order, true);
        JSONArray out = new JSONArray();
        for (JSONObject s : chosen) {
            double v = metric.apply(s);
            out.put(new JSONObject().put("Name", s.getString("namad")).put("LastTradePrice", session(s).getLong(LAST))
                    .put("FinalPrice", session(s).getLong(CLOSE)).put(field, v == Math.rint(v) ? (Object) (long) v : (Object) v));
        }
        return out;
    }

    private static double lastPercent(JSONObject s) throws JSONException {
        return percent(session(s).getLong(LAST), ydSession(s));
    }

    /** Order book row 0: [bidCount, bidQty, bidPrice, askPrice, askQty, askCount]. */
    private static double book(JSONObject s, int column) throws JSONException {
        return s.getJSONArray("book").getJSONArray(0).getDouble(column);
    }

    private static double client(JSONObject s, String key) throws JSONException {
        return s.getJSONObject("clients").getDouble(key);
    }

    /** The individual/corporation split of the current session, into o. */
    static JSONObject clients(JSONObject s, JSONObject o) throws JSONException {
        JSONObject c = s.getJSONObject("clients");
        return o.put("CorporationBuyCount", c.getLong("cb")).put("CorporationBuyQuantity", c.getLong("cbq"))
                .put("CorporationSellCount", c.getLong("cs")).put("CorporationSellQuantity", c.getLong("csq"))
                .put("IndividualBuyCount", c.getLong("ib")).put("IndividualBuyQuantity", c.getLong("ibq"))
                .put("IndividualSellCount", c.getLong("is")).put("IndividualSellQuantity", c.getLong("isq"));
    }

    /** The live quote: prices, thresholds, order book (BidAskList), trades and the split. */
    private JSONObject quote(JSONObject s) throws JSONException {
        JSONArray d = session(s);
        long yd = ydSession(s), last = d.getLong(LAST), close = d.getLong(CLOSE);
        long upper = Math.round(yd * 1.05), lower = Math.round(yd * 0.95);
        JSONArray book = s.getJSONArray("book"), rows = new JSONArray();
        for (int i = 0; i < book.length(); i++) {
            JSONArray b = book.getJSONArray(i);
            rows.put(new JSONObject().put("Id", i + 1).put("Isin", s.getString("isin")).put("RowPlace", i + 1)
                    .put("BidNumber", b.getLong(0)).put("BidOrderCount", b.getLong(0)).put("BidQuantity", b.getLong(1)).put("BidPrice", b.getLong(2))
                    .put("AskPrice", b.getLong(3)).put("AskQuantity", b.getLong(4)).put("AskNumber", b.getLong(5)).put("AskOrderCount", b.getLong(5)));
        }
        JSONArray best = book.getJSONArray(0);
        String date = Store.jalali(LocalDate.parse(d.getString(DATE)));
        boolean bourse = s.getString("market").equals("bourse");
        JSONObject o = new JSONObject().put("AmountOfParValue", 1000).put("BaseQuantity", s.getLong("base_volume"))
                .put("BestAskNumber", best.getLong(5)).put("BestAskPrice", best.getLong(3)).put("BestAskQuantity", best.getLong(4))
                .put("BestBidNumber", best.getLong(0)).put("BestBidPrice", best.getLong(2)).put("BestBidQuantity", best.getLong(1))
                .put("BidAskList", rows).put("Code", s.getString("id")).put("CompanyName", s.getString("name"))
                .put("Exchange", bourse ? "TSE" : "IFB").put("FinalPrice", close).put("FinalPriceChange", close - yd)
                .put("FinalPricePercentChange", percent(close, yd)).put("FirstTradeDateTime", date + " 09:00")
                .put("FirstTradePrice", d.getLong(FIRST)).put("FixedPriceTick", 1).put("GroupStateId", 1).put("GroupStateTitle", "باز")
                .put("HighestTradePrice", d.getLong(HIGH)).put("LastPriceVariationSignId", Long.signum(last - yd))
                .put("LastTradeChange", last - yd).put("LastTradeDateTime", date + " 12:29").put("LastTradePercentChange", percent(last, yd))
                .put("LastTradePrice", last).put("LowerPriceThreshold", lower).put("LowestTradePrice", d.getLong(LOW))
                .put("Market", bourse ? "بورس" : "فرابورس").put("MaximumOrderQuantity", 100000).put("MaximumPriceThreshold", upper)
                .put("MinimumOrderQuantity", 1).put("MinimumPriceThreshold", lower).put("Name", s.getString("namad"))
                .put("PreviousDayPrice", yd).put("PreviousPriceVariationPercentage", days(s) > 1 ? percent(yd, yd(s, days(s) - 2)) : 0)
                .put("ReferencePriceVariationPercentage", percent(close, yd)).put("ReferencePriceVariationSignId", Long.signum(close - yd))
                .put("StateId", 1).put("StateTitle", "مجاز").put("TotalTradeValue", d.getLong(VALUE)).put("TradeNumber", d.getLong(COUNT))
                .put("TradesQuantity", d.getLong(VOLUME)).put("TseId", s.getString("sahm_id")).put("UpperPriceThreshold", upper)
                .put("Value", d.getLong(VALUE));
        return clients(s, o);
    }

    /** Day indexes of the symbol's history from..to (Gregorian yyyy-M-d, inclusive), oldest first. */
    static List<Integer> range(JSONObject s, String from, String to) throws JSONException {
        List<Integer> out = new ArrayList<>();
        LocalDate f = date(from), t = date(to);
        if (s == null || f == null || t == null) return out;
        for (int i = 0; i < days(s); i++) {
            LocalDate d = LocalDate.parse(day(s, i).getString(DATE));
            if (!d.isBefore(f) && !d.isAfter(t)) out.add(i);
        }
        return out;
    }

    private static LocalDate date(String text) {
        try {
            String[] p = Accounts.digits(text).split("[-/]");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The days in range, newest first; Since is "/Date(millis+0330)/" at noon in Tehran. */
    private JSONArray history(JSONObject s, String from, String to) throws JSONException {
        JSONArray out = new JSONArray();
        List<Integer> range = range(s, from, to);
        for (int k = range.size() - 1; k >= 0; k--) {
            int i = range.get(k);
            JSONArray d = day(s, i);
            long yd = yd(s, i), millis = LocalDate.parse(d.getString(DATE)).atTime(12, 0).toInstant(Store.TEHRAN).toEpochMilli();
            out.put(new JSONObject().put("Change", d.getLong(CLOSE) - yd).put("ChangePrecent", percent(d.getLong(CLOSE), yd))
                    .put("Close", d.getLong(CLOSE)).put("ClosingYd", yd).put("First", d.getLong(FIRST)).put("High", d.getLong(HIGH))
                    .put("Last", d.getLong(LAST)).put("Low", d.getLong(LOW)).put("Quantity", d.getLong(VOLUME))
                    .put("Since", "/Date(" + millis + "+0330)/").put("TradedCount", d.getLong(COUNT)).put("Value", d.getLong(VALUE)));
        }
        return out;
    }

    /** stats.php action=show (fr, to, isin): figures over the days in range. */
    Reply statistics(Req r) throws JSONException {
        JSONObject s = store.symbol(r.get("isin"));
        List<Integer> range = range(s, r.get("fr"), r.get("to"));
        JSONObject o = new JSONObject();
        if (range.isEmpty()) {
            for (String key : new String[]{"avg_geymat_last_moamele", "avg_geymat_payani", "avg_arzesh_moamelat", "avg_hajm_moamelat"}) o.put(key, "nan");
            for (String key : new String[]{"larger_geymat_last_moamele", "larger_geymat_payani", "larger_hajm_moamelat",
                    "what_day_sahm_plus", "what_day_sahm_native", "what_day_sahm_fix", "total_arzesh_moamelat", "total_hajm_moamelat"}) o.put(key, 0);
            for (String key : new String[]{"larger_geymat_last_moameleDate", "larger_geymat_payaniDate", "larger_hajm_moamelatDate",
                    "what_day_sahm_plusDates", "what_day_sahm_nativeDates", "what_day_sahm_fixDate"}) o.put(key, "");
            o.put("statee", "بدون معامله در این بازه");
            return Reply.text(new JSONArray().put(o));
        }
        long sumLast = 0, sumClose = 0, sumValue = 0, sumVolume = 0;
        int maxLast = range.get(0), maxClose = range.get(0), maxVolume = range.get(0);
        List<String> up = new ArrayList<>(), down = new ArrayList<>(), same = new ArrayList<>();
        for (int i : range) {
            JSONArray d = day(s, i);
            sumLast += d.getLong(LAST);
            sumClose += d.getLong(CLOSE);
            sumValue += d.getLong(VALUE);
            sumVolume += d.getLong(VOLUME);
            if (d.getLong(LAST) > day(s, maxLast).getLong(LAST)) maxLast = i;
            if (d.getLong(CLOSE) > day(s, maxClose).getLong(CLOSE)) maxClose = i;
            if (d.getLong(VOLUME) > day(s, maxVolume).getLong(VOLUME)) maxVolume = i;
            long change = d.getLong(CLOSE) - yd(s, i);
            (change > 0 ? up : change < 0 ? down : same).add(jalaliDay(s, i));
        }
        int n = range.size();
        double trend = percent(day(s, range.get(n - 1)).getLong(CLOSE), yd(s, range.get(0)));
        o.put("avg_geymat_last_moamele", Math.round((double) sumLast / n)).put("avg_geymat_payani", Math.round((double) sumClose / n))
                .put("avg_arzesh_moamelat", Math.round((double) sumValue / n)).put("avg_hajm_moamelat", Math.round((double) sumVolume / n))
                .put("larger_geymat_last_moamele", day(s, maxLast).getLong(LAST)).put("larger_geymat_last_moameleDate", jalaliDay(s, maxLast))
                .put("larger_geymat_payani", day(s, maxClose).getLong(CLOSE)).put("larger_geymat_payaniDate", jalaliDay(s, maxClose))
                .put("larger_hajm_moamelat", day(s, maxVolume).getLong(VOLUME)).put("larger_hajm_moamelatDate", jalaliDay(s, maxVolume))
                .put("what_day_sahm_plus", up.size()).put("what_day_sahm_plusDates", String.join(",", up))
                .put("what_day_sahm_native", down.size()).put("what_day_sahm_nativeDates", String.join(",", down))
                .put("what_day_sahm_fix", same.size()).put("what_day_sahm_fixDate", String.join(",", same))
                .put("total_arzesh_moamelat", sumValue).put("total_hajm_moamelat", sumVolume)
                .put("statee", (trend > 0 ? "صعودی" : trend < 0 ? "نزولی" : "بدون تغییر") + " (" + (trend > 0 ? "+" : "") + trend + "%)");
        return Reply.text(new JSONArray().put(o));
    }

    private static String jalaliDay(JSONObject s, int i) throws JSONException {
        return Store.jalali(LocalDate.parse(day(s, i).getString(DATE)));
    }
}
