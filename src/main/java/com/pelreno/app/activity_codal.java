/*
 * Shows a paged, pull-to-refresh list of CodalItem records fetched with Volley, plus a Tapsell
 * banner ad. loadItems is the one path to the server: onCreate, the swipe refresh, the adapter's
 * load-more callback and the reload button all call it, and its error listener calls it again
 * after a failed request. pageNumber, retryCount and loadMorePosition are shared between those
 * callers and the Volley callbacks. The load-more callback appends a null placeholder, which
 * loadItems removes before asking for the next page. A failed request is retried up to three times
 * before the disconnect view replaces the list.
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
import com.pelreno.app.adapter.CodalAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.CodalItem;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_codal extends AppCompatActivity {

    String responseBody;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;

    private CodalAdapter adapter;
    /**
     * Backing list shared with the adapter; it may hold one null entry while a further page is
     * being fetched.
     */
    private List<CodalItem> items = new ArrayList<>();

    private LinearLayout disconnectLayout, reloadLayout;
    private RelativeLayout adContainer;
    /**
     * Failed attempts in a row; reset in onCreate, by the reload button and by any reply.
     */
    private int retryCount;

    /**
     * loadMorePosition is the index of the null placeholder; pageNumber is the last page asked
     * for, raised before a request and lowered after a failed one.
     */
    private int loadMorePosition = 0, pageNumber = 0;

    /**
     * While false, loadItems sends requests; once true, it only removes the placeholder.
     */
    boolean isLastPage = false;

    /**
     * Removes the load-more placeholder, then sends one POST for the next page. The reply appends
     * records and stops the spinner, while a failure either calls this method again or shows the
     * disconnect view.
     */
    private void loadItems(final Context context) {
        try {
            // An index of 0 is taken to mean no placeholder; a failed removal, such as an index
            // past the end of the list, is printed and ignored.
            if (loadMorePosition != 0) {
                items.remove(loadMorePosition);
                adapter.notifyItemRemoved(loadMorePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isLastPage) {
            try {
                // Example: after a refresh sets pageNumber to 0, this request asks for pageno=1.
                pageNumber = pageNumber + 1;
                String url = MyService.codalEndpoint + "action=show&pageno=" + pageNumber;

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST ,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Any reply ends the run of failures, so a later failure gets
                                    // its three retries again.
                                    retryCount = 0;

                                    // Restores UTF-8 text from the ISO-8859-1 string Volley
                                    // produces when the reply names no charset.
                                    responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    Log.d("fdpocsoiso", "Data: " + responseBody);
                                    // The reply must be a JSON array of records; anything else
                                    // throws to the outer catch below.
                                    JSONArray jsonArray = new JSONArray(responseBody);

                                    int num = jsonArray.length();
                                    for (int i = 0; i < num; i++) {
                                        JSONObject record = jsonArray.getJSONObject(i);
                                        // Each record is parsed on its own, so a record missing a
                                        // field is skipped and the others are still added.
                                        try {

                                            String sentDateTime = record.getString("SentDateTime");
                                            String title = record.getString("Title");
                                            String url = record.getString("Url");
                                            String pdfUrl = record.getString("PdfUrl");
                                            String excelUrl = record.getString("ExcelUrl");
                                            String symbol = record.getString("Symbol");
                                            String publishDateTime = record.getString("PublishDateTime");


                                            items.add(new CodalItem(symbol, title, sentDateTime, url, pdfUrl, excelUrl, publishDateTime));
                                            // Notified once per record, so the whole list is
                                            // redrawn for each item added.
                                            adapter.notifyDataSetChanged();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    swipeRefresh.setRefreshing(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An unreadable page shows the disconnect view; reload asks for it again.
                                    pageNumber--;
                                    swipeRefresh.setRefreshing(false);
                                    swipeRefresh.setVisibility(View.GONE);
                                    disconnectLayout.setVisibility(View.VISIBLE);
                                }
                                // Runs once the page has come, so no other page is asked meanwhile.
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // the failed page is requested again on retry or reload
                                pageNumber--;

                                // Example: starting from retryCount 0, failures one to three each
                                // raise it and ask for the same page again at once; the fourth
                                // failure, with retryCount at 3, shows the disconnect view
                                // instead.
                                if (retryCount < 3) {
                                    retryCount++;
                                    loadItems(context);

                                } else {
                                    swipeRefresh.setRefreshing(false);
                                    swipeRefresh.setVisibility(View.GONE);
                                    disconnectLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);

                        return params;
                    }

                };

                RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished right after the default back handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codal);

        swipeRefresh = findViewById(R.id.Swipe);
        // The spinner shows from the start, before the first page is asked for.
        swipeRefresh.setRefreshing(true);

        retryCount = 0;

        reloadLayout = findViewById(R.id.LinRload);
        disconnectLayout = findViewById(R.id.LinDisconnect);
        adContainer = findViewById(R.id.RelClosAds);
        RelativeLayout adCloseButton = findViewById(R.id.RelClosAdsBtn);

        RelativeLayout backLayout = findViewById(R.id.RelBack_ActCodal);
        recyclerView = findViewById(R.id.RecyclerCodal_ActCodal);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CodalAdapter(items, activity_codal.this, recyclerView);

        recyclerView.setAdapter(adapter);


        try {
            loadItems(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging at page 1 and empties the list before asking again.
                pageNumber = 0;
                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                loadItems(activity_codal.this);
            }
        });

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry stands in for a placeholder row at the end of the list; its index
                // is kept so loadItems can remove it.
                items.add(null);
                loadMorePosition = items.size() - 1;
                adapter.notifyItemInserted(loadMorePosition);
                // The next page is asked for 2000 ms later, on the thread that runs this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Load more results.
                            loadItems(activity_codal.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 2000);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the ad container; nothing in this screen shows it again.
                adContainer.setVisibility(View.GONE);

            }
        });

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload gives a fresh run of retries and asks again for the page that failed,
                // because the failure handlers lowered pageNumber.
                retryCount = 0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                loadItems(activity_codal.this);

            }
        });

        TapsellBannerView tapsellBannerView = findViewById(R.id.bannerView);
        // Loads a 320x50 Tapsell banner into bannerView with the zone id given here.
        tapsellBannerView.loadAd(
                this,
                "YOUR_TAPSELL_ZONE_ID",
                TapsellBannerType.BANNER_320x50);

    }

}
