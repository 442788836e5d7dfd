/*
 * Checks the services tab under each kind of access. signIn() from AppTest starts the app logged
 * out, logged in, or logged in with a subscription. openServices() then selects the tab through
 * activity_main's static bottomNavigation and reads its view from the static secondFragment.
 * open() taps a tile and reports which activity was started, if any. The server's setSection()
 * flags change what the tab shows, and they stay set for the rest of the test.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.pelreno.app.fragments.MainFragment;

import org.junit.Test;

/** The services tab, its access box and its tiles. */
public class ServicesTest extends AppTest {
    /**
     * Replaced on each openServices() call. A test signs in several times and always reads the
     * latest tab.
     */
    private activity_main main;
    private View tab;

    /** Starts the app (see signIn) and opens the services tab. */
    private void openServices(String phone, boolean subscribed) throws InterruptedException {
        main = signIn(phone, subscribed);
        // Gives the new app a second of main-looper time before the tab is switched.
        idle(1000);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag2);
        idle(100);
        tab = activity_main.secondFragment.getView();
    }

    private int visibility(int id) {
        return tab.findViewById(id).getVisibility();
    }

    /** Taps the tile and returns the name of the activity it started, or null. */
    private String open(int tile) {
        tab.findViewById(tile).performClick();
        idle(100);
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        // Short class names of activities in the app package start with a dot, as in
        // .activity_news.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void gate_loggedOutLoginBox_unsubscribedBuyBox_subscribedTilesOpenScreens() throws Exception {
        openServices(null, false);
        assertEquals(View.VISIBLE, visibility(R.id.FrLayoutBuyAcc));
        assertEquals("ثبت نام", ((Button) tab.findViewById(R.id.IncShowMsg_BtnOk)).getText().toString());
        tab.findViewById(R.id.IncShowMsg_BtnLogin).performClick();
        idle(100);
        // The login button switches the bottom navigation to frag1 and shows the login fragment.
        assertEquals(R.id.frag1, activity_main.bottomNavigation.getSelectedItemId());
        assertTrue(MainFragment.loginFragment.isVisible());

        openServices("09121111111", false);
        assertEquals(View.VISIBLE, visibility(R.id.FrLayoutBuyAcc));
        // A logged-in user without a subscription gets the buy box with no login button, and its
        // OK button opens activity_account_list.
        assertEquals(View.GONE, visibility(R.id.IncShowMsg_BtnLogin));
        assertEquals(".activity_account_list", open(R.id.IncShowMsg_BtnOk));

        openServices("09122222222", true);
        assertEquals(View.GONE, visibility(R.id.FrLayoutBuyAcc));
        assertEquals(View.VISIBLE, visibility(R.id.RelSignal_Fr2));
        // The spacer is hidden whenever the signal tile shows.
        assertEquals(View.GONE, visibility(R.id.RelSpace_Frg2));
        assertEquals(".activity_news", open(R.id.RelBtnNews_Fr2));
        assertEquals(".activity_payam", open(R.id.RelMessages_Fr2));
        assertEquals(".activity_codal", open(R.id.RelCodal_Fr2));
        assertEquals(".activity_arz", open(R.id.RelArz_Ff2));
        assertEquals(".activity_tahlil", open(R.id.RelTahlil_Fr2));
        assertEquals(".activity_aeze_avaliye", open(R.id.RelArzeAvaliye_Fr2));
        assertEquals(".activity_buy_signal", open(R.id.RelSignal_Fr2));
    }

    @Test
    public void openToAll_tileGatesGiveTheCodesMessages_signalTileFollowsItsFlags() throws Exception {
        // With StateOther set to F, the access box is hidden even when logged out, and each tile
        // checks access only when tapped.
        server.setSection("StateOther", "F");
        openServices(null, false);
        assertEquals(View.GONE, visibility(R.id.FrLayoutBuyAcc));
        // Logged out the app keeps no signal flags: the tile gives way to the spacer.
        assertEquals(View.GONE, visibility(R.id.RelSignal_Fr2));
        assertEquals(View.VISIBLE, visibility(R.id.RelSpace_Frg2));
        assertEquals(".activity_news", open(R.id.RelBtnNews_Fr2));
        // A gated tile starts nothing when logged out and shows MsgLogin instead.
        assertNull(open(R.id.RelTahlil_Fr2));
        assertEquals(main.getString(R.string.MsgLogin), lastMessage());

        openServices("09121111111", false);
        assertNull(open(R.id.RelArzeAvaliye_Fr2));
        // A user without a subscription gets MsgBuyAcc from a gated tile.
        assertEquals(main.getString(R.string.MsgBuyAcc), lastMessage());
        assertEquals(View.VISIBLE, visibility(R.id.RelSignal_Fr2));
        assertEquals(".activity_buy_signal", open(R.id.RelSignal_Fr2));

        // show_signal_btn set to F alone keeps the signal tile. Only when show_signal_content is
        // also F is the tile hidden, leaving the spacer in its place.
        server.setSection("show_signal_btn", "F");
        openServices("09121111112", false);
        assertEquals(View.VISIBLE, visibility(R.id.RelSignal_Fr2));
        server.setSection("show_signal_content", "F");
        openServices("09121111113", false);
        assertEquals(View.GONE, visibility(R.id.RelSignal_Fr2));
        assertEquals(View.VISIBLE, visibility(R.id.RelSpace_Frg2));
    }
}
