// Part of the stand-in for the app's server (stubs/server): the paged lists, the site pages and the
// currency and gold rates.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * news.php (show, select), messages.php (show, search), analyses.php (show, search, arze_avaliye),
 * codal.php (show, filter_gram), codal_search.php (search), pages.php (moarefi, share ...),
 * market.php action=arz and the web pages under /site. Lists come newest first, ten a page; a
 * search holds the symbol's namad.
 */
final class Lists {
    private final Store store;

    Lists(Store store) {
        this.store = store;
    }

    Reply list(Req r, String action) throws JSONException {
        String search = r.get("search").trim();
        switch (r.path + " " + action) {
            case "/news.php show": return rows(r, "news", null, this::news);
            case "/news.php select": {
                List<JSONObject> one = new ArrayList<>();
                for (JSONObject n : store.list("news")) if (n.getString("id").equals(r.get("id"))) one.add(news(n).put("des", n.getString("des")));
                return Reply.text(new JSONArray(one));
            }
            case "/messages.php show": return rows(r, "messages", null, this::message);
            case "/messages.php search": return rows(r, "messages", search, this::message);
            case "/analyses.php show": return rows(r, "analyses", null, this::analysis);
            case "/analyses.php search": return rows(r, "analyses", search, this::analysis);
            case "/analyses.php arze_avaliye": return rows(r, "ipos", null, this::picture);
            case "/codal.php show": return rows(r, "codal", null, this::codal);
            case "/codal.php filter_gram": return rows(r, "filterGram", null, this::picture);
            case "/codal_search.php search": return rows(r, "codal", search, this::codal);
            default: return null;
        }
    }

    /** A page of data[key], newest first, kept to the symbol when search is given. */
    private Reply rows(Req r, String key, String search, Store.Fn<JSONObject, JSONObject> shape) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : store.newestFirst(key, key.equals("codal") ? "published" : "date")) {
            if (search == null || (!search.isEmpty() && (item.getString("symbol").equals(search)
                    || (item.has("title") && item.getString("title").contains(search))))) {
                out.add(shape.apply(item));
            }
        }
        return Reply.text(Store.page(out, r.pageNo()));
    }

    private JSONObject news(JSONObject n) throws JSONException {
        return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("pic", store.url(n.getString("pic")))
                .put("sal", Store.jalaliTime(n.getString("date"))).put("res", n.getString("res"));
    }

    private JSONObject message(JSONObject m) throws JSONException {
        return new JSONObject().put("id", m.getString("id")).put("title", m.getString("title")).put("des", m.getString("des"))
                .put("sal", Store.jalaliTime(m.getString("date")));
    }

    private JSONObject analysis(JSONObject a) throws JSONException {
        return new JSONObject().put("id", a.getString("id")).put("title", a.getString("title")).put("body", a.getString("body"))
                .put("sal", Store.jalaliTime(a.getString("date"))).put("analysis_pic", store.url(a.getString("pic")))
                .put("analysis_pic2", store.url(a.getString("pic2"))).put("trade_symbol", a.getString("symbol"));
    }

    /** An offering or a filter-gram item: {id, title, sal, pic_url}. */
    private JSONObject picture(JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                .put("sal", Store.jalaliTime(p.getString("date"))).put("pic_url", store.url(p.getString("pic")));
    }

    private JSONObject codal(JSONObject c) throws JSONException {
        String id = c.getString("id");
        return new JSONObject().put("SentDateTime", Store.jalaliTime(c.getString("sent"))).put("Title", c.getString("title"))
                .put("Url", store.base + "site/codal/" + id).put("PdfUrl", c.getBoolean("pdf") ? store.url("codal/" + id + ".pdf") : "")
                .put("ExcelUrl", "").put("PublishDateTime", Store.jalaliTime(c.getString("published"))).put("Symbol", c.getString("symbol"));
    }

    /** pages.php action=moarefi / share: [{tit, msg (HTML), img}]; [] for a page not held. */
    Reply page(Req r, String action) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject pages = store.data.getJSONObject("pages");
        if (pages.has(action)) {
            JSONObject p = pages.getJSONObject(action);
            out.put(new JSONObject().put("tit", p.getString("tit")).put("msg", p.getString("msg")).put("img", store.url(p.getString("img"))));
        }
        return Reply.text(out);
    }

    /** market.php action=arz: [{check: [{main: currencies}], check2: [{main: gold}]}]. */
    Reply rates(Req r) throws JSONException {
        JSONObject o = new JSONObject();
        for (String[] kind : new String[][]{{"check", "currency"}, {"check2", "gold"}}) {
            JSONArray main = new JSONArray();
            for (JSONObject x : store.list(kind[1])) {
                long diff = x.getLong("diff");
                main.put(new JSONObject().put("name", x.getString("name")).put("fPrice", String.valueOf(x.getLong("price")))
                        .put("diff", String.valueOf(diff)).put("type", diff > 0 ? "high" : diff < 0 ? "low" : "")
                        .put("isTop", "0").put("pic", store.url(x.getString("pic"))));
            }
            o.put(kind[0], new JSONArray().put(new JSONObject().put("main", main)));
        }
        return Reply.text(new JSONArray().put(o));
    }

    /** /site/codal/ID shows that announcement; any other /site page shows the introduction. */
    Reply site(Req r) throws JSONException {
        if (r.path.startsWith("/site/codal/")) {
            for (JSONObject c : store.list("codal")) {
                if (r.path.equals("/site/codal/" + c.getString("id"))) {
                    return Reply.html(200, Files.page(c.getString("title") + " (" + c.getString("symbol") + ")",
                            "<p>" + Store.jalaliTime(c.getString("published")) + "</p>"));
                }
            }
            return null;
        }
        JSONObject intro = store.data.getJSONObject("pages").getJSONObject("moarefi");
        return Reply.html(200, Files.page(intro.getString("tit"), intro.getString("msg")));
    }
}
