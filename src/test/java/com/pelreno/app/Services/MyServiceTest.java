/*
 * Starting MyService builds sixteen distinct endpoint addresses from the app's url resource and
 * restores the login saved in the MyPrefers preferences into UserSession. Sending a broadcast to
 * Recive rebuilds every endpoint, which the test shows by blanking two endpoints and comparing all
 * sixteen afterwards.
 */
package com.pelreno.app.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.pelreno.app.R;
import com.pelreno.app.utils.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    /**
     * A fixed order, so the lists taken before and after the broadcast can be compared item by
     * item.
     */
    private static List<String> endpoints() {
        return Arrays.asList(MyService.accountEndpoint, MyService.symbolsEndpoint, MyService.marketEndpoint,
                MyService.commentsEndpoint, MyService.messagesEndpoint, MyService.indicatorEndpoint,
                MyService.statsEndpoint, MyService.analysesEndpoint, MyService.codalSearchEndpoint,
                MyService.newsEndpoint, MyService.ticketsEndpoint, MyService.pagesEndpoint, MyService.apiUrl,
                MyService.signalsEndpoint, MyService.codalEndpoint, MyService.tseEndpoint);
    }

    @Test
    public void startFillsEndpointsAndRestoresLogin_broadcastRefills() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before the service reads them.
        context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("username", "09120000001").putString("t", "tok-1").commit();

        Robolectric.buildService(MyService.class).create().startCommand(0, 1);

        String url = context.getString(R.string.url);
        assertEquals(url, MyService.baseUrl);
        List<String> all = endpoints();
        // Sixteen distinct values means no two endpoints share an address.
        assertEquals(16, new HashSet<>(all).size());
        for (String endpoint : all) {
            // Each endpoint begins with the base url and ends at "?", ready for query parameters.
            assertTrue(endpoint, endpoint.startsWith(url) && endpoint.endsWith("?"));
        }
        assertEquals("09120000001", UserSession.userName);
        assertEquals("tok-1", UserSession.token);
        assertEquals(context.getString(R.string.t451214s878514554s54), UserSession.body);

        MyService.accountEndpoint = "";
        MyService.tseEndpoint = "";
        context.sendBroadcast(new Intent(context, Recive.class));
        // Idling the main looper delivers the broadcast to Recive.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, endpoints());
    }
}
