/*
 * Robolectric tests that drive the symbol screen against the test server and compare what each tab
 * shows with the server's own data. Each test signs a subscribed user in, builds
 * `activity_show_sahm` through `screen()` with the symbol's extras, clicks a tab with `tab()`,
 * waits with `idleUntil` and reads views by id. Expected values come from `server.data()` through
 * `symbol()` and `history()`. Failures are staged with `server.stop()`, `start()` and
 * `cutReplies()`, and request counts come from the server's request log. The one shared field,
 * `show`, holds the screen's controller so that `closeScreen()` can take it down after every test.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A symbol's screen: a subscribed user signs in through the splash, opens
 * activity_show_sahm as the symbols tab does and picks a tab; each test checks what the tab shows
 * against the server's data.
 */
public class ShowSahmTest extends AppTest {
    /**
     * The phone number `signIn` uses in every test; the second argument, true, asks for a
     * subscribed user.
     */
    private static final String PHONE = "09121112233";
    /**
     * The symbol every test opens; `symbol()` finds it by this isin in the server's data, and
     * `about()` matches list items against it.
     */
    private static final String ISIN = "IRO1ARIN0001";

    /**
     * Set by `screen()` and read by `closeScreen()` and by tests that need the activity again, as
     * `searchesFrom2038On` does with `show.get()`.
     */
    private ActivityController<activity_show_sahm> show;

    @After
    public void closeScreen() {
        // It is still null when a test fails before opening the screen. Pausing, then stopping,
        // then destroying follows the activity's lifecycle order, so the screen's own teardown
        // runs as it would on a device.
        if (show != null) show.pause().stop().destroy();
    }

    /** A subscribed user signs in through the splash, then opens the symbol's screen as the symbols tab does. */
    private activity_show_sahm open() throws Exception {
        // Signing in has to come first, because the screen's requests are made as the signed-in
        // user.
        signIn(PHONE, true);
        return screen(symbol().getString("asset"));
    }

    /** Opens the symbol's screen with the asset type that the caller knows ("0" when it knows none). */
    private activity_show_sahm screen(String asset) throws Exception {
        // The extras are the ones the screen reads: the symbol's name from the server's data, the
        // fixed isin, and the asset value the caller passes.
        // `failedAssetLookupStopsTheSpinner_aPullLoads` passes "0" here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_show_sahm.class)
                .putExtra("namad_title", symbol().getString("namad")).putExtra("isin", ISIN).putExtra("asset", asset);
        // `setup()` takes the activity through create, start and resume and makes it visible, so
        // the first tab's requests are already under way when this returns.
        show = Robolectric.buildActivity(activity_show_sahm.class, intent).setup();
        return show.get();
    }

