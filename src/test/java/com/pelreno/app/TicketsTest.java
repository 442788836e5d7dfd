/*
 * Robolectric tests of the ticket screens for a user who is signed in with PHONE before every
 * test. Each test builds the ticket list, then follows the app from screen to screen: next() turns
 * the intent that an activity just started into a live activity. text() waits until a list row
 * exists before reading it, and send() fills and submits the form and confirms the popup that
 * follows. The TextToast shadow gives toasts a view only below target SDK 30, so the form's
 * warning can be checked both with a toast view and without one.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import androidx.recyclerview.widget.RecyclerView;



import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The user's tickets, a ticket's thread, and sending a ticket or an answer. */
@Config(shadows = TicketsTest.TextToast.class)
public class TicketsTest extends AppTest {
    /**
     * A text toast with its view, as the platform makes it for the manifest's target SDK 29, and
     * with none from target SDK 30 on (Robolectric's toast has none), for activity_send_tiket's
     * tinted warning.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            // The toast gets a view only below target SDK 30. At 29, the default, the app can tint
            // it; at 30, which one test sets, getView() stays null and the warning must still
            // work.
            if (context.getApplicationInfo().targetSdkVersion < 30) toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    private static final String PHONE = "09121112233";

    @Before
    public void login() throws Exception {
        // The second argument of signIn is always false in these tests.
        signIn(PHONE, false);
    }

    /**
     * getNextStartedActivity takes the newest started intent off Robolectric's queue, so two calls
     * in a row give two different screens. If nothing was started the intent is null and this
     * throws NullPointerException. The intent is passed to buildActivity so that its extras reach
     * the new screen, and setup() runs it through create, start and resume.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // ClassNotFoundException is checked, so it is turned into an AssertionError to fail
            // the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of view id in row i of the screen's list, once the row is there. */
    private static String text(Activity a, int list, int i, int id) throws InterruptedException {
        RecyclerView rows = a.findViewById(list);
        // The list fills asynchronously. Reading row i needs more than i items, so row 1 waits for
        // two rows; if they never come, the test fails here instead of with an index error.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() > i));
        return ((TextView) row(rows, i).findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // The latest popup window is taken from the application's shadow, so it does not matter
        // which activity opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types the text, submits, and presses OK on the server's reply; returns the screen it opens. */
    private static Activity send(Activity send, String title, String des) throws InterruptedException {
        ((EditText) send.findViewById(R.id.EditTxtTitle_ActSendTiket)).setText(title);
        ((EditText) send.findViewById(R.id.EditTxtDes_ActSendTiket)).setText(des);
        // The popup that is already showing is remembered so the wait below ends only on a
        // different one. In the first test's second send, the popup from the first send is still
        // the latest until the reply comes.
        PopupWindow shown = popup();
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertTrue(idleUntil(() -> popup() != shown));
        PopupWindow popup = popup();
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString().contains("ثبت شد"));
        popup.getContentView().findViewById(R.id.PopupShowMsg_BtnOk).performClick();
        // Pressing OK is what starts the next screen, so next() can only be called after the
        // click.
        return next(send);
    }

    @Test
    public void newTicketListsBack_itsThreadOpens_anAnswerListsBack() throws Exception {
        Activity list = Robolectric.buildActivity(activity_tikets.class).setup().get();
        // Accounts.addUser opens a welcome ticket for every user, so a fresh list's first row is
        // that ticket.
        assertEquals("خوش آمدید", text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtTiketTitle));
        list.findViewById(R.id.LinBtnNewTiket_ActTikets).performClick();

        list = send(next(list), "مشکل نمودار", "نمودار نماد باز نمی شود");
        // The ticket just sent is expected in row 0, above the welcome ticket.
        assertEquals("مشکل نمودار", text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtTiketTitle));
        assertEquals("باز", text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtStateOpen));
        row(list.findViewById(R.id.Recycler_ActTiketss), 0).performClick();

        Activity thread = next(list);
        // Row 0 of the thread is the description typed into the form.
        assertEquals("نمودار نماد باز نمی شود", text(thread, R.id.Recycler_ActShowTikets, 0, R.id.TxtDes_ItemTiket));
        assertEquals("کاربر", text(thread, R.id.Recycler_ActShowTikets, 0, R.id.TxtUserName_ItemTiket));
        thread.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).performClick();

        // An answer goes through the same form with an empty title. It lands in row 1, after the
        // opening message.
        thread = send(next(thread), "", "هنوز باز نمی شود");
        assertEquals("هنوز باز نمی شود", text(thread, R.id.Recycler_ActShowTikets, 1, R.id.TxtDes_ItemTiket));
    }

    @Test
    public void closedTicket_showsSupportAnswer_noAnswerButton() throws Exception {
        Activity list = Robolectric.buildActivity(activity_tikets.class).setup().get();
        // Row 0 is the same ticket the first test sees first. Here it must show as closed, with a
        // second message from support.
        assertEquals("بسته شده", text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtStateOpen));
        row(list.findViewById(R.id.Recycler_ActTiketss), 0).performClick();

        Activity thread = next(list);
        assertEquals("پشتیبان", text(thread, R.id.Recycler_ActShowTikets, 1, R.id.TxtUserName_ItemTiket));
        assertEquals(View.GONE, thread.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility());
    }

    @Test
    public void threadKeepsItsLoadingDialogUntilThePageComes() throws Exception {
        Activity list = Robolectric.buildActivity(activity_tikets.class).setup().get();
        // The result is ignored; this only waits for the rows to load before the click.
        text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtTiketTitle);
        row(list.findViewById(R.id.Recycler_ActTiketss), 0).performClick();
        // The intent is taken without building the screen, so the screen can be built while the
        // lock below is held.
        Intent open = shadowOf(list).getNextStartedActivity();
        Dialog loading;
        synchronized (replies()) {
            // The screen is built and its dialog checked while the lock on replies() is held.
            // Replies are held during that time, so the first page cannot have closed the dialog
            // yet.
            Robolectric.buildActivity(activity_show_tiket.class, open).setup();
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        }
        // Once the lock is released, the page may arrive and the dialog must close.
        assertTrue(idleUntil(() -> !loading.isShowing()));
    }

    @Test
    public void scrollingAsksNoFurtherPageWhileOneIsComing() throws Exception {
        Activity list = Robolectric.buildActivity(activity_tikets.class).setup().get();
        text(list, R.id.Recycler_ActTiketss, 0, R.id.ItemListTikets_TxtTiketTitle);
        synchronized (replies()) { // page 2 is asked after 2 s, then held
            // Five seconds of idling covers the two seconds after which page 2 is asked. Any
            // further ask while page 2 is held would show as a third request.
            idle(5000);
        }
        // With the lock released, the held page 2 can arrive before the requests are counted.
        pause(500);
        // Exactly two list requests are expected: the first page and page 2.
        assertEquals(2, Collections.frequency(server.requests(), "POST /tickets.php action=all"));
    }

    @Test
    public void emptyFields_warn_andSendNothing() throws Exception {
        // The "New" action opens the form for a new ticket rather than for an answer.
        Activity send = Robolectric.buildActivity(activity_send_tiket.class, new Intent().putExtra("action", "New")).setup().get();
        // The request count is taken here so the last assertion can prove that the click sent
        // nothing.
        int before = server.requests().size();
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // Two seconds give a stray request time to reach the server before the count is compared.
        idle(2000);
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt1_ActSendTiket).getVisibility());
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt2_ActSendTiket).getVisibility());
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void emptyFields_warn_whereTextToastsHaveNoView() throws Exception {
        // Robolectric makes a fresh application for each test, so this setting stays within this
        // test. At 30 the TextToast shadow leaves the toast without a view.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
        Activity send = Robolectric.buildActivity(activity_send_tiket.class, new Intent().putExtra("action", "New")).setup().get();
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt2_ActSendTiket).getVisibility());
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
    }
}
