/*
 * Shared Robolectric setup for the app's tests. Before each test it clears static state that would
 * carry over, recreates the account fragments, drops the Volley queue singleton, runs MyService
 * once, and starts a StubServer on the host and port of R.string.url. Its helpers step the main
 * looper's fake clock while the server answers on real threads, so waits mix looper steps with
 * short real sleeps. signIn depends on that setup, because it adds users to the running server.
 */
package com.pelreno.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.fragments.EncodeFragment;
import com.pelreno.app.fragments.ForgetPasswordFragment;
import com.pelreno.app.fragments.LoginFragment;
import com.pelreno.app.fragments.MainFragment;
import com.pelreno.app.fragments.ProfileFragment;
import com.pelreno.app.fragments.SignupFragment;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;
import com.pelreno.server.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a logged-out session, the endpoints filled as MyService fills them, and
 * a fresh stand-in server (stubs/server) on the address of R.string.url for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new server is made for every test and stopped in stopServer.
     */
    protected StubServer server;
    /** The main screen that signIn started last. */
    protected ActivityController<activity_main> mainScreen;

    @Before
    public void startServer() throws Exception {
        // Every mutable static String in UserSession goes back to "" and every int to 0, so one
        // test's login never shows up in the next. Final fields are skipped because they cannot be
        // set.
        for (Field field : UserSession.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            if (field.getType() == String.class) field.set(null, "");
            if (field.getType() == int.class) field.setInt(null, 0);
        }
        // Each test is a new app, but MainFragment's child screens are made once per class load.
        MainFragment.loginFragment = new LoginFragment();
        MainFragment.signupFragment = new SignupFragment();
        MainFragment.profileFragment = new ProfileFragment();
        MainFragment.encodeFragment = new EncodeFragment();
        MainFragment.forgetPasswordFragment = new ForgetPasswordFragment();
        MainFragment.currentFragment = null;
        // The app's one Volley queue (RequestQueues) would outlive the test's application.
        Field queues = RequestQueues.class.getDeclaredField("instance");
        queues.setAccessible(true);
        // Stopping the old queue ends its worker threads before the singleton is dropped, so
        // getInstance builds a new queue on this test's application.
        if (queues.get(null) != null) {
            Field queue = RequestQueues.class.getDeclaredField("queue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(queues.get(null))).stop();
            queues.set(null, null);
        }
        // Runs MyService's start command once, so its setup is done before any screen opens.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url));
        // Host and port come from the same R.string.url the app uses, so app requests reach this
        // server.
        server = new StubServer(url.getHost(), url.getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper (100 ms of fake time a step, so delayed posts run) while the server
     * answers in real time, until done or 15 s; returns done's last value.
     */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each round advances 100 ms of fake time and sleeps 20 ms of real time. That caps the
            // 15 s limit at 750 rounds, or 75 s of fake time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that became true on
        // the last step still counts.
        return done.getAsBoolean();
    }

    /**
     * Starts the app as a returning device does: stores a new user's login in "MyPrefers" (none
     * when phone is null), subscribes the user if asked, runs the splash until it opens
     * activity_main, and shows activity_main on its start tab.
     */
    protected activity_main signIn(String phone, boolean subscribed) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        if (phone != null) {
            // Every signed-in user gets this name and password 123456. The returned token is what
            // the app would have saved at login.
            String token = server.addUser("کاربر آزمون", phone, "123456");
            if (subscribed) server.subscribe(phone);
            // commit() writes synchronously, so the splash already sees the stored login when it
            // starts.
            context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                    .putString("username", phone).putString("t", token).commit();
        }
        ActivityController<activity_splash> splash = Robolectric.buildActivity(activity_splash.class).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent, and the wait ends once the splash
        // has started its next activity.
        idleUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        splash.destroy();
        mainScreen = Robolectric.buildActivity(activity_main.class, next[0]).setup();
        return mainScreen.get();
    }

    /** The lock that the stand-in server holds while it answers: a test that holds it delays every reply. */
    protected Object replies() throws Exception {
        // Reads the server's private "store" field by reflection; it has to keep that name.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        return store.get(server);
    }

    /** Lets the main looper run for the real time given while the server answers. */
    public static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // This waits on wall-clock time, so fake time runs about five times faster: each 20 ms
        // sleep comes with 100 ms of looper time.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Advances the main looper's fake clock, running what falls due. */
    public static void idle(long fakeMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMillis));
    }

    /** The text of the last message dialog shown (progress dialogs left out), or "". */
    protected static String lastMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest dialog shown, skipping progress dialogs, and casts the first
        // other dialog to AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
            }
        }
        return "";
    }

    /** The list's row at the position as the screen shows it, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll and a short idle let layout bind a holder at that position.
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The server's data[key], newest first by the field, as its lists serve it. */
    public List<JSONObject> newest(String key, String field) throws JSONException {
        JSONArray items = server.data().getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i));
        // Sorts descending by string comparison of the field. A missing field reads as "" and so
        // comes last.
        out.sort((a, b) -> b.optString(field).compareTo(a.optString(field)));
        return out;
    }
}
