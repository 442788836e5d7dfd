/*
 * Calls loadFilterItems again with the fragment, context and filter code held by its
 * PageErrorListener, so the same filter is fetched.
 */
package com.pelreno.app.fragments;

// ─── Delayed retry for PageErrorListener ─────────────────────────────────────
class PageRetryRunnable implements Runnable
{
 final PageErrorListener listener;

 PageRetryRunnable(PageErrorListener listener)
 {
  this.listener = listener;
 }

 @Override
 public void run()
 {
  listener.filterFragment.loadFilterItems(listener.context, listener.filterId);
 }
}
