package com.pelreno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The CODAL, analyses, offerings, messages and currency screens against the server's lists. */
public class ServiceListsTest extends AppTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the screen and waits for its list to hold the first page. */
    private static RecyclerView firstPage(Class<? extends Activity> screen, int listId, int rows) throws Exception {
        RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(listId);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == rows));
        return list;
    }

    @Test
    public void codalListsNewestFirstPagesAndDownloadsThePdf() throws Exception {
        List<JSONObject> codal = newest("codal", "published");
        RecyclerView list = firstPage(activity_codal.class, R.id.RecyclerCodal_ActCodal, 10);
        JSONObject first = codal.get(0);
        assertEquals(first.getString("title") + " (" + first.getString("symbol") + ")", text(row(list, 0), R.id.TxtTitle_ItemCodal));
        row(list, 9);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == codal.size()));

        row(list, 0).findViewById(R.id.RelPdf_ItemCodal).performClick();
        Context context = list.getContext();
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String pdf = MyService.baseUrl + "files/codal/" + first.getString("id") + ".pdf";
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String address = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        assertEquals(MyService.apiUrl + "action=pdf55&url=" + pdf, address);
        try (InputStream in = new URL(address).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }
    }

    @Test
    public void analysesListAndPictureOpensViewer() throws Exception {
        List<JSONObject> analyses = newest("analyses", "date");
        RecyclerView list = firstPage(activity_tahlil.class, R.id.RecyclerTahlil_ActTahlil, 10);
        View row = row(list, 0);
        assertEquals(analyses.get(0).getString("title"), text(row, R.id.TxtTitle_ItemTahlil));
        row.findViewById(R.id.ImgAnalize_ItemTahlil).performClick();
        Intent picture = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(activity_show_img.class.getName(), picture.getComponent().getClassName());
        assertEquals(MyService.baseUrl + "files/" + analyses.get(0).getString("pic"), picture.getStringExtra("picurl"));
    }

    @Test
    public void offeringsList() throws Exception {
        List<JSONObject> ipos = newest("ipos", "date");
        RecyclerView list = firstPage(activity_aeze_avaliye.class, R.id.RecyclerTahlil_ArzeAvaliye, 10);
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
        assertEquals(messages.get(0).getString("des"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void currencyAndGoldTabsTellRiseFromFall() throws Exception {
        JSONArray currency = server.data().getJSONArray("currency");
        JSONArray gold = server.data().getJSONArray("gold");
        Activity activity = Robolectric.buildActivity(activity_arz.class).setup().get();
        RecyclerView rates = activity.findViewById(R.id.Recycler_ActArz);
        assertTrue(idleUntil(() -> rates.getAdapter().getItemCount() == currency.length()));
        View rise = row(rates, 0);
        View fall = row(rates, 1);
        assertEquals(TextFormatter.format(currency.getJSONObject(0).getString("name")), text(rise, R.id.TxtName_ItemArz));
        assertEquals(TextFormatter.format(String.valueOf(currency.getJSONObject(0).getLong("price"))), text(rise, R.id.TxtPrice_ItemArz));
        assertTrue(currency.getJSONObject(0).getLong("diff") > 0 && currency.getJSONObject(1).getLong("diff") < 0);
        assertEquals(R.drawable.up50, shadowOf(((ImageView) rise.findViewById(R.id.ImgUpDown_ItemArz)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.down50, shadowOf(((ImageView) fall.findViewById(R.id.ImgUpDown_ItemArz)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.TabTala_ActArz).performClick();
        RecyclerView goldList = activity.findViewById(R.id.RecyclerGold_ActArz);
        assertEquals(View.VISIBLE, goldList.getVisibility());
        assertEquals(View.GONE, rates.getVisibility());
        assertEquals(gold.length(), goldList.getAdapter().getItemCount());
        assertEquals(TextFormatter.format(gold.getJSONObject(0).getString("name")), text(row(goldList, 0), R.id.TxtName_ItemArz));
    }
}
