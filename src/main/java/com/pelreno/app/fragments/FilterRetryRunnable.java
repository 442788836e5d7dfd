/*
 * Calls fetchCheck again with the fragment and context held by the FilterErrorListener that posted
 * it.
 */
package com.pelreno.app.fragments;

// ─── Delayed retry of fetchCheck() for FilterErrorListener ───────────────────
class FilterRetryRunnable implements Runnable
{
 final FilterErrorListener listener;

 FilterRetryRunnable(FilterErrorListener listener)
 {
  this.listener = listener;
 }

 @Override
 public void run()
 {
  listener.filterFragment.fetchCheck(listener.context);
 }
}
