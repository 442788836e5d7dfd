/*
 * Drives the signal purchase screen under Robolectric against the server the base test holds.
 * Before each test one user is signed in and two signals are seeded for that user. The buy screen
 * is then built, and setup waits until its price text has loaded. Tests read rows from the signal
 * and symbol lists, click into them and follow the intents that get started. Every purchase path
 * ends in pay, which presses the payment dialog, fetches the page the app opened and returns its
 * URL, so the test can compare the exact request the app built.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.Services.MyService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The signal prices, the user's signals, and the payment pages of a signal. */
public class SignalsTest extends AppTest {
    /**
     * The one account every test signs in as; it also has to appear as the id parameter of every
     * payment URL checked below.
     */
    private static final String PHONE = "09123334455";
    /**
     * Built fresh in loginAndOpen before each test, so every test starts on a newly loaded buy
     * screen that already holds the two seeded signals.
     */
    private activity_buy_signal screen;

    @Before
    public void loginAndOpen() throws Exception {
        signIn(PHONE, false);
        // The signals are seeded before the activity is built, so its first load of the list
        // already sees them.
        server.addSignal(PHONE, "IRO1ARIN0001", "E");
        server.addSignal(PHONE, "IRO1FPRS0001", "T");
        screen = Robolectric.buildActivity(activity_buy_signal.class).setup().get();
        // Waiting for a non-empty price text keeps the tests from asserting on a half-loaded
        // screen; if the price never arrives, setup itself fails.
        assertTrue(idleUntil(() -> text(screen, R.id.TxtSignal_ActBuySignal).length() > 0));
    }

    /**
     * Casts without a check, so an id that is not a TextView fails with a ClassCastException
     * rather than a wrong text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int i, int id) {
        // Reads one view inside list item i, as returned by the base test's row helper.
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** Presses the payment dialog's pay button; returns the page it opens, as the server serves it. */
    private static String pay(Activity from) throws Exception {
        // Only the most recently shown alert dialog is pressed, so the caller must have opened the
        // payment dialog just before this call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the click handler start its view intent before the intent is read.
        idle(100);
        // getNextStartedActivity consumes the intent; if none was started it returns null and the
        // next line fails.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A real HTTP request to the server checks the link against the page that is actually
        // served, not only its text.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("پرداخت انجام نشد"));
        }
        return view.getDataString();
    }

    /**
     * The expected prices use Persian digits and comma grouping, exactly as the screen formats
     * them.
     */
    @Test
    public void pricesAndSignals_analysedOneOpens_offerPageUnpaid() throws Exception {
        assertEquals("۲۵۰,۰۰۰ تومان", text(screen, R.id.TxtSignal_ActBuySignal));
        assertEquals("۱۸۰,۰۰۰ تومان", text(screen, R.id.TxtSignalOffer_ActBuySignal));
        RecyclerView list = screen.findViewById(R.id.RecyclerSignals_ActBuySignal);
        // Exactly two rows, the two signals seeded in setup; the row order and each row's state
        // label are both asserted.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("فپارس", rowText(list, 0, R.id.TxtNamad_ItemSignal));
        assertEquals("تحلیل شده", rowText(list, 0, R.id.TxtState_ItemSignal));
        assertEquals("وآرین", rowText(list, 1, R.id.TxtNamad_ItemSignal));
        assertEquals("در انتظار تحلیل", rowText(list, 1, R.id.TxtState_ItemSignal));

        // The first row's show area opens activity_show_news with the "signal" reference and that
        // row's namad as extras.
        row(list, 0).findViewById(R.id.LinShow_ItemSignal).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_show_news.class.getName(), show.getComponent().getClassName());
        assertEquals("signal", show.getStringExtra("Refrens"));
        assertEquals("فپارس", show.getStringExtra("sahm_name"));

        // The offer box leads to payment with post=2 and s=0, while a purchase through the symbol
        // list gives post=1 and s=3.
        screen.findViewById(R.id.RelSignalOffer_ActBuySignal).performClick();
        assertEquals(MyService.baseUrl + "request-signal.php?id=" + PHONE + "&post=2&s=0", pay(screen));
    }

    @Test
    public void signalsPastTheFirstPageShowAtTheListsEnd() throws Exception {
        // Ten more signals on top of the two from setup make twelve, but the first load shows only
        // ten, so the last two can only arrive through a second page request.
        for (int i = 0; i < 10; i++) server.addSignal(PHONE, "IRO1SMRG0001", "E");
        activity_buy_signal again = Robolectric.buildActivity(activity_buy_signal.class).setup().get();
        RecyclerView list = again.findViewById(R.id.RecyclerSignals_ActBuySignal);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
        // Asking for row 9, the last row of the first page, brings the list's end into view, which
        // must make it load the next page.
        row(list, 9);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 12));
        // The last row is a signal seeded in setup, so the earlier signals land at the end of the
        // list.
        assertEquals("وآرین", rowText(list, 11, R.id.TxtNamad_ItemSignal));
    }

    @Test
    @Config(shadows = StockTabsTest.ThreadedFilter.class)
    public void symbolSearchChangesTheRowsOnlyOnTheUiThread() throws Exception {
        // The buy button starts the symbol list; its intent is passed on to the activity the next
        // line builds.
        screen.findViewById(R.id.RelBuySignalSham_ActBuySignal).performClick();
        Activity symbols = Robolectric.buildActivity(activity_list_sahm_signal.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView list = symbols.findViewById(R.id.RecyclerList_ActListSahmSignal);
        // The list must show every symbol the server holds before the search runs.
        int held = server.data().getJSONArray("symbols").length();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == held));
        // The shared helper checks that the rows change only once the UI thread runs the filter's
        // result.
        StockTabsTest.searchWhileUiBusy(symbols.findViewById(R.id.Search_ActListSahmSignal), list, "خزر");
    }

    @Test
    public void buyOpensSymbols_searchFinds_selectPageUnpaid() throws Exception {
        // Same route as the search test: the buy button's intent builds the symbol list.
        screen.findViewById(R.id.RelBuySignalSham_ActBuySignal).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        Activity symbols = Robolectric.buildActivity(activity_list_sahm_signal.class, open).setup().get();
        RecyclerView list = symbols.findViewById(R.id.RecyclerList_ActListSahmSignal);
        int held = server.data().getJSONArray("symbols").length();
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == held));

        ((SearchView) symbols.findViewById(R.id.Search_ActListSahmSignal)).setQuery("خزر", false);
        // The query narrows the list to the one matching symbol.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("خزر", rowText(list, 0, R.id.TxtNamad_ItemListV2));
        // The row's add button opens the payment dialog, which pay then presses.
        row(list, 0).findViewById(R.id.RelAdd_ItemListV2).performClick();
        assertEquals(MyService.baseUrl + "request-signal.php?id=" + PHONE + "&post=1&s=3", pay(symbols));
    }
}
