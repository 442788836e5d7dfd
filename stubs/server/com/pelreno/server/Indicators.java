// Part of the stand-in for the app's server (stubs/server): a symbol's indicator page and the four
// indicator tables computed from it.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * /instrument/ASSET/indicator: an HTML page whose script holds "var layoutModel = {...};" (ASCII,
 * no ';' inside) with the symbol's daily prices. indicator.php action=show takes that text back as
 * "data" and answers {navasan, hajm, avg, hemayat}; without usable data it reads the history of
 * the symbol whose asset is posted.
 */
final class Indicators {
    private final Store store;

    Indicators(Store store) {
        this.store = store;
    }

    private JSONObject byAsset(String asset) throws JSONException {
        for (JSONObject s : store.list("symbols")) if (s.getString("asset").equals(asset)) return s;
        return null;
    }

    Reply page(Req r) throws JSONException {
        String[] parts = r.path.split("/");
        JSONObject s = parts.length == 4 && parts[3].equals("indicator") ? byAsset(parts[2]) : null;
        if (s == null) return null;
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Indicators " + s.getString("asset")
                + "</title></head><body><div id=\"chart\"></div><script>\nvar layoutModel = " + model(s) + ";\n</script></body></html>");
    }

    /** The symbol's daily prices: {asset, isin, days: [{d, o, h, l, c, v}]}. */
    private static JSONObject model(JSONObject s) throws JSONException {
        JSONArray days = new JSONArray();
        for (int i = 0; i < Market.days(s); i++) {
            JSONArray d = Market.day(s, i);
            days.put(new JSONObject().put("d", d.getString(Market.DATE)).put("o", d.getLong(Market.FIRST)).put("h", d.getLong(Market.HIGH))
                    .put("l", d.getLong(Market.LOW)).put("c", d.getLong(Market.CLOSE)).put("v", d.getLong(Market.VOLUME)));
        }
        return new JSONObject().put("asset", s.getString("asset")).put("isin", s.getString("isin")).put("days", days);
    }

    Reply show(Req r) throws JSONException {
        JSONArray days = null;
        try {
            days = new JSONObject(r.get("data").trim()).getJSONArray("days");
        } catch (JSONException e) {
            JSONObject s = byAsset(r.get("asset"));
            if (s != null) days = model(s).getJSONArray("days");
        }
        JSONObject out = new JSONObject();
        for (String table : new String[]{"navasan", "hajm", "avg", "hemayat"}) out.put(table, new JSONArray());
        if (days == null || days.length() == 0) return Reply.text(out);
        int n = days.length();
        double[] o = new double[n], h = new double[n], l = new double[n], c = new double[n], v = new double[n];
        for (int i = 0; i < n; i++) {
            JSONObject d = days.getJSONObject(i);
            o[i] = d.getDouble("o");
            h[i] = d.getDouble("h");
            l[i] = d.getDouble("l");
            c[i] = d.getDouble("c");
            v[i] = d.getDouble("v");
        }
        return Reply.text(out.put("navasan", oscillators(h, l, c)).put("hajm", volumes(h, l, c, v)).put("avg", averages(c, v))
                .put("hemayat", pivots(o[n - 1], h[n - 1], l[n - 1], c[n - 1])));
    }

    private static JSONArray oscillators(double[] h, double[] l, double[] c) throws JSONException {
        int n = c.length, last = n - 1;
        double[] k = new double[n];
        for (int i = 0; i < n; i++) k[i] = stochastic(h, l, c, i, 14);
        double[] macd = new double[n], ema12 = ema(c, 12), ema26 = ema(c, 26);
        for (int i = 0; i < n; i++) macd[i] = ema12[i] - ema26[i];
        double gain = 0, loss = 0, tr = 0;
        for (int i = Math.max(1, n - 14); i < n; i++) {
            gain += Math.max(0, c[i] - c[i - 1]);
            loss += Math.max(0, c[i - 1] - c[i]);
            tr += Math.max(h[i], c[i - 1]) - Math.min(l[i], c[i - 1]);
        }
        double[] tp = new double[n];
        for (int i = 0; i < n; i++) tp[i] = (h[i] + l[i] + c[i]) / 3;
        double tpAverage = sma(tp, 20, last), deviation = 0;
        int from = Math.max(0, n - 20);
        for (int i = from; i < n; i++) deviation += Math.abs(tp[i] - tpAverage) / (n - from);
        JSONArray out = new JSONArray();
        row(out, "RSI(14)", loss == 0 ? 100 : 100 - 100 / (1 + gain / loss));
        row(out, "Stochastic %K(14)", k[last]);
        row(out, "Stochastic %D(3)", sma(k, 3, last));
        row(out, "CCI(20)", deviation == 0 ? 0 : (tp[last] - tpAverage) / (0.015 * deviation));
        row(out, "Williams %R(14)", k[last] - 100);
        row(out, "Momentum(10)", c[last] - c[Math.max(0, last - 10)]);
        row(out, "ROC(12)", Market.percent(c[last], c[Math.max(0, last - 12)]));
        row(out, "MACD(12,26)", macd[last]);
        row(out, "MACD Signal(9)", ema(macd, 9)[last]);
        row(out, "ATR(14)", tr / Math.max(1, Math.min(14, n - 1)));
        row(out, "Bull Power(13)", h[last] - ema(c, 13)[last]);
        return out;
    }

    private static JSONArray volumes(double[] h, double[] l, double[] c, double[] v) throws JSONException {
        int n = c.length, last = n - 1;
        double obv = 0, up = 0, down = 0, flow = 0, volume = 0;
        for (int i = 1; i < n; i++) obv += c[i] > c[i - 1] ? v[i] : c[i] < c[i - 1] ? -v[i] : 0;
        for (int i = Math.max(1, n - 14); i < n; i++) {
            double money = (h[i] + l[i] + c[i]) / 3 * v[i];
            if ((h[i] + l[i] + c[i]) > (h[i - 1] + l[i - 1] + c[i - 1])) up += money;
            else down += money;
        }
        for (int i = Math.max(0, n - 20); i < n; i++) {
            flow += h[i] == l[i] ? 0 : ((c[i] - l[i]) - (h[i] - c[i])) / (h[i] - l[i]) * v[i];
            volume += v[i];
        }
        JSONArray out = new JSONArray();
        row(out, "حجم آخرین روز", v[last]);
        row(out, "میانگین حجم ۵ روز", sma(v, 5, last));
        row(out, "میانگین حجم ۲۰ روز", sma(v, 20, last));
        row(out, "نسبت حجم به میانگین ۲۰ روز", v[last] / sma(v, 20, last));
        row(out, "OBV", obv);
        row(out, "MFI(14)", down == 0 ? 100 : 100 - 100 / (1 + up / down));
        row(out, "CMF(20)", volume == 0 ? 0 : flow / volume);
        return out;
    }

    private static JSONArray averages(double[] c, double[] v) throws JSONException {
        int last = c.length - 1;
        JSONArray out = new JSONArray();
        for (int n : new int[]{5, 10, 20, 30}) average(out, "SMA(" + n + ")", sma(c, n, last), c[last]);
        for (int n : new int[]{5, 10, 20, 30}) average(out, "EMA(" + n + ")", ema(c, n)[last], c[last]);
        for (int n : new int[]{5, 10, 20, 30}) {
            double sum = 0, weights = 0;
            for (int i = Math.max(0, last - n + 1), w = 1; i <= last; i++, w++) {
                sum += c[i] * w;
                weights += w;
            }
            average(out, "WMA(" + n + ")", sum / weights, c[last]);
        }
        double sum = 0, volume = 0;
        for (int i = Math.max(0, last - 19); i <= last; i++) {
            sum += c[i] * v[i];
            volume += v[i];
        }
        average(out, "VWMA(20)", sum / volume, c[last]);
        return out;
    }

    /** Pivot points of the last day: classic, Fibonacci, Camarilla, Woodie, DeMark (R1/S1 only). */
    private static JSONArray pivots(double o, double h, double l, double c) throws JSONException {
        double p = (h + l + c) / 3, range = h - l, woodie = (h + l + 2 * c) / 4;
        double x = c < o ? h + 2 * l + c : c > o ? 2 * h + l + c : h + l + 2 * c;
        JSONArray out = new JSONArray();
        pivot(out, "کلاسیک", p, 2 * p - l, p + range, h + 2 * (p - l), 2 * p - h, p - range, l - 2 * (h - p));
        pivot(out, "فیبوناچی", p, p + 0.382 * range, p + 0.618 * range, p + range, p - 0.382 * range, p - 0.618 * range, p - range);
        pivot(out, "کاماریلا", p, c + range * 1.1 / 12, c + range * 1.1 / 6, c + range * 1.1 / 4, c - range * 1.1 / 12, c - range * 1.1 / 6, c - range * 1.1 / 4);
        pivot(out, "وودی", woodie, 2 * woodie - l, woodie + range, h + 2 * (woodie - l), 2 * woodie - h, woodie - range, l - 2 * (h - woodie));
        out.put(new JSONObject().put("name", "دیمارک").put("R3", "-").put("R2", "-").put("R1", Math.round(x / 2 - l)).put("P", Math.round(x / 4))
                .put("S1", Math.round(x / 2 - h)).put("S2", "-").put("S3", "-"));
        return out;
    }

    private static void pivot(JSONArray out, String name, double p, double r1, double r2, double r3, double s1, double s2, double s3) throws JSONException {
        out.put(new JSONObject().put("name", name).put("R3", Math.round(r3)).put("R2", Math.round(r2)).put("R1", Math.round(r1))
                .put("P", Math.round(p)).put("S1", Math.round(s1)).put("S2", Math.round(s2)).put("S3", Math.round(s3)));
    }

    private static void row(JSONArray out, String name, double value) throws JSONException {
        out.put(new JSONObject().put("name", name).put("value", format(value)));
    }

    private static void average(JSONArray out, String name, double value, double close) throws JSONException {
        out.put(new JSONObject().put("name", name).put("value", format(value)).put("distance", format(Market.percent(close, value))));
    }

    /** Whole numbers from a thousand up (prices, volumes), two decimals below. */
    private static String format(double value) {
        return String.format(Locale.ROOT, Math.abs(value) >= 1000 ? "%.0f" : "%.2f", value);
    }

    /** The average of the n values ending at index end (fewer when the series is shorter). */
    private static double sma(double[] x, int n, int end) {
        double sum = 0;
        int from = Math.max(0, end - n + 1);
        for (int i = from; i <= end; i++) sum += x[i];
        return sum / (end - from + 1);
    }

    private static double[] ema(double[] x, int n) {
        double[] out = new double[x.length];
        double alpha = 2.0 / (n + 1);
        for (int i = 0; i < x.length; i++) out[i] = i == 0 ? x[0] : alpha * x[i] + (1 - alpha) * out[i - 1];
        return out;
    }

    private static double stochastic(double[] h, double[] l, double[] c, int end, int n) {
        double high = h[end], low = l[end];
        for (int i = Math.max(0, end - n + 1); i <= end; i++) {
            high = Math.max(high, h[i]);
            low = Math.min(low, l[i]);
        }
        return high == low ? 50 : (c[end] - low) * 100 / (high - low);
    }
}
