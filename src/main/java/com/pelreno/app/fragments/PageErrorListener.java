package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// ─── Named (non-anonymous) error listener for loadFilterItems() ──────────────
class PageErrorListener implements Response.ErrorListener
{

 final FilterFragment filterFragment;
 final Context context;
 /**
  * Type code of the failed request, kept for the retry.
  */
 final String filterId;

 PageErrorListener(FilterFragment filterFragment, Context context, String filterId)
 {
  this.filterFragment = filterFragment;
  this.context = context;
  this.filterId = filterId;
 }

 @Override
 public void onErrorResponse(VolleyError error)
 {
  // The toast is a long one. Retries repeat every 3000 ms until a response arrives, and the
  // loading panel stays visible meanwhile.
  Toast.makeText(context, "\u062E\u0637\u0627 \u062F\u0631 \u0628\u0631\u0642\u0631\u0627\u06CC \u0627\u0631\u062A\u0628\u0627\u0637! \u062F\u0631 \u062D\u0627\u0644 \u062A\u0644\u0627\u0634 \u0645\u062C\u062F\u062F", Toast.LENGTH_LONG).show();
  new Handler().postDelayed(new PageRetryRunnable(this), 3000L);
 }
}
