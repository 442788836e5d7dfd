// Part of the stand-in for the app's server (stubs/server): a small working replacement that
// answers every request the app makes, from the data in stubs/server/data.json.
package com.pelreno.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in, routes each request by its path and "action" parameter to the
 * class of its concern, and offers the calls that tests make on the server's state.
 */
public class StubServer {
    private final String host;
    private final int port;
    private HttpServer http;
    private ExecutorService executor;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<Req> logged = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> cut = Collections.synchronizedSet(new HashSet<>());

    final Store store;
    final Accounts accounts;
    final Market market;
    final Indicators indicators;
    final Tse tse;
    final Lists lists;
    final Tickets tickets;
    final Comments comments;
    final Signals signals;
    final Files files;

    public StubServer(String host, int port) {
        this.host = host;
        this.port = port;
        store = new Store("http://" + host + ":" + port + "/");
        files = new Files(store);
        tickets = new Tickets(store);
        accounts = new Accounts(store, tickets);
        market = new Market(store);
        indicators = new Indicators(store);
        tse = new Tse(store);
        lists = new Lists(store);
        comments = new Comments(store, accounts, files);
        signals = new Signals(store, accounts);
        locked(() -> {
            accounts.seed();
            comments.seed();
        });
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer("127.0.0.1", 18080);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server on " + server.store.base + " (data: " + Store.DATA_FILE + ")");
        System.out.println("Sample user: 09120000000 / 123456. Stop with Ctrl+C.");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    // ---- the calls that tests make ----

    /** Adds an active user and returns its token. */
    public String addUser(String name, String phone, String pass) {
        return locked(() -> accounts.addUser(name, phone, pass));
    }

    /** Gives the user a subscription of the first plan's length, from today. */
    public void subscribe(String phone) {
        locked(() -> accounts.subscribe(phone));
    }

    public String activationCode(String phone) {
        return locked(() -> accounts.user(phone).code);
    }

    public String resetCode(String phone) {
        return locked(() -> accounts.user(phone).resetCode);
    }

    /** Sets a section flag that every login reply carries, e.g. "StateOther" "F" opens the services to all. */
    public void setSection(String key, String value) {
        locked(() -> store.data.getJSONObject("sections").put(key, value));
    }

    public void setAppVersion(int version) {
        locked(() -> store.data.getJSONObject("app").put("version", version));
    }

    /** Changes the symbol's last trade of the current session. */
    public void setLastTrade(String isin, long price) {
        locked(() -> market.setLastTrade(isin, price));
    }

    /** Adds a signal for the user on the symbol, in state "E" (awaiting) or "T" (analysed). */
    public void addSignal(String phone, String symbolIsin, String state) {
        locked(() -> signals.add(phone, symbolIsin, state));
    }

    public void closeTicket(String id) {
        locked(() -> tickets.close(id));
    }

    /**
     * Cuts every later reply to the kind of request (as requests() writes it) to its first half, as a
     * broken transfer would leave it, or, with false, serves it whole again.
     */
    public void cutReplies(String request, boolean on) {
        if (on) cut.add(request); else cut.remove(request);
    }

    /** Every request so far, in order, as "POST /account.php action=login" or "GET /files/news.png". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The query parameters and form fields (these win) of the latest request of the kind, written as
     * requests() writes it ("POST /stats.php action=show", "GET /data/history"); empty if none.
     */
    public Map<String, String> lastRequest(String request) {
        synchronized (logged) {
            for (int i = logged.size() - 1; i >= 0; i--) {
                Req r = logged.get(i);
                if (!r.line().equals(request)) continue;
                Map<String, String> fields = new LinkedHashMap<>(r.query);
                fields.putAll(r.form);
                return fields;
            }
        }
        return new LinkedHashMap<>();
    }

    /** A copy of the held data (symbols, lists, plans ...), with history dates as served. */
    public JSONObject data() {
        return locked(() -> new JSONObject(store.data.toString()));
    }

    /** Work on the held state, which JSON calls (checked JSONException on Android) may refuse. */
    interface Work<T> {
        T run() throws JSONException;
    }

    interface VoidWork {
        void run() throws JSONException;
    }

    private <T> T locked(Work<T> work) {
        synchronized (store) {
            try {
                return work.run();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void locked(VoidWork work) {
        locked(() -> {
            work.run();
            return null;
        });
    }

    // ---- routing ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            log.add(req.line());
            logged.add(req);
            synchronized (store) {
                reply = route(req);
            }
            if (reply != null && cut.contains(req.line())) {
                reply = new Reply(reply.status, reply.type, Arrays.copyOf(reply.body, reply.body.length / 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.plain(500, "server error: " + e);
        }
        if (reply == null) {
            reply = Reply.html(404, Files.page("یافت نشد", "این صفحه وجود ندارد."));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // A new connection for each request: a restarted server never meets a stale keep-alive.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Req r) throws JSONException {
        String a = r.action();
        // The app posts "body" with every request but those of the account and the ticket posts.
        boolean bodyFree = r.path.equals("/account.php") || r.path.equals("/api.php")
                || (r.path.equals("/tickets.php") && (a.equals("new") || a.equals("answer")));
        if (r.method.equals("POST") && !bodyFree && !r.has("body")) {
            return Reply.plain(400, "body missing");
        }
        switch (r.path) {
            case "/account.php": return accounts.account(r, a);
            case "/api.php": return a.equals("pdf55") ? files.pdf55(r) : a.equals("login") ? accounts.login(r) : null;
            case "/pages.php": return a.equals("appupdate") || a.equals("account_list") ? accounts.pages(r, a) : lists.page(r, a);
            case "/request-account.php": return accounts.paymentPage(r, false);
            case "/request-signal.php": return accounts.paymentPage(r, true);
            case "/symbols.php": return market.symbols(r, a);
            case "/market.php": return a.equals("arz") ? lists.rates(r) : market.checks(r, a);
            case "/stats.php": return market.statistics(r);
            case "/indicator.php": return indicators.show(r);
            case "/tse.php": return tse.action(r, a);
            case "/news.php": case "/messages.php": case "/analyses.php": case "/codal.php": case "/codal_search.php":
                return lists.list(r, a);
            case "/tickets.php": return tickets.action(r, a, accounts);
            case "/comments.php": return comments.action(r, a);
            case "/signals.php": return signals.show(r);
            default: break;
        }
        if (r.path.startsWith("/data/")) return market.data(r);
        if (r.path.startsWith("/instrument/")) return indicators.page(r);
        if (r.path.startsWith("/tse/")) return tse.page(r);
        if (r.path.startsWith("/files/")) return files.file(r);
        if (r.path.startsWith("/site")) return lists.site(r);
        return null;
    }

    /** A request: its method, path, query and form fields (x-www-form-urlencoded, UTF-8). */
    static final class Req {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query;
        final Map<String, String> form;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            query = parse(rawQuery);
            form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        Req(String method, String path) {
            this.method = method;
            this.path = path;
            rawQuery = "";
            query = new LinkedHashMap<>();
            form = new LinkedHashMap<>();
        }

        /** Lenient: empty parts ("?&action=new") are skipped, a part without "=" has the value "". */
        static Map<String, String> parse(String text) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String part : text.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                try {
                    map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    map.putIfAbsent(key, value);
                }
            }
            return map;
        }

        String action() {
            return get("action");
        }

        /** "POST /account.php action=login", as requests() lists it. */
        String line() {
            return method + " " + path + (action().isEmpty() ? "" : " action=" + action());
        }

        /** A form field, else a query parameter, else "". */
        String get(String name) {
            String v = form.get(name);
            if (v == null) v = query.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return form.containsKey(name) || query.containsKey(name);
        }

        int pageNo() {
            try {
                return Math.max(1, Integer.parseInt(get("pageno").trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    /** A reply: status, Content-Type and body bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** JSON for the app's StringRequests: UTF-8 bytes and no charset, which they re-decode. */
        static Reply text(Object json) {
            return new Reply(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** JSON for the app's JsonObjectRequest/JsonArrayRequest GETs, which read UTF-8. */
        static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Text that the app shows as it comes (no re-decoding). */
        static Reply plain(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
