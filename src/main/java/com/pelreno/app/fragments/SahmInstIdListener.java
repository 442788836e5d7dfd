/*
 * Handles the get_id answer for SahmInstFragment. It reads sahm_id from the first object of the
 * JSON array, stores it in SahmInstFragment.sahmId, and posts a SahmInstTaskStarter to run 500 ms
 * later. Parse errors are only logged, and the id then stays unchanged.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class SahmInstIdListener implements Response.Listener<String> {
    final Context context;

    SahmInstIdListener(SahmInstFragment sahmInstFragment, Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(String response) {

        try {
            String newString = new String(response.getBytes("ISO-8859-1"), "UTF-8");
            JSONArray jsonArray = new JSONArray(newString);
            JSONObject firstObject = jsonArray.getJSONObject(0);
            try {
                SahmInstFragment.sahmId = firstObject.getString("sahm_id");
                new Handler().postDelayed(new SahmInstTaskStarter(this), 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
