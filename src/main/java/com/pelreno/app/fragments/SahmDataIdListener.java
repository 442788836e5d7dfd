/*
 * Handles the get_id answer for SahmDataFragment: it expects a JSON array whose first object has a
 * sahm_id field, stores that value in SahmDataFragment.sahmId, and posts a SahmDataTaskStarter to
 * run 500 ms later. Parse errors are only logged, and sahmId then keeps its previous value.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class SahmDataIdListener implements Response.Listener<String> {
    final Context context;

    SahmDataIdListener(SahmDataFragment sahmDataFragment, Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {

        try {
            String newString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONArray jsonArray = new JSONArray(newString);
            JSONObject firstObject = jsonArray.getJSONObject(0);

            try {
                SahmDataFragment.sahmId = firstObject.getString("sahm_id");

                Handler handler = new Handler();
                handler.postDelayed(new SahmDataTaskStarter(this), 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
