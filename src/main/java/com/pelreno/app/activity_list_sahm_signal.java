/*
 * Lists every symbol from the server so the user can pick one for a signal, narrowing the rows
 * with a search box. onCreate sets up the RecyclerView and SignalAdapter over the symbols list,
 * wires both search callbacks to the adapter's filter, then posts the symbol request. Its reply
 * appends one StockItem per record to symbols and refreshes the adapter. The activity passes
 * itself as the adapter's item listener, but the row taps it receives do nothing.
 */
package com.pelreno.app;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.SignalAdapter;
import com.pelreno.app.model.StockItem;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The symbols the server holds, from activity_buy_signal's buy button, with a search box. Each
 * row's select button (SignalAdapter) opens the payment page of a signal for that symbol.
 */
public class activity_list_sahm_signal extends AppCompatActivity implements SignalAdapter.SignalItemListener {

    /**
     * Filled only by the symbol reply and never cleared; it starts empty, so the list is blank
     * until the reply arrives.
     */
    private List<StockItem> symbols = new ArrayList<>();
    private SignalAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sahm_signal);

        RecyclerView recyclerView = findViewById(R.id.RecyclerList_ActListSahmSignal);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The symbols list goes to the adapter here; the reply later adds to it and calls
        // notifyDataSetChanged.
        adapter = new SignalAdapter(symbols, this, recyclerView, this);
        recyclerView.setAdapter(adapter);

        SearchView searchView = findViewById(R.id.Search_ActListSahmSignal);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView also run its own default action for a
                // submitted query.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The filter runs on every keystroke, so a submit only repeats the filter already
                // applied for the same text.
                adapter.getFilter().filter(query);
                return false;
            }
        });

        // Every symbol is on page 1, as activity_list_sahm loads them.
        RequestQueues.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST, MyService.symbolsEndpoint + "action=show&pageno=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes a reply that has no charset as ISO-8859-1; taking
                            // those bytes back and reading them as UTF-8 restores non-Latin text.
                            JSONArray jsonArray = new JSONArray(new String(response.getBytes("ISO-8859-1"), "UTF-8"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject record = jsonArray.getJSONObject(i);
                                // favorite is passed as "", so none of these rows counts as T or
                                // F. A record missing any of these keys makes getString throw, and
                                // the catch below only logs it.
                                symbols.add(new StockItem(record.getString("id"), record.getString("isin"), record.getString("namad"),
                                        record.getString("name"), record.getString("group_id"), record.getString("bazar"),
                                        record.getString("asset"), record.getString("market"), record.getString("board"),
                                        record.getString("state"), ""));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity_list_sahm_signal.this, getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the POST form body: the same three session values the plan list posts.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", UserSession.userName);
                params.put("token", UserSession.token);
                params.put("body", UserSession.body);
                return params;
            }
        });
    }

    // A row's select button does the work; a tap elsewhere on the row selects nothing.
    @Override
    public void onItemClick(StockItem stockItem) {
    }
}
