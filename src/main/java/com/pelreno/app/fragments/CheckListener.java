/*
 * Re-reads the fetchCheck reply as a JSON array and stores the "check" string of its first object
 * in FilterFragment.checkPrefix. It then posts CheckDelayRunnable, which loads filter "1" with
 * that prefix 300 ms later.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

// ─── Named (non-anonymous) success listener for fetchCheck() ─────────────────
class CheckListener implements Response.Listener<String>
{

 final FilterFragment filterFragment;
 final Context context;

 CheckListener(FilterFragment filterFragment, Context context)
 {
  this.filterFragment = filterFragment;
  this.context = context;
 }

 @Override
 public void onResponse(String response)
 {
  try
  {
   // The reply's characters are turned back into ISO-8859-1 bytes and decoded again as UTF-8.
   String responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");
   JSONArray jsonArray = new JSONArray(responseText);
   if (jsonArray.length() > 0)
   {
    // Reset first, so a missing "check" key leaves "" rather than an older prefix. An empty array
    // changes nothing.
    filterFragment.checkPrefix = "";
    JSONObject jsonObject = jsonArray.getJSONObject(0);
    try
    {
     filterFragment.checkPrefix = jsonObject.getString("check");
     Log.d("fdjdkd", filterFragment.checkPrefix);
    }
    catch (Exception e)
    {
     e.printStackTrace();
    }
   }
   // Posted whether or not the array had items.
   new Handler().postDelayed(new CheckDelayRunnable(this), 300L);
  }
  catch (Exception e)
  {
   e.printStackTrace();
   // A broken reply is handled as a failed request: a toast, and another try 3 s later.
   new FilterErrorListener(filterFragment, context).onErrorResponse(null);
  }
 }
}
