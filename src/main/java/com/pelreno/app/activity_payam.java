/*
 * Shows a server-fed list of messages in a RecyclerView, with pull-to-refresh, endless scrolling,
 * a reload view and a banner ad. onCreate wires the views and asks for the first page, and
 * loadMessages sends each page request by POST with the session's credentials. The response
 * listener appends each JSON object as a Message, and the error listener retries before showing
 * the disconnect layout. The listeners share the fields pageNo, noMoreData, loadingIndex and
 * retryCount. pageNo goes up before every request and back down when that page fails, so the next
 * call asks for the same page again.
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
import com.pelreno.app.adapter.MessageAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.Message;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_payam extends AppCompatActivity {

    private RelativeLayout closeAdsLayout, closeAdsButton;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout loadLayout, disconnectLayout;
    /**
     * Counts failed requests in a row; a good response or a tap on reload sets it back to 0, and
     * the error listener stops retrying once it reaches 3.
     */
    private int retryCount;
    private MessageAdapter adapter;
    String response;
    /**
     * The adapter reads this same list, so every change here is followed by a notify call; it may
     * hold one null entry for the loading row.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Position of the null loading row; loadMessages removes the entry at this index whenever it
     * is not 0.
     */
    private int loadingIndex = 0;
    /**
     * Last page number requested; it starts at 0, so the first request asks for page 1.
     */
    private int pageNo = 0;
    /**
     * Set once a page comes back empty; while it is true, loadMessages sends no request.
     */
    boolean noMoreData = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payam);

        closeAdsLayout = findViewById(R.id.RelClosAds);
        closeAdsButton = findViewById(R.id.RelClosAdsBtn);
        swipeRefresh = findViewById(R.id.Swipe);
        // The spinner is shown at once because the first page is requested further down in
        // onCreate.
        swipeRefresh.setRefreshing(true);
        retryCount = 0;
        loadLayout = findViewById(R.id.LinRload);
        disconnectLayout = findViewById(R.id.LinDisconnect);

        RelativeLayout BtnBack = findViewById(R.id.RelBack_ActPayam);

        recyclerView = findViewById(R.id.RecyclerPayam_ActPayam);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(messages, this, recyclerView);
        recyclerView.setAdapter(adapter);
        try {
            // Asks for page 1 as soon as the screen is built; later pages come from the load-more
            // listener.
            loadMessages(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry stands in for the loading row until the next page arrives
                messages.add(null);
                // For example, with 10 messages loaded the null goes to index 10 and loadingIndex
                // becomes 10.
                loadingIndex = messages.size() - 1;
                adapter.notifyItemInserted(loadingIndex);

                // A Handler made on the main thread runs the delayed load there after 2 seconds,
                // and loadMessages first takes the placeholder row back out.
                final Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadMessages(activity_payam.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

            }
        });

        BtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        closeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAdsLayout.setVisibility(View.GONE);

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Going back to page 0 and clearing noMoreData makes the next load start again
                // from page 1, even after an empty page ended the list.
                pageNo = 0;
                noMoreData = false;
                messages.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                loadMessages(activity_payam.this);


            }
        });

        // Reload resets the retry count, swaps the disconnect view for the list with its spinner
        // and asks again; the failed page number was already decremented.
        loadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                retryCount = 0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                loadMessages(activity_payam.this);

            }
        });


        final String adsId = "YOUR_TAPSELL_ZONE_ID";
        TapsellBannerView tapsellBannerView = findViewById(R.id.bannerView);
        // Loads a 320x50 banner for the given zone id into the layout's banner view.
        tapsellBannerView.loadAd(this, adsId, TapsellBannerType.BANNER_320x50);
    }

    /**
     * Drops any loading placeholder, then, unless the last page was empty, requests the next page
     * and fills the list from the response.
     */
    private void loadMessages(final Context context) {

        try {
            if (loadingIndex != 0) {
                // Any exception here, for example when the index is no longer in the list, is
                // caught so that the request below still goes out.
                messages.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (noMoreData == false) {
            try {
                // Incremented before the request: with pageNo 0 the URL ends in "pageno=1".
                pageNo++;
                String url = MyService.messagesEndpoint + "action=show&pageno=" + pageNo;
                // Volley sends the map from getParams as the POST form body and calls both
                // listeners back on the main thread.
                StringRequest sr = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {

                                try {
                                    // re-decode the body as UTF-8
                                    response = new String(s.getBytes("ISO-8859-1"), "UTF-8");

                                    retryCount = 0;
                                    Log.d("dfslf;", "Data: " + response);

                                    // The body must be a JSON array of objects; anything else
                                    // throws into the catch below, which shows the disconnect
                                    // view.
                                    JSONArray result = new JSONArray(response);
                                    int length = result.length();

                                    // An empty array marks the end of the list and stops further
                                    // requests.
                                    if (length > 0)
                                        noMoreData = false;
                                    else
                                        noMoreData = true;

                                    if (length > 0) {
                                        JSONObject json;
                                        // Declared outside the loop, so when a field is missing
                                        // from an object, getString throws and that field keeps
                                        // the value read from the previous object.
                                        String id = "", title = "", des = "", sal = "";

                                        for (int i = 0; i < length; i++) {

                                            json = result.getJSONObject(i);

                                            try {
                                                id = json.getString("id");
                                                title = json.getString("title");
                                                des = json.getString("des");
                                                sal = json.getString("sal");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            // A Message is added for every array element, even one
                                            // whose fields failed to read.
                                            messages.add(new Message(id, title, des, sal));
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
                                // This runs once the page has come, so no other page is asked
                                // meanwhile.
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // the failed page is requested again on retry or reload
                                pageNo--;

                                // Retries run at once: failures one to three each retry with
                                // retryCount going 1, 2, 3, and the fourth failure in a row shows
                                // the disconnect view, so a page gets four tries in all.
                                if (retryCount < 3) {
                                    retryCount++;
                                    // loadMessages increments pageNo again, so the retry asks for
                                    // the same page number.
                                    loadMessages(context);
                                } else {
                                    swipeRefresh.setRefreshing(false);
                                    swipeRefresh.setVisibility(View.GONE);
                                    disconnectLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        // The user name, token and body come from the static session fields at the
                        // moment the request is sent.
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);

                        return params;
                    }
                };

                RequestQueues.getInstance(context).addToRequestQueue(sr);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
