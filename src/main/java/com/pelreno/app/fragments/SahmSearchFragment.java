/*
 * Shows a paged list of search results for activity_show_sahm.namadTitle, making one POST per page
 * to the search action of MyService.analysesEndpoint. fetchPage removes any loading placeholder,
 * raises pageNo and queues the request, and its answer, a JSON array of objects, is appended to
 * items as AnalysisItem rows. When the adapter calls onLoadMore, a null placeholder is added and
 * the next page is fetched two seconds later. A swipe resets the page count and the list and
 * starts again from page one. An empty page sets noMoreData, which stops further requests until
 * the next swipe.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.pelreno.app.adapter.AnalysisAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.AnalysisItem;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SahmSearchFragment extends Fragment {
    AnalysisAdapter adapter;
    RelativeLayout alertLayout;
    TextView emptyMessage;
    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Holds the last decoded answer, used only inside the response callback.
     */
    String responseText;
    /**
     * May hold one null entry, the loading placeholder that onLoadMore adds.
     */
    private List<AnalysisItem> items = new ArrayList<>();
    /**
     * Index of that placeholder; 0 is taken to mean there is no placeholder to remove.
     */
    private int loadingIndex = 0;
    /**
     * Number of the last page requested. It is raised before each request and lowered again on a
     * network error, so the first request after a reset asks for page 1.
     */
    private int pageNo = 0;
    /**
     * Set when a page comes back empty; while it is true, fetchPage sends nothing.
     */
    boolean noMoreData = false;

    private void fetchPage(Context ctx) {
        try {
            // An exception from the removal, such as an index past the end, is logged and the
            // fetch goes on.
            if (loadingIndex != 0) {
                items.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!this.noMoreData) {
            try {
                // The callback reads pageNo when the answer arrives, so its first-page checks see
                // the value current at that time.
                this.pageNo++;
                String url = MyService.analysesEndpoint + "action=search&pageno=" + pageNo;
                RequestQueues.getInstance(ctx).addToRequestQueue(
                        new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                try {
                                    // Re-encoding as ISO-8859-1 recovers the raw bytes, which are
                                    // then decoded again as UTF-8.
                                    responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    int responseLength = responseText.length();
                                    // A first page shorter than five chars, such as "[]", counts as
                                    // no results, and the empty message replaces the alert. Later
                                    // pages leave both as they are.
                                    if (pageNo == 1 && responseLength < 5) {
                                        emptyMessage.setVisibility(View.VISIBLE);
                                        alertLayout.setVisibility(View.GONE);
                                    } else if (pageNo == 1) {
                                        emptyMessage.setVisibility(View.GONE);
                                        alertLayout.setVisibility(View.VISIBLE);
                                    }

                                    Log.d("focopiopsf", "Data: " + responseText);
                                    JSONArray jsonArray = new JSONArray(responseText);
                                    int jsonArrayLength = jsonArray.length();

                                    // An empty array marks the end of the results, and any
                                    // non-empty page clears the flag again.
                                    if (jsonArrayLength > 0) {
                                        noMoreData = false;
                                    } else {
                                        noMoreData = true;
                                    }


                                    if (jsonArrayLength > 0) {

                                        // These are declared outside the loop. If a key is
                                        // missing, that field and the ones read after it keep the
                                        // previous item's values, and the item is still added.
                                        String notifId = "";
                                        String notifTitle = "";
                                        String notifBody = "";
                                        String notifDate = "";
                                        String analysisPic = "";
                                        String analysisPic2 = "";
                                        String trade_symbol = "";

                                        for (int i = 0; i < jsonArrayLength; i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            try {

                                                notifId = jsonObject.getString("id");
                                                notifTitle = jsonObject.getString("title");
                                                notifBody = jsonObject.getString("body");
                                                notifDate = jsonObject.getString("sal");

                                                analysisPic = jsonObject.getString("analysis_pic");
                                                analysisPic2 = jsonObject.getString("analysis_pic2");

                                                trade_symbol = jsonObject.getString("trade_symbol");


                                                // Each run of three newlines is removed: "a\n\n\nb"
                                                // becomes "ab", and four newlines leave one.
                                                notifBody = notifBody.replaceAll("\\n\\n\\n", "");


                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            items.add(new AnalysisItem(notifId, notifTitle, notifBody, notifDate, trade_symbol, analysisPic, analysisPic2));
                                            adapter.notifyDataSetChanged();
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // the failed page is requested again on retry or reload
                                pageNo--;
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // These entries are sent as the form body; search carries the title taken
                        // from activity_show_sahm.
                        Map<String, String> param = new HashMap<>();
                        param.put("user_name", UserSession.userName);
                        param.put("token", UserSession.token);
                        param.put("search", activity_show_sahm.namadTitle);
                        param.put("body", UserSession.body);
                        return param;
                    }
                });

                // These lines run right after the request is queued, not when its answer arrives,
                // so the spinner stops before the page is shown.
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr6_act_show_sahm, container, false);

        refreshLayout = view.findViewById(R.id.Swipe);
        // The spinner starts on while the first page is requested.
        refreshLayout.setRefreshing(true);
        alertLayout = view.findViewById(R.id.RelAlert_Fr6ActShowSahm);
        emptyMessage = view.findViewById(R.id.TxtMsgEmpity_fr6ActShowSahm);

        recyclerView = view.findViewById(R.id.RecyclerTahlil_Fr6ShowSahm);


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AnalysisAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);

        responseText = "";

        try {
            fetchPage(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The page count and the end flag are reset so the next fetch asks for page 1
                // again.
                pageNo = 0;
                noMoreData = false;

                items.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();

                fetchPage(getContext());

            }
        });
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry serves as the loading row, and its index is kept so fetchPage can
                // remove it.
                items.add(null);
                loadingIndex = items.size() - 1;
                adapter.notifyItemInserted(loadingIndex);

                // The next page is fetched two seconds later, and fetchPage removes the
                // placeholder before sending the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchPage(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert shows again only when a first page with results is loaded.
                alertLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
