/*
 * Loads and lists rows for one instrument in two network stages that share this class's static
 * fields. onCreateView clears sahmId and calls requestSahmId, which POSTs the user session and
 * activity_show_sahm.isinCode to the get_id action. SahmDataIdListener stores the returned id in
 * sahmId, and 500 ms later SahmDataTaskStarter runs SahmDataTask. That task GETs raw text from the
 * site named by R.string.TseSite on a background thread and hands it to loadSahmData, which POSTs
 * it to the set_data_hagighogog action and turns the JSON answer into HoguguHagigiItem rows for
 * the adapter. The swipe spinner stays on from view creation until one of these steps ends or
 * fails.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.pelreno.app.adapter.HoguguHagigiAdapter;
import com.pelreno.app.model.HoguguHagigiItem;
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

public class SahmDataFragment extends Fragment {
    /**
     * These fields are static so the static task and the listener classes can reach the list,
     * adapter and spinner. Each onCreateView replaces them, so they point at the views of the
     * latest call.
     */
    private static HoguguHagigiAdapter adapter;
    private static List<HoguguHagigiItem> items;
    private static SwipeRefreshLayout refreshLayout;
    /**
     * Holds the id returned by the get_id action, written by SahmDataIdListener. An empty value
     * means it is not known yet, and then a swipe asks for it again instead of running
     * SahmDataTask.
     */
    static String sahmId;

    /**
     * Fetches the raw text off the main thread and forwards it. It never touches the list itself
     * and reports only failures of its own request.
     */
    static class SahmDataTask extends AsyncTask<String, Void, Void> {
        Context context;
        /**
         * Set only when doInBackground throws, and read later by onPostExecute.
         */
        boolean failed;

        public SahmDataTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {

                // sahmId is read here, so it must be set before the task runs; the starter runs
                // only after the listener has stored it.
                String url = context.getResources().getString(R.string.TseSite) + "/tsev2/data/clienttype.aspx?i=" + sahmId;
                HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));


                InputStream in = httpResponse.getEntity().getContent();


                // The body is gunzipped only when the server declares gzip in Content-Encoding;
                // any other body is read as it is.
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }

                // With no charset given, InputStreamReader decodes with the platform default.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder b = new StringBuilder();
                String line;
                // readLine strips line ends, so the lines are joined with nothing between them:
                // "a\nb" becomes "ab".
                while ((line = reader.readLine()) != null) {
                    b.append(line);
                }
                in.close();

                String txt = b.toString();
                // Runs on the background thread but only queues a request; its answer is handled
                // in that request's callbacks.
                loadSahmData(context, txt);


            } catch (Exception e) {
                // Any network or read failure is logged, nothing is forwarded, and the end of the
                // task shows the error.
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The Handler is created in onPostExecute, which runs on the main thread, so the
            // Runnable also runs there 500 ms later.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On success nothing happens here, because loadSahmData's callbacks stop the
                    // spinner instead.
                    if (failed) {
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        refreshLayout.setRefreshing(false);
                    }
                }
            }, 500);

        }


    }

    /**
     * POSTs the fetched text with the session fields and fills items from the answer. The answer
     * must be a JSON array of groups; each group is an array of rows, and each row is an array of
     * at least six strings. An exception while building the request is only logged.
     */
    private static void loadSahmData(Context ctx, final String data) {
        try {
            String url = MyService.tseEndpoint + "action=set_data_hagighogog";
            RequestQueues.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Encoding the string again as ISO-8859-1 gives back the bytes behind it
                        // when it was decoded in that charset. Reading those bytes as UTF-8 then
                        // restores multi-byte text.
                        String newString = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        JSONArray groups = new JSONArray(newString);
                        int groupCount = groups.length();
                        for (int i = 0; i < groupCount; i++) {
                            JSONArray group = groups.getJSONArray(i);
                            int rowCount = group.length();
                            String firstRowText = group.getString(0);
                            JSONArray firstRow = new JSONArray(firstRowText);
                            // Only the first row of a group carries a title, taken from its first
                            // column; later rows get an empty title. For a group
                            // [["A",...],["B",...]] the two items get the titles "A" and "".
                            boolean firstItem = true;
                            for (int j = 0; j < rowCount; j++) {
                                JSONArray row = group.getJSONArray(j);
                                String tit = row.getString(0);
                                String f_val = row.getString(1);
                                String s_val = row.getString(2);
                                String job_percent = row.getString(3);
                                String so_percent = row.getString(4);
                                String sal_percent = row.getString(5);

                                String total_tit = "";
                                if (firstItem) {
                                    total_tit = tit;
                                    firstItem = false;
                                }

                                // New rows are appended to what the list already holds; the swipe
                                // handler clears the list before each reload.
                                items.add(new HoguguHagigiItem(total_tit, f_val, s_val, job_percent, so_percent, sal_percent));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // This line is reached only if every group parses. A parse error part way
                        // through keeps the rows already added and goes to the catch.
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
                    // These entries are sent as the form body of the POST, and data carries the
                    // whole text fetched by SahmDataTask.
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
     * Asks the get_id action for the id that matches activity_show_sahm.isinCode. On success
     * SahmDataIdListener takes over; on a network error the spinner stops and a message is shown.
     */
    private void requestSahmId(Context ctx) {

        try {
            String url = MyService.tseEndpoint + "action=get_id";
            RequestQueues.getInstance(ctx).addToRequestQueue(new StringRequest(Request.Method.POST, url, new SahmDataIdListener(this, ctx), new Response.ErrorListener() {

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

        View view = inflater.inflate(R.layout.fr667_act_show_sahm, container, false);

        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.Recycler_Fr667ShowSahm);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.Swipe);
        // The spinner is turned on at once and is stopped by whichever request step ends the
        // chain.
        refreshLayout.setRefreshing(true);

        items = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HoguguHagigiAdapter(items, getContext(), recycler);
        recycler.setAdapter(adapter);

        // The id is reset so the first load of this view always goes through requestSahmId.
        sahmId = "";
        requestSahmId(getContext());


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied before reloading because loading only appends.
                items.clear();
                recycler.removeAllViews();
                adapter.notifyDataSetChanged();

                // Once an id is known, only the data stage is repeated; otherwise both stages run
                // again.
                if (!sahmId.equals("")) {
                    new SahmDataTask(getContext()).execute();
                } else {
                    requestSahmId(getContext());
                }
            }
        });


        return view;
    }
}
