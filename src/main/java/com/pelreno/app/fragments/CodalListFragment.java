/*
 * Shows a paged list of report items for the symbol in activity_show_sahm.namadTitle, fetched page
 * by page by POST and parsed from a JSON array. onCreateView wires the list to the shared reports
 * list and loads page 1. A swipe refresh resets page, noMorePages and the list, then loads again.
 * The adapter's load-more callback appends a null loading row, records its position in
 * loadingIndex and calls loadReports two seconds later. loadReports drops that row, bumps page and
 * queues the request; the reply appends items and an error rolls page back.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.adapter.CodalAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.CodalItem;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CodalListFragment  extends Fragment {

    /**
     * Built over reports itself, so every add, remove and clear on that list is what the adapter
     * shows, each followed by a notify call.
     */
    private CodalAdapter adapter;
    private List<CodalItem> reports = new ArrayList<>();
    /**
     * Position of the null loading row added by onLoadMore; 0 is read as no row to remove.
     */
    private int loadingIndex = 0;
    /**
     * Number of the last page requested; it is 0 before the first load, so the first request asks
     * for pageno=1.
     */
    private int page = 0;
    private SwipeRefreshLayout swipeLayout;
    String lastResponse;
    TextView emptyText;
    boolean noMorePages = false;
    RecyclerView recyclerView;

/**
 * Drops any pending loading row, then requests the next page and stops the spinner. The reply
 * updates the empty message.
 */
private void loadReports(final Context context) {
    try {

        // loadingIndex keeps its value after the row is removed; if it is then past the end of
        // reports, remove throws and the catch lets the page request go ahead.
        if (loadingIndex != 0) {
            reports.remove(loadingIndex);
            adapter.notifyItemRemoved(loadingIndex);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }


    // When paging has ended, only the placeholder removal above and the spinner reset below take
    // effect.
    if (!noMorePages) {
        try {

            // Incremented before the request, so after pages 1 and 2 this asks for pageno=3; the
            // error listener undoes it.
            page++;
            String address=MyService.codalSearchEndpoint + "action=search&pageno=" + page;

            // The search parameters go as POST form fields from getParams, while action and pageno
            // go in the URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // re-decode the response body as UTF-8
                        lastResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        Log.d("fdpocisoiso", "Data: " + lastResponse);

                        // A body that is not a JSON array throws here and the outer catch skips
                        // the page, leaving the empty text as it was.
                        JSONArray jsonArray = new JSONArray(lastResponse);
                        int jsonSize = jsonArray.length();
                        // An empty page ends paging until a refresh clears noMorePages.
                        noMorePages = jsonSize == 0;

                        for (int i = 0; i < jsonSize; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // getString throws when a key is missing, so only that object is
                            // skipped and the rest of the page is still added.
                            try {
                                String SentDateTimeA = jsonObject.getString("SentDateTime");
                                String TitleA = jsonObject.getString("Title");
                                String UrlA = jsonObject.getString("Url");
                                String PdfUrlA = jsonObject.getString("PdfUrl");
                                String ExcelUrlA = jsonObject.getString("ExcelUrl");
                                String PublishDateTimeA = jsonObject.getString("PublishDateTime");

                                String SymbolA = jsonObject.getString("Symbol");


                                Log.d("foddsdiod", TitleA);

                                // Symbol goes first in the CodalItem constructor, ahead of the
                                // title and the date and link fields.
                                reports.add(new CodalItem(SymbolA,TitleA, SentDateTimeA, UrlA, PdfUrlA, ExcelUrlA, PublishDateTimeA));
                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The empty text follows the list as it stands after this page.
                        if (reports.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // the failed page is requested again on retry or reload
                    page--;
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("user_name", UserSession.userName);
                    MyData.put("search", activity_show_sahm.namadTitle);
                    MyData.put("token", UserSession.token);
                    MyData.put("body", UserSession.body);

                    return MyData;
                }
            };
            RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
            // Runs as soon as the request is queued, not when its reply comes back.
            adapter.setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Both run right after queueing, so the spinner stops before the reply arrives, and the list
    // is redrawn again as items are added.
    adapter.notifyDataSetChanged();
    swipeLayout.setRefreshing(false);

}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr7_act_show_sahm,container, false);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.Swipe);
        // The spinner shows from the start; loadReports turns it off.
        swipeLayout.setRefreshing(true);

        emptyText = (TextView) view.findViewById(R.id.TxtMsgEmpity_fr7ActShowSahm);

        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerCodal_Fr7ShowSahm);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new CodalAdapter(reports, getContext(), recyclerView);

        recyclerView.setAdapter(adapter);

        lastResponse = "";

        try {
            loadReports(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastResponse = "";
                // Back to 0 so the next load asks for page 1 again, and noMorePages is cleared so
                // that request is allowed.
                page = 0;
                noMorePages = false;
                reports.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                loadReports(getContext());
            }
        });


        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null placeholder for the loading row, removed when the next page is requested

                reports.add(null);
                // Index of the row just appended; with 20 items already in the list, loadingIndex
                // becomes 20.
                loadingIndex = reports.size() - 1;
                adapter.notifyItemInserted(loadingIndex);
                // The next page is requested 2000 ms after the loading row appears; getContext()
                // is read when the delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            loadReports(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });



        return view;
    }







}
