package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// ─── Named (non-anonymous) error listener for fetchCheck() ───────────────────
class FilterErrorListener implements Response.ErrorListener
{

 final FilterFragment filterFragment;
 final Context context;

 FilterErrorListener(FilterFragment filterFragment, Context context)
 {
  this.filterFragment = filterFragment;
  this.context = context;
 }

 @Override
 public void onErrorResponse(VolleyError error)
 {
  // The toast is a long one. Each failure schedules another attempt after 3000 ms, with no
  // limit on the number of tries.
  Toast.makeText(context, "\u062E\u0637\u0627 \u062F\u0631 \u0628\u0631\u0642\u0631\u0627\u06CC \u0627\u0631\u062A\u0628\u0627\u0637! \u062F\u0631 \u062D\u0627\u0644 \u062A\u0644\u0627\u0634 \u0645\u062C\u062F\u062F", Toast.LENGTH_LONG).show();
  new Handler().postDelayed(new FilterRetryRunnable(this), 3000L);
 }
}
