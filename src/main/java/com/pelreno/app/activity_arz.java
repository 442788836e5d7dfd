/*
 * Shows currency and gold prices in two lists behind two tabs, plus a banner ad. The data comes
 * from one POST request made when the screen opens. loadRates parses the response into arzItems
 * and goldItems, each bound to its own ArzAdapter. The tab listeners only swap which RecyclerView
 * is visible and which tab is highlighted. Nothing reloads the prices while the screen stays open,
 * and a failed request shows an error toast and leaves both lists empty.
 */
package com.pelreno.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.ArzAdapter;
import com.pelreno.app.model.PriceItem;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_arz extends AppCompatActivity {
    private ArzAdapter arzAdapter, goldAdapter;
    String responseBody, checkData;
    LinearLayout arzTab, talaTab;
    /**
     * Handed to the adapters as their data; only loadRates fills them, each once per screen.
     */
    private List<PriceItem>
            arzItems = new ArrayList<>(),
            goldItems = new ArrayList<>();
    private RecyclerView arzRecycler, goldRecycler;
    private RelativeLayout adsLayout, adsCloseButtonLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arz);

        adsLayout = findViewById(R.id.RelClosAds);
        adsCloseButtonLayout = findViewById(R.id.RelClosAdsBtn);

        talaTab = findViewById(R.id.TabTala_ActArz);
        arzTab = findViewById(R.id.TabArz_ActArz);
        arzRecycler = findViewById(R.id.Recycler_ActArz);
        goldRecycler = findViewById(R.id.RecyclerGold_ActArz);

        RelativeLayout backButton = findViewById(R.id.RelBack_ActArz);

        // Highlights the gold tab and shows the gold list in place of the currency list; the
        // currency tab below does the reverse.
        talaTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arzTab.setBackgroundColor(getResources().getColor(R.color.white));
                talaTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                arzRecycler.setVisibility(View.GONE);
                goldRecycler.setVisibility(View.VISIBLE);
            }
        });

        arzTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talaTab.setBackgroundColor(getResources().getColor(R.color.white));
                arzTab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                arzRecycler.setVisibility(View.VISIBLE);
                goldRecycler.setVisibility(View.GONE);
            }
        });

        // Both adapters must exist before loadRates runs, because its listener notifies them when
        // the data arrives.
        arzRecycler.setLayoutManager(new LinearLayoutManager(this));
        arzAdapter = new ArzAdapter(arzItems, this, arzRecycler);
        arzRecycler.setAdapter(arzAdapter);

        goldRecycler.setLayoutManager(new LinearLayoutManager(this));
        goldAdapter = new ArzAdapter(goldItems, this, goldRecycler);
        goldRecycler.setAdapter(goldAdapter);

        loadRates(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adsCloseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsLayout.setVisibility(View.GONE);
            }
        });

        TapsellBannerView tapsellBannerView = findViewById(R.id.bannerView);
        tapsellBannerView.loadAd(activity_arz.this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
    }

    /**
     * Requests the current rates and fills both lists from one response whose JSON nests strings
     * that must be parsed again as JSON. The response is an array whose element 0 carries "check"
     * and "check2". Each of these is a string holding an array whose element 0 has a "main"
     * string, and that string is in turn the array of price items.
     */
    private void loadRates(final Context context) {
        try{
            final String url = MyService.marketEndpoint +
                    "action=arz";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                try {
                // re-decode the response as UTF-8
                responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                // Only element 0 of the top-level array is read; an empty array leaves both lists
                // empty without any message.
                JSONArray jsonArray = new JSONArray(responseBody);
                int jsonArrayLength = jsonArray.length();
                if (jsonArrayLength > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String arz_main = "", tala = "";
                    try{
                        // "check" holds the currency list, "check2" the gold list
                        checkData = jsonObject.getString("check");
                        tala = jsonObject.getString("check2");

                        // This array comes from "check", the currency data.
                        JSONArray arzjsonArray = new JSONArray(checkData);
                        // For a "check" string such as [{"main":"[...]"}], this yields the inner
                        // string "[...]", which is parsed next as the array of currency items.
                        arz_main = arzjsonArray.getJSONObject(0).getString("main");
                        Log.d("dsopodc", arz_main);

                        JSONArray mainjsonArray = new JSONArray(arz_main);
                        int mainArrLen = mainjsonArray.length();

                        // Each item needs all six keys. getString throws on a missing one, and
                        // because both lists share one try, that stops the remaining currency
                        // items and skips the gold list entirely.
                        for (int i = 0; i < mainArrLen; i++) {
                                JSONObject arzObject = mainjsonArray.getJSONObject(i);
                                String title = arzObject.getString("name");
                                String price = arzObject.getString("fPrice");
                                String profit = arzObject.getString("diff");
                                String type = arzObject.getString("type");
                                String isTop = arzObject.getString("isTop");
                                String pic_url = arzObject.getString("pic");
                                arzItems.add(new PriceItem(title, price, profit, type, isTop, pic_url));
                        }
                        // The adapter is told of the new items only after the whole loop, so they
                        // show up at once.
                        arzAdapter.notifyDataSetChanged();

                        JSONArray talajsonArray = new JSONArray(tala);
                        // tala is reused: it first held the "check2" string and now holds that
                        // entry's inner "main" string, which becomes the array of gold items.
                        tala = talajsonArray.getJSONObject(0).getString("main");

                        talajsonArray = new JSONArray(tala);
                        int talaArrLen = talajsonArray.length();

                        for (int i = 0; i < talaArrLen; i++) {
                                JSONObject talaObject = talajsonArray.getJSONObject(i);
                                String title = talaObject.getString("name");
                                String price = talaObject.getString("fPrice");
                                String profit = talaObject.getString("diff");
                                String type = talaObject.getString("type");
                                String isTop = talaObject.getString("isTop");
                                String pic_url = talaObject.getString("pic");
                                goldItems.add(new PriceItem(title, price, profit, type, isTop, pic_url));
                        }
                        goldAdapter.notifyDataSetChanged();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                } catch (Exception e){
                    e.printStackTrace();
                }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
            // A failed request is not retried; the toast is the only feedback, and the lists stay
            // as they were.
            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }){
                @Override
                protected Map<String, String> getParams() {
                    // Sent as the POST form body with the session values from UserSession, the
                    // same three fields as the analysis list requests.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.body);
                    return params;
                }
            };
            RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
            arzAdapter.notifyDataSetChanged();

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
