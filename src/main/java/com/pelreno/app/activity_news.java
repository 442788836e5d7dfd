/*
 * Shows a paged news list that Volley POST requests fetch one page at a time through loadPage. The
 * first page loads on creation. Pull-to-refresh clears the list and starts again at page 1, and
 * the adapter's load-more callback adds a placeholder row, waits 2 s and requests the next page.
 * pageNumber, noMoreItems, retryCount and loadingItemIndex are shared by these paths and by the
 * Volley callbacks, which run on the main thread. A failed request is retried up to three times
 * before a disconnect view replaces the list; tapping the reload view tries again. A Tapsell
 * banner is loaded, and its close button hides the ad container.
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
import com.pelreno.app.adapter.NewsAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.NewsItem;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_news extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The same list object is passed to NewsAdapter. A null entry stands for the loading row that
     * onLoadMore adds.
     */
    private List<NewsItem> newsItems;
    private NewsAdapter newsAdapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Index of that loading row. loadPage reads 0 as no row to remove.
     */
    private int loadingItemIndex;
    private LinearLayout loadingLayout, disconnectLayout;
    /**
     * Consecutive failed requests. It is reset on a parsed response and on a reload tap, and the
     * error listener compares it with 3.
     */
    private int retryCount;
    private RelativeLayout adsContainer, adsCloseContainer;
    /**
     * Set when a page comes back as an empty array; while it is true, loadPage sends no request.
     * Refresh clears it.
     */
    boolean noMoreItems;
    /**
     * Number of the last page requested. It is 0 before the first request because loadPage
     * increments it before building the URL.
     */
    int pageNumber;
    String responseText, requestUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        newsItems = new ArrayList<>();
        noMoreItems = false;
        pageNumber = 0;
        responseText = "";
        requestUrl = "";

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        // The spinner is shown at once for the first load. Both the success path and the failure
        // path of loadPage turn it off.
        swipeRefresh.setRefreshing(true);
        retryCount = 0;

        loadingLayout = (LinearLayout) findViewById(R.id.LinRload);
        disconnectLayout = (LinearLayout) findViewById(R.id.LinDisconnect);

        RelativeLayout relBack_ActNews = (RelativeLayout) findViewById(R.id.RelBack_ActNews);
        adsContainer = (RelativeLayout) findViewById(R.id.RelClosAds);
        adsCloseContainer = (RelativeLayout) findViewById(R.id.RelClosAdsBtn);

        recyclerView = (RecyclerView) findViewById(R.id.Recycler_Frg5);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        newsAdapter = new NewsAdapter(newsItems, this, recyclerView);
        recyclerView.setAdapter(newsAdapter);

        try {
            loadPage(activity_news.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Context ActContext = activity_news.this;

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        // Refresh resets paging so the next request is page 1, and empties the
                        // list before loading.
                        noMoreItems = false;
                        pageNumber = 0;
                        newsItems.clear();
                        recyclerView.removeAllViews();
                        newsAdapter.notifyDataSetChanged();
                        loadPage(activity_news.this);
                    }
                }
        );

        newsAdapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry at the end is the loading row. For example, with 10 items it goes
                // in at index 10, and loadPage removes that index before its request.
                newsItems.add(null);
                loadingItemIndex = newsItems.size() - 1;
                newsAdapter.notifyItemInserted(loadingItemIndex);

                // loadPage runs 2000 ms later on the main thread, and it removes the placeholder
                // first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            loadPage(ActContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        //region RelBack_ActNews onClick
        relBack_ActNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion  End RelBack_ActNews onClick

        //region RelClosAdsBtn onClick
        adsCloseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsContainer.setVisibility(View.GONE);
            }
        });
        //endregion  End RelClosAdsBtn onClick

        //region Reload layout onClick
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores a full budget of three retries and shows the list again in place of the
                // disconnect view.
                retryCount = 0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                loadPage(activity_news.this);
            }
        });
        //endregion

        //region Load Tapsell Banner Ads
        TapsellBannerView bannerView = (TapsellBannerView) findViewById(R.id.bannerView);
        bannerView.loadAd(this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
        //endregion
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Removes the loading row, then, unless an empty page has ended the list, requests page
     * pageNumber + 1 and appends its records on success.
     */
    private void loadPage(final Context context) {

        try {
            // An exception while removing, such as an index past the end of a cleared list, is
            // caught and logged, and the request still goes out.
            if (loadingItemIndex != 0) {
                newsItems.remove(loadingItemIndex);
                newsAdapter.notifyItemRemoved(loadingItemIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("ddfdkldf", "r1");

        // With noMoreItems set, the placeholder is still removed above, so the loading row
        // disappears and no request is sent.
        if (!noMoreItems) {

            try {
                // The page number goes up before the URL is built, so the first request from 0
                // carries pageno=1. The endpoint is joined with no separator, so its text must end
                // where a query parameter can start.
                pageNumber++;
                requestUrl = MyService.newsEndpoint + "action=show" + "&pageno=" + pageNumber;
                Log.d("ddfdkldf", requestUrl);

                RequestQueues.getInstance(context).addToRequestQueue(
                        new StringRequest(Request.Method.POST, requestUrl,
                                new Response.Listener<String>() {

                                    public void onResponse(String response) {


                                        try {

                                            retryCount = 0;

                                            // Volley decodes with the charset from the response
                                            // headers and falls back to ISO-8859-1. Turning the
                                            // string back into those bytes and reading them as
                                            // UTF-8 recovers text the server sent as UTF-8.
                                            responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                            JSONArray jsonArray = new JSONArray(responseText);

                                            int jsonArrayLength = jsonArray.length();

                                            Log.d("ddfdkldf", responseText);

                                            // An empty array marks the end of the list; any
                                            // non-empty page allows further load-more requests.
                                            if (jsonArrayLength == 0) {
                                                noMoreItems = true;
                                            } else {
                                                noMoreItems = false;
                                            }

                                            for (int i = 0; i < jsonArrayLength; i++) {
                                                JSONObject record = jsonArray.getJSONObject(i);

                                                // getString throws if a key is missing, which sends
                                                // the whole page to the catch below. Records already
                                                // added from the same page stay in the list.
                                                String id = record.getString("id"),
                                                        title = record.getString("title"),
                                                        pic = record.getString("pic"),
                                                        sal = record.getString("sal"),
                                                        res = record.getString("res");

                                                // The two empty strings fill NewsItem slots that
                                                // this response does not supply.
                                                newsItems.add(new NewsItem(id, title, sal, pic, "", res, ""));
                                                newsAdapter.notifyDataSetChanged();

                                            }
                                            // Reached only when the whole page parsed; a failure
                                            // leaves the adapter's loading state as it was.
                                            newsAdapter.setLoading(false);
                                            newsAdapter.notifyDataSetChanged();

                                            swipeRefresh.setRefreshing(false);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // An unreadable page shows the disconnect view; reload asks for it again.
                                            pageNumber--;
                                            swipeRefresh.setRefreshing(false);
                                            swipeRefresh.setVisibility(View.GONE);
                                            disconnectLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        // the failed page is requested again on retry or reload
                                        pageNumber--;
                                        // The same page is retried at once while fewer than three
                                        // retries have been made: counts 0, 1 and 2 retry, and the
                                        // fourth failure in a row shows the disconnect view.
                                        if (retryCount < 3) {
                                            retryCount++;
                                            loadPage(context);
                                        } else {
                                            swipeRefresh.setRefreshing(false);
                                            swipeRefresh.setVisibility(View.GONE);
                                            disconnectLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                // The user name and token from UserSession, and the body built in
                                // activity_main.onCreate, go with every page request as form
                                // fields.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("user_name", UserSession.userName);
                                params.put("token", UserSession.token);
                                params.put("body", UserSession.body);
                                return params;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
