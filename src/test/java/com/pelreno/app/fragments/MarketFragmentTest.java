/*
 * Robolectric tests of the market tab that activity_main opens. The expected figures come from the
 * same market JSON the fragment loads, fetched again from MarketFragment.checkUrl. They go through
 * TextFormatter as the screen text does and are compared field by field. A price is then changed
 * on the server, and the test waits for the tab's polling to show it. Polling is controlled by the
 * static MarketFragment.scheduleRefresh, which the tests switch off to check that pull-to-refresh
 * reloads alone, and which is cleared after every test. pull() drives the SwipeRefreshLayout with
 * touch events and finishes the spinner's animation by reflection.
 */
package com.pelreno.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelreno.app.AppTest;
import com.pelreno.app.R;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_main;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The market tab, where activity_main starts. */
public class MarketFragmentTest extends AppTest {

    @After
    public void stopPolling() {
        // scheduleRefresh is static, so clearing it here keeps one test's polling from running on
        // into the next.
        MarketFragment.scheduleRefresh = false;
    }

    private static String text(activity_main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String shown(Object value) {
        // The value goes through String.valueOf and then formatNumber and format, so a long and a
        // numeric string that read alike give the same text.
        return TextFormatter.format(TextFormatter.formatNumber(String.valueOf(value)));
    }

    /** The market data at the address that the check request gave. */
    private static JSONObject marketData() throws Exception {
        // checkUrl is read only after the tab has loaded, since the address comes from the check
        // request. The whole body is read and decoded as UTF-8 to keep the Persian names intact.
        try (InputStream in = new URL(MarketFragment.checkUrl).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void subscriberSeesBothMarketsTogglesACardAndSeesANewPrice() throws Exception {
        activity_main main = signIn("09121111111", true);
        // The field shows "-" until the data arrives, so this waits for the first load before
        // comparing.
        assertTrue(idleUntil(() -> !text(main, R.id.FaFr5TxtB4R6F1).equals("-")));
        JSONObject data = marketData(), bourse = data.getJSONObject("bourse"), fara = data.getJSONObject("farabourse");
        JSONObject top = bourse.getJSONArray("most_visited_symbols").getJSONObject(0);
        assertEquals(TextFormatter.format(top.getString("name")), text(main, R.id.Fr5TxtB21R2F4));
        assertEquals(shown(top.get("last_trade")), text(main, R.id.Fr5TxtB21R2F1));
        assertEquals(shown(bourse.getJSONArray("instruments_effect").getJSONObject(0).get("final_price")), text(main, R.id.Fr5TxtB1R2F2));
        assertEquals(shown(bourse.getJSONArray("selected_indices").getJSONObject(0).get("amount")), text(main, R.id.Fr5TxtB31R2F2));
        assertEquals(shown(bourse.getJSONObject("summary").get("trades_value")), text(main, R.id.Fr5TxtB4R6F1));
        assertEquals(TextFormatter.format(fara.getJSONArray("most_visited_symbols").getJSONObject(0).getString("name")),
                text(main, R.id.FaFr5TxtB21R2F4));
        assertEquals(shown(fara.getJSONObject("summary").get("trades_volume")), text(main, R.id.FaFr5TxtB4R6F1));

        View card = main.findViewById(R.id.LinB21), details = main.findViewById(R.id.LinB21R4);
        card.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("پنهان", text(main, R.id.TxtBtnShow21));
        card.performClick();
        assertEquals(View.GONE, details.getVisibility());

        String isin = null;
        JSONArray symbols = server.data().getJSONArray("symbols");
        // The symbol's isin is found by matching its namad to the top symbol's name. The last
        // match wins, and isin stays null if none matches.
        for (int i = 0; i < symbols.length(); i++) {
            if (symbols.getJSONObject(i).getString("namad").equals(top.getString("name"))) isin = symbols.getJSONObject(i).getString("isin");
        }
        server.setLastTrade(isin, top.getLong("last_trade") + 10);
        // optLong is used instead of getLong because getLong declares the checked JSONException,
        // which the lambda cannot throw. With a last trade of L, the screen must come to show L +
        // 10.
        assertTrue(idleUntil(() -> text(main, R.id.Fr5TxtB21R2F1).equals(shown(top.optLong("last_trade") + 10))));

        // With the polling stopped (as another tab stops it), a pull on the list reloads.
        MarketFragment.scheduleRefresh = false;
        // After polling is switched off, idling, a second of real time and another idle let any
        // poll already in flight finish. Otherwise that poll could pick up the price set next.
        idle(3000);
        Thread.sleep(1000);
        idle(100);
        server.setLastTrade(isin, top.getLong("last_trade") + 20);
        idle(3000);
        // Three seconds after the price moves to L + 20, the screen still shows L + 10, which
        // proves polling has stopped.
        assertEquals(shown(top.getLong("last_trade") + 10), text(main, R.id.Fr5TxtB21R2F1));
        pull((ViewGroup) main.findViewById(R.id.Swipe1_Fr5));
        // Only the pull brings L + 20.
        assertTrue(idleUntil(() -> text(main, R.id.Fr5TxtB21R2F1).equals(shown(top.optLong("last_trade") + 20))));
    }

    @Test
    public void aFailedOrBrokenCheckStopsTheSpinner() throws Exception {
        activity_main main = signIn("09121111111", true);
        assertTrue(idleUntil(() -> !text(main, R.id.FaFr5TxtB4R6F1).equals("-")));
        MarketFragment.scheduleRefresh = false;
        idle(3000);
        Thread.sleep(1000);
        idle(100);
        SwipeRefreshLayout swipe = main.findViewById(R.id.Swipe1_Fr5);
        // With the server stopped, the check fails outright, and the spinner must still stop.
        server.stop();
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
        server.start();
        // Next the server answers but cuts the market reply short. Broken data must also end the
        // refresh.
        server.cutReplies("POST /market.php action=show", true);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        assertTrue(idleUntil(() -> !swipe.isRefreshing()));
    }

    /**
     * A finger drags the list down by a third of the screen. Robolectric runs the spinner's
     * settling animation but not its view's onAnimationEnd, where the layout tells its listener,
     * so that last step is called here.
     */
    private static void pull(ViewGroup list) throws Exception {
        // The finger goes down at y = 50 and moves ten times by 60 px, 10 ms apart, to y = 650,
        // then lifts at 120 ms. That makes a 600 px drag.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = 50;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 600, 0));
        // One second of idling lets the spinner's settling animation run.
        idle(1000);
        // onAnimationEnd is protected in View, so it is reached by reflection. Method.invoke still
        // dispatches to the spinner's own override, which is what tells the layout's listener.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only ImageView children are ended, which is how the spinner's circle is picked out
            // from the list.
            if (list.getChildAt(i) instanceof ImageView) end.invoke(list.getChildAt(i));
        }
    }

    @Test
    public void withoutSubscriptionTheTabAsksToLogInOrToBuy() throws Exception {
        // With no phone, signIn gives a logged-out user.
        activity_main loggedOut = signIn(null, false);
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.FrLayoutBuyAcc).getVisibility());
        View login = loggedOut.findViewById(R.id.IncShowMsg_BtnLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        idle(500);
        // The login button moves the bottom navigation to frag1 and shows its login fragment.
        assertEquals(R.id.frag1, activity_main.bottomNavigation.getSelectedItemId());
        assertTrue(activity_main.firstFragment.isVisible());
        assertTrue(MainFragment.loginFragment.isVisible());

        // This user is signed in but has no subscription. The buy panel still shows, but without
        // the login button, and OK leads to the plans list.
        activity_main member = signIn("09122222222", false);
        assertEquals(View.VISIBLE, member.findViewById(R.id.FrLayoutBuyAcc).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.IncShowMsg_BtnLogin).getVisibility());
        member.findViewById(R.id.IncShowMsg_BtnOk).performClick();
        assertEquals(activity_account_list.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }
}
