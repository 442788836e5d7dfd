/*
 * Shows the signal-buying screen. It fetches pages of signals from the server, lists them in a
 * RecyclerView, and shows the signal and offer prices that come with each page. loadSignals is the
 * one path to the server: onCreate calls it for page 1, the adapter's listener calls it for later
 * pages, and the list and reload buttons call it again after resetting the paging state. The
 * fields page, endReached, firstPage and pageComing are shared between those callers and the
 * Volley callbacks. The static prices hold the last values received, and the list button opens
 * activity_list_sahm_signal only once priceSignal is non-empty.
 */
package com.pelreno.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.SignalAdapter2;
import com.pelreno.app.model.SignalItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_buy_signal extends AppCompatActivity {

    /**
     * An empty priceSignal means no prices have arrived yet; the list button retries the load,
     * unless a page is on its way, instead of opening the list.
     */
    public static String priceSignal = "";
    /**
     * Last offer price from the server; the offer button formats it into the payment text.
     */
    public static String priceOffer = "";


    private RecyclerView recyclerView;
    private SignalAdapter2 adapter;
    private List<SignalItem> signals;

    private RelativeLayout offerLayout;
    private TextView signalPriceText, offerPriceText, descriptionText, noSignalText;

    private LinearLayout disconnectLayout;
    private ScrollView scrollView;

    /**
     * Set when a page comes back with no records; while it is true, loadSignals sends nothing.
     */
    boolean endReached;
    /**
     * Number of the last page asked for; loadSignals raises it before each request, so 0 makes the
     * next request page 1.
     */
    private int page;
    /**
     * True until the first reply is handled; only that reply may show the no-signal text.
     */
    private boolean firstPage;
    /**
     * True from sending a page until its reply or error comes, so the list button asks for no
     * second page 1 meanwhile.
     */
    private boolean pageComing;

    /**
     * Sends one POST for the next page and returns at once; the reply is handled in the listener
     * below. A call made while endReached is true does nothing, and an exception while building
     * the request is printed and dropped.
     */
    public void loadSignals(final Context context) {

        try {
            if (!endReached) {
                // Raised before the request, so with page at 0 the URL ends in pageno=1 and the
                // next call asks for pageno=2.
                page++;
                pageComing = true;
                String url = MyService.signalsEndpoint + "&action=show&pageno=" + page;

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST ,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                pageComing = false;
                                try {
                                    // Volley decodes a body as ISO-8859-1 when the reply names no
                                    // charset; turning the text back into those bytes and reading
                                    // them as UTF-8 restores multi-byte characters.
                                    String responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                                    JSONObject jsonObject = new JSONObject(responseText);
                                    // Both fields are read as strings and parsed again below as
                                    // JSON arrays.
                                    String prices = jsonObject.getString("prices");
                                    String list = jsonObject.getString("list");

                                    JSONArray jsonArray = new JSONArray(prices);
                                    // Only the first entry of the prices array is used; an empty
                                    // array throws here, and the catch below skips the rest of the
                                    // reply.
                                    JSONObject priceEntry = jsonArray.getJSONObject(0);

                                    priceSignal = priceEntry.getString("price_signal");
                                    priceOffer = priceEntry.getString("price_offer");
                                    String des = priceEntry.getString("des");
                                    String EnabelSignal = priceEntry.getString("EnabelSignal");


                                    // Each price is grouped by formatNumber, given a fixed suffix,
                                    // then passed through format; every page updates these texts,
                                    // not just the first.
                                    signalPriceText.setText(TextFormatter.format(TextFormatter.formatNumber(priceSignal) + " تومان"));
                                    offerPriceText.setText(TextFormatter.format(TextFormatter.formatNumber(priceOffer) + " تومان"));
                                    descriptionText.setText(TextFormatter.format(des));

                                    // Only the exact value "F" hides the offer row; any other
                                    // value, including an empty one, shows it.
                                    if (EnabelSignal.equals("F")) {
                                        offerLayout.setVisibility(View.GONE);
                                    } else {
                                        offerLayout.setVisibility(View.VISIBLE);
                                    }

                                    JSONArray listArray = new JSONArray(list);
                                    int num = listArray.length();

                                    // A page with no records marks the end, so later calls to
                                    // loadSignals send nothing until a reset clears endReached.
                                    if (num == 0)
                                        endReached = true;
                                    else
                                        endReached = false;

                                    // Example: if page 1 holds no records, the text shows; an
                                    // empty page 3 after two full pages leaves it hidden.
                                    if (firstPage && num == 0)
                                        noSignalText.setVisibility(View.VISIBLE);
                                    else
                                        noSignalText.setVisibility(View.GONE);
                                    firstPage = false;

                                    for (int i = 0; i < num; i++) {
                                        JSONObject record = listArray.getJSONObject(i);

                                        String id = record.getString("id");
                                        String sahmId = record.getString("sahm_id");
                                        String sahmName = record.getString("sahm_name");
                                        String picUrl = record.getString("signal_pic");
                                        String description = record.getString("signal_des");
                                        String signalState = record.getString("state");
                                        String date = record.getString("sal");

                                        // Records are appended after those of earlier pages, so
                                        // the list grows in page order; notifying inside the loop
                                        // refreshes the whole list once per record.
                                        signals.add(new SignalItem(id, sahmId, sahmName, picUrl,  description, signalState, date));
                                        adapter.notifyDataSetChanged();

                                    }

                                    // Clears the adapter's loading state once this page's records
                                    // are in the list.
                                    adapter.setLoading(false);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // page is not lowered here; the reload button sets it back to 0
                                // before asking again.
                                pageComing = false;
                                disconnectLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);


                                adapter.setLoading(false);
                                Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        // The credentials are read from UserSession when Volley builds the request
                        // body, not when the request object is created.
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);

                        return params;
                    }

                };

                // Queued through RequestQueues; the reply arrives later in one of the listeners
                // above.
                RequestQueues.getInstance(context).addToRequestQueue(stringRequest);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_signal);

        disconnectLayout = findViewById(R.id.LinDisconnect);
        LinearLayout reloadLayout = findViewById(R.id.LinRload);

        scrollView = findViewById(R.id.Scroll_ActBuySignal);
        RelativeLayout shamLayout = findViewById(R.id.RelBuySignalSham_ActBuySignal);
        offerLayout = findViewById(R.id.RelSignalOffer_ActBuySignal);
        RelativeLayout backLayout = findViewById(R.id.RelBack_ActBuySignal);
        signalPriceText = findViewById(R.id.TxtSignal_ActBuySignal);
        offerPriceText = findViewById(R.id.TxtSignalOffer_ActBuySignal);
        descriptionText = findViewById(R.id.TxtDes_ActBuySignal);
        noSignalText = findViewById(R.id.TxtNoSignal_ActBuySignal);
        recyclerView = findViewById(R.id.RecyclerSignals_ActBuySignal);
        LinearLayout buttonBoxLayout = findViewById(R.id.LinBoxBtnSignal);

        // With stateSBS "F", the description and buttons stay hidden unless both stateSBSC
        // and stateSBSCC are "T". A null stateSBSCC keeps them hidden.
        if (UserSession.stateSBS.equals("F")) {
            descriptionText.setVisibility(View.GONE);
            buttonBoxLayout.setVisibility(View.GONE);

            if (UserSession.stateSBSC.equals("T")) {
                if (UserSession.stateSBSCC != null) {
                    if (UserSession.stateSBSCC.equals("T")) {
                        descriptionText.setVisibility(View.VISIBLE);
                        buttonBoxLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            buttonBoxLayout.setVisibility(View.VISIBLE);
        }

        // Paging starts fresh, so the first loadSignals call asks for page 1 and may show the
        // no-signal text.
        firstPage = true;
        endReached = false;
        page = 0;

        signals = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SignalAdapter2(signals, activity_buy_signal.this, recyclerView);
        recyclerView.setAdapter(adapter);
        // The adapter calls back into loadSignals to fetch further pages, with this activity as
        // the request context.
        adapter.setListener(() -> loadSignals(this));


        // The first page is asked for right away; the prices and the list fill in when the reply
        // arrives.
        loadSignals(this);
        recyclerView.setNestedScrollingEnabled(false);

        shamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null priceSignal makes the click do nothing.
                if (priceSignal != null) {
                    if (!priceSignal.equals("")) {
                        // A non-empty price means a reply has been parsed, so the list screen may
                        // open.
                        Intent intent = new Intent(activity_buy_signal.this, activity_list_sahm_signal.class);
                        startActivity(intent);

                    } else if (!pageComing) {
                        priceSignal = "";
                        priceOffer = "";
                        // the first page is asked again
                        page = 0;
                        descriptionText.setText("در حال دریافت اطلاعات");
                        loadSignals(activity_buy_signal.this);
                    }
                }
            }
        });

        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // Resets all paging state, clears the shown signals and asks for page 1 again, so
                // the no-signal text can show again if that page is empty.
                priceSignal = "";
                priceOffer = "";
                firstPage = true;
                page = 0;
                endReached = false;
                signals.clear();
                recyclerView.removeAllViews();
                adapter.notifyDataSetChanged();
                descriptionText.setText("در حال دریافت اطلاعات");
                loadSignals(activity_buy_signal.this);
            }
        });

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment text passes priceOffer through TextFormatter.format only, unlike the
                // price row, which also applies formatNumber.
                String des = "جهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید\n" +
                        "مبلغ قابل پرداخت : " + TextFormatter.format(priceOffer) + " تومان";

                // The payment address carries the user name as id, together with the fixed values
                // post=2 and s=0.
                String request = MyService.baseUrl + "request-signal.php?id="+ UserSession.userName + "&post=2&s=0";

                // The text and address go to DateConverter.showPaymentDialog along with this
                // activity and the clicked view.
                DateConverter.showPaymentDialog(activity_buy_signal.this, v, des, request);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


}