    private static boolean errorShown() {
        // This is false while no toast has shown, because the latest toast's text is then null and
        // `equals` rejects it.
        return RuntimeEnvironment.getApplication().getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The tab's spinner stops and the error message shows. */
    private static void stopsWithAMessage(SwipeRefreshLayout swipe) throws InterruptedException {
        // The spinner must stop first, because the error toast is checked only after the loading
        // has ended.
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
        assertTrue(errorShown());
    }

    /** How many requests of the kind one 3 s round of the quote's polling sends. */
    private long perRound(String request) throws InterruptedException {
        // The difference between two counts of the server's log gives only the requests sent
        // within this one round. Example: 5 before and 6 after gives 1.
        long before = count(request);
        // Advancing by 3000 ms covers exactly one polling interval of the quote.
        idle(3000);
        // A wall-clock wait, so requests sent from other threads during the round reach the
        // server's log before the second count is taken.
        Thread.sleep(500);
        return count(request) - before;
    }

    private JSONObject symbol() throws Exception {
        // The data is read again on every call, so a change such as `server.setLastTrade` is seen
        // by later calls.
        JSONArray symbols = server.data().getJSONArray("symbols");
        for (int i = 0; i < symbols.length(); i++) {
            if (symbols.getJSONObject(i).getString("isin").equals(ISIN)) return symbols.getJSONObject(i);
        }
        // Fails the test, naming the isin, when the server's data has no such symbol.
        throw new AssertionError(ISIN);
    }

    /** The symbol's days, oldest first: [date, first, high, low, last, close, volume, value, count]. */
    private JSONArray history() throws Exception {
        return symbol().getJSONArray("history");
    }

    /** Clicks the tab at the position in the strip, swiping the strip until it shows, as the user does. */
    private static void tab(activity_show_sahm activity, int position) {
        RecyclerView tabs = activity.findViewById(R.id.RecyclerTabs_ActShowSahm);
        idle(100);
        // The strip starts with its first tab at its right end, so later tabs lie to the left.
        // Each `scrollBy(-100, 0)` reveals more of them, for at most 10 tries (1000 px). If the
        // tab is still not bound after that, `findViewHolderForAdapterPosition` returns null and
        // the click below throws.
        for (int i = 0; i < 10 && tabs.findViewHolderForAdapterPosition(position) == null; i++) {
            tabs.scrollBy(-100, 0);
            idle(100);
        }
        tabs.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The idle lets the click's fragment change and its first requests run before the caller
        // reads the tab.
        idle(100);
    }

    private long count(String request) {
        // Matches whole log entries exactly, so "POST /stats.php action=show" does not count other
        // actions posted to the same script.
        return server.requests().stream().filter(request::equals).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String number(Object value) {
        // Runs the value through the same two `TextFormatter` steps the screen uses for its
        // numbers, so texts can be compared as they are shown. Example: `number(2611)` formats the
        // string "2611".
        return TextFormatter.format(TextFormatter.formatNumber(String.valueOf(value)));
    }

    /** The text of the view id in every row, once the user has scrolled to the end (a last loading row comes and goes). */
    private static List<String> rows(RecyclerView list, int id) {
        // Binding the last row stands in for the user reaching the list's end. The 3 s idle then
        // lets the next page's request finish and its loading row go, so the count below covers
        // only the final rows.
        row(list, list.getAdapter().getItemCount() - 1);
        idle(3000);
        List<String> out = new ArrayList<>();
        // `row` is read for each position, so it is read after any change in the adapter's count
        // caused by paging.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(row(list, i), id));
        return out;
    }

    /** The field of each item of data[key] about the symbol (by namad or isin), newest first by the date field. */
    private List<String> about(String key, String date, String field) throws Exception {
        List<String> out = new ArrayList<>();
        // `newest` gives the items of `data[key]` ordered by the date field, newest first,
        // matching the order the lists show.
        for (JSONObject item : newest(key, date)) {
            // An item belongs to the symbol when its symbol field equals the symbol's name string
            // or its isin equals `ISIN`; items with neither are left out.
            if (item.optString("symbol").equals("وآرین") || item.optString("isin").equals(ISIN)) out.add(item.getString(field));
        }
        return out;
    }

    /** Opens the tab of a paged list, lets it ask for page 2 (empty), checks that paging ends there, returns the list. */
    private RecyclerView pagedList(int position, String request, int listId) throws Exception {
        tab(open(), position);
        // Two requests means page 1 and page 2. `rows` and the test then expect page 2 to be
        // empty.
        assertTrue(idleUntil(() -> count(request) == 2));
        pause(500);
        idle(5000);
        // After a further 500 ms of real time and 5 s of idling the count must still be 2. An
        // empty page 2 must end paging, with no request for page 3.
        assertEquals(2, count(request));
        return activity_show_sahm.currentFragment.getView().findViewById(listId);
    }

    /** The Persian year, month (from 1) and day of a Gregorian date "yyyy-mm-dd". */
    private static int[] persian(String isoDate) {
        // The calendar is in UTC so that the midnight built below never falls on the day before or
        // after.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), new ULocale("fa_IR@calendar=persian"));
        // An epoch day times 86,400,000 ms gives that day's UTC midnight. Example: 1970-01-02 is
        // epoch day 1, which is 86,400,000 ms.
        c.setTimeInMillis(LocalDate.parse(isoDate).toEpochDay() * 86_400_000L);
        // `Calendar.MONTH` counts from 0, so 1 is added to give months from 1; year and day are
        // returned as the calendar gives them.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** A day as the app sends it ("2025-6-1"). */
    private static LocalDate sent(String date) {
        // The app leaves out zero padding, and `LocalDate.parse` would reject "2025-6-1", so the
        // parts are parsed one by one. Example: "2025-6-1" gives 2025-06-01.
        String[] p = date.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** Opens the date picker with the trigger and picks the Persian day of the Gregorian date, as a user does. */
    private static void pickDate(View trigger, String isoDate) {
        int[] p = persian(isoDate);
        trigger.performClick();
        idle(100);
        // The trigger's click opens the picker as an `AlertDialog`; the latest dialog is taken to
        // be that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), pickers);
        // The dialog's first three pickers, in layout order, are set as year, month and day. The
        // month picker takes the month counted from 0, so month 3 is set as 2.
        spin(pickers.get(0), p[0]);
        spin(pickers.get(1), p[1] - 1);
        spin(pickers.get(2), p[2]);
        // Confirming with the positive button is what hands the picked day to the tab.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static void pickers(View view, List<NumberPicker> out) {
        // A depth-first walk in child order, so the pickers are collected in the order the layout
        // places them.
        if (view instanceof NumberPicker) out.add((NumberPicker) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), out);
    }

    private static void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        // `NumberPicker.setValue` does not notify the picker's listener. The listener is therefore
        // called below with the old and new values, as a user's spin would call it, and the
        // dialog's own logic sees the change.
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        // A picker without a listener only keeps the new value.
        if (listener != null) listener.onValueChange(picker, old, value);
    }

    /** Posts the form to the server (URL-encoded, as Volley does) and returns the reply. */
    private static String post(String url, Map<String, String> form) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Pairs are joined with "&", each key and value URL-encoded in UTF-8. Example: {"a":
            // "x y"} gives "a=x+y".
            b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Turning on output makes `HttpURLConnection` send a POST with the body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply throws if the server answers with an error status, which fails the
        // calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void quoteShowsPricesOrderBookAndClients() throws Exception {
        activity_show_sahm activity = open();
        View view = activity_show_sahm.tabFragment1.getView();
        JSONObject s = symbol();
        // The last row of `history()` is the current session; per the history's layout, index 4 is
        // the last price and 5 is the close.
        JSONArray session = history().getJSONArray(history().length() - 1);
        JSONObject clients = s.getJSONObject("clients");
        // The sum of the "is" and "cs" counts, formatted as the screen shows it. Seeing it in that
        // field shows the client data has arrived.
        String sellers = number(clients.getLong("is") + clients.getLong("cs"));
        // This wait runs before the other checks, so they read a tab that has already loaded.
        assertTrue(idleUntil(() -> text(view, R.id.TxtB6R5F1).equals(sellers)));
        assertEquals(TextFormatter.format(s.getString("namad")), text(activity.getWindow().getDecorView(), R.id.TxtSahmName_ActShowSahm));
        // The strip shows its first tab whole at its right end.
        RecyclerView tabs = activity.findViewById(R.id.RecyclerTabs_ActShowSahm);
        // The first tab's right edge equals the strip's width.
        assertEquals(tabs.getWidth(), tabs.findViewHolderForAdapterPosition(0).itemView.getRight());
        assertEquals(number(session.getLong(4)), text(view, R.id.TxtB1R2F3));
        assertEquals(number(session.getLong(5)), text(view, R.id.TxtB1R4F3));
        // The first entry of the server's book; its values at indexes 3 and 2 are compared with
        // the two cells of the book's top row.
        JSONArray best = s.getJSONArray("book").getJSONArray(0);
        assertEquals(number(best.getLong(3)), text(view, R.id.TxtB4R2F3));
        assertEquals(number(best.getLong(2)), text(view, R.id.TxtB4R2F4));
        assertEquals(number(clients.getLong("ibq")), text(view, R.id.TxtB6R2F2));
        // The quote refreshes while the tab shows: a new last trade appears.
        server.setLastTrade(ISIN, 2611);
        // Only a later poll can bring the new price, so this passing shows the polling keeps
        // running while the tab shows.
        assertTrue(idleUntil(() -> text(view, R.id.TxtB1R2F3).equals(number(2611))));
    }

    @Test
    public void failedConfigStopsTheSpinnerWithAMessage() throws Exception {
        signIn(PHONE, true);
        // Stopping the server after sign-in but before the screen opens makes the screen's own
        // first request fail.
        server.stop();
        screen(symbol().getString("asset"));
        stopsWithAMessage(activity_show_sahm.tabFragment1.getView().findViewById(R.id.Swipe_Fr1ActShowSahm));
    }

    @Test
    public void pullsToRefreshKeepOnePollingOfThePrices() throws Exception {
        open();
        SwipeRefreshLayout swipe = activity_show_sahm.tabFragment1.getView().findViewById(R.id.Swipe_Fr1ActShowSahm);
        // Waits for the polling to have started before pulling, so the pulls overlap a running
        // poll.
        assertTrue(idleUntil(() -> count("GET /data/quote") > 0));
        for (int i = 0; i < 3; i++) StockTabsTest.pull(swipe);
        // Four loads of the symbol: one when the screen opens and one for each of the three pulls.
        assertTrue(idleUntil(() -> count("POST /market.php action=show_sahm") == 4));
        pause(500);
        // Even after three reloads a 3 s round holds exactly one quote request, so reloading does
        // not leave an extra polling loop behind.
        assertEquals(1, perRound("GET /data/quote"));
    }

    @Test
    public void failingClientsRequestKeepsOnePollingOfThePrices() throws Exception {
        open();
        assertTrue(idleUntil(() -> count("GET /data/clients") > 0));
        // From here on every reply to the clients request comes back broken.
        server.cutReplies("GET /data/clients", true);
        // Three rounds of failures give any duplicated polling the time to show before the round
        // that is measured.
        for (int i = 0; i < 3; i++) perRound("GET /data/clients");
        // After repeated failed replies a round still holds a single clients request.
        assertEquals(1, perRound("GET /data/clients"));
    }

    /** Opens the history tab and, once it has the history's address, picks the two days; returns the tab's view. */
    private View historyBetween(String from, String to) throws Exception {
        tab(open(), 1);
        View view = activity_show_sahm.tabFragment2.getView();
        // The history's address arrives by this request; the dates are picked only once it is in,
        // and the 300 ms pause lets its reply be handled.
        assertTrue(idleUntil(() -> count("POST /market.php action=history") == 1));
        pause(300);
        pickDate(view.findViewById(R.id.LinDateOne_Fr2ActShowSahm), from);
        pickDate(view.findViewById(R.id.LinDateTwo_Fr2ActShowSahm), to);
        return view;
    }

    @Test
    public void historyBetweenTwoPickedPersianDates() throws Exception {
        JSONArray h = history();
        // Days 10 to 19 of the history, both included, are ten days.
        String from = h.getJSONArray(10).getString(0), to = h.getJSONArray(19).getString(0);
        View view = historyBetween(from, to);
        view.findViewById(R.id.RelSearch_Fr2ActShowSahm).performClick();
        RecyclerView list = view.findViewById(R.id.RecyclerHistory_Fr2ActShowSahm);
        View progress = view.findViewById(R.id.LinProgBar_Frg2ActShowSahm);
        assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE));
        Map<String, String> asked = server.lastRequest("GET /data/history");
        // Checks the days as the app sent them, parsed by `sent()`, against the picked Gregorian
        // dates.
        assertEquals(LocalDate.parse(from), sent(asked.get("from")));
        assertEquals(LocalDate.parse(to), sent(asked.get("to")));
        // The ten days between, newest first, with their Persian dates.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int k : new int[]{0, 9}) {
            // Row k holds day 19 − k, so row 0 is day 19 (the newest) and row 9 is day 10.
            JSONArray day = h.getJSONArray(19 - k);
            int[] p = persian(day.getString(0));
            View row = row(list, k);
            // The Persian date is built from plain ints without zero padding, for example
            // year/1/5, then formatted as the screen formats it.
            assertEquals(TextFormatter.format(p[0] + "/" + p[1] + "/" + p[2]), text(row, R.id.TxtB1R2F3));
            // Index 5 of the day is compared with this row's field.
            assertEquals(TextFormatter.format(day.getString(5)), text(row, R.id.TxtB1R2F1));
        }
        View row = row(list, 0);
        row.findViewById(R.id.RelMain).performClick();
        // A click on the row's main part shows its detail rows, and a second click hides them
        // again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.LinB1R3).getVisibility());
        row.findViewById(R.id.RelMain).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.LinB1R3).getVisibility());
        // Expanded, the day keeps its rows when the list scrolls away and back, and no other day
        // gets them from a reused row.
        row.findViewById(R.id.RelMain).performClick();
        // Reading rows 1 to 9 binds them in turn, moving row 0 away. None of them may show detail
        // rows, even where its view was reused from the expanded row.
        for (int k = 1; k < 10; k++) assertEquals(View.GONE, row(list, k).findViewById(R.id.LinB1R3).getVisibility());
        // Row 0 must still be expanded when it is bound again.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.LinB1R3).getVisibility());
    }

    @Test
    public void searchesFrom2038On() throws Exception {
        // Both dates lie in 2040, past the point where a signed 32-bit count of seconds since 1970
        // runs out in 2038. The server holds no days there, so success shows as each tab's empty
        // text rather than as an error.
        View history = historyBetween("2040-01-01", "2040-02-01");
        history.findViewById(R.id.RelSearch_Fr2ActShowSahm).performClick();
        assertTrue(idleUntil(() -> history.findViewById(R.id.TxtEmpty_Fr2ActShowSahm).getVisibility() == View.VISIBLE));
        // The same range is then searched on the statistics tab at position 4, reached through the
        // activity that `show` still holds.
        tab(show.get(), 4);
        View stats = activity_show_sahm.tabFragment5.getView();
        pickDate(stats.findViewById(R.id.LinDateOne_Fr5ActShowSahm), "2040-01-01");
        pickDate(stats.findViewById(R.id.LinDateTwo_Fr5ActShowSahm), "2040-02-01");
        stats.findViewById(R.id.RelSearch_Fr5ActShowSahm).performClick();
        assertTrue(idleUntil(() -> stats.findViewById(R.id.TxtEmpty_Fr5ActShowSahm).getVisibility() == View.VISIBLE));
    }

    @Test
    public void failedHistorySearchHidesTheSpinnerWithAMessage() throws Exception {
        View view = historyBetween(history().getJSONArray(10).getString(0), history().getJSONArray(19).getString(0));
        // The server stops after the dates are picked, so only the search itself fails.
        server.stop();
        view.findViewById(R.id.RelSearch_Fr2ActShowSahm).performClick();
        assertTrue(idleUntil(() -> view.findViewById(R.id.LinProgBar_Frg2ActShowSahm).getVisibility() == View.GONE));
        assertTrue(errorShown());
    }

    @Test
    public void messagesAboutTheSymbol() throws Exception {
        RecyclerView list = pagedList(2, "POST /messages.php action=search", R.id.RecyclerPayam_Fr3ShowSahm);
        // The list's titles must equal the symbol's messages, newest first, across all the pages
        // that were loaded.
        assertEquals(about("messages", "date", "title"), rows(list, R.id.TxtMail_ItemPayam));
    }

    /** What a scroll at the list's end does (these lists are too short to scroll): the list's scroll listeners run. */
    private static void scrolled(RecyclerView list) throws Exception {
        // Reads the list's private `mScrollListeners` field by reflection. The field is null when
        // no scroll listener was ever added, and the loop would then throw.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        // A downward scroll of 1 px (dy = 1) is what the listeners check for at the end of a list.
        for (Object listener : (List<?>) listeners.get(list)) ((RecyclerView.OnScrollListener) listener).onScrolled(list, 0, 1);
    }

    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        activity_show_sahm activity = open();
        // These three arrays run in step: tab position, the request its list pages with, and the
        // list's view id, all for the same k.
        int[] positions = {2, 7, 8};
        String[] requests = {"POST /messages.php action=search", "POST /analyses.php action=search", "POST /codal_search.php action=search"};
        int[] lists = {R.id.RecyclerPayam_Fr3ShowSahm, R.id.RecyclerTahlil_Fr6ShowSahm, R.id.RecyclerCodal_Fr7ShowSahm};
        for (int k = 0; k < 3; k++) {
            tab(activity, positions[k]);
            RecyclerView list = activity_show_sahm.currentFragment.getView().findViewById(lists[k]);
            // Page 1 has shown once the list has items, so the request for page 2 follows.
            assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 0));
            // Page 2 is asked for once page 1 shows; the network is down by then.
            server.stop();
            assertTrue(idleUntil(ShowSahmTest::errorShown));
            // Clearing the toast makes the next round's `errorShown` wait for a new toast rather
            // than pass on this one.
            ShadowToast.reset();
            server.start();
            String request = requests[k];
            // The page that failed is asked for again only when the user scrolls again at the end.
            scrolled(list);
            assertTrue(idleUntil(() -> count(request) == 2));
            // The retry asks for page 2 again, not page 3, so the page that failed is not skipped.
            assertEquals(request, "2", server.lastRequest(request).get("pageno"));
        }
    }

    @Test
    public void indicatorPageReadAndPostedBack() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 3);
        View view = activity_show_sahm.tabFragment4.getView();
        // The last field of the tab having text shows the indicator page's reply has been applied.
        assertTrue(idleUntil(() -> text(view, R.id.TxtB45R2F4).length() > 0));
        Map<String, String> posted = server.lastRequest("POST /indicator.php action=show");
        // The posted data carries one entry in "days" for every day of the symbol's history.
        assertEquals(history().length(), new JSONObject(posted.get("data")).getJSONArray("days").length());
        // Posting the form the app sent straight to the same endpoint gives the reply the app got.
        // The tab is then checked against that reply rather than against fixed values.
        JSONObject expected = new JSONObject(post(MyService.indicatorEndpoint + "action=show", posted));
        JSONObject navasan = expected.getJSONArray("navasan").getJSONObject(0), hajm = expected.getJSONArray("hajm").getJSONObject(0);
        JSONObject avg = expected.getJSONArray("avg").getJSONObject(0), hemayat = expected.getJSONArray("hemayat").getJSONObject(0);
        // Name and value are compared as one string, so both fields must match in the same order.
        assertEquals(navasan.getString("name") + navasan.getString("value"), text(view, R.id.TxtB1R2F1) + text(view, R.id.TxtB1R2F2));
        assertEquals(hajm.getString("name") + hajm.getString("value"), text(view, R.id.TxtB2R2F1) + text(view, R.id.TxtB2R2F2));
        assertEquals(avg.getString("value") + avg.getString("distance"), text(view, R.id.TxtB3R2F2) + text(view, R.id.TxtB3R2F3));
        assertEquals(TextFormatter.format(hemayat.getString("P")), text(view, R.id.TxtB41R2F4));
    }

    @Test
    public void failedIndicatorPageStopsTheSpinnerWithAMessage() throws Exception {
        activity_show_sahm activity = open();
        server.stop();
        tab(activity, 3);
        // The server is down before the tab opens, so the indicator request itself fails.
        stopsWithAMessage(activity_show_sahm.tabFragment4.getView().findViewById(R.id.Swipe));
    }

    @Test
    public void brokenIndicatorReplyStopsTheSpinnerWithAMessage() throws Exception {
        activity_show_sahm activity = open();
        // The request reaches the server but its reply comes back broken, so the failure is in
        // reading the reply rather than in the network.
        server.cutReplies("POST /indicator.php action=show", true);
        tab(activity, 3);
        stopsWithAMessage(activity_show_sahm.tabFragment4.getView().findViewById(R.id.Swipe));
    }

    @Test
    public void failedAssetLookupStopsTheSpinner_aPullLoads() throws Exception {
        signIn(PHONE, true);
        // Opening with asset "0" means the tab must ask for the asset type before it can load.
        // With the server stopped, that request is the one that fails.
        activity_show_sahm activity = screen("0");
        server.stop();
        tab(activity, 3);
        View view = activity_show_sahm.tabFragment4.getView();
        SwipeRefreshLayout swipe = view.findViewById(R.id.Swipe);
        // The spinner has to stop on the failure; the test would time out here if it kept
        // spinning.
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
        server.start();
        // After the restart a pull alone has to redo the asset request and load the page.
        StockTabsTest.pull(swipe);
        assertTrue(idleUntil(() -> text(view, R.id.TxtB45R2F4).length() > 0));
    }

    @Test
    public void statisticsOverTwoPickedPersianDates() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 4);
        View view = activity_show_sahm.tabFragment5.getView();
        JSONArray h = history();
        long value = 0, volume = 0, last = 0;
        // Sums days 5 to 14, ten days. Index 4 (last price) is summed for the average, 6 for
        // volume and 7 for value.
        for (int i = 5; i <= 14; i++) {
            last += h.getJSONArray(i).getLong(4);
            volume += h.getJSONArray(i).getLong(6);
            value += h.getJSONArray(i).getLong(7);
        }
        pickDate(view.findViewById(R.id.LinDateOne_Fr5ActShowSahm), h.getJSONArray(5).getString(0));
        pickDate(view.findViewById(R.id.LinDateTwo_Fr5ActShowSahm), h.getJSONArray(14).getString(0));
        view.findViewById(R.id.RelSearch_Fr5ActShowSahm).performClick();
        String total = TextFormatter.format(String.valueOf(value));
        assertTrue(idleUntil(() -> text(view, R.id.TxtB1R11F1).equals(total)));
        assertEquals(TextFormatter.format(String.valueOf(volume)), text(view, R.id.TxtB1R12F1));
        // The average of the ten last prices, rounded. Example: a sum of 26,105 gives 2610.5,
        // which `Math.round` makes 2611.
        assertEquals(String.valueOf(Math.round(last / 10.0)), text(view, R.id.TxtB1R1F1));
        Map<String, String> asked = server.lastRequest("POST /stats.php action=show");
        // The stats request names the start day "fr" and the end day "to".
        assertEquals(LocalDate.parse(h.getJSONArray(5).getString(0)), sent(asked.get("fr")));
        assertEquals(LocalDate.parse(h.getJSONArray(14).getString(0)), sent(asked.get("to")));
        // A broken reply ends the loading too, with the error toast.
        server.cutReplies("POST /stats.php action=show", true);
        view.findViewById(R.id.RelSearch_Fr5ActShowSahm).performClick();
        View progress = view.findViewById(R.id.LinProgBar_Frg5ActShowSahm);
        // Right after the click the progress bar shows, so the check that follows shows it is
        // hidden again.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(idleUntil(() -> progress.getVisibility() == View.GONE));
        assertEquals(activity.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrReversedDatesWarnAndSendNothing_emptyRangeShowsEmptyText() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 4);
        View view = activity_show_sahm.tabFragment5.getView();
        JSONArray h = history();
        View search = view.findViewById(R.id.RelSearch_Fr5ActShowSahm);
        search.performClick();
        // The first warning comes when no date has been picked.
        assertEquals("لطغا تاریخ ابتدا و انتهای تاریخچه را انتخاب نمایید", ShadowToast.getTextOfLatestToast());
        pickDate(view.findViewById(R.id.LinDateOne_Fr5ActShowSahm), h.getJSONArray(14).getString(0));
        // Day 14 is picked as the start and day 5 as the end, so the start is later than the end.
        pickDate(view.findViewById(R.id.LinDateTwo_Fr5ActShowSahm), h.getJSONArray(5).getString(0));
        search.performClick();
        assertEquals("تاریخ ابتدا نمی تواند بزرگتر از تاریخ انتها باشد", ShadowToast.getTextOfLatestToast());
        pause(500);
        // Neither warning sends a stats request, even after half a second.
        assertEquals(0, count("POST /stats.php action=show"));
        // A range before the first held day has no trades.
        String before = LocalDate.parse(h.getJSONArray(0).getString(0)).minusDays(3).toString();
        pickDate(view.findViewById(R.id.LinDateOne_Fr5ActShowSahm), before);
        pickDate(view.findViewById(R.id.LinDateTwo_Fr5ActShowSahm), before);
        search.performClick();
        assertTrue(idleUntil(() -> view.findViewById(R.id.TxtEmpty_Fr5ActShowSahm).getVisibility() == View.VISIBLE));
    }

    @Test
    public void individualInstitutionalFromTheTsePage() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 6);
        RecyclerView list = activity_show_sahm.tabFragment7.getView().findViewById(R.id.Recycler_Fr667ShowSahm);
        // The list holds 12 items once the exchange page has been read.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 12));
        JSONObject clients = symbol().getJSONObject("clients");
        // The session date without its hyphens. Example: "2025-06-01" gives "20250601".
        String session = history().getJSONArray(history().length() - 1).getString(0).replace("-", "");
        // The data the app posts back begins with the session date, then the "ib" and "cb" values,
        // comma separated.
        assertTrue(server.lastRequest("POST /tse.php action=set_data_hagighogog").get("data").startsWith(session + "," + clients.getLong("ib") + "," + clients.getLong("cb")));
        // Today's group: individual and institutional buyers and sellers, count and volume.
        String[] keys = {"ib", "cb", "is", "cs"};
        for (int k = 0; k < 4; k++) {
            View row = row(list, k);
            // Row k shows the value of `keys[k]` in its first field and the value of the key with
            // "q" added in its second.
            assertEquals(clients.getString(keys[k]), text(row, R.id.Txt1_ItemHogugiHagigi));
            assertEquals(clients.getString(keys[k] + "q"), text(row, R.id.Txt2_ItemHogugiHagigi));
        }
        assertEquals("امروز", text(row(list, 0), R.id.TxtTime_ItemHogugiHagigi));
    }

    /** Opens the tab whose task reads the exchange's page, with the server down by the time the task runs; returns its spinner. */
    private SwipeRefreshLayout tsePageFails(int position) throws Exception {
        activity_show_sahm activity = open();
        // The list is synchronized because `overrideExecutor` hands tasks to it and the test
        // thread reads it while waiting.
        List<Runnable> tasks = Collections.synchronizedList(new ArrayList<>());
        // Tasks are collected instead of run, so the test chooses when the tab's task starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        tab(activity, position);
        assertTrue(idleUntil(() -> !tasks.isEmpty()));
        // The server stops after the task is queued but before it runs, so its read of the page
        // fails.
        server.stop();
        // Runs the first task on a real thread, as the executor would.
        new Thread(tasks.get(0)).start();
        return activity_show_sahm.currentFragment.getView().findViewById(R.id.Swipe);
    }

    @Test
    public void failedTsePageStopsTheIndividualInstitutionalSpinnerWithAMessage() throws Exception {
        stopsWithAMessage(tsePageFails(6));
    }

    @Test
    public void statsPlusFromTheTsePage() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 5);
        RecyclerView list = activity_show_sahm.tabFragment6.getView().findViewById(R.id.Recycler_Fr66ShowSahm);
        // The list holds 14 items once the exchange page has been read.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 14));
        JSONArray session = history().getJSONArray(history().length() - 1);
        // The posted data starts with the key "LastTradePrice", a comma, the session's last price
        // and a semicolon.
        assertTrue(server.lastRequest("POST /tse.php action=set_data").get("data").startsWith("LastTradePrice," + session.getLong(4) + ";"));
        assertEquals("آخرین معامله", text(row(list, 0), R.id.TxtTitle_AmarPlus));
        // Row 0 shows the last price and row 1 the close, in the `formatNumber` form.
        assertEquals(TextFormatter.formatNumber(session.getString(4)), text(row(list, 0), R.id.TxtNumber_AmarPlus));
        assertEquals(TextFormatter.formatNumber(session.getString(5)), text(row(list, 1), R.id.TxtNumber_AmarPlus));
    }

    @Test
    public void failedTsePageStopsTheStatsPlusSpinnerWithAMessage() throws Exception {
        stopsWithAMessage(tsePageFails(5));
    }

    @Test
    public void usersAnalysesOfTheSymbol() throws Exception {
        RecyclerView list = pagedList(7, "POST /analyses.php action=search", R.id.RecyclerTahlil_Fr6ShowSahm);
        assertEquals(about("analyses", "date", "title"), rows(list, R.id.TxtTitle_ItemTahlil));
    }

    @Test
    public void codalAnnouncementsUntilNoMore() throws Exception {
        RecyclerView list = pagedList(8, "POST /codal_search.php action=search", R.id.RecyclerCodal_Fr7ShowSahm);
        List<String> titles = new ArrayList<>();
        // Each title is shown with a suffix string added, so the expected titles get the same
        // suffix.
        for (String title : about("codal", "published", "title")) titles.add(title + " (وآرین)");
        assertEquals(titles, rows(list, R.id.TxtTitle_ItemCodal));
        row(list, 0).performClick();
        // A click on the newest announcement opens `activity_show_web`.
        Intent page = shadowOf(show.get()).getNextStartedActivity();
        assertEquals(activity_show_web.class.getName(), page.getComponent().getClassName());
        // Its page address is `MyService.baseUrl`, then "site/codal/", then the newest
        // announcement's id.
        assertEquals(MyService.baseUrl + "site/codal/" + about("codal", "published", "id").get(0), page.getStringExtra("weburl"));
    }

    @Test
    public void chatListsSendsRepliesAndPictures() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 9);
        RecyclerView list = activity_show_sahm.tabFragment10.getView().findViewById(R.id.RecyclerMsg_Fr8ActShowSahm);
        List<String> chat = about("comments", "date", "des");
        // Waits for the whole chat before checking its rows and sending.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == chat.size()));
        // Newest first in the list, which the reversed layout shows at the bottom.
        assertEquals(chat, rows(list, R.id.TxtDes_ItemGap));
        View view = activity_show_sahm.tabFragment10.getView();
        ((EditText) view.findViewById(R.id.ETxtMsg_Fr8ActShowSahm)).setText("سلام");
        view.findViewById(R.id.RelSend_Fr8ActShowSahm).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == chat.size() + 1));
        // The sent message is listed first, as a line of "#" and the symbol's name string followed
        // by the typed text.
        assertEquals("#وآرین\nسلام", text(row(list, 0), R.id.TxtDes_ItemGap));
        // The comment's menu starts a reply, which carries the comment's id and text.
        row(list, 1).findViewById(R.id.MainRel_ItemGap).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_gap_reply));
        String father = chat.get(0);
        assertEquals("پاسخ به : " + father, text(view, R.id.TxtReplyShow_Fr8ActShowSahm));
        ((EditText) view.findViewById(R.id.ETxtMsg_Fr8ActShowSahm)).setText("بله");
        view.findViewById(R.id.RelSend_Fr8ActShowSahm).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == chat.size() + 2));
        Map<String, String> reply = server.lastRequest("POST /comments.php action=new");
        // The reply request carries the parent's text as "father_tit" and its author as
        // "father_name".
        assertEquals(father, reply.get("father_tit"));
        assertEquals(about("comments", "date", "name").get(0), reply.get("father_name"));
        assertFalse(reply.get("child_id").isEmpty());
        // The new reply's row shows the parent's text in its reply field.
        assertEquals(father, text(row(list, 0), R.id.TxtDesReply_ItemGap));
        // A picture alone, picked from the gallery, is sent as base64 and listed back.
        attachPicture(activity, view);
        // Nothing is typed this time: the field is empty after the last send, so only the picture
        // goes.
        view.findViewById(R.id.RelSend_Fr8ActShowSahm).performClick();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == chat.size() + 3));
        assertFalse(server.lastRequest("POST /comments.php action=new").get("image").isEmpty());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ImgAttach_ItemGap).getVisibility());
    }

    /** Picks a small picture from the gallery with the chat's attach button, as the user does. */
    private static void attachPicture(Activity activity, View chat) {
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // A 4×4 bitmap compressed as JPEG at quality 90 gives the picture's bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Registering the bytes under the address lets the app open the picked address through its
        // content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        chat.findViewById(R.id.RelAttach_Fr8ActShowSahm).performClick();
        // The gallery intent the attach button started is answered with RESULT_OK and the
        // picture's address, as the gallery would answer it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void chatPollsAgainAfterAFailedPoll() throws Exception {
        tab(open(), 9);
        assertTrue(idleUntil(() -> count("POST /comments.php action=search") > 0));
        server.stop();
        // The error toast shows that a poll failed while the server was down.
        assertTrue(idleUntil(ShowSahmTest::errorShown));
        server.start();
        // Counting again from after the restart, a later poll shows polling picks up again after
        // the failure.
        long before = count("POST /comments.php action=search");
        assertTrue(idleUntil(() -> count("POST /comments.php action=search") > before));
    }

    @Test
    public void failedSendKeepsTheTextAndPictureAndShowsSendAgain() throws Exception {
        activity_show_sahm activity = open();
        tab(activity, 9);
        View view = activity_show_sahm.tabFragment10.getView();
        assertTrue(idleUntil(() -> count("POST /comments.php action=search") > 0));
        server.stop();
        EditText input = view.findViewById(R.id.ETxtMsg_Fr8ActShowSahm);
        input.setText("سلام");
        // Both text and picture are set while the server is down, so the send fails with both
        // attached.
        attachPicture(activity, view);
        view.findViewById(R.id.RelSend_Fr8ActShowSahm).performClick();
        // After the failure the send icon returns and the progress is hidden, so the user can send
        // again.
        assertTrue(idleUntil(() -> view.findViewById(R.id.ImgRelSend_Fr8ShowSahm).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view.findViewById(R.id.ProgRelSend_Fr8ShowSahm).getVisibility());
        assertEquals("سلام", input.getText().toString());
        // Sent again once the network is back, with the picture.
        server.start();
        view.findViewById(R.id.RelSend_Fr8ActShowSahm).performClick();
        // The first send never reached the stopped server, so the resend is the only "new" request
        // in the log. Its non-empty "image" shows the picture was kept.
        assertTrue(idleUntil(() -> count("POST /comments.php action=new") == 1));
        assertFalse(server.lastRequest("POST /comments.php action=new").get("image").isEmpty());
    }
}
