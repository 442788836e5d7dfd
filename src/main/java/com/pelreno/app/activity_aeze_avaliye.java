/*
 * Shows a paged list of analysis posts fetched from a server, with pull-to-refresh, loading of
 * further pages on scroll, automatic retries and a banner ad. onCreate wires the views and
 * listeners and asks for the first page. Every load goes through loadPage, which sends a Volley
 * POST for page pageNo + 1: the first load, a refresh, a load-more and a retry tap alike. The
 * response listener appends parsed items to reviews, the list the adapter shows. pageNo,
 * noMorePages and retryCount are shared state that the listeners adjust before calling loadPage
 * again, and paging stops once a page comes back empty.
 */
package com.pelreno.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.AnalysisAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.AnalysisItem;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_aeze_avaliye extends AppCompatActivity {
    /**
     * Shared with the adapter as its data, so items appended here appear once the adapter is
     * notified; a null entry stands for the loading row.
     */
    private List<AnalysisItem> reviews = new ArrayList<>();
    RecyclerView recyclerView;
    private RelativeLayout adsLayout, adsCloseButtonLayout;
    private AnalysisAdapter adapter;
    String responseBody;
    /**
     * pageNo is the last page requested, 0 meaning none yet; retryCount counts consecutive failed
     * attempts; loadMoreIndex is the position where the loading row was inserted.
     */
    private int loadMoreIndex = 0, pageNo = 0, retryCount;
    /**
     * Set once a page returns an empty array; loadPage then sends nothing until a refresh clears
     * it.
     */
    boolean noMorePages = false;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout loadingLayout, disconnectLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeze_avaliye);

        swipeRefresh = findViewById(R.id.Swipe);
        // The spinner is shown at once because the first page is requested later in this method.
        swipeRefresh.setRefreshing(true);
        retryCount = 0;

        loadingLayout = findViewById(R.id.LinRload);
        disconnectLayout = findViewById(R.id.LinDisconnect);

        RelativeLayout backButton = findViewById(R.id.RelBack_ArzeAvaliye);
        recyclerView = findViewById(R.id.RecyclerTahlil_ArzeAvaliye);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity_aeze_avaliye.this));
        // The adapter gets the same list object, not a copy of its contents, so changes to reviews
        // must be followed by a notify call.
        adapter = new AnalysisAdapter(reviews, this, recyclerView);
        recyclerView.setAdapter(adapter);
        adsLayout = findViewById(R.id.RelClosAds);
        adsCloseButtonLayout = findViewById(R.id.RelClosAdsBtn);

        responseBody = "";

        try {
            loadPage(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With pageNo back at 0 the next loadPage asks for page 1, and clearing
                // noMorePages lets the request go out even if the end had been reached.
                pageNo = 0;
                noMorePages = false;
                recyclerView.removeAllViews();
                reviews.clear();
                adapter.notifyDataSetChanged();
                loadPage(activity_aeze_avaliye.this);
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry acts as the loading placeholder row
                reviews.add(null);
                // With 10 items loaded, the null goes in at index 10, and loadPage removes that
                // index before the next page is appended.
                loadMoreIndex = reviews.size() - 1;
                adapter.notifyItemInserted(loadMoreIndex);
                // The next page is requested two seconds later, and the loading row stays visible
                // meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            loadPage(activity_aeze_avaliye.this);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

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

        // Acts as the retry after a disconnect: it restores the full retry budget, brings the list
        // back and asks again for the page that failed, since each failure undid its pageNo
        // increment.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryCount = 0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                loadPage(activity_aeze_avaliye.this);
            }
        });


        TapsellBannerView tapsellBannerView = findViewById(R.id.bannerView);
        tapsellBannerView.loadAd(activity_aeze_avaliye.this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);

    }

    /**
     * Removes the loading row if one was inserted, then requests the next page unless paging has
     * ended; results arrive later on the Volley listeners, not on return.
     */
    private void loadPage(final Context context) {
        try {
            // remove the loading placeholder row, if any
            if(loadMoreIndex != 0) {
                reviews.remove(loadMoreIndex);
                adapter.notifyItemRemoved(loadMoreIndex);
            }
        } catch (Exception e){e.printStackTrace();}

        if (!noMorePages) {
            try{
                // Incremented before the URL is built; both failure paths decrement it, so a retry
                // asks for the same page number.
                pageNo++;
                String url = MyService.analysesEndpoint +
                        "action=arze_avaliye&pageno=" + pageNo;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                    try {
                        // re-decode the response as UTF-8
                        responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        // A page that arrived resets the retry budget, so later failures again get
                        // the full number of retries.
                        retryCount = 0;
                        Log.d("focopiopsf", "Data: " + responseBody);
                        JSONArray jsonArray = new JSONArray(responseBody);

                        int jsonArrayLength = jsonArray.length();
                        // An empty array is the only signal that paging is over; any non-empty
                        // page keeps paging on.
                        if (jsonArrayLength > 0) {
                            noMorePages = false;
                        } else {
                            noMorePages = true;
                        }
                        if (jsonArrayLength > 0) {
                            // Declared outside the loop, so a key missing from one item leaves
                            // that field holding the previous item's value, or an empty string for
                            // the first item.
                            String post_id = "", title = "", date = "", pic_url = "";
                            for (int i = 0; i < jsonArrayLength; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                try {
                                    post_id = jsonObject.getString("id");
                                    title = jsonObject.getString("title");
                                    date = jsonObject.getString("sal");
                                    pic_url = jsonObject.getString("pic_url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Every item gets the same fixed caption string, and empty strings
                                // in the fifth and seventh arguments.
                                reviews.add(new AnalysisItem(post_id, "جهت بزرگنمایی روی تصویر ضربه بزنید", title, date, "", pic_url, ""));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        swipeRefresh.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unreadable page shows the disconnect view; reload asks for it again.
                        pageNo--;
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setVisibility(View.GONE);
                        disconnectLayout.setVisibility(View.VISIBLE);
                    }
                    // This runs once the page has come, so no other page is asked meanwhile.
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // the failed page is requested again on retry or reload
                                pageNo--;
                                // Example: the first failure raises retryCount from 0 to 1 and
                                // retries. This repeats up to 3, so a page gets four attempts in
                                // all before the disconnect view replaces the list.
                                if (retryCount < 3) {
                                    retryCount++;
                                    loadPage(context);
                                }else {
                                    swipeRefresh.setRefreshing(false);
                                    swipeRefresh.setVisibility(View.GONE);
                                    disconnectLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }){
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);
                        return params;
                    }
                };
                // Queued on the shared request queue; this method returns before the response, and
                // the listeners above run when it comes.
                RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
