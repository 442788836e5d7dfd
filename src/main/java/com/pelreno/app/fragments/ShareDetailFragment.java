/*
 * Shows a live quote screen for one share, identified by activity_show_sahm.isinCode, and keeps it
 * updated. onCreateView binds every text view into static fields and posts a config request. That
 * request's reply supplies two URL prefixes, and 1.5 s later it starts a single polling chain in
 * the static loadPrices. Each loadPrices call sends one GET per prefix with the share code
 * appended, fills the views from the replies, and posts its own next call 3 s later while isActive
 * is true. Pull to refresh only sends the config request again. All state lives in statics, so
 * onCreateView must run before any poll writes to the views.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one share's prices, order rows and buyer/seller split for activity_show_sahm.isinCode. The
 * views and state are static because the static loadPrices writes to them and reschedules itself.
 * They therefore belong to whichever fragment most recently ran onCreateView.
 */
public class ShareDetailFragment extends Fragment {
    /**
     * Holds the last config reply after it has been re-decoded as UTF-8; the success listener of
     * loadSahmConfig writes it.
     */
    String responseBody;
    /**
     * onDestroyView cancels this task, and loadTask below, only when the field is non-null.
     */
    AsyncTask refreshTask;
    AsyncTask loadTask;

    /**
     * Each field is reassigned on every onCreateView, so it points at the views of the newest
     * inflated layout. The static listeners in loadPrices write to whichever views are current
     * when a reply arrives.
     */
    public static TextView
            bestAskPrice, lastTradeChangeWithPercent, lastTradePrice, bestBidPrice
            , previousDayPrice, finalPriceChangeWithPercent, finalPrice, firstTradePrice
            , lowestTradePrice, highestTradePrice, lowerPriceThreshold, upperPriceThreshold
            , orderRow1AskNumber, orderRow1AskQuantity, orderRow1AskPrice, orderRow1BidPrice
            , orderRow1BidQuantity, orderRow1BidNumber
            , orderRow2AskNumber, orderRow2AskQuantity, orderRow2AskPrice, orderRow2BidPrice
            , orderRow2BidQuantity, orderRow2BidNumber
            , orderRow3AskNumber, orderRow3AskQuantity, orderRow3AskPrice, orderRow3BidPrice
            , orderRow3BidQuantity, orderRow3BidNumber
            , orderRow4AskNumber, orderRow4AskQuantity, orderRow4AskPrice, orderRow4BidPrice
            , orderRow4BidQuantity, orderRow4BidNumber
            , orderRow5AskNumber, orderRow5AskQuantity, orderRow5AskPrice, orderRow5BidPrice
            , orderRow5BidQuantity, orderRow5BidNumber
            , tradeCount, tradesQuantity, totalTradeValue
            , individualSellQuantity, individualBuyQuantity, corporationSellQuantity, corporationBuyQuantity, sellLabel, buyLabel
            , totalSellCount, totalBuyCount, individualSellCount, individualBuyCount, corporationSellCount, corporationBuyCount
            , statusLine;
    /**
     * Both loadSahmConfig and loadPrices stop the refresh spinner through this static, including
     * from delayed runnables.
     */
    public static SwipeRefreshLayout swipeRefresh;
    /**
     * Prefixes that the share code is appended to, exactly as stored. They stay null until a
     * config reply carries a "check" key, and they keep their old values when a later reply lacks
     * one.
     */
    public static String primaryCheckUrl = null, secondaryCheckUrl = null;
    /**
     * Set to true in onCreateView. The 3 s poll timer and the delayed runnable in the secondary
     * error listener both check it before acting.
     */
    public static boolean isActive;
    /**
     * True once a config reply has started the polling chain of loadPrices, so a pull to refresh
     * starts no second chain; the running one reads the refreshed check URLs.
     */
    public static boolean isPolling;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fr1_act_show_sahm, container, false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) view.findViewById(R.id.Swipe_Fr1ActShowSahm);
        // Copied into the static field so that the static loadPrices and its listeners can reach
        // the spinner.
        swipeRefresh = swipe;
        // The spinner stays on until the config request fails or the secondary price request
        // succeeds or fails. The primary price request never clears it.
        swipe.setRefreshing(true);
        // Both flags are reset for the new view, so the next config reply for this view is allowed
        // to start a polling chain.
        isActive = true;
        isPolling = false;

        bestAskPrice = view.findViewById(R.id.TxtB1R2F1);
        lastTradeChangeWithPercent = view.findViewById(R.id.TxtB1R2F2);
        lastTradePrice = view.findViewById(R.id.TxtB1R2F3);
        bestBidPrice = view.findViewById(R.id.TxtB1R2F4);
        previousDayPrice = view.findViewById(R.id.TxtB1R4F1);
        finalPriceChangeWithPercent = view.findViewById(R.id.TxtB1R4F2);
        finalPrice = view.findViewById(R.id.TxtB1R4F3);
        firstTradePrice = view.findViewById(R.id.TxtB1R4F4);
        lowestTradePrice = view.findViewById(R.id.TxtB2R1F1);
        highestTradePrice = view.findViewById(R.id.TxtB2R1F2);
        lowerPriceThreshold = view.findViewById(R.id.TxtB2R2F1);
        upperPriceThreshold = view.findViewById(R.id.TxtB2R2F2);
        // These three labels are found but kept only as locals, so nothing in loadPrices writes to
        // them.
        TextView goodAskNumberLabel = view.findViewById(R.id.TxtB3R2F1);
        TextView corporationSellCountLabel = view.findViewById(R.id.TxtB3R2F2);
        TextView goodBidNumberLabel = view.findViewById(R.id.TxtB3R2F3);
        orderRow1AskNumber = view.findViewById(R.id.TxtB4R2F1);
        orderRow1AskQuantity = view.findViewById(R.id.TxtB4R2F2);
        orderRow1AskPrice = view.findViewById(R.id.TxtB4R2F3);
        orderRow1BidPrice = view.findViewById(R.id.TxtB4R2F4);
        orderRow1BidQuantity = view.findViewById(R.id.TxtB4R2F5);
        orderRow1BidNumber = view.findViewById(R.id.TxtB4R2F6);
        orderRow2AskNumber = view.findViewById(R.id.TxtB4R3F1);
        orderRow2AskQuantity = view.findViewById(R.id.TxtB4R3F2);
        orderRow2AskPrice = view.findViewById(R.id.TxtB4R3F3);
        orderRow2BidPrice = view.findViewById(R.id.TxtB4R3F4);
        orderRow2BidQuantity = view.findViewById(R.id.TxtB4R3F5);
        orderRow2BidNumber = view.findViewById(R.id.TxtB4R3F6);
        orderRow3AskNumber = view.findViewById(R.id.TxtB4R4F1);
        orderRow3AskQuantity = view.findViewById(R.id.TxtB4R4F2);
        orderRow3AskPrice = view.findViewById(R.id.TxtB4R4F3);
        orderRow3BidPrice = view.findViewById(R.id.TxtB4R4F4);
        orderRow3BidQuantity = view.findViewById(R.id.TxtB4R4F5);
        orderRow3BidNumber = view.findViewById(R.id.TxtB4R4F6);
        orderRow4AskNumber = view.findViewById(R.id.TxtB4R5F1);
        orderRow4AskQuantity = view.findViewById(R.id.TxtB4R5F2);
        orderRow4AskPrice = view.findViewById(R.id.TxtB4R5F3);
        orderRow4BidPrice = view.findViewById(R.id.TxtB4R5F4);
        orderRow4BidQuantity = view.findViewById(R.id.TxtB4R5F5);
        orderRow4BidNumber = view.findViewById(R.id.TxtB4R5F6);
        orderRow5AskNumber = view.findViewById(R.id.TxtB4R6F1);
        orderRow5AskQuantity = view.findViewById(R.id.TxtB4R6F2);
        orderRow5AskPrice = view.findViewById(R.id.TxtB4R6F3);
        orderRow5BidPrice = view.findViewById(R.id.TxtB4R6F4);
        orderRow5BidQuantity = view.findViewById(R.id.TxtB4R6F5);
        orderRow5BidNumber = view.findViewById(R.id.TxtB4R6F6);
        tradeCount = view.findViewById(R.id.TxtB5R1F1);
        tradesQuantity = view.findViewById(R.id.TxtB5R2F1);
        totalTradeValue = view.findViewById(R.id.TxtB5R3F1);
        individualSellQuantity = view.findViewById(R.id.TxtB6R2F1);
        individualBuyQuantity = view.findViewById(R.id.TxtB6R2F2);
        corporationSellQuantity = view.findViewById(R.id.TxtB6R3F1);
        corporationBuyQuantity = view.findViewById(R.id.TxtB6R3F2);
        sellLabel = view.findViewById(R.id.TxtB6R4F1);
        buyLabel = view.findViewById(R.id.TxtB6R4F2);
        totalSellCount = view.findViewById(R.id.TxtB6R5F1);
        totalBuyCount = view.findViewById(R.id.TxtB6R5F2);
        individualSellCount = view.findViewById(R.id.TxtB6R6F1);
        individualBuyCount = view.findViewById(R.id.TxtB6R6F2);
        corporationSellCount = view.findViewById(R.id.TxtB6R7F1);
        corporationBuyCount = view.findViewById(R.id.TxtB6R7F2);
        statusLine = view.findViewById(R.id.TxtB7R1F1);

        Log.d("fdoisdsdd", activity_show_sahm.isinCode);

        {
            // The first config request is sent while the view is being created. Its reply starts
            // polling, and its failure stops the spinner that was switched on above.
            loadSahmConfig(getContext());
        }

            // A pull gesture only repeats the config request. Since isPolling is already true by
            // then, the reply refreshes the check URLs and starts no extra loadPrices chain.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadSahmConfig(getContext());
                }
            });

        TapsellBannerView bannerAdView = view.findViewById(R.id.bannerView);
        // Requests a 320x50 banner for the given zone into the bannerView placed in the layout.
        bannerAdView.loadAd(getContext(), "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);
        return view;

    }

    @Override
    public void onDestroyView() {
        // The superclass runs first; after that, only the two task fields are cancelled here.
        super.onDestroyView();

        if (loadTask != null)
            loadTask.cancel(true);

        if (refreshTask != null)
            refreshTask.cancel(true);
    }

    /**
     * Posts to the config endpoint with the session fields and, on a parsable reply, loads prices
     * 1.5 s later. If this request fails, the spinner stops and the error shows.
     */
    private void loadSahmConfig(final Context context) {
        try {

            // The action parameter is appended as is, so marketEndpoint must already end where a
            // query parameter may follow.
            String url = MyService.marketEndpoint + "action=show_sahm";

            // The POST sends the map from getParams as its form body. Volley decodes the text
            // reply, which then goes to the listener below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            try {

                                // Volley's StringRequest decodes with the charset named in the
                                // response headers, and falls back to ISO-8859-1 when none is
                                // given. Converting the string back to ISO-8859-1 bytes and
                                // decoding those as UTF-8 reads the body as UTF-8 text.
                                responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                // If the reply is not a JSON array, this throws into the outer
                                // catch. In that case only the stack trace is printed, and no
                                // polling starts from this reply.
                                JSONArray jsonArray = new JSONArray(responseBody);

                                // Only the first element is used. An empty array leaves both check
                                // URLs unchanged, but the delayed start below still runs.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    try {
                                        // getString throws when a key is missing. If "check" is
                                        // absent, neither URL changes. If only "check2" is absent,
                                        // the primary URL is already updated and the secondary
                                        // keeps its old value.
                                        primaryCheckUrl = jsonObject.getString("check");
                                        secondaryCheckUrl = jsonObject.getString("check2");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // new Handler() binds to the looper of the thread running this
                                // listener, which for Volley's default delivery is the main
                                // thread, so loadPrices starts on the UI thread.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isPolling is checked and set on the main thread before
                                        // the call, so repeated config replies do not start a
                                        // second chain.
                                        if (!isPolling) {
                                            isPolling = true;
                                            loadPrices(context);
                                        }
                                    }
                                }, 1500);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only this failure path stops the spinner without polling; the
                            // message text comes from the ErrorMsg string resource.
                            swipeRefresh.setRefreshing(false);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {

                    // Volley calls getParams when it builds the request body, so the three
                    // UserSession values are read at send time, not when loadSahmConfig was
                    // called.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.body);

                    return params;
                }
            };
            // Adds the request to the queue returned by RequestQueues.getInstance for this
            // context; both listeners run when it finishes.
            RequestQueues.getInstance(context).addToRequestQueue(postRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fires two requests built from the check URLs plus isinCode, then schedules itself again
     * after 3 s while isActive holds. The replies may arrive in either order: the first fills
     * prices and order rows, the second fills the individual/corporation split. Because the method
     * is static and writes to the static views, onCreateView must have run first; otherwise the
     * first write throws and that reply is dropped.
     */
    public static void loadPrices(final Context context) {


        try {

            // The share code is appended directly: a prefix "P/" and the code "C1" give "P/C1".
            // The code is read again on every poll, so a changed isinCode takes effect at the next
            // tick.
            String chckUrl1 = primaryCheckUrl + activity_show_sahm.isinCode;

            // JsonObjectRequest with a null body sends a plain GET and hands the listener a parsed
            // JSONObject. A reply that is not a JSON object goes to the error listener instead.
            JsonObjectRequest request1 = new JsonObjectRequest(Request.Method.GET, chckUrl1, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        Log.d("fdpldpfdidsd", "response111 :  " + response);

                        // Every key below is read with getString before any view is touched. One
                        // missing key throws into the outer catch, so the whole reply is dropped
                        // and the screen keeps its previous values.
                        String AmountOfParValue = response.getString("AmountOfParValue");
                        String BaseQuantity = response.getString("BaseQuantity");
                        String BestAskNumber = response.getString("BestAskNumber");
                        String BestAskPrice = response.getString("BestAskPrice");
                        String BestAskQuantity = response.getString("BestAskQuantity");
                        String BestBidNumber = response.getString("BestBidNumber");
                        String BestBidPrice = response.getString("BestBidPrice");
                        String BestBidQuantity = response.getString("BestBidQuantity");
                        String BidAskList = response.getString("BidAskList");
                        String Code = response.getString("Code");
                        String CompanyName = response.getString("CompanyName");
                        String CorporationBuyCount = response.getString("CorporationBuyCount");
                        String CorporationBuyQuantity = response.getString("CorporationBuyQuantity");
                        String CorporationSellCount = response.getString("CorporationSellCount");
                        String CorporationSellQuantity = response.getString("CorporationSellQuantity");
                        String Exchange = response.getString("Exchange");
                        String FinalPrice = response.getString("FinalPrice");
                        String FinalPriceChange = response.getString("FinalPriceChange");
                        String FinalPricePercentChange = response.getString("FinalPricePercentChange");
                        String FirstTradeDateTime = response.getString("FirstTradeDateTime");
                        String FirstTradePrice = response.getString("FirstTradePrice");
                        String FixedPriceTick = response.getString("FixedPriceTick");
                        String GroupStateId = response.getString("GroupStateId");
                        String GroupStateTitle = response.getString("GroupStateTitle");
                        String HighestTradePrice = response.getString("HighestTradePrice");
                        String IndividualBuyCount = response.getString("IndividualBuyCount");
                        String IndividualBuyQuantity = response.getString("IndividualBuyQuantity");
                        String IndividualSellCount = response.getString("IndividualSellCount");
                        String IndividualSellQuantity = response.getString("IndividualSellQuantity");
                        String LastPriceVariationSignId = response.getString("LastPriceVariationSignId");
                        String LastTradeChange = response.getString("LastTradeChange");
                        String LastTradeDateTime = response.getString("LastTradeDateTime");
                        String LastTradePercentChange = response.getString("LastTradePercentChange");
                        String LastTradePrice = response.getString("LastTradePrice");
                        String LowerPriceThreshold = response.getString("LowerPriceThreshold");
                        String LowestTradePrice = response.getString("LowestTradePrice");
                        String Market = response.getString("Market");
                        String MaximumOrderQuantity = response.getString("MaximumOrderQuantity");
                        String MaximumPriceThreshold = response.getString("MaximumPriceThreshold");
                        String MinimumOrderQuantity = response.getString("MinimumOrderQuantity");
                        String MinimumPriceThreshold = response.getString("MinimumPriceThreshold");
                        String Name = response.getString("Name");
                        String PreviousDayPrice = response.getString("PreviousDayPrice");
                        String PreviousPriceVariationPercentage = response.getString("PreviousPriceVariationPercentage");
                        String ReferencePriceVariationPercentage = response.getString("ReferencePriceVariationPercentage");
                        String ReferencePriceVariationSignId = response.getString("ReferencePriceVariationSignId");
                        String StateId = response.getString("StateId");
                        String StateTitle = response.getString("StateTitle");
                        String TotalTradeValue = response.getString("TotalTradeValue");
                        String TradeNumber = response.getString("TradeNumber");
                        String TradesQuantity = response.getString("TradesQuantity");
                        String TseId = response.getString("TseId");
                        String UpperPriceThreshold = response.getString("UpperPriceThreshold");
                        String Value = response.getString("Value");

                        // Both change values are parsed before the first write. A non-numeric
                        // value throws at this point and leaves every view unchanged.
                        float lastTradePercentChangeFloat = Float.parseFloat(LastTradePercentChange);
                        float lastTradeChangeFloat = Float.parseFloat(LastTradeChange);

                        // Negative changes show red, while zero and positive changes show green.
                        // The sign itself is dropped below, so the colour is the only sign shown.
                        if (lastTradePercentChangeFloat < 0)
                            lastTradeChangeWithPercent.setTextColor(context.getResources().getColor(R.color.red));
                        else
                            lastTradeChangeWithPercent.setTextColor(context.getResources().getColor(R.color.green));

                        // For example, a change of "-120" with a percent of "-1.234" gives red
                        // text, and then the values 120.0 and 1.234.
                        lastTradePercentChangeFloat = Math.abs(lastTradePercentChangeFloat);
                        lastTradeChangeFloat = Math.abs(lastTradeChangeFloat);

                        // The pattern "#.##" allows at most two decimals and drops trailing zeros:
                        // 1.234 becomes "1.23", 1.5 stays "1.5", and 2.0 becomes "2".
                        DecimalFormat format = new DecimalFormat("#.##");

                        String LastTradePercentChange_Str = "0";

                        Log.d("ouytyytf", "" + lastTradePercentChangeFloat);

                        // A percent of zero, or NaN, fails this test and keeps the text "0".
                        if (lastTradePercentChangeFloat > 0) {
                            LastTradePercentChange_Str = format.format(lastTradePercentChangeFloat);
                        }

                        Log.d("ouytyytf", "tttt: " + LastTradePercentChange_Str);

                        bestAskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BestAskPrice)));
                        // The float is joined as Java prints it, so the example above becomes
                        // "120.0(1.23)" before it goes through TextFormatter.format.
                        lastTradeChangeWithPercent.setText(TextFormatter.format(lastTradeChangeFloat + "(" + LastTradePercentChange_Str + ")"));
                        lastTradePrice.setText(TextFormatter.format(TextFormatter.formatNumber(LastTradePrice)));
                        bestBidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BestBidPrice)));

                        // These parses come after the first four views are written. A non-numeric
                        // final change therefore leaves those four updated and everything from
                        // here on showing the previous poll.
                        float finalPricePercentChangeFloat = Float.parseFloat(FinalPricePercentChange);
                        float finalPriceChangeFloat = Float.parseFloat(FinalPriceChange);

                        // Same colour rule as the last-trade change: red below zero, otherwise
                        // green.
                        if (finalPricePercentChangeFloat < 0)
                            finalPriceChangeWithPercent.setTextColor(context.getResources().getColor(R.color.red));
                        else
                            finalPriceChangeWithPercent.setTextColor(context.getResources().getColor(R.color.green));

                        // As above, only the magnitudes are displayed, and the sign is carried by
                        // the colour.
                        finalPricePercentChangeFloat = Math.abs(finalPricePercentChangeFloat);
                        finalPriceChangeFloat = Math.abs(finalPriceChangeFloat);

                        DecimalFormat format2 = new DecimalFormat("#.##");

                        String FinalPricePercentChange_Str = "0";
                        // Zero or NaN keeps "0"; any other value is formatted to at most two
                        // decimals.
                        if (finalPricePercentChangeFloat > 0) {
                            FinalPricePercentChange_Str = format2.format(finalPricePercentChangeFloat);
                        }

                        previousDayPrice.setText(TextFormatter.format(TextFormatter.formatNumber(PreviousDayPrice)));
                        finalPriceChangeWithPercent.setText(TextFormatter.format(finalPriceChangeFloat + "(" + FinalPricePercentChange_Str + ")"));
                        finalPrice.setText(TextFormatter.format(TextFormatter.formatNumber(FinalPrice)));
                        firstTradePrice.setText(TextFormatter.format(TextFormatter.formatNumber(FirstTradePrice)));
                        lowestTradePrice.setText(TextFormatter.format(TextFormatter.formatNumber(LowestTradePrice)));
                        highestTradePrice.setText(TextFormatter.format(TextFormatter.formatNumber(HighestTradePrice)));
                        lowerPriceThreshold.setText(TextFormatter.format(TextFormatter.formatNumber(LowerPriceThreshold)));
                        upperPriceThreshold.setText(TextFormatter.format(TextFormatter.formatNumber(UpperPriceThreshold)));

                        // The order book has its own try, so a bad list or row stops only the row
                        // loop, and the trade totals and status line below are still written.
                        try {

                            // BidAskList was read with getString. With org.json, a nested array
                            // comes back as its JSON text, so it is parsed again here.
                            JSONArray jsonArray = new JSONArray(BidAskList);

                            int size = jsonArray.length();

                            for (int i = 0; i < size; i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Each row must contain every key read here. If one is missing,
                                // the loop ends at that row, and later rows keep their old text.
                                String AskNumber = jsonObject.getString("AskNumber");
                                String AskOrderCount = jsonObject.getString("AskOrderCount");
                                String AskPrice = jsonObject.getString("AskPrice");
                                String AskQuantity = jsonObject.getString("AskQuantity");
                                String BidNumber = jsonObject.getString("BidNumber");
                                String BidOrderCount = jsonObject.getString("BidOrderCount");
                                String BidPrice = jsonObject.getString("BidPrice");
                                String BidQuantity = jsonObject.getString("BidQuantity");
                                String Id = jsonObject.getString("Id");
                                String Isin = jsonObject.getString("Isin");
                                String RowPlace_Str = jsonObject.getString("RowPlace");

                                // A RowPlace that is not an integer throws, which also ends the
                                // loop at this row.
                                int rowPlace = Integer.parseInt(RowPlace_Str);

                                // Only places 1 to 5 map to screen rows; any other value is
                                // skipped. A row missing from the list keeps its previous text,
                                // and if two entries share a place, the later one wins.
                                switch (rowPlace) {

                                    case 1:

                                        // Ask and bid numbers go only through
                                        // TextFormatter.format, while quantities and prices also
                                        // go through TextFormatter.formatNumber first.
                                        orderRow1AskNumber.setText(TextFormatter.format(AskNumber));
                                        orderRow1AskQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(AskQuantity)));
                                        orderRow1AskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(AskPrice)));
                                        orderRow1BidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BidPrice)));
                                        orderRow1BidQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(BidQuantity)));
                                        orderRow1BidNumber.setText(TextFormatter.format(BidNumber));

                                        break;

                                    case 2:

                                        orderRow2AskNumber.setText(TextFormatter.format(AskNumber));
                                        orderRow2AskQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(AskQuantity)));
                                        orderRow2AskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(AskPrice)));
                                        orderRow2BidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BidPrice)));
                                        orderRow2BidQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(BidQuantity)));
                                        orderRow2BidNumber.setText(TextFormatter.format(BidNumber));

                                        break;

                                    case 3:

                                        orderRow3AskNumber.setText(TextFormatter.format(AskNumber));
                                        orderRow3AskQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(AskQuantity)));
                                        orderRow3AskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(AskPrice)));
                                        orderRow3BidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BidPrice)));
                                        orderRow3BidQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(BidQuantity)));
                                        orderRow3BidNumber.setText(TextFormatter.format(BidNumber));

                                        break;

                                    case 4:

                                        orderRow4AskNumber.setText(TextFormatter.format(AskNumber));
                                        orderRow4AskQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(AskQuantity)));
                                        orderRow4AskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(AskPrice)));
                                        orderRow4BidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BidPrice)));
                                        orderRow4BidQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(BidQuantity)));
                                        orderRow4BidNumber.setText(TextFormatter.format(BidNumber));

                                        break;

                                    case 5:

                                        orderRow5AskNumber.setText(TextFormatter.format(AskNumber));
                                        orderRow5AskQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(AskQuantity)));
                                        orderRow5AskPrice.setText(TextFormatter.format(TextFormatter.formatNumber(AskPrice)));
                                        orderRow5BidPrice.setText(TextFormatter.format(TextFormatter.formatNumber(BidPrice)));
                                        orderRow5BidQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(BidQuantity)));
                                        orderRow5BidNumber.setText(TextFormatter.format(BidNumber));

                                        break;

                                }

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // These run even when the order book loop failed, because that failure was
                        // caught above.
                        tradeCount.setText(TextFormatter.format(TextFormatter.formatNumber(TradeNumber)));
                        tradesQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(TradesQuantity)));
                        totalTradeValue.setText(TextFormatter.format(TextFormatter.formatNumber(TotalTradeValue)));

                        // The last-trade time and the state title are joined with fixed Persian
                        // labels into a single status line.
                        String statusText = "آخرین معامله " + LastTradeDateTime + " وضعیت " + StateTitle;

                        statusLine.setText(TextFormatter.format(statusText));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // A failed primary request changes nothing, not even the spinner; the next 3 s
                // tick sends it again.
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            });
            RequestQueues.getInstance(context).addToRequestQueue(request1);


            // This prefix comes from the config reply's "check2" key and is joined the same way as
            // the primary one.
            String chckUrl2 = secondaryCheckUrl + activity_show_sahm.isinCode;

            JsonObjectRequest request2 = new JsonObjectRequest(Request.Method.GET, chckUrl2, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        Log.d("fdpldpfdidsd", "response2222 :  " + response);

                        // All eight keys must be present. If any is missing, nothing in this block
                        // is written and the spinner is not stopped here.
                        String CorporationBuyCount = response.getString("CorporationBuyCount");
                        String CorporationBuyQuantity = response.getString("CorporationBuyQuantity");
                        String CorporationSellCount = response.getString("CorporationSellCount");
                        String CorporationSellQuantity = response.getString("CorporationSellQuantity");
                        String IndividualBuyCount = response.getString("IndividualBuyCount");
                        String IndividualBuyQuantity = response.getString("IndividualBuyQuantity");
                        String IndividualSellCount = response.getString("IndividualSellCount");
                        String IndividualSellQuantity = response.getString("IndividualSellQuantity");

                        individualSellQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(IndividualSellQuantity)));
                        individualBuyQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(IndividualBuyQuantity)));
                        corporationSellQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(CorporationSellQuantity)));
                        corporationBuyQuantity.setText(TextFormatter.format(TextFormatter.formatNumber(CorporationBuyQuantity)));

                        // The two fixed Persian labels are written again on every successful
                        // reply.
                        sellLabel.setText("فروش");
                        buyLabel.setText("خرید");

                        // Each total adds the individual and corporation counts: for example, "40"
                        // sellers and "2" sellers give 42. A count that is not an integer throws
                        // after the quantities and labels have been written, and it skips the
                        // count views and the spinner stop.
                        int totalSellCount_Int = Integer.parseInt(IndividualSellCount) + Integer.parseInt(CorporationSellCount);
                        int totalBuyCount_Int = Integer.parseInt(IndividualBuyCount) + Integer.parseInt(CorporationBuyCount);

                        totalSellCount.setText(TextFormatter.format(TextFormatter.formatNumber("" + totalSellCount_Int)));
                        totalBuyCount.setText(TextFormatter.format(TextFormatter.formatNumber("" + totalBuyCount_Int)));

                        individualSellCount.setText(TextFormatter.format(TextFormatter.formatNumber(IndividualSellCount)));
                        individualBuyCount.setText(TextFormatter.format(TextFormatter.formatNumber(IndividualBuyCount)));

                        corporationSellCount.setText(TextFormatter.format(TextFormatter.formatNumber(CorporationSellCount)));
                        corporationBuyCount.setText(TextFormatter.format(TextFormatter.formatNumber(CorporationBuyCount)));

                        // This is reached only when every value above parsed.
                        swipeRefresh.setRefreshing(false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("fdiodsiodf", "In Func : run");
                }
            }, new Response.ErrorListener() {
                // On failure the spinner is stopped. The 3 s timer scheduled at the end of the call
                // that sent this request runs loadPrices again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    Log.d("fdiodsiodf", "In Func : run");
                    // After 1.5 s, and only while isActive holds, the spinner is stopped a second
                    // time; no request is sent from here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (isActive) {
                                Log.d("fdiodsiodf", "In Time : run");
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    }, 1500);
                }
            });
            // The two requests are queued one after the other and are not linked, so their
            // listeners run in whatever order the replies come back.
            RequestQueues.getInstance(context).addToRequestQueue(request2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Keep polling the prices while the screen is active
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Once isActive is false, this tick sends nothing and posts no further tick, which
                // ends the chain.
                if (isActive) {
                    Log.d("fdiodsiodf", "In Time : run");
                    loadPrices(context);
                    // The spinner is turned off on every tick, so it stops within about 3 s even
                    // when the secondary reply never arrives.
                    swipeRefresh.setRefreshing(false);
                }
            }
        }, 3000);

    }

}
