/*
 * Checks the news list, a news item, a named page, the web page, and the disconnect view against
 * the server from AppTest. Expected rows come from the server's own data, in the order newest()
 * returns, and most row titles pass through TextFormatter.format the same way the screens format
 * them. The failure tests either stop the server or cut its replies to one request, wait for the
 * disconnect view, and then check that reload asks for page 1 again.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The news list and item, the pages shown by name, the web page, and the disconnect view. */
public class NewsScreensTest extends AppTest {

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListPagesAndOpensItem() throws Exception {
        List<JSONObject> news = newest("news", "date");
        activity_news activity = Robolectric.buildActivity(activity_news.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.Recycler_Frg5);
        // The first page holds ten rows. After row 9 is read, the list is expected to grow to
        // every news entry.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
        assertEquals(TextFormatter.format(news.get(0).getString("title")), text(row(list, 0), R.id.TxtTitle_ItemNews));
        assertEquals(TextFormatter.format(news.get(9).getString("title")), text(row(list, 9), R.id.TxtTitle_ItemNews));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == news.size()));

        row(list, 0).findViewById(R.id.MainRel_ItemNews).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("news", open.getStringExtra("Refrens"));
        assertEquals(news.get(0).getString("id"), open.getStringExtra("id"));

        Activity item = Robolectric.buildActivity(activity_show_news.class, open).setup().get();
        assertTrue(idleUntil(() -> text(item.getWindow().getDecorView(), R.id.TxtTitle_ActShowNews).length() > 0));
        // The item screen shows the raw title, while list rows show it through TextFormatter.
        assertEquals(news.get(0).getString("title"), text(item.getWindow().getDecorView(), R.id.TxtTitle_ActShowNews));
        assertEquals("منبع : " + news.get(0).getString("res"), text(item.getWindow().getDecorView(), R.id.TxtResource_ActShowNews));
        // A news item, which carries an id, must not go through the pages request.
        assertFalse(server.requests().contains("POST /pages.php action=news"));
    }

    @Test
    public void introductionPageShowsItsTitle() throws Exception {
        String title = server.data().getJSONObject("pages").getJSONObject("moarefi").getString("tit");
        // The intent has no id, only a page name, so the screen loads the server's pages.moarefi
        // entry.
        Activity page = Robolectric.buildActivity(activity_show_news.class, new Intent().putExtra("Refrens", "moarefi")).setup().get();
        TextView toolbar = page.findViewById(R.id.TxtTitleToolbar_ActShowNews);
        assertTrue(idleUntil(() -> toolbar.getText().toString().equals(TextFormatter.format(title))));
        // A named page hides the block that holds news details.
        assertEquals(View.GONE, page.findViewById(R.id.RelNewsDetials_ActShowNews).getVisibility());
    }

    @Test
    public void webPageLoadsTheGivenAddress() {
        String url = MyService.baseUrl + "site/";
        Activity web = Robolectric.buildActivity(activity_show_web.class, new Intent().putExtra("weburl", url)).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.Wv_ActShowWeb)).getLastLoadedUrl());
    }

    @Test
    public void newsListShowsDisconnectAfterRetriesAndReloadsTheFirstPage() throws Exception {
        // The server is down before the activity is built, so every request fails until the app
        // gives up and shows the disconnect view.
        server.stop();
        activity_news activity = Robolectric.buildActivity(activity_news.class).setup().get();
        View disconnect = activity.findViewById(R.id.LinDisconnect);
        assertTrue(idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.Swipe).getVisibility());

        // The server is restarted before the reload tap so that the reload can succeed.
        server.start();
        activity.findViewById(R.id.LinRload).performClick();
        RecyclerView list = activity.findViewById(R.id.Recycler_Frg5);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
        assertEquals(View.GONE, disconnect.getVisibility());
        // Row 0 is again the newest item, which shows that the reload began at the first page.
        assertEquals(TextFormatter.format(newest("news", "date").get(0).getString("title")), text(row(list, 0), R.id.TxtTitle_ItemNews));
    }

    @Test
    public void unreadableNewsPageShowsDisconnectView_reloadAsksItAgain() throws Exception {
        // The server keeps running but cuts its replies to this request, so the list gets an
        // unreadable page rather than no connection.
        server.cutReplies("POST /news.php action=show", true);
        activity_news activity = Robolectric.buildActivity(activity_news.class).setup().get();
        View disconnect = activity.findViewById(R.id.LinDisconnect);
        assertTrue(idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));

        server.cutReplies("POST /news.php action=show", false);
        activity.findViewById(R.id.LinRload).performClick();
        RecyclerView list = activity.findViewById(R.id.Recycler_Frg5);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
        // The reload asks for page 1 again, not the next page.
        assertEquals("1", server.lastRequest("POST /news.php action=show").get("pageno"));
    }
}
