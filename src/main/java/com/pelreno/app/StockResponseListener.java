/*
 * Takes each JSON array of prices from the watchlist request, turns every record into a DidbanItem
 * in the activity's shared items list, and refreshes the adapter and the spinner. The first answer
 * appends rows; later answers replace the rows at the same positions. Each successful pass then
 * schedules a DelayedRefresh 1500 ms later, which calls loadStocks again. Requests and answers
 * therefore form a repeating loop that ends when the screen is no longer visible or a pass fails.
 */
package com.pelreno.app;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import com.pelreno.app.model.DidbanItem;

import org.json.JSONArray;
import org.json.JSONObject;

// گرفتن نتایج
class StockResponseListener implements Response.Listener<JSONArray> {

    final activity_didban activity;
    final Context context;

    StockResponseListener(activity_didban activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(JSONArray response) {

        try {

            // دریافت اطلاعات قیمت و ... از سایت
            JSONArray json = new JSONArray("" + response);

            activity.lastResponse = "" + response;

            int length = json.length();

            for (int i = 0; i < length; i++) {

                JSONObject record = json.getJSONObject(i);

                // name - isin - price - change - percentChange

                String stockName = record.getString("Name");
                String stockPrice = record.getString("LastTradePrice");
                String stockChange = record.getString("LastTradeChange");
                String stockPercentChange = record.getString("LastTradePercentChange");
                String stockIsin = record.getString("Isin");

                // نام نماد
                String stockListName = activity.symbolPairs[i][0];
                // Record i is paired with row i of symbolPairs built by buildQuery, so the answer
                // must come in the order the isins were sent. An index past the array throws, and
                // the catch below drops the rest of the pass.
                String stockId = activity.symbolPairs[i][1];

                // اگر اولین بار باشد
                if (activity.firstLoad) {

                    // اضافه کردن اطلاعات سهم
                    activity.items.add(new DidbanItem(
                            stockId,
                            stockName,
                            "",
                            stockPrice,
                            stockPercentChange,
                            stockChange,
                            stockIsin
                    ));

                } else {

                    // Replacing by index expects no more records than the first answer produced; a
                    // longer answer throws at set and ends the pass.
                    activity.items.set(i, new DidbanItem(
                            stockId,
                            stockName,
                            "",
                            stockPrice,
                            stockPercentChange,
                            stockChange,
                            stockIsin

                    ));

                    // بروزرسانی
                    activity.adapter.notifyItemChanged(i);

                }
            }

            activity.firstLoad = false;

            // لودینگ غیر فعال باشد
            activity.adapter.setLoading(false);

            activity.adapter.notifyDataSetChanged();

            activity.swipeRefresh.setRefreshing(false);

            // اجرای مجدد عملیات بروزرسانی
            Handler handler = new Handler();
            handler.postDelayed(new DelayedRefresh(this), 1500);

        } catch (Exception ex) {

            // Any failure lands here and skips the rescheduling above, so polling stops until a
            // swipe refresh starts it again.
            ex.printStackTrace();
        }

    }
}
