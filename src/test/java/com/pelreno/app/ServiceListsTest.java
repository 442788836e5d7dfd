/*
 * Checks the paged list screens (activity_codal, activity_tahlil, activity_aeze_avaliye,
 * activity_payam) and activity_arz against the server's data. firstPage() builds a screen and
 * waits for its first ten rows. row() reaches rows so that later pages are requested. The server's
 * request log (requests, lastRequest) shows which page was asked for and how often. LISTS lets the
 * paging, queue and failure tests run once per screen. pinch() and fingers() build two-finger
 * touch events for activity_show_img's zoom.
 */
package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.TouchImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** The CODAL, analyses, offerings, messages and currency screens against the server's lists. */
public class ServiceListsTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the screen and waits for its list to hold the first page. */
    private static RecyclerView firstPage(Class<? extends Activity> screen, int listId, int rows) throws Exception {
        // setup() resumes the activity, and the list is read from its window.
        RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(listId);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == rows));
        return list;
    }

    /** Two fingers across the view's middle, moved in ten steps from the first distance apart to the second. */
    private static void pinch(View view, int from, int to) {
        // Every event uses the same down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, view, from, 1));
        // The pointer index 1 shifted into the action bits means the second finger goes down.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), view, from, 2));
        for (int step = 1; step <= 10; step++) {
            // Spacing moves in tenths with integer arithmetic. From 200 to 500, step 1 gives 230,
            // step 5 gives 350 and step 10 gives 500. From 200 to 800, step 3 gives 380.
            view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, view, from + (to - from) * step / 10, 2));
        }
        // The second finger lifts first. ACTION_UP then ends the gesture with one pointer.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), view, to, 2));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, view, to, 1));
    }

    private static MotionEvent fingers(long down, int action, View view, int apart, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit apart / 2 either side of the centre, so they are apart pixels from
            // each other. A 360-wide view with apart 200 puts them at x 80 and 280. With count 1,
            // only the left finger is given.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -apart : apart) / 2f;
            coords[i].y = view.getHeight() / 2f;
        }
        // Meta state and button state are 0, x and y precision are 1, and device id, edge flags,
        // source and flags are 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the horizontal scale from the image matrix. The tests compare it as a ratio to the
     * fitted scale.
     */
    private static float scale(TouchImageView picture) {
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void codalListsNewestFirstPagesAndDownloadsThePdf() throws Exception {
        // The expected codal order comes from the entries' published values.
        List<JSONObject> codal = newest("codal", "published");
        RecyclerView list = firstPage(activity_codal.class, R.id.RecyclerCodal_ActCodal, 10);
        JSONObject first = codal.get(0);
        // A codal row title is the entry's title followed by its symbol in parentheses.
        assertEquals(first.getString("title") + " (" + first.getString("symbol") + ")", text(row(list, 0), R.id.TxtTitle_ItemCodal));
        // Reaching row 9 ends the first page, after which the whole list is expected.
        row(list, 9);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == codal.size()));

        // The PDF tap queues a DownloadManager request, which Robolectric records and does not
        // run.
        row(list, 0).findViewById(R.id.RelPdf_ItemCodal).performClick();
        Context context = list.getContext();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String pdf = MyService.baseUrl + "files/codal/" + first.getString("id") + ".pdf";
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String address = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        // The PDF's own address is appended unencoded after action=pdf55 on apiUrl.
        assertEquals(MyService.apiUrl + "action=pdf55&url=" + pdf, address);
        // Fetches the address over real HTTP from the server and checks that the reply starts with
        // the PDF signature.
        try (InputStream in = new URL(address).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }

        // Tapping the row itself, rather than its PDF box, opens the item's site page in
        // activity_show_web.
        row(list, 0).performClick();
        Intent page = shadowOf((Activity) context).getNextStartedActivity();
        assertEquals(MyService.baseUrl + "site/codal/" + first.getString("id"), page.getStringExtra("weburl"));
        Activity web = Robolectric.buildActivity(activity_show_web.class, page).setup().get();
        assertEquals(page.getStringExtra("weburl"), shadowOf((WebView) web.findViewById(R.id.Wv_ActShowWeb)).getLastLoadedUrl());
    }

    @Test
    public void analysesListToTheEnd_pictureOpensViewerThatPinchZooms() throws Exception {
        List<JSONObject> analyses = newest("analyses", "date");
        RecyclerView list = firstPage(activity_tahlil.class, R.id.RecyclerTahlil_ActTahlil, 10);
        Activity screen = (Activity) list.getContext();
        // Row 9 brings the remaining rows, and the last row then makes the screen ask for page 3.
        row(list, 9);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == analyses.size()));
        row(list, analyses.size() - 1);
        assertTrue(idleUntil(() -> server.lastRequest("POST /analyses.php action=show").get("pageno").equals("3")));
        // Page 3 brings nothing, and after half a second it must neither change the count nor show
        // the empty message.
        pause(500);
        assertEquals(analyses.size(), list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.TxtMsgEmpity_ActTahlil).getVisibility());

        View row = row(list, 0);
        assertEquals(analyses.get(0).getString("title"), text(row, R.id.TxtTitle_ItemTahlil));
        row.findViewById(R.id.ImgAnalize_ItemTahlil).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_show_img.class.getName(), picture.getComponent().getClassName());
        assertEquals(MyService.baseUrl + "files/" + analyses.get(0).getString("pic"), picture.getStringExtra("picurl"));

        TouchImageView viewer = Robolectric.buildActivity(activity_show_img.class, picture).setup().get().findViewById(R.id.touchImageView);
        // Waits for the picture to load, then idles so the viewer can lay out and fit it.
        assertTrue(idleUntil(() -> viewer.getDrawable() != null));
        idle(100);
        float fitted = scale(viewer);
        // Spreading the fingers from 200 to 500 zooms in and moves the viewer from fitting to
        // matrix scaling.
        pinch(viewer, 200, 500);
        assertEquals(TouchImageView.ScaleType.MATRIX, viewer.getScaleType());
        assertTrue(scale(viewer) / fitted > 1.5);
        pinch(viewer, 200, 800);
        assertEquals(4, scale(viewer) / fitted, 0.01); // activity_show_img's limit
        // Pinching from 1000 down to 200 zooms out below the fit, and the viewer returns to
        // FIT_CENTER at exactly the fitted scale.
        pinch(viewer, 1000, 200);
        idle(100);
        assertEquals(TouchImageView.ScaleType.FIT_CENTER, viewer.getScaleType());
        assertEquals(fitted, scale(viewer), 0.001);
    }

    @Test
    public void offeringsList() throws Exception {
        List<JSONObject> ipos = newest("ipos", "date");
        RecyclerView list = firstPage(activity_aeze_avaliye.class, R.id.RecyclerTahlil_ArzeAvaliye, 10);
        // activity_aeze_avaliye rows show the title in the TxtDes field.
        assertEquals(ipos.get(0).getString("title"), text(row(list, 0), R.id.TxtDes_ItemTahlil));
        assertEquals(ipos.get(9).getString("title"), text(row(list, 9), R.id.TxtDes_ItemTahlil));
    }

    @Test
    public void messagesListAndTapShowsWholeText() throws Exception {
        List<JSONObject> messages = newest("messages", "date");
        RecyclerView list = firstPage(activity_payam.class, R.id.RecyclerPayam_ActPayam, 10);
        View row = row(list, 0);
        assertEquals(messages.get(0).getString("title"), text(row, R.id.TxtMail_ItemPayam));
        row.findViewById(R.id.MainRel_ItemPayam).performClick();
        // Tapping a message shows an alert dialog with the entry's full des text.
        assertEquals(messages.get(0).getString("des"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The paged list screens: the screen, its list and its page request as the server logs it. */
    private static final Object[][] LISTS = {
            {activity_codal.class, R.id.RecyclerCodal_ActCodal, "POST /codal.php action=show"},
            {activity_tahlil.class, R.id.RecyclerTahlil_ActTahlil, "POST /analyses.php action=show"},
            {activity_aeze_avaliye.class, R.id.RecyclerTahlil_ArzeAvaliye, "POST /analyses.php action=arze_avaliye"},
            {activity_payam.class, R.id.RecyclerPayam_ActPayam, "POST /messages.php action=show"}};

    @Test
    public void listsAskNoFurtherPageWhileOneIsComing() throws Exception {
        for (Object[] screen : LISTS) {
            // Unchecked casts, since the table holds Objects.
            RecyclerView list = firstPage((Class<? extends Activity>) screen[0], (Integer) screen[1], 10);
            row(list, 9);
            // While this lock on replies() is held, the page-2 reply cannot arrive, so the scrolls
            // happen while a request is in flight. The expected count of two is page 1 plus a
            // single page 2. The real sleep lets a duplicate request reach the server log.
            synchronized (replies()) { // page 2 is asked after 2 s, then held
                idle(2100);
                list.scrollBy(0, -20); // the user keeps scrolling
                list.scrollBy(0, 20);
                idle(2100);
                Thread.sleep(300);
                // The request key is the failure message, so a failure names the screen.
                assertEquals((String) screen[2], 2, Collections.frequency(server.requests(), screen[2]));
            }
        }
    }

    @Test
    public void listsShareTheAppsOneRequestQueue() throws Exception {
        // Counts live Volley network threads. A RequestQueue starts four by default, so any screen
        // that built its own queue would push the growth past four.
        long before = networkThreads();
        for (Object[] screen : LISTS) {
            row(firstPage((Class<? extends Activity>) screen[0], (Integer) screen[1], 10), 9);
            // Waits for each screen's page-2 request, so every screen has actually used a queue
            // before the count.
            assertTrue(idleUntil(() -> "2".equals(server.lastRequest((String) screen[2]).get("pageno"))));
        }
        assertTrue(networkThreads() - before <= 4); // one queue's dispatchers at most
    }

    private static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void serverDown_listsShowDisconnectAfterRetries_reloadAsksTheFirstPage() throws Exception {
        for (Object[] screen : LISTS) {
            // Stopped for each screen and restarted before its reload, so every round starts with
            // the server down.
            server.stop();
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            View disconnect = activity.findViewById(R.id.LinDisconnect);
            assertTrue((String) screen[2], idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));

            server.start();
            activity.findViewById(R.id.LinRload).performClick();
            RecyclerView list = activity.findViewById((Integer) screen[1]);
            assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
            assertEquals("1", server.lastRequest((String) screen[2]).get("pageno"));
        }
    }

    @Test
    public void unreadablePageShowsDisconnectView_reloadAsksItAgain() throws Exception {
        for (Object[] screen : LISTS) {
            String request = (String) screen[2];
            server.cutReplies(request, true);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            View disconnect = activity.findViewById(R.id.LinDisconnect);
            assertTrue(request, idleUntil(() -> disconnect.getVisibility() == View.VISIBLE));
            // The refresh spinner must stop once the failure is shown.
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.Swipe)).isRefreshing());

            server.cutReplies(request, false);
            activity.findViewById(R.id.LinRload).performClick();
            RecyclerView list = activity.findViewById((Integer) screen[1]);
            assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 10));
            assertEquals("1", server.lastRequest(request).get("pageno"));
        }
    }

    @Test
    public void currencyAndGoldTabsTellRiseFromFall() throws Exception {
        // Currency and gold rows are compared in the server's order, not sorted.
        JSONArray currency = server.data().getJSONArray("currency");
        JSONArray gold = server.data().getJSONArray("gold");
        Activity activity = Robolectric.buildActivity(activity_arz.class).setup().get();
        RecyclerView rates = activity.findViewById(R.id.Recycler_ActArz);
        assertTrue(idleUntil(() -> rates.getAdapter().getItemCount() == currency.length()));
        View rise = row(rates, 0);
        View fall = row(rates, 1);
        assertEquals(TextFormatter.format(currency.getJSONObject(0).getString("name")), text(rise, R.id.TxtName_ItemArz));
        assertEquals(TextFormatter.format(String.valueOf(currency.getJSONObject(0).getLong("price"))), text(rise, R.id.TxtPrice_ItemArz));
        // A precondition on the data: the first rate rose and the second fell, so the icon checks
        // below compare the two different cases.
        assertTrue(currency.getJSONObject(0).getLong("diff") > 0 && currency.getJSONObject(1).getLong("diff") < 0);
        // Drawables are matched by the resource id the Robolectric shadow recorded.
        assertEquals(R.drawable.up50, shadowOf(((ImageView) rise.findViewById(R.id.ImgUpDown_ItemArz)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.down50, shadowOf(((ImageView) fall.findViewById(R.id.ImgUpDown_ItemArz)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.TabTala_ActArz).performClick();
        RecyclerView goldList = activity.findViewById(R.id.RecyclerGold_ActArz);
        assertEquals(View.VISIBLE, goldList.getVisibility());
        assertEquals(View.GONE, rates.getVisibility());
        // The gold list is counted with no wait, so it must already be filled when the tab is
        // tapped.
        assertEquals(gold.length(), goldList.getAdapter().getItemCount());
        assertEquals(TextFormatter.format(gold.getJSONObject(0).getString("name")), text(row(goldList, 0), R.id.TxtName_ItemArz));
    }
}
