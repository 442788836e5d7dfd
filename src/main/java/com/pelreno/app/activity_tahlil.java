package com.pelreno.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * Paged list of analysis items from MyService.analysesEndpoint. It supports pull-to-refresh, load-more
 * with a placeholder row, retry on error and a disconnect view.
 */
public class activity_tahlil extends AppCompatActivity {

    private RelativeLayout adsLayout;
    private RelativeLayout adsCloseLayout;

    RecyclerView recyclerView;
    private AnalysisAdapter adapter;
    private List<AnalysisItem> items = new ArrayList<>();
    private int loadingIndex = 0;
    private int pageNo = 0;
    boolean endReached = false;

    String response;
    private int retryCount;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout reloadLayout,disconnectLayout;
    TextView emptyMessage;
    RelativeLayout alertLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tahlil);

        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.Swipe);
        swipeRefresh.setRefreshing(true);

        retryCount=0;

        reloadLayout = (LinearLayout)findViewById(R.id.LinRload);
        disconnectLayout = (LinearLayout)findViewById(R.id.LinDisconnect);
        alertLayout = (RelativeLayout)findViewById(R.id.RelAlert_ActTahlil);
        RelativeLayout backLayout = (RelativeLayout)findViewById(R.id.RelBack_ActPayam);
        emptyMessage = (TextView)findViewById(R.id.TxtMsgEmpity_ActTahlil);
        recyclerView = (RecyclerView)findViewById(R.id.RecyclerTahlil_ActTahlil);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new AnalysisAdapter(items,this,recyclerView);
        recyclerView.setAdapter(adapter);


//        Ads
        adsLayout = (RelativeLayout) findViewById(R.id.RelClosAds);
        adsCloseLayout = (RelativeLayout) findViewById(R.id.RelClosAdsBtn);


        response = "";

        try {
            loadPage(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                    // Refresh restarts paging. pageNo 0 makes the next request ask for page 1, and
                    // the list is emptied first so pages are not duplicated.
                    pageNo = 0;
                    endReached = false;
                    recyclerView.removeAllViews();
                    items.clear();
                    adapter.notifyDataSetChanged();
                        loadPage(activity_tahlil.this);
                    }
                }
        );

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //add loading progress view
                items.add(null);
                loadingIndex = items.size() - 1;
                adapter.notifyItemInserted(loadingIndex);


                //code for load more data
                Handler handler = new Handler();
                // The next page is requested 2000 ms after the placeholder row appears.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {

                            loadPage(activity_tahlil.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

            }
        });

        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertLayout.setVisibility(View.GONE);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adsCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsLayout.setVisibility(View.GONE);
            }
        });

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload gives a fresh set of retries and brings back the list view.
                retryCount = 0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                loadPage(activity_tahlil.this);
            }
        });

        TapsellBannerView bannerView = (TapsellBannerView) findViewById(R.id.bannerView);
        bannerView.loadAd(activity_tahlil.this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
    }

    private void loadPage(final Context context) {

        try {
            // A nonzero loadingIndex marks the null placeholder added by onLoadMore. It must be
            // removed before the next page is appended.
            if(loadingIndex != 0){
                items.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!endReached){

            try {

                // Incremented before the request, so the first request asks for page 1. The error
                // listener decrements it so a retry asks for the same page.
                pageNo++;

                String requesturl = MyService.analysesEndpoint + "action=show&pageno=" + pageNo;

                RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, requesturl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Same ISO-8859-1 to UTF-8 re-decoding as the splash screen.
                                    activity_tahlil.this.response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    retryCount = 0;
                                    Log.d("focopiopsf", "Data: " + activity_tahlil.this.response);
                                    JSONArray jsonArray = new JSONArray(activity_tahlil.this.response);
                                    int jsonArrLen = jsonArray.length();

                                    // An empty page sets endReached, which blocks further requests
                                    // until a refresh clears it.
                                    if(jsonArrLen > 0 ){
                                        endReached = false;
                                    }else{
                                        endReached = true;
                                    }

                                    // Shown only when the list stays empty: an empty first page,
                                    // not the empty page that ends the paging.
                                    if(jsonArrLen == 0 && items.isEmpty()){
                                        emptyMessage.setVisibility(View.VISIBLE);
                                    }else{
                                        emptyMessage.setVisibility(View.GONE);
                                    }

                                    if(jsonArrLen > 0){

                                        String id="";
                                        String title="";
                                        String body="";
                                        String sal="";
                                        String AnaPic="";
                                        String AnaPic2="";
                                        String TitleSymbol="";

                                        for (int i = 0; i < jsonArrLen; i++) {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                                            // Fields are declared outside the loop. If a key is
                                            // missing, the item is still added with the values
                                            // from the previous item, or "" for the first one.
                                            try {
                                                id = jsonObject.getString("id");
                                                title = jsonObject.getString("title");
                                                body = jsonObject.getString("body");
                                                sal = jsonObject.getString("sal");
                                                AnaPic = jsonObject.getString("analysis_pic");
                                                AnaPic2 = jsonObject.getString("analysis_pic2");
                                                TitleSymbol = jsonObject.getString("trade_symbol");

                                                // Only runs of exactly three newlines are dropped,
                                                // so "a\n\n\nb" becomes "ab". Two newlines stay.
                                                body = body.replaceAll("\\n\\n\\n", "");

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            items.add(new AnalysisItem(id, title,body, sal,TitleSymbol, AnaPic,AnaPic2));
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
                                // Runs once the page has come, so no other page is asked meanwhile.
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the failed page has not been loaded, request it again
                        pageNo--;
                        // retryCount is reset to 0 on every success, so each page gets up to 3
                        // retries (4 requests) before the disconnect layout shows.
                        if (retryCount < 3) {
                            retryCount++;
                            loadPage(context);
                        } else {
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setVisibility(View.GONE);
                            disconnectLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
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
