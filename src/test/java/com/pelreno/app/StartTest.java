/*
 * Checks the app's start and main screen under Robolectric. It covers the splash's login call, and
 * the disconnect view the splash shows when the server is stopped or its login reply is cut. It
 * also covers the bottom bar's five tabs switched by hiding and showing fragments, the
 * double-press back rule, and the first-run and home messages shown only once. Tests usually start
 * with signIn, then idle the main looper so posted work and server replies land before asserting.
 * Many checks read static fields of activity_main and MainFragment, so they rely on those fields
 * pointing at the current screen's fragments.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelreno.app.fragments.LoginFragment;
import com.pelreno.app.fragments.MainFragment;
import com.pelreno.app.fragments.MarketFragment;
import com.pelreno.app.fragments.ServicesFragment;
import com.pelreno.app.fragments.SignupFragment;
import com.pelreno.app.utils.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The splash, the server down, the main screen's tabs, back and startup messages. */
public class StartTest extends AppTest {

    private static String message(Dialog dialog) {
        // Casts to the platform AlertDialog, so a dialog of another kind fails here with a
        // ClassCastException.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    @Test
    public void noStoredLogin_splashOpensMainLoggedOut_loginTabShowsLoginScreen() throws Exception {
        // A null phone means no stored login, so the app starts logged out.
        activity_main main = signIn(null, false);

        // The splash posts the login action even with no stored login, and the recorded request
        // key shows it did.
        assertTrue(server.requests().contains("POST /api.php action=login"));
        // These two static values are what the logged-out start leaves behind.
        assertEquals("F", UserSession.loginState);
        assertEquals("", UserSession.stateMarket);
        // The first tab shows the account area, where only the login screen may be visible.
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
        idle(100);
        assertTrue(MainFragment.loginFragment.isVisible());
        assertTrue(MainFragment.loginFragment instanceof LoginFragment);
        assertFalse(MainFragment.profileFragment.isVisible());
        assertFalse(MainFragment.signupFragment.isVisible());
    }

    @Test
    public void serverDown_splashRetriesThenDisconnectView_reloadLoadsSiteAndTriesAgain() throws Exception {
        // The server is stopped before the splash is built, so its very first attempt already
        // fails.
        server.stop();
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        View disconnect = splash.findViewById(R.id.LinDisconnect_ActSplash);
        // The disconnect view shows only after the splash stops trying, so the test waits for it
        // rather than asserting at once.
        assertTrue(idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, splash.findViewById(R.id.LinMain_ActSplash).getVisibility());
        // Nothing reached the stopped server, so no request was recorded.
        assertEquals(0, server.requests().size());

        // Restarted before the reload so that the retry can succeed.
        server.start();
        splash.findViewById(R.id.LinRload_ActSplash).performClick();
        // The click hides the disconnect view right away, before any reply comes back.
        assertEquals(View.GONE, disconnect.getVisibility());
        // The reload also loads the site's first URL in the splash's web view.
        assertEquals(splash.getString(R.string.siteurlfirst),
                shadowOf(splash.webView).getLastLoadedUrl());
        // peekNextStartedActivity leaves the intent in place, so the next line can still consume
        // and check it.
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(activity_main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes once it has launched the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreadableLoginReply_splashShowsDisconnectView() throws Exception {
        // A cut login reply counts as a failure: the splash shows the same disconnect view as when
        // the server is down, even though the request did reach the server.
        server.cutReplies("POST /api.php action=login", true);
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        View disconnect = splash.findViewById(R.id.LinDisconnect_ActSplash);
        assertTrue(idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, splash.findViewById(R.id.LinMain_ActSplash).getVisibility());
        assertTrue(server.requests().contains("POST /api.php action=login"));
    }

    @Test
    public void mainShowsFiveTabs_startsOnMarket_switchesByHideShow_backTwiceLeaves_messagesOnce() throws Exception {
        // Taken first so that only the dialogs shown during this test are counted, whatever
        // earlier tests left in the list.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        activity_main main = signIn(null, false);
        // A longer idle gives both startup messages time to arrive and show.
        idle(1000);

        // The startup messages: the first-run one, then the home message, as the server sends them.
        JSONObject app = server.data().getJSONObject("app");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two new dialogs, in a fixed order: first the first-run message, then the home
        // message, each matching the server's text.
        assertEquals(dialogsBefore + 2, shown.size());
        assertEquals(app.getString("msgFirstIn"), message(shown.get(dialogsBefore)));
        assertEquals(app.getString("msgHome"), message(shown.get(dialogsBefore + 1)));

        Menu menu = activity_main.bottomNavigation.getMenu();
        // Five items, each with a non-empty title and an icon.
        assertEquals(5, menu.size());
        for (int i = 0; i < 5; i++) {
            assertFalse(menu.getItem(i).getTitle().toString().isEmpty());
            assertNotNull(menu.getItem(i).getIcon());
        }
        // The app opens on the fifth tab, whose fragment is tagged "5" and is a MarketFragment.
        assertEquals(R.id.frag5, activity_main.bottomNavigation.getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("5") instanceof MarketFragment);
        assertTrue(activity_main.fifthFragment.isVisible());

        // Switching tabs hides the old fragment instead of removing it, so the market fragment is
        // still there, only hidden, and switching back reverses it.
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag2);
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof ServicesFragment);
        assertTrue(activity_main.secondFragment.isVisible());
        assertTrue(activity_main.fifthFragment.isHidden());
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag5);
        idle(100);
        assertTrue(activity_main.fifthFragment.isVisible());
        assertTrue(activity_main.secondFragment.isHidden());

        // Back: the first press warns; after more than two seconds a press warns again; a second
        // press within two seconds goes on to the system's back handling, which leaves the app
        // (seen here by a callback at the end of the activity's back chain).
        boolean[] left = {false};
        // main.onBackPressed runs the activity's own back handling. Only when that passes the
        // press on does the dispatcher reach this callback, which records that the app would have
        // been left.
        main.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A one-element array, because the anonymous class cannot assign a local variable.
                left[0] = true;
            }
        });
        main.onBackPressed();
        // The first press only shows the exit warning.
        assertEquals("به منظور خروج دوباره کلیک کنید", ShadowToast.getTextOfLatestToast());
        // 2100 ms is just past the two-second window, so the next press counts as a new first
        // press.
        Thread.sleep(2100); // the rule reads the real clock
        main.onBackPressed();
        // That press warns again and does not leave, so two toasts have now been shown.
        assertFalse(left[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        // A third press within two seconds leaves, and it shows no further toast.
        main.onBackPressed();
        assertTrue(left[0]);
        assertEquals(2, ShadowToast.shownToastCount());

        // The next start shows neither message again.
        signIn(null, false);
        // After signing in a second time, the dialog count has not grown, so both messages are
        // remembered across starts.
        idle(1000);
        assertEquals(dialogsBefore + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void turningThePhoneKeepsTheMainScreenAndItsTabs() throws Exception {
        activity_main main = signIn(null, false);
        idle(1000);
        // The fragment count before turning; afterwards it must be the same, so no tab fragment
        // was added twice.
        int fragments = main.getSupportFragmentManager().getFragments().size();
        // Landscape is simulated on a copy of the current configuration by swapping screen width
        // and height.
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
        // assertSame checks that the controller still holds the same activity, so the turn did not
        // recreate the main screen.
        mainScreen.configurationChange(turned);
        idle(100);
        assertSame(main, mainScreen.get());
        assertEquals(fragments, main.getSupportFragmentManager().getFragments().size());
        assertEquals(R.id.frag5, activity_main.bottomNavigation.getSelectedItemId());
        assertTrue(activity_main.fifthFragment.isVisible());
    }

    /** The added fragments of the kind in the manager and in those of its fragments. */
    private static int count(FragmentManager manager, Class<?> kind) {
        int n = 0;
        for (Fragment fragment : manager.getFragments()) {
            if (kind.isInstance(fragment)) n++;
            if (fragment.isAdded()) n += count(fragment.getChildFragmentManager(), kind);
        }
        return n;
    }

    @Test
    public void recreatedMainScreenShowsTheStartTabOnceAndOneOfEachAccountScreen() throws Exception {
        signIn(null, false);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
        idle(100);
        // Recreated while the first tab is showing: the new instance must still start on the fifth
        // tab, with a single top-level fragment.
        mainScreen.recreate();
        idle(100);
        activity_main main = mainScreen.get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertTrue(activity_main.fifthFragment.isVisible());
        assertEquals(R.id.frag5, activity_main.bottomNavigation.getSelectedItemId());
        // Opening the first tab again must give one MainFragment with one login and one signup
        // screen, not extra copies restored from the saved state.
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
        idle(100);
        FragmentManager manager = main.getSupportFragmentManager();
        assertEquals(1, count(manager, MainFragment.class));
        assertEquals(1, count(manager, LoginFragment.class));
        assertEquals(1, count(manager, SignupFragment.class));
        assertTrue(MainFragment.loginFragment.isVisible());
        // MainFragment's static current fragment must point at the same login screen that is
        // visible.
        assertSame(MainFragment.loginFragment, MainFragment.currentFragment);
    }
}
