/*
 * Robolectric tests that drive the account tab through its views against the stub server from
 * AppTest. Each test starts the app with signIn, then clicks and types by view id, then steps the
 * main looper until the expected screen, dialog or toast appears. Assertions read the fragments'
 * static views and UserSession directly, and also check the login stored in "MyPrefers" and the
 * requests the server logged. Activation and reset codes are read back from the server rather than
 * predicted.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreno.app.fragments.EncodeFragment;
import com.pelreno.app.fragments.MainFragment;
import com.pelreno.app.fragments.ProfileFragment;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sign-up and activation, login, forgotten password, the profile, the plans. */
public class AccountTest extends AppTest {
    /**
     * The server knows this phone before any test adds users, with password 123456. The login,
     * forgotten-password and plan tests use it.
     */
    private static final String SEED = "09120000000";
    private activity_main main;

    /** Starts the app (logged in as phone, or logged out for null) and opens the account tab. */
    private void openAccountTab(String phone) throws InterruptedException {
        // With a null phone the app starts logged out; otherwise signIn adds the user with
        // password 123456 and stores its login. The 1000 ms fake idle runs startup posts before
        // the tab is switched.
        main = signIn(phone, false);
        idle(1000);
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
        idle(100);
    }

    /**
     * The text is set directly, so no key events or editor actions fire.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // performClick runs the listener synchronously, and the 100 ms fake idle runs what it
        // posted. Network replies still need idleUntil, because the server answers in real time.
        main.findViewById(id).performClick();
        idle(100);
    }

    private boolean loginPosted() {
        // Any login attempt, right or wrong, adds this entry to the server's request log.
        return server.requests().contains("POST /account.php action=login");
    }

    private String stored() {
        // "/" means both keys hold empty strings, whereas missing keys would give "null/null".
        SharedPreferences prefs = main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE);
        return prefs.getString("username", null) + "/" + prefs.getString("t", null);
    }

    @Test
    public void signUp_thenActivationCode_wrongCodeShowsServerMessage_resendRestartsCountdown() throws Exception {
        String phone = "09121234567";
        openAccountTab(null);
        click(R.id.TxtSignup_FrLoginFrg1);
        assertTrue(MainFragment.signupFragment.isVisible());
        type(R.id.EditTxtName_FrSignup, "کاربر تازه");
        type(R.id.EditTxtUser_FrSignup, phone);
        type(R.id.EditTxtPass_FrSignup, "secret");
        click(R.id.BtnLogin_FrSignup);
        // The signup reply comes from the server in real time, so the test polls instead of idling
        // a fixed time.
        assertTrue(idleUntil(() -> MainFragment.encodeFragment.isVisible()));
        assertFalse(MainFragment.signupFragment.isVisible());
        assertEquals("کد فعال سازی به شماره " + phone + " ارسال گردید", EncodeFragment.messageText.getText().toString());
        assertEquals(View.VISIBLE, EncodeFragment.timerText.getVisibility());
        assertEquals(View.GONE, EncodeFragment.resendText.getVisibility());

        String first = server.activationCode(phone);
        // Appending a digit guarantees a wrong code, whatever code the server made.
        type(R.id.EditTxtUser_FrEncode, first + "9");
        click(R.id.BtnLogin_FrEncode);
        assertTrue(idleUntil(() -> lastMessage().equals("کد فعال سازی اشتباه است")));

        // After the countdown the resend link shows; a resend makes a new code and counts again.
        idle(121_000);
        // The 121 s of fake time just before this covers the whole countdown, so the resend link
        // must be showing by now.
        assertEquals(View.VISIBLE, EncodeFragment.resendText.getVisibility());
        click(R.id.TxtTimer2_FrEncode);
        assertTrue(idleUntil(() -> EncodeFragment.messageText.getText().toString().startsWith("کد فعال سازی تازه")));
        // A resend has to produce a new code rather than reuse the first one.
        assertNotEquals(first, server.activationCode(phone));
        assertEquals(View.VISIBLE, EncodeFragment.timerText.getVisibility());
        assertEquals(View.GONE, EncodeFragment.resendText.getVisibility());

        // Entering the current code finishes activation. The app then logs in, shows the profile
        // with the signup name, and stores the token with the phone.
        type(R.id.EditTxtUser_FrEncode, server.activationCode(phone));
        click(R.id.BtnLogin_FrEncode);
        assertTrue(idleUntil(() -> MainFragment.profileFragment.isVisible()));
        assertFalse(MainFragment.encodeFragment.isVisible());
        assertEquals("کاربر تازه", ProfileFragment.nameText.getText().toString());
        assertEquals("T", UserSession.loginState);
        assertEquals(phone + "/" + UserSession.token, stored());
    }

    @Test
    public void login_checksFieldsFirst_wrongPasswordShowsServerMessage_thenProfileAndOtherTabsRefresh() throws Exception {
        openAccountTab(null);
        // Opening the services tab while logged out first lets the final check show that the tab
        // was rebuilt after login.
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag2);
        idle(100);
        View loginBox = activity_main.secondFragment.getView().findViewById(R.id.IncShowMsg_BtnLogin);
        assertEquals(View.VISIBLE, loginBox.getVisibility());
        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
        idle(100);

        // With an empty phone, the login is refused locally with a toast.
        click(R.id.BtnLogin_FrLoginFrg1);
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Ten digits instead of eleven is refused too, which shows as the toast count reaching 2.
        type(R.id.EditTxtUser_FrLoginFrg1, "0912000000");
        click(R.id.BtnLogin_FrLoginFrg1);
        assertEquals(2, ShadowToast.shownToastCount());
        type(R.id.EditTxtUser_FrLoginFrg1, SEED);
        click(R.id.BtnLogin_FrLoginFrg1);
        assertEquals("لطفا تمام بخش را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // Half a second of fake time passes with no login request reaching the server, so all
        // three refusals happened on the device.
        idle(500);
        assertFalse(loginPosted());

        type(R.id.EditTxtPass_FrLoginFrg1, "654321");
        click(R.id.BtnLogin_FrLoginFrg1);
        // A wrong password brings the server's own message dialog and leaves the session logged
        // out.
        assertTrue(idleUntil(() -> lastMessage().equals("شماره موبایل یا رمز عبور اشتباه است")));
        assertEquals("F", UserSession.loginState);

        type(R.id.EditTxtPass_FrLoginFrg1, "123456");
        click(R.id.BtnLogin_FrLoginFrg1);
        // The correct password replaces the login screen with the profile, showing the name the
        // server holds for this phone.
        assertTrue(idleUntil(() -> MainFragment.profileFragment.isVisible()));
        assertFalse(MainFragment.loginFragment.isVisible());
        assertEquals("کاربر نمونه", ProfileFragment.nameText.getText().toString());
        assertEquals(SEED + "/" + UserSession.token, stored());
        // The services tab was rebuilt: logged in without a subscription, its box has no login button.
        loginBox = activity_main.secondFragment.getView().findViewById(R.id.IncShowMsg_BtnLogin);
        assertEquals(View.GONE, loginBox.getVisibility());
    }

    @Test
    public void forgottenPassword_threeSteps_thenLoginWithNewPassword() throws Exception {
        openAccountTab(null);
        // The forgotten-password flow has three steps on one screen: phone, code and new password,
        // each shown once the server accepts the step before.
        click(R.id.TxtForgetPass_FrLoginFrg1);
        assertTrue(MainFragment.forgetPasswordFragment.isVisible());
        type(R.id.EditTxtUser_ActForgetPassword, SEED);
        click(R.id.BtnLogin_ActForgetPassword);
        View codeStep = main.findViewById(R.id.LinCode_ActForgetPassword);
        assertTrue(idleUntil(() -> codeStep.getVisibility() == View.VISIBLE));

        type(R.id.EditTxtCode_ActForgetPassword, "1");
        click(R.id.BtnLogin_ActForgetPassword);
        // A one-digit code cannot match, so the server refuses it and the app shows a toast.
        assertTrue(idleUntil(() -> "کد تایید اشتباه است".equals(ShadowToast.getTextOfLatestToast())));
        // The real reset code is read back from the server.
        type(R.id.EditTxtCode_ActForgetPassword, server.resetCode(SEED));
        click(R.id.BtnLogin_ActForgetPassword);
        View passStep = main.findViewById(R.id.LinPass_ActForgetPassword);
        assertTrue(idleUntil(() -> passStep.getVisibility() == View.VISIBLE));
        // The code step's countdown ends while the new password is typed: no resend button comes.
        idle(121_000);
        assertEquals(View.GONE, main.findViewById(R.id.BtnNoGetSms_ActForgetPassword).getVisibility());

        type(R.id.EditTxtPass_ActForgetPassword, "new-pass");
        click(R.id.BtnLogin_ActForgetPassword);
        // Saving the new password returns to the login screen instead of logging in.
        assertTrue(idleUntil(() -> MainFragment.loginFragment.isVisible()));
        assertEquals("رمز ورود جدید با موفقیت ثبت گردید", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows that the server replaced the old one.
        type(R.id.EditTxtUser_FrLoginFrg1, SEED);
        type(R.id.EditTxtPass_FrLoginFrg1, "new-pass");
        click(R.id.BtnLogin_FrLoginFrg1);
        assertTrue(idleUntil(() -> MainFragment.profileFragment.isVisible()));
    }

    @Test
    public void profile_showsAccount_refreshAsksServer_updateCheck_logoutClearsLogin() throws Exception {
        String phone = "09121111111";
        // signIn adds this user without a subscription, so the profile starts expired and the sal
        // field is empty.
        openAccountTab(phone);
        assertTrue(MainFragment.profileFragment.isVisible());
        assertEquals("کاربر آزمون", ProfileFragment.nameText.getText().toString());
        // The expected text goes through TextFormatter.format because the profile shows its digits
        // in Persian form.
        assertEquals(TextFormatter.format("منقضی شده"), ProfileFragment.stateText.getText().toString());
        assertEquals("", ProfileFragment.salText.getText().toString());

        // Subscribing on the server alone changes nothing on screen until the refresh row is
        // tapped.
        server.subscribe(phone);
        click(R.id.RelUpdateAcc_FrgProfile);
        assertTrue(idleUntil(() -> ProfileFragment.stateText.getText().toString().equals(TextFormatter.format("فعال"))));
        // convertDigits turns the shown Persian digits back into Latin ones so that a plain \d
        // pattern can check the date shapes.
        assertTrue(TextFormatter.convertDigits(ProfileFragment.salText.getText().toString()).matches("\\d{4}/\\d{2}/\\d{2}"));
        assertTrue(TextFormatter.convertDigits(ProfileFragment.updateText.getText().toString()).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));

        // The update check: the app's versionCode against the server's version.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode, UserSession.appVersion);
        // A server version one above the installed one brings the server's update message, and an
        // equal version brings the NoUpdate string.
        server.setAppVersion(UserSession.appVersion + 1);
        click(R.id.RelUpdateApp_FrProfile);
        String updateMsg = server.data().getJSONObject("app").getString("updateMsg");
        assertTrue(idleUntil(() -> lastMessage().equals(updateMsg)));
        server.setAppVersion(UserSession.appVersion);
        click(R.id.RelUpdateApp_FrProfile);
        assertTrue(idleUntil(() -> lastMessage().equals(main.getString(R.string.NoUpdate))));

        // Logout runs without a server round trip: the stored login, the session state and the
        // visible screen all change at once.
        click(R.id.TxtExit_FrProfile);
        assertEquals("/", stored());
        assertEquals("F", UserSession.loginState);
        assertTrue(MainFragment.loginFragment.isVisible());
        assertFalse(MainFragment.profileFragment.isVisible());
    }

    @Test
    public void accountList_listsServerPlans_tapOpensPaymentPageThatAnswersUnpaid() throws Exception {
        // Logged in as the seeded user, whose phone becomes the id in the payment address.
        openAccountTab(SEED);
        click(R.id.RelBuyAcc_FrProfileFrg1);
        // Robolectric records the started intent instead of launching it, so the test builds the
        // list activity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_account_list.class.getName(), intent.getComponent().getClassName());
        activity_account_list list = Robolectric.buildActivity(activity_account_list.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.List_ActAccountList);
        // The plans come from the server, and three rows are expected.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
        // populateItems lays out the rows so they can be searched by text.
        shadowOf(rows).populateItems();
        assertTrue(((TextView) shadowOf(rows).findItemContainingText("اشتراک سه ماهه")).getText().toString()
                .contains(TextFormatter.format("400,000")));

        shadowOf(rows).clickFirstItemContainingText("اشتراک سه ماهه");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(TextFormatter.format("400,000")));
        // Confirming the dialog starts a view intent for the payment page, recorded on the list
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The three-month row is expected to send plan=2, along with the phone as id.
        assertEquals(main.getString(R.string.url) + "request-account.php?id=" + SEED + "&plan=2", pay.getDataString());
        // The page is fetched straight from the stub server to check that it answers as unpaid.
        try (InputStream in = new URL(pay.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("پرداخت انجام نشد"));
        }
    }
}
