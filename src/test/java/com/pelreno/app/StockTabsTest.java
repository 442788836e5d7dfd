/*
 * Exercises the market tabs under Robolectric on a very tall screen, so that each list lays out
 * all its rows as children. Covered are the filter tab and its paged filter gram, the symbols tab
 * with search and favourite stars, and the watch list with price polling, removal, refresh and
 * adding back. It also covers the access box that closes tabs to users without access. Expected
 * rows are never written out by hand: namads and namad recompute them from the JSON the server
 * holds, and setLastTrade changes that data mid-test. ThreadedFilter with searchWhileUiBusy makes
 * search results arrive as on a device, posted back to the UI thread.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelreno.app.fragments.StockListFragment;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleFunction;

/** The filter tab, the symbols tab, the watch list and the closed gate. */
@Config(qualifiers = "w360dp-h1400dp")
public class StockTabsTest extends AppTest {
    /**
     * Two symbols used across the tests; the watch list stores each one in the "Favs" preferences
     * with the ISIN as both key and value.
     */
    static final String ARIN = "IRO1ARIN0001", DLBZ = "IRO3DLBZ0001";

    /** The texts of one view id in the list's shown rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        // Only rows currently laid out as children are read, not the adapter's whole data. Rows
        // without the id are skipped, so they add no entry.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) out.add(text.getText().toString());
        }
        return out;
    }

    /** The shown row whose view id reads text. */
    static View row(RecyclerView list, int id, String text) {
        // Throws an AssertionError naming the text when no shown row matches, so a missing row
        // fails right at the lookup.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not shown");
    }

