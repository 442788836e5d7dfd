/*
 * Handles the stats endpoint's reply for StockDetailFragment. It re-decodes the body, reads the
 * first object of a JSON array and writes the values into the fragment's views. It also attaches
 * click handlers that pass the related dates to DateConverter. Errors while reading the values are
 * only printed, while failures in decoding or in the array structure also show the error toast; in
 * both cases the progress layout is hidden.
 */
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
 * Volley delivers onResponse on the main thread, so the fragment's views can be changed directly
 * here.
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
            // Turns each char back into one byte and decodes those bytes as UTF-8, which recovers
            // multi-byte text from a body that was decoded as Latin-1.
            fragment.responseBody = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONArray jsonArray = new JSONArray(fragment.responseBody);
            Log.d("fodipoic", "" + fragment.responseBody);
            // Only element 0 is used. An empty array throws here and reaches the outer catch,
            // which shows the toast.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // Every key is read before any text is set, so a missing key leaves all text views
            // unchanged, though the empty view may already be visible.
            try {
                String avgLastTrade = jsonObject.getString("avg_geymat_last_moamele");
                // "nan" means no data in the range. The search click hid the empty view before
                // this request, so only this branch shows it.
                if (avgLastTrade.equals("nan")){
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
                String avgPayment = jsonObject.getString("avg_geymat_payani");
                String avgTradeValue = jsonObject.getString("avg_arzesh_moamelat");
                String avgTradeVolume = jsonObject.getString("avg_hajm_moamelat");
                String largerLastTrade = jsonObject.getString("larger_geymat_last_moamele");
                // The date values are final because the click listeners below capture them.
                final String largerLastTradeDate= jsonObject.getString("larger_geymat_last_moameleDate");
                String largerPayment = jsonObject.getString("larger_geymat_payani");
                final String largerPaymentDate = jsonObject.getString("larger_geymat_payaniDate");
                String largerVolume = jsonObject.getString("larger_hajm_moamelat");
                final String largerVolumeDate = jsonObject.getString("larger_hajm_moamelatDate");
                String dayPlus = jsonObject.getString("what_day_sahm_plus");
                final String dayPlusDates = jsonObject.getString("what_day_sahm_plusDates");
                String dayNative = jsonObject.getString("what_day_sahm_native");
                final String dayNativeDates = jsonObject.getString("what_day_sahm_nativeDates");
                String dayFix = jsonObject.getString("what_day_sahm_fix");
                final String dayFixDates = jsonObject.getString("what_day_sahm_fixDate");
                String totalTradeValue = jsonObject.getString("total_arzesh_moamelat");
                String totalTradeVolume = jsonObject.getString("total_hajm_moamelat");
                String state = jsonObject.getString("statee");
                Log.d("fodipoic", "" + fragment.responseBody.length());
                // The four averages are shown as received; every later value goes through
                // TextFormatter.format.
                fragment.avgLastTradeView.setText(avgLastTrade);
                fragment.avgPaymentView.setText(avgPayment);
                fragment.avgTradeValueView.setText(avgTradeValue);
                fragment.avgTradeVolumeView.setText(avgTradeVolume);
                fragment.largerLastTradeView.setText(TextFormatter.format(largerLastTrade));
                fragment.largerPaymentView.setText(TextFormatter.format(largerPayment));
                fragment.largerVolumeView.setText(TextFormatter.format(largerVolume));
                fragment.dayPlusView.setText(TextFormatter.format(dayPlus));
                fragment.dayNativeView.setText(TextFormatter.format(dayNative));
                fragment.dayFixView.setText(TextFormatter.format(dayFix));
                fragment.totalTradeValueView.setText(TextFormatter.format(totalTradeValue));
                fragment.totalTradeVolumeView.setText(TextFormatter.format(totalTradeVolume));
                fragment.stateView.setText(TextFormatter.format(state));
                // Each reply replaces these listeners, so tapping a row shows the dates from the
                // latest search. The first three rows show a single date with showDate, and the
                // last three show a list with showDateList.
                fragment.largerLastTradeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerLastTradeDateRow, largerLastTradeDate);
                    }
                });
                fragment.largerPaymentDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerPaymentDateRow, largerPaymentDate);
                    }
                });
                fragment.largerVolumeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDate(context, fragment.largerVolumeDateRow, largerVolumeDate);
                    }
                });
                fragment.dayPlusDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayPlusDateRow, dayPlusDates);
                    }
                });
                fragment.dayNativeDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayNativeDateRow, dayNativeDates);
                    }
                });
                fragment.dayFixDateRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DateConverter.showDateList(context, fragment.dayFixDateRow, dayFixDates);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs after success and after the inner catch, so the spinner hides even when keys
            // were missing.
            fragment.progressLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reached on a decoding failure, on text that is not a JSON array, or on an empty
            // array.
            fragment.progressLayout.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
        }
    }
}
