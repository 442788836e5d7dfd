/*
 * Shows one ticket thread as a paged RecyclerView and lets the user answer it while it is open.
 * loadTickets posts a page request and appends TicketItem rows to tickets, the same list the
 * TicketAdapter was built on. The adapter's load-more callback adds a null placeholder row, stores
 * its index in loadingIndex and calls loadTickets two seconds later, which removes that row before
 * it requests. pageNo goes up before each request and comes back down when a page fails.
 * noMorePages becomes true once a page comes back empty, and then loadTickets sends no more
 * requests. Both answer controls forward id and stateopen to activity_send_tiket and finish this
 * screen.
 */
package com.pelreno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.TicketAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.TicketItem;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_show_tiket extends AppCompatActivity {
    ProgressDialog progressDialog;
    /**
     * The "id" extra. It is sent as the id form field of every page request and forwarded to the
     * answer screen.
     */
    String ticketId;
    /**
     * The "stateopen" extra. "F" puts the screen in its closed state, and any other value keeps
     * the answer controls.
     */
    String stateOpen;

    /**
     * Index of the null placeholder row. 0 means there is none, and in that case loadTickets shows
     * the progress dialog instead.
     */
    int loadingIndex;
    /**
     * Last page requested. It starts at 0, so the first request asks for pageno=1.
     */
    int pageNo;
    /**
     * Set from the size of the last page: true once a page returns no rows.
     */
    boolean noMorePages;
    RecyclerView ticketsRecycler;
    TicketAdapter ticketsAdapter;

    /**
     * Shared with TicketAdapter, which was given this same list. Rows are added here and the
     * adapter is then told to refresh.
     */
    List<TicketItem> tickets = new ArrayList<>();
    String requestUrl = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }

    /**
     * First clears the load indicator: the placeholder row when one was inserted, otherwise it
     * opens a new cancelable progress dialog. It then requests the next page unless noMorePages is
     * set. Example: with 5 tickets shown, load-more adds a null at index 5; this call removes
     * index 5 and asks for pageNo + 1.
     */
    public void loadTickets(final Context context) {
        try {
            if (loadingIndex != 0) {
                // The row is removed from both the list and the adapter, so the adapter's
                // positions keep matching the list.
                tickets.remove(loadingIndex);
                ticketsAdapter.removeAt(loadingIndex);
            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
            if (!noMorePages) {
                try {

                    pageNo++;
                    requestUrl = MyService.ticketsEndpoint + "action=select_tiket&pageno=" + pageNo;

                    RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String myResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                JSONArray jsonArray = new JSONArray(myResponse);
                                int count = jsonArray.length();

                                // An empty page marks the end, and a non-empty one turns paging
                                // back on.
                                if (count == 0) {
                                    noMorePages = true;
                                }else {
                                    noMorePages = false;
                                }

                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String ticketId = jsonObject.getString("id");
                                    String userName = jsonObject.getString("user_name");
                                    String title = jsonObject.getString("tit");
                                    String des = jsonObject.getString("des");
                                    String sal = jsonObject.getString("sal");
                                    String state = jsonObject.getString("state");
                                    String childId = jsonObject.getString("child_id");
                                    // These locals, stateOpen and ticketId, shadow the fields only
                                    // inside this loop. The fields keep the values from the
                                    // intent.
                                    String stateOpen = jsonObject.getString("StateOpen");

                                    tickets.add(new TicketItem(ticketId, userName, title, des, sal, state, childId, stateOpen));

                                    ticketsAdapter.refresh();

                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // an unreadable page is requested again on the next load
                                pageNo--;
                            }

                            // Runs after a success and after a parse failure alike, so the adapter
                            // leaves its loading state and the dialog closes either way.
                            ticketsAdapter.setLoading(false);
                            ticketsAdapter.refresh();

                            progressDialog.dismiss();

                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // the failed page is requested again on the next load
                            pageNo--;
                            ticketsAdapter.setLoading(false);
                            progressDialog.dismiss();
                            Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                        }
                    }) {


                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("user_name", UserSession.userName);
                            parameters.put("token", UserSession.token);
                            parameters.put("body", UserSession.body);
                            // ticketId here is the activity field from the intent, not the loop
                            // variable in onResponse.
                            parameters.put("id", ticketId);
                            return parameters;
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tiket);

        LinearLayout btnSendAnswer = (LinearLayout) findViewById(R.id.LinBtnSendAnswer_ActShowTiket);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        FloatingActionButton floatSendTiket = (FloatingActionButton) findViewById(R.id.FloatSendTiket_ActShowTiket);
        TextView closeMessage = (TextView) findViewById(R.id.TxtMsgCloseTiket_ActShowTiket);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ticketId = extras.getString("id");
            stateOpen = extras.getString("stateopen");
            // A closed ticket ("F") hides both answer controls and shows the closed message.
            if (stateOpen.equals("F")) {
                floatSendTiket.hide();
                btnSendAnswer.setVisibility(View.GONE);
                closeMessage.setVisibility(View.VISIBLE);
            }else {
                floatSendTiket.show();
                btnSendAnswer.setVisibility(View.VISIBLE);
                closeMessage.setVisibility(View.GONE);
            }
        }

        ticketsRecycler = (RecyclerView) findViewById(R.id.Recycler_ActShowTikets);

        ticketsRecycler.setLayoutManager(new LinearLayoutManager(this));
        ticketsAdapter = new TicketAdapter(tickets, this, ticketsRecycler);
        ticketsRecycler.setAdapter(ticketsAdapter);

        try {
            loadTickets(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ticketsAdapter.setListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row is the adapter's loading item. Its index is saved before the
                // delayed load so that loadTickets removes exactly this row.
                tickets.add(null);
                loadingIndex = tickets.size() - 1;
                ticketsAdapter.insertAt(loadingIndex);
                // The Handler is created on the main thread, so the load runs there after 2000 ms.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTickets(activity_show_tiket.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 2000);
            }
        });

        btnSendAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the answer screen with the ticket's id and state, then finishes this
                // screen so it does not stay on the back stack.
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action", "Answer");
                intent.putExtra("id", ticketId);
                intent.putExtra("stateopen", stateOpen);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in,R.anim.act_slide_out);
                finish();

            }
        });

        floatSendTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the answer button.
                Intent intent = new Intent(activity_show_tiket.this, activity_send_tiket.class);
                intent.putExtra("action", "Answer");
                intent.putExtra("id", ticketId);
                intent.putExtra("stateopen", stateOpen);
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in,R.anim.act_slide_out);
                finish();
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

}
