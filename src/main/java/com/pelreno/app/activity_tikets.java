package com.pelreno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.adapter.TicketAdapter2;
import com.pelreno.app.model.TicketItem;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the user's tickets from MyService.ticketsEndpoint. The first load shows a progress
 * dialog, and later pages use a placeholder row.
 */
public class activity_tikets extends AppCompatActivity {

    RecyclerView recyclerView;
    TicketAdapter2 adapter;
    List<TicketItem> tickets = new ArrayList<>();
    String userName,requestUrl;
    int pageNo = 0;
    boolean endReached = false;
    int loadingIndex;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tikets);

        requestUrl = "";

        userName = UserSession.userName;

        // finish() does not return from onCreate, so the return skips the rest of setup and the
        // first load.
        if(userName.equals("")){
            finish();
            return;
        }

        LinearLayout btnAddNewTiket = (LinearLayout)findViewById(R.id.LinBtnNewTiket_ActTikets);
        RelativeLayout BackLayout = (RelativeLayout)findViewById(R.id.RelBack_ActShowNews);
        recyclerView = (RecyclerView)findViewById(R.id.Recycler_ActTiketss);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TicketAdapter2(tickets,this,recyclerView);
        recyclerView.setAdapter(adapter);

        try {
            loadTickets(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                //add loading progress view
                tickets.add(null);
                loadingIndex = tickets.size() - 1;
                adapter.notifyItemInserted(loadingIndex);

                //code for load more data
                Handler handler = new Handler();
                // The next page is requested 2000 ms after the placeholder row appears.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {

                            loadTickets(activity_tikets.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);

            }
        });

        btnAddNewTiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity_tikets.this,activity_send_tiket.class);
                intent.putExtra("action", "New");
                startActivity(intent);
                overridePendingTransition(R.anim.act_slide_in, R.anim.act_slide_out);
                // The new-ticket screen opens with action "New", and this list is closed.
                finish();
            }
        });

        BackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void loadTickets(final Context context){

        try {
            // loadingIndex starts at 0, so the first call shows the dialog. Later calls remove the
            // null placeholder that onLoadMore added.
            if(loadingIndex != 0){
                tickets.remove(loadingIndex);
                adapter.notifyItemRemoved(loadingIndex);

            }else{
                progressDialog = new ProgressDialog(this);
                String loadingDataMsg ="در حال بارگذاری";
                progressDialog.setMessage(loadingDataMsg);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!endReached){
            try {

                pageNo++;

                requestUrl = MyService.ticketsEndpoint + "action=all&pageno=" + pageNo;

                RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // Re-decodes ISO-8859-1 chars as UTF-8, as on the splash
                                    // screen.
                                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    JSONArray jsonArray = new JSONArray(response);

                                    String id,tit, des,  sal,  user_name, state,child_id,stateOpen;

                                    int responseLenght = jsonArray.length();

                                    // An empty page sets endReached, so further load-more calls
                                    // send no request.
                                    if(responseLenght == 0){
                                        endReached = true;
                                    }else{
                                        endReached = false;
                                    }

                                    for (int i = 0; i < responseLenght; i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Any missing key throws and skips the rest of this page.
                                        // Items already added stay in the list, and the page is
                                        // asked again on the next load.
                                        id = jsonObject.getString("id");
                                        user_name = jsonObject.getString("user_name");
                                        tit = jsonObject.getString("tit");
                                        des = jsonObject.getString("des");
                                        sal = jsonObject.getString("sal");
                                        state = jsonObject.getString("state");
                                        child_id = jsonObject.getString("child_id");
                                        stateOpen = jsonObject.getString("StateOpen");

                                        tickets.add(new TicketItem(id, user_name, tit, des, sal, state, child_id,stateOpen));
                                        adapter.notifyDataSetChanged();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An unreadable page is requested again on the next load.
                                    pageNo--;
                                }
                                // Runs after both a parsed page and a parse failure. Later pages
                                // dismiss the dialog created on the first load.
                                progressDialog.dismiss();
                                // Clears the loading flag once the page has come, not when it is queued.
                                adapter.setLoading(false);
                                adapter.notifyDataSetChanged();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No retry here. The error is shown as a toast and the list keeps what it
                        // has; the failed page is requested again on the next load.
                        pageNo--;
                        adapter.setLoading(false);
                        progressDialog.dismiss();
                        Toast.makeText(activity_tikets.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", userName);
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
