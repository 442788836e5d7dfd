package com.pelreno.app.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;

import com.pelreno.app.R;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the fragment's views from the first object of a JSON array reply. It writes the fragment's
 * package-private fields directly, so it must stay in the same package.
 */
class StockResponseListener implements Response.Listener<String>{
    final StockDetailFragment fragment;
    final Context context;
    StockResponseListener(StockDetailFragment fragment,Context context){
        this.fragment=fragment;
        this.context=context;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Reverses text that was decoded as ISO-8859-1 while its bytes were UTF-8. Example:
            // bytes D8 A7 read as Latin-1 give "Ø§"; re-encoding gives D8 A7 again, which decode
            // as UTF-8 to "ا".
            fragment.responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONArray jsonArray = new JSONArray(fragment.responseBody);
            jsonArray.length();
            Log.d("fodipoic", "" + fragment.responseBody);
            // Only the first element is read; any further elements are ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // getString throws on a missing key. This inner catch keeps such a failure from
            // skipping the progress hiding below, though views set before the failure keep their
            // new values.
            try {
                String finalAvgLastTradeView = jsonObject.getString("avg_geymat_last_moamele");
                // "nan" means no data in the range. The search click hid the empty view before
                // this request, so only this branch shows it.
                if (finalAvgLastTradeView.equals("nan")){
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
                String finalAvgPaymentView = jsonObject.getString("avg_geymat_payani");
                String finalAvgTradeValueView = jsonObject.getString("avg_arzesh_moamelat");
                String finalAvgTradeVolumeView = jsonObject.getString("avg_hajm_moamelat");
                String finalLargerLastTradeView = jsonObject.getString("larger_geymat_last_moamele");
                final String finalLargerLastTradeDateView= jsonObject.getString("larger_geymat_last_moameleDate");
                String finalLargerPaymentView = jsonObject.getString("larger_geymat_payani");
                final String finalLargerPaymentDateView = jsonObject.getString("larger_geymat_payaniDate");
                String finalLargerVolumeView = jsonObject.getString("larger_hajm_moamelat");
                final String finalLargerVolumeDateView = jsonObject.getString("larger_hajm_moamelatDate");
                String finalDayPlusView = jsonObject.getString("what_day_sahm_plus");
                final String finalDayPlusDateView = jsonObject.getString("what_day_sahm_plusDates");
                String finalDayNativeView = jsonObject.getString("what_day_sahm_native");
                final String finalDayNativeDateView = jsonObject.getString("what_day_sahm_nativeDates");
                String finalDayFixView = jsonObject.getString("what_day_sahm_fix");
                final String finalDayFixDateView = jsonObject.getString("what_day_sahm_fixDate");
                String finalTotalTradeValueView = jsonObject.getString("total_arzesh_moamelat");
                String finalTotalTradeVolumeView = jsonObject.getString("total_hajm_moamelat");
                String finalStateView = jsonObject.getString("statee");
                Log.d("fodipoic", "" + fragment.responseBody.length());
                fragment.avgLastTradeView.setText(finalAvgLastTradeView);
                fragment.avgPaymentView.setText(finalAvgPaymentView);
                fragment.avgTradeValueView.setText(finalAvgTradeValueView);
                fragment.avgTradeVolumeView.setText(finalAvgTradeVolumeView);
                fragment.largerLastTradeView.setText(TextFormatter.format(finalLargerLastTradeView));
                fragment.largerPaymentView.setText(TextFormatter.format(finalLargerPaymentView));
                fragment.largerVolumeView.setText(TextFormatter.format(finalLargerVolumeView));
                fragment.dayPlusView.setText(TextFormatter.format(finalDayPlusView));
                fragment.dayNativeView.setText(TextFormatter.format(finalDayNativeView));
                fragment.dayFixView.setText(TextFormatter.format(finalDayFixView));
                fragment.totalTradeValueView.setText(TextFormatter.format(finalTotalTradeValueView));
                fragment.totalTradeVolumeView.setText(TextFormatter.format(finalTotalTradeVolumeView));
                fragment.stateView.setText(TextFormatter.format(finalStateView));
                // Listeners are replaced on every reply. Each captures its date strings from this
                // reply, so a click always shows the latest range's dates.
                fragment.largerLastTradeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerLastTradeDateRow, finalLargerLastTradeDateView);
                    }
                });
                fragment.largerPaymentDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerPaymentDateRow, finalLargerPaymentDateView);
                    }
                });
                fragment.largerVolumeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerVolumeDateRow, finalLargerVolumeDateView);
                    }
                });
                // The three day-count rows pass their field to showDateList, unlike the
                // single-date rows above that use showDate.
                fragment.dayPlusDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayPlusDateRow, finalDayPlusDateView);
                    }
                });
                fragment.dayNativeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayNativeDateRow, finalDayNativeDateView);
                    }
                });
                fragment.dayFixDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayFixDateRow, finalDayFixDateView);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs whether or not all fields were read. It is skipped only when decoding, array
            // parsing or getting the first element fails.
            fragment.progressLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            fragment.progressLayout.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
        }
    }
}
