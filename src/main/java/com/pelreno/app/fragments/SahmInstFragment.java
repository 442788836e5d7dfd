/*
 * Loads and lists values for one instrument in the same two stages as SahmDataFragment, but with
 * static state of its own. onCreateView clears sahmId and calls requestSahmId, which POSTs the
 * session and activity_show_sahm.isinCode to get_id. SahmInstIdListener stores the id, and 500 ms
 * later SahmInstTaskStarter runs SahmInstTask. The task GETs text from the R.string.TseSite site
 * off the main thread, and loadInstData POSTs it to the set_data action and turns the JSON answer
 * into TitledItem rows for the AmarPlusAdapter. The swipe spinner runs from view creation until a
 * step ends or fails.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelreno.app.adapter.AmarPlusAdapter;
import com.pelreno.app.model.TitledItem;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SahmInstFragment extends Fragment {
    /**
     * These fields are static so SahmInstTask and SahmInstIdListener can reach them; each
     * onCreateView replaces them with the new view's list, adapter and spinner.
     */
    private static AmarPlusAdapter adapter;
    private static List<TitledItem> items;
    private static SwipeRefreshLayout refreshLayout;
    /**
     * Written by SahmInstIdListener. An empty value makes a swipe request the id again instead of
     * running the task.
     */
    static String sahmId;

    /**
     * Fetches the raw text in the background and passes it to loadInstData. It reports only
     * failures of its own request.
     */
    static class SahmInstTask extends AsyncTask<String, Void, Void> {
        Context context;
        /**
         * Set only in the catch of doInBackground, and checked by onPostExecute.
         */
        boolean failed;

        public SahmInstTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // This call needs sahmId to be set, and the URL adds t=i to the query.
                String url = context.getResources().getString(R.string.TseSite) + "/tsev2/data/instValue.aspx?i=" + sahmId + "&t=i";
                HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
                InputStream in = httpResponse.getEntity().getContent();

                // The stream is wrapped for decompression only when the response header names
                // gzip.
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);//decompress
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder b = new StringBuilder();
                String line;
                // Line ends are dropped while joining, so "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    b.append(line);
                }
                in.close();

                String txt = b.toString();
                // This only queues a POST, and the rows are built later in its response callback.
                loadInstData(context, txt);

            } catch (Exception e) {
                // Failures are logged, loadInstData is then not called, and the end of the task
                // shows the error.
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Built on the main thread in onPostExecute, so the delayed check also runs there. On
            // success the spinner is left for loadInstData's callbacks to stop.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (failed) {
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, 500);
        }
    }

    /**
     * POSTs the fetched text and builds rows from the answer. The answer must be a JSON object
     * keyed "0", "1" and so on, and each value must be a string holding a JSON array of objects
     * with the fields Totla, title and val.
     */
    private static void loadInstData(Context ctx, final String data) {

        try {
            String url = MyService.tseEndpoint + "action=set_data";
            RequestQueues.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // The bytes of an ISO-8859-1 decoding are recovered and then read again as
                        // UTF-8 to restore multi-byte characters.
                        String newString = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        Log.d("flfdjslfdkf", newString);


                        JSONObject groups = new JSONObject(newString);
                        // length() counts the keys, which are then looked up as "0" through
                        // length-1. With the keys "0" and "1" there are two groups; a key missing
                        // from that range throws and ends parsing in the catch.
                        int groupCount = groups.length();
                        for (int i = 0; i < groupCount; i++) {

                            String s = groups.getString(i + "");

                            Log.d("flfdjslfdkf", s);


                            // Each group value is itself JSON text, so it is parsed a second time.
                            JSONArray jsonArray = new JSONArray(s);
                            int jsonArrayLength = jsonArray.length();
                            boolean firstTime = true;
                            for (int j = 0; j < jsonArrayLength; j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                String accountTitle = jsonObject.getString("Totla");
                                // Only the first object of a group keeps its Totla value as the
                                // row title, and later rows get "".
                                if (firstTime) {
                                    firstTime = false;
                                } else {
                                    accountTitle = "";
                                }
                                String accountName = jsonObject.getString("title");
                                // Thousands separators are removed, so "1,234,567" becomes
                                // "1234567".
                                String accountValue = jsonObject.getString("val").replace(",", "");
                                // The fourth field of every row built here is empty.
                                String accountVazn = "";

                                items.add(new TitledItem(accountTitle,
                                        accountName, accountValue, accountVazn));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // The spinner stops here only when every group parsed; otherwise the catch
                        // stops it after showing the error.
                        refreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                    }
                }


            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // These entries form the POST body, and data holds the whole text fetched by
                    // SahmInstTask.
                    Map<String, String> param = new HashMap<>();
                    param.put("user_name", UserSession.userName);
                    param.put("data", data);
                    param.put("token", UserSession.token);
                    param.put("body", UserSession.body);
                    return param;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks get_id for the id of activity_show_sahm.isinCode, then SahmInstIdListener continues the
     * chain; a network error stops the spinner with a message.
     */
    private void requestSahmId(Context ctx) {

        try {
            String url = MyService.tseEndpoint + "action=get_id";
            RequestQueues.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.POST, url, new SahmInstIdListener(this, ctx), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                }

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    param.put("user_name", UserSession.userName);
                    param.put("isin", activity_show_sahm.isinCode);
                    param.put("token", UserSession.token);
                    param.put("body", UserSession.body);
                    return param;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr66_act_show_sahm, container, false);

        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.Recycler_Fr66ShowSahm);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.Swipe);
        refreshLayout.setRefreshing(true);
        items = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AmarPlusAdapter(items, getContext(), recycler);
        recycler.setAdapter(adapter);

        // The id is cleared so every new view begins by requesting it.
        sahmId = "";
        requestSahmId(getContext());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied first because loadInstData appends.
                items.clear();
                recycler.removeAllViews();
                adapter.notifyDataSetChanged();
                // With a known id only the data stage runs again; otherwise the id is fetched
                // first.
                if (!sahmId.equals("")) {
                    new SahmInstTask(getContext()).execute();
                } else {
                    requestSahmId(getContext());
                }
            }
        });


        return view;
    }
}
