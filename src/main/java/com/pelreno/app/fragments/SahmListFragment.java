/*
 * Shows a paged list of messages fetched from a server with Volley, with pull-to-reload and
 * scroll-to-load-more. onCreateView wires up the RecyclerView, adapter and swipe layout, then
 * calls loadPage for the first page. The swipe listener resets the page counter and the list
 * before calling loadPage again. The adapter's load-more callback appends a null placeholder row
 * and calls loadPage after a two-second delay. loadPage drops that placeholder, POSTs the next
 * page number, and its response handler appends one Message per JSON object; all three paths share
 * items, pageNumber, endReached and loadingIndex.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelreno.app.adapter.MessageAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.Message;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SahmListFragment extends Fragment {

    /**
     * Backing list given to MessageAdapter; a null entry stands for the loading row added by
     * onLoadMore.
     */
    private List<Message> items = new ArrayList<>();
    /**
     * Index of the null placeholder row, set only in onLoadMore; loadPage reads 0 as meaning there
     * is no placeholder to remove.
     */
    private int  loadingIndex = 0;
    /**
     * Last page requested; loadPage increments it before each request, so the first request asks
     * for page 1.
     */
    private int pageNumber = 0;
    /**
     * Set when a page returns an empty array; while true, loadPage sends no request and only
     * removes the placeholder.
     */
    boolean endReached = false;
    TextView emptyMessage;


    RecyclerView recyclerView;
    private MessageAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    String responseText;

    private void loadPage(final Context context) {
        try {
            // Example: with ten messages, onLoadMore puts null at index 10, and here that row is
            // removed from both the list and the adapter before the next page arrives; an
            // exception from the removal is printed and loading continues.
            if (loadingIndex != 0) {
                items.remove(loadingIndex);
                adapter.removeItem(loadingIndex);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!endReached) {
            try{
            pageNumber++;

            // The page number travels in the query string, while the search fields go in the POST
            // body built by getParams.
            String url = MyService.messagesEndpoint + "action=search&pageno=" + pageNumber;
            RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    // The next page may be asked for once this one is in.
                                    adapter.setLoading(false);
                                    try {
                                        // the response arrives as ISO-8859-1; re-decode its bytes as UTF-8
                                        responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                        JSONArray jsonArray = new JSONArray(responseText);
                                        int length = jsonArray.length();
                                        if (length > 0) {
                                            endReached = false;
                                        } else {
                                            endReached = true;
                                        }

                                        if (length>0) {
                                            // These are declared outside the loop, so if a key is
                                            // missing the exception is printed and that field
                                            // keeps the previous object's value, or an empty
                                            // string for the first object; a Message is still
                                            // added for every element.
                                            String Title = "";
                                            String id = "";
                                            String des = "";
                                            String sal = "";
                                            for (int i = 0; i < length; i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                try {
                                                    id = jsonObject.getString("id");
                                                    Title = jsonObject.getString("title");
                                                    des = jsonObject.getString("des");
                                                    sal = jsonObject.getString("sal");
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                items.add(new Message(id, Title, des, sal));
                                                // The adapter is refreshed after each appended item
                                                // rather than once per page.
                                                adapter.refresh();
                                            }
                                        }
                                        // The empty text follows the list as it stands after this page.
                                        if (items.isEmpty()) {
                                            emptyMessage.setVisibility(View.VISIBLE);
                                        } else {
                                            emptyMessage.setVisibility(View.GONE);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            },

                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // the failed page is requested again on retry or reload
                                    pageNumber--;
                                    adapter.setLoading(false);
                                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                                }
                            }
                    )
                    {
                        @Override
                        protected Map<String, String> getParams() {
                            // Values are read from the static session fields and the activity's
                            // search title when Volley asks for the body, so they reflect state at
                            // send time.
                            Map<String, String> MyData = new HashMap<>();
                            MyData.put("user_name", UserSession.userName);
                            MyData.put("search", activity_show_sahm.namadTitle); //Add the data you'd like to send to the server.
                            MyData.put("token", UserSession.token);
                            MyData.put("body", UserSession.body);
                            return MyData;
                        }
                    }
            );
            adapter.refresh();
            // The spinner stops once the request is queued, not when the reply arrives; if
            // endReached skipped the request, it is left as it was.
            swipeRefresh.setRefreshing(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fr3_act_show_sahm, container, false);


        swipeRefresh = rootView.findViewById(R.id.Swipe);
        // The spinner shows during the first load; loadPage turns it off after queuing that
        // request.
        swipeRefresh.setRefreshing(true);
        recyclerView = rootView.<RecyclerView>findViewById(R.id.RecyclerPayam_Fr3ShowSahm);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageAdapter(items, getContext(), recyclerView);
        recyclerView.setAdapter(adapter);

        emptyMessage = rootView.findViewById(R.id.TxtMsgEmpity_fr3ActShowSahm);

        responseText="";

        try {
            loadPage(getContext()); // load initial page data
        }catch (Exception e){
            e.printStackTrace();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next loadPage ask for page 1, and clearing endReached
                // lets it send that request; items are cleared first so page 1 does not append
                // after the old rows.
                pageNumber = 0;
                endReached = false;
                recyclerView.removeAllViews();
                items.clear();
                adapter.refresh();
                loadPage(getContext());
            }
        });

        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null item is the loading row; its index is kept in loadingIndex so that
                // loadPage can remove it before adding the next page.
                items.add(null);
                loadingIndex = items.size() - 1;
                adapter.insertItem(loadingIndex);
                // The handler is created on the thread running this callback, and loadPage runs
                // 2000 ms later, so the loading row stays visible at least that long.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadPage(getContext());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });
        return rootView;

    }
}
