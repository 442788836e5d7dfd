package com.pelreno.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.Services.MyService;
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
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        for (Field field : UserSession.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            if (field.getType() == String.class) field.set(null, "");
            if (field.getType() == int.class) field.setInt(null, 0);
        }
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url));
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Advances the main looper's fake clock, running what falls due. */
    public static void idle(long fakeMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fakeMillis));
    }

    /** The list's row at the position as the screen shows it, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The server's data[key], newest first by the field, as its lists serve it. */
    public List<JSONObject> newest(String key, String field) throws JSONException {
        JSONArray items = server.data().getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i));
        out.sort((a, b) -> b.optString(field).compareTo(a.optString(field)));
        return out;
    }
}
