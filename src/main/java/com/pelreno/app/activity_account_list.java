/*
 * Shows the server's plan list and turns a tap on a plan into a payment prompt. onCreate wires the
 * list to the rows adapter and then calls loadPlans, whose POST reply fills plans and rows side by
 * side, one row per plan in the same order. The click listener reads plans at the tapped position,
 * so the two lists must stay aligned. Session values from UserSession go both into the request
 * body and into the payment URL.
 */
package com.pelreno.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the subscription plans that the server offers. A tap on a plan opens the payment dialog on
 * the server's payment page for that plan.
 */
public class activity_account_list extends AppCompatActivity {

    /**
     * Replaced as a whole by the server's reply; until then it is empty and the list has no rows
     * to tap.
     */
    private JSONArray plans = new JSONArray();
    /**
     * Backs the adapter; row i is built from element i of plans, and it is only appended to in
     * loadPlans, never cleared.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);

        ListView listView = findViewById(R.id.List_ActAccountList);
        RelativeLayout backLayout = findViewById(R.id.RelBack_ActAccountList);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes plans directly because the rows were added in the array's
                // order.
                JSONObject plan = plans.optJSONObject(position);
                String msg = getString(R.string.AccListPayMsg, TextFormatter.format(TextFormatter.formatNumber(plan.optString("price"))));
                // The pay button opens this page with the user name and the plan's id as query
                // parameters.
                String request = MyService.baseUrl + "request-account.php?id=" + UserSession.userName + "&plan=" + plan.optString("id");
                DateConverter.showPaymentDialog(activity_account_list.this, view, msg, request);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs once per activity instance; rows is never cleared, so a second call would append a
        // second copy of the plans.
        loadPlans();
    }

    /**
     * Posts the session values; the reply is a JSON array of plans {id, title, price, des}.
     */
    private void loadPlans() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MyService.pagesEndpoint + "action=account_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The server sends UTF-8 with no charset, which Volley reads as ISO-8859-1.
                            plans = new JSONArray(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                            for (int i = 0; i < plans.length(); i++) {
                                JSONObject plan = plans.getJSONObject(i);
                                rows.add(getString(R.string.AccListRow, plan.getString("title"),
                                        TextFormatter.format(TextFormatter.formatNumber(plan.getString("price"))), plan.getString("des")));
                            }
                            // The adapter was built over rows, so it must be told after the loop
                            // that rows grew.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so the session values are read
                // at send time, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.body);
                return params;
            }
        };
        RequestQueues.getInstance(this).addToRequestQueue(stringRequest);
    }
}