    /** The held symbols' namads with metric > 0, highest first; all of them in order when metric is null. */
    List<String> namads(ToDoubleFunction<JSONObject> metric) {
        // A metric of null keeps every symbol in the server's order. Otherwise only symbols whose
        // metric is above zero are kept, sorted from highest to lowest. For example, values 3, 0
        // and 5 for A, B and C give [C, A]: B is dropped. List.sort is stable, so equal values
        // keep the server's order.
        JSONArray symbols = server.data().optJSONArray("symbols");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < symbols.length(); i++) {
            if (metric == null || metric.applyAsDouble(symbols.optJSONObject(i)) > 0) chosen.add(symbols.optJSONObject(i));
        }
        if (metric != null) chosen.sort((a, b) -> Double.compare(metric.applyAsDouble(b), metric.applyAsDouble(a)));
        List<String> out = new ArrayList<>();
        for (JSONObject s : chosen) out.add(s.optString("namad"));
        return out;
    }

    String namad(String isin) {
        JSONArray symbols = server.data().optJSONArray("symbols");
        // Returns the namad of the first symbol with this ISIN, or null if the server holds none.
        for (int i = 0; i < symbols.length(); i++) if (symbols.optJSONObject(i).optString("isin").equals(isin)) return symbols.optJSONObject(i).optString("namad");
        return null;
    }

    static SearchView search(Toolbar toolbar) {
        // The search view is the action view of the toolbar's search item. Callers wait until that
        // item exists, since the toolbar's menu may not be inflated yet.
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** What a pull on the list does: the spinner shows and the screen's refresh listener runs. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // A real swipe shows the spinner and then calls the layout's private listener. Reading
        // that field by reflection lets the test do the same without a touch gesture, because
        // setRefreshing alone does not call the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static String started(android.app.Activity activity) {
        // Consumes the next started intent, and returns null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void filterTabListsEachTypeFromTheServerAndPagesTheFilterGram() throws Exception {
        signIn("09121111111", true);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag3);
        idle(100);
        View tab = activity_main.thirdFragment.getView();
        RecyclerView rows = tab.findViewById(R.id.Recycler_ActFilters);

        // Type 1 opens by itself: both markets' symbols with buyers queued, by the queue's value.
        List<String> queued = namads(s -> s.optJSONArray("book").optJSONArray(0).optDouble(1) * s.optJSONArray("book").optJSONArray(0).optDouble(2));
        // A check on the seed data itself, so that the expected list does include دالبرز.
        assertTrue(queued.contains("دالبرز"));
        assertTrue(idleUntil(() -> texts(rows, R.id.Txt1_ItemFilter).equals(queued)));

        // Another type from the menu, computed from the server's state as it now is.
        server.setLastTrade(ARIN, 2658);
        tab.findViewById(R.id.RelSelectFilter_ActFilter).performClick();
        // The type label asserted below confirms which menu entry this click picked.
        tab.findViewById(R.id.ListWeekTab3_Frg3).findViewById(4).performClick();
        List<String> rising = namads(s -> {
            JSONArray h = s.optJSONArray("history");
            // The last history row's field 4 divided by the previous row's field 5, minus one. For
            // example, 105 over 100 gives 0.05 and the symbol is kept; equal values give 0 and it
            // is dropped.
            return h.optJSONArray(h.length() - 1).optDouble(4) / h.optJSONArray(h.length() - 2).optDouble(5) - 1;
        });
        // Checks the seed data once more: with the new last trade, وآرین must come second.
        assertEquals("وآرین", rising.get(1));
        assertTrue(idleUntil(() -> texts(rows, R.id.Txt1_ItemFilter).equals(rising)));
        assertEquals("بیشترین درصد افزایش", ((TextView) tab.findViewById(R.id.TxtSelectWeek_ActFilters)).getText().toString());

        // The filter-gram tab shows its first page on opening, and the next one at the list's end.
        tab.findViewById(R.id.TabFaraB_Frg3).performClick();
        RecyclerView gram = tab.findViewById(R.id.RecyclerTahlil_FilterGram);
        // The first page holds ten rows. Scrolling to row 9 reaches the list's end, after which
        // the count must grow to every entry the server holds.
        assertTrue(idleUntil(() -> gram.getAdapter().getItemCount() == 10));
        JSONArray held = server.data().optJSONArray("filterGram");
        gram.scrollToPosition(9);
        assertTrue(idleUntil(() -> gram.getAdapter().getItemCount() == held.length()));
    }

    @Test
    public void symbolsTabListsSearchesStarsAndOpensSymbolAndWatchList() throws Exception {
        activity_main main = signIn("09121111112", true);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag4);
        idle(100);
        View tab = activity_main.fourthFragment.getView();
        RecyclerView rows = tab.findViewById(R.id.RecyclerList_Frg4);
        // A null metric keeps all symbols in server order, which the tab must show before any
        // search.
        List<String> all = namads(null);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemSahm).equals(all)));

        Toolbar toolbar = tab.findViewById(R.id.toolbar_frg);
        assertTrue(idleUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null));
        // Setting the query without submitting still filters as if typed; this prefix matches one
        // symbol.
        search(toolbar).setQuery("فپ", false);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemSahm).equals(Collections.singletonList("فپارس"))));
        // An empty query must bring back every row, in the original order.
        search(toolbar).setQuery("", false);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemSahm).equals(all)));

        // The star adds the symbol to the favourites, and a second tap takes it off.
        View arin = row(rows, R.id.TxtNamad_ItemSahm, "وآرین");
        SharedPreferences favs = main.getSharedPreferences("Favs", Context.MODE_PRIVATE);
        arin.findViewById(R.id.RelImgStar_ItemSahm).performClick();
        // The star stores the ISIN under its own key in the "Favs" preferences.
        assertEquals(ARIN, favs.getString(ARIN, null));
        ImageView star = arin.findViewById(R.id.ImgStar_ItemSahm);
        // The icon is checked by the resource it was made from: one drawable when added, another
        // when taken off.
        assertEquals(R.drawable.added_didban, shadowOf(star.getDrawable()).getCreatedFromResId());
        arin.findViewById(R.id.RelImgStar_ItemSahm).performClick();
        // Taking a favourite off writes an empty string rather than removing the key, so the read
        // returns "" and not the null default.
        assertEquals("", favs.getString(ARIN, null));
        assertEquals(R.drawable.add_didban, shadowOf(star.getDrawable()).getCreatedFromResId());

        arin.findViewById(R.id.MainRel_ItemSahm).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_show_sahm.class.getName(), show.getComponent().getClassName());
        // The symbol screen gets the namad, the ISIN and an asset value as string extras, all
        // compared exactly.
        assertEquals(Arrays.asList("وآرین", ARIN, "1001"),
                Arrays.asList(show.getStringExtra("namad_title"), show.getStringExtra("isin"), show.getStringExtra("asset")));

        // The watch-list menu item must be visible on this tab, and clicking it starts
        // activity_didban.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_didban).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_didban);
        assertEquals(activity_didban.class.getName(), started(main));
    }

    @Test
    public void watchListPollsPricesSearchesRemovesOpensAndAdds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences favs = context.getSharedPreferences("Favs", Context.MODE_PRIVATE);
        // Written with commit, which is synchronous, so the activity built below reads both
        // favourites.
        favs.edit().putString(ARIN, ARIN).putString(DLBZ, DLBZ).commit();
        List<String> asked = new ArrayList<>();
        // The expected order is the order of the keys that getAll returns, not the order they were
        // put in.
        for (String isin : favs.getAll().keySet()) asked.add(namad(isin));

        // Reset so that the loop below waits for this activity's own reply, not for a value left
        // by an earlier test.
        activity_didban.checkCode = null;
        activity_didban didban = Robolectric.buildActivity(activity_didban.class).setup().get();
        // The prices load 1.5 s after the check reply: let the reply in first.
        for (int i = 0; i < 500 && activity_didban.checkCode == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RecyclerView rows = didban.findViewById(R.id.RecyclerDidban_ActDidban);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemDidban).equals(asked)));
        TextView arinPrice = row(rows, R.id.TxtNamad_ItemDidban, "وآرین").findViewById(R.id.TxtPrice_ItemDidban);
        // The price is formatted with the same TextFormatter calls the screen uses, so only the
        // value is compared.
        assertEquals(TextFormatter.format(TextFormatter.formatNumber("2530")), arinPrice.getText().toString());

        // A new last trade on the server shows after the next poll.
        server.setLastTrade(ARIN, 2600);
        // The polling picks up the server's new last trade without any user action.
        assertTrue(idleUntil(() -> arinPrice.getText().toString().equals(TextFormatter.format(TextFormatter.formatNumber("2600")))));

        Toolbar toolbar = didban.findViewById(R.id.toolbar_ActDidban);
        search(toolbar).setQuery("دال", false);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemDidban).equals(Collections.singletonList("دالبرز"))));
        search(toolbar).setQuery("", false);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemDidban).equals(asked)));

        // Remove a row between two polls (a poll in flight would put it back): it stays gone from the next polls.
        didban.lastResponse = null;
        assertTrue(idleUntil(() -> didban.lastResponse != null));
        row(rows, R.id.TxtNamad_ItemDidban, "وآرین").findViewById(R.id.RelBtnDel_ItemDidban).performClick();
        // Removal writes the empty string into the preferences, just as taking off the star does.
        assertEquals("", favs.getString(ARIN, null));
        int polls = Collections.frequency(server.requests(), "GET /data/prices");
        // Waiting for two more price polls means at least one poll started wholly after the
        // removal, so a reappearing row would show by now.
        assertTrue(idleUntil(() -> Collections.frequency(server.requests(), "GET /data/prices") >= polls + 2));
        assertEquals(Collections.singletonList("دالبرز"), texts(rows, R.id.TxtNamad_ItemDidban));

        SwipeRefreshLayout swipe = didban.findViewById(R.id.Swipe);
        pull(swipe);
        // The pull must stop the spinner and send the watch-list action a second time, the first
        // being the initial load.
        assertTrue(idleUntil(() -> !swipe.isRefreshing() && Collections.frequency(server.requests(), "POST /market.php action=didban") == 2));

        // With وآرین removed, the only row left is دالبرز.
        rows.getChildAt(0).findViewById(R.id.MainRel_ItemDidban).performClick();
        Intent show = shadowOf(didban).getNextStartedActivity();
        assertEquals(activity_show_sahm.class.getName(), show.getComponent().getClassName());
        assertEquals(Arrays.asList("دالبرز", DLBZ), Arrays.asList(show.getStringExtra("namad_title"), show.getStringExtra("isin")));

        // The button opens the list of all symbols, where one is added back.
        didban.findViewById(R.id.FloatBasket_ActDidban).performClick();
        Intent add = shadowOf(didban).getNextStartedActivity();
        assertTrue(didban.isFinishing());
        activity_list_sahm list = Robolectric.buildActivity(activity_list_sahm.class, add).setup().get();
        RecyclerView all = list.findViewById(R.id.RecyclerList_ActListSahm);
        // The full list shows every symbol in server order.
        assertTrue(idleUntil(() -> texts(all, R.id.TxtNamad_ItemListV2).equals(namads(null))));
        View arin = row(all, R.id.TxtNamad_ItemListV2, "وآرین");
        arin.findViewById(R.id.RelAdd_ItemListV2).performClick();
        assertEquals(ARIN, favs.getString(ARIN, null));
        // After adding, the row's button text switches to the remove label.
        assertEquals("حذف", ((TextView) arin.findViewById(R.id.TxtInsert_ItemListV2)).getText().toString());
        list.onBackPressed();
        // Going back from the list starts the watch list again, since it was finished when the
        // list opened.
        assertEquals(activity_didban.class.getName(), started(list));
    }

    @Test
    public void watchListAsksPricesOnlyOnceTheStatusReplyHasCome() throws Exception {
        // A single favourite, so only one row is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("Favs", Context.MODE_PRIVATE).edit().putString(ARIN, ARIN).commit();
        activity_didban.checkCode = null;
        activity_didban didban;
        synchronized (replies()) { // the server answers nothing for 2 s
            didban = Robolectric.buildActivity(activity_didban.class).setup().get();
            // The idle runs two seconds of the screen's scheduled work while no reply can arrive.
            // The rows that appear afterwards show that the price request waited for the status
            // reply.
            idle(2000);
        }
        RecyclerView rows = didban.findViewById(R.id.RecyclerDidban_ActDidban);
        assertTrue(idleUntil(() -> texts(rows, R.id.TxtNamad_ItemDidban).equals(Collections.singletonList(namad(ARIN)))));
    }

    @Test
    public void watchListStopsSpinningAndSaysSoWhenThePricesFail() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Favs", Context.MODE_PRIVATE).edit().putString(ARIN, ARIN).commit();
        activity_didban.checkCode = null;
        activity_didban didban = Robolectric.buildActivity(activity_didban.class).setup().get();
        // Waits for the status reply first, then stops the server, so only the price request
        // fails.
        assertTrue(idleUntil(() -> activity_didban.checkCode != null));
        server.stop();
        SwipeRefreshLayout swipe = didban.findViewById(R.id.Swipe);
        // A failed price load must stop the spinner and show the error toast.
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
        assertEquals(didban.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the symbols tab of a subscribed user once its rows show; returns the tab's view. */
    View symbolsTab(String phone) throws Exception {
        signIn(phone, true);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag4);
        idle(100);
        View tab = activity_main.fourthFragment.getView();
        RecyclerView rows = tab.findViewById(R.id.RecyclerList_Frg4);
        Toolbar toolbar = tab.findViewById(R.id.toolbar_frg);
        // Checks the adapter's item count, not laid-out children, and also waits for the search
        // item, because the search helpers need it.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == namads(null).size() && toolbar.getMenu().findItem(R.id.action_search) != null));
        return tab;
    }

    /** Opens the list of all symbols (to add to the watch list) once its rows show. */
    activity_list_sahm addList() throws Exception {
        // Built without an intent, so the list does not depend on how the watch list starts it.
        activity_list_sahm list = Robolectric.buildActivity(activity_list_sahm.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.RecyclerList_ActListSahm);
        Toolbar toolbar = list.findViewById(R.id.toolbar_ActListSahm);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == namads(null).size() && toolbar.getMenu().findItem(R.id.action_search) != null));
        return list;
    }

    /** Opens the watch list of the symbols once it shows their rows (the check reply comes in first, as above). */
    static activity_didban watchList(String... isins) throws Exception {
        SharedPreferences.Editor favs = RuntimeEnvironment.getApplication().getSharedPreferences("Favs", Context.MODE_PRIVATE).edit();
        // Duplicate ISINs collapse into one preference key, so the child count waited for below
        // would never be reached.
        for (String isin : isins) favs.putString(isin, isin);
        favs.commit();
        activity_didban.checkCode = null;
        activity_didban didban = Robolectric.buildActivity(activity_didban.class).setup().get();
        // The same wait for the status reply as in the watch-list test, here through the base
        // test's idle.
        for (int i = 0; i < 500 && activity_didban.checkCode == null; i++) {
            idle(0);
            Thread.sleep(10);
        }
        RecyclerView rows = didban.findViewById(R.id.RecyclerDidban_ActDidban);
        assertTrue(idleUntil(() -> rows.getChildCount() == isins.length));
        return didban;
    }

    /**
     * The platform's Filter as a device runs it (Robolectric's own runs it all at once on the
     * calling thread): performFiltering on the filter's worker thread, publishResults posted to
     * the UI thread.
     */
    @Implements(Filter.class)
    public static class ThreadedFilter {
        /**
         * The framework Filter instance this shadow belongs to.
         */
        @RealObject Filter filter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // @Direct calls the framework's own filter method instead of this shadow again. This
            // restores the worker-thread filtering and the posted result.
            reflector(FilterReflector.class, filter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface FilterReflector {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    /**
     * Types a query that one row matches, while the UI thread is busy elsewhere as long as the
     * filter's worker takes: the list keeps the rows it reads until the UI thread shows the result.
     */
    static void searchWhileUiBusy(SearchView search, RecyclerView list, String query) throws InterruptedException {
        // The test thread is Robolectric's UI thread. While it sleeps, the worker can finish
        // filtering, but its result stays queued on the main looper. The count must therefore
        // still be the old one, and it drops to one only once idleUntil runs the looper.
        int shown = list.getAdapter().getItemCount();
        search.setQuery(query, false);
        Thread.sleep(1500);
        assertEquals(shown, list.getAdapter().getItemCount());
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    @Config(shadows = ThreadedFilter.class)
    public void symbolsTabSearchChangesTheRowsOnlyOnTheUiThread() throws Exception {
        // Each test signs in with its own phone number.
        View tab = symbolsTab("09121111114");
        searchWhileUiBusy(search(tab.findViewById(R.id.toolbar_frg)), tab.findViewById(R.id.RecyclerList_Frg4), "فپ");
    }

    @Test
    @Config(shadows = ThreadedFilter.class)
    public void addListSearchChangesTheRowsOnlyOnTheUiThread() throws Exception {
        activity_list_sahm list = addList();
        searchWhileUiBusy(search(list.findViewById(R.id.toolbar_ActListSahm)), list.findViewById(R.id.RecyclerList_ActListSahm), "فپ");
    }

    @Test
    @Config(shadows = ThreadedFilter.class)
    public void watchListSearchChangesTheRowsOnlyOnTheUiThread() throws Exception {
        activity_didban didban = watchList(ARIN, DLBZ);
        searchWhileUiBusy(search(didban.findViewById(R.id.toolbar_ActDidban)), didban.findViewById(R.id.RecyclerDidban_ActDidban), "دال");
    }

    @Test
    public void symbolListsAskForTheNextPageWhenTheirEndShows() throws Exception {
        symbolsTab("09121111115");
        // The symbols tab asks for page 2 by itself once the end of its first page shows.
        assertTrue(idleUntil(() -> "2".equals(server.lastRequest("POST /symbols.php action=show").get("pageno"))));
        addList();
        // Its page 1 and then its page 2.
        assertTrue(idleUntil(() -> Collections.frequency(server.requests(), "POST /symbols.php action=show") == 4
                && "2".equals(server.lastRequest("POST /symbols.php action=show").get("pageno"))));
    }

    @Test
    public void watchListMarksAPriceThatChangedSinceTheLastPoll() throws Exception {
        activity_didban didban = watchList(ARIN);
        // The watch list has only this one symbol, so child 0 is its row.
        TextView price = didban.<RecyclerView>findViewById(R.id.RecyclerDidban_ActDidban).getChildAt(0).findViewById(R.id.TxtPrice_ItemDidban);
        server.setLastTrade(ARIN, 2600);
        assertTrue(idleUntil(() -> price.getText().toString().equals(TextFormatter.format(TextFormatter.formatNumber("2600")))));
        // A price that differs from the last poll gets the change background, read as a
        // ColorDrawable.
        assertEquals(didban.getColor(R.color.TableBgChange), ((ColorDrawable) price.getBackground()).getColor());
    }

    /** Opens the bottom bar's tab and returns its screen, checking that the access box covers all of it. */
    static View closedTab(int tab) {
        activity_main.bottomNavigation.setSelectedItemId(tab);
        idle(100);
        // Reads the static current fragment, so it checks whichever tab the bar selection just
        // showed.
        View view = activity_main.currentFragment.getView();
        View box = view.findViewById(R.id.FrLayoutBuyAcc);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Top 0 and the full height mean the box also covers the toolbar, not only the list.
        assertEquals(0, box.getTop()); // over the toolbar too
        assertEquals(view.getHeight(), box.getHeight());
        return view;
    }

    @Test
    public void filterAndSymbolsTabsAreClosedLoggedOutAndWithoutSubscription() throws Exception {
        // Logged out, both closed tabs show the login button and the sign-up label on the other
        // button.
        signIn(null, false);
        for (int tab : new int[]{R.id.frag3, R.id.frag4}) {
            View view = closedTab(tab);
            assertEquals(View.VISIBLE, view.findViewById(R.id.IncShowMsg_BtnLogin).getVisibility());
            assertEquals("ثبت نام", ((TextView) view.findViewById(R.id.IncShowMsg_BtnOk)).getText().toString());
        }
        // The login button moves the bar to the first tab and shows its fragment.
        activity_main.currentFragment.getView().findViewById(R.id.IncShowMsg_BtnLogin).performClick();
        idle(100);
        assertEquals(R.id.frag1, activity_main.bottomNavigation.getSelectedItemId());
        assertTrue(activity_main.firstFragment.isVisible());

        // Signed in with false as the second argument: the login button is hidden and the other
        // button starts the account list instead.
        activity_main main = signIn("09121111113", false);
        for (int tab : new int[]{R.id.frag3, R.id.frag4}) {
            View view = closedTab(tab);
            assertEquals(View.GONE, view.findViewById(R.id.IncShowMsg_BtnLogin).getVisibility());
            view.findViewById(R.id.IncShowMsg_BtnOk).performClick();
            assertEquals(activity_account_list.class.getName(), started(main));
        }
        // Neither closed tab may ask the server for its data.
        assertFalse(server.requests().contains("POST /symbols.php action=show"));
        assertFalse(server.requests().contains("POST /market.php action=filter"));
    }

    @Test
    public void closedSymbolsTabTakesTypingInItsSearchField() throws Exception {
        // Setting the static adapter to null makes it look as though no list has been made yet in
        // this process.
        StockListFragment.adapter = null; // a new app: no list made yet
        signIn(null, false);
        View view = closedTab(R.id.frag4);
        Toolbar toolbar = view.findViewById(R.id.toolbar_frg);
        assertTrue(idleUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null));
        // Submitting a search on the closed tab must not fail, and the access box stays shown.
        search(toolbar).setQuery("فپ", true);
        idle(100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.FrLayoutBuyAcc).getVisibility());
    }

    @Test
    public void filterTabGetsOverBrokenReplies() throws Exception {
        // Both the filter reply and the filter-gram reply are cut before the tab opens.
        server.cutReplies("POST /market.php action=filter", true);
        server.cutReplies("POST /codal.php action=filter_gram", true);
        activity_main main = signIn("09121111111", true);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag3);
        idle(100);
        View tab = activity_main.thirdFragment.getView();
        // A broken check is asked again as a failed one is, and the rows come once it is whole.
        assertTrue(idleUntil(() -> Collections.frequency(server.requests(), "POST /market.php action=filter") >= 2));
        // Once replies are whole again, rows must appear without any user action.
        server.cutReplies("POST /market.php action=filter", false);
        RecyclerView rows = tab.findViewById(R.id.Recycler_ActFilters);
        assertTrue(idleUntil(() -> !texts(rows, R.id.Txt1_ItemFilter).isEmpty()));

        // A broken page of the filter gram stops the spinner with the error toast; a pull loads it.
        tab.findViewById(R.id.TabFaraB_Frg3).performClick();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.Swipe2_Frg3);
        // The spinner is already on right after the click, before the cut reply comes back.
        assertTrue(swipe.isRefreshing());
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
        assertEquals(main.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
        server.cutReplies("POST /codal.php action=filter_gram", false);
        // After the replies are restored, a pull loads the first page of ten rows.
        pull(swipe);
        RecyclerView gram = tab.findViewById(R.id.RecyclerTahlil_FilterGram);
        assertTrue(idleUntil(() -> gram.getAdapter().getItemCount() == 10));
    }
}
