package com.pelreno.app.fragments;

// ─── Delayed load of the first filter after CheckListener got the prefix ─────
class CheckDelayRunnable implements Runnable
{
 final CheckListener listener;

 CheckDelayRunnable(CheckListener listener)
 {
  this.listener = listener;
 }

 @Override
 public void run()
 {
  // Loads type "1", the first menu entry, using the prefix CheckListener has just stored.
  listener.filterFragment.loadFilterItems(listener.context, "1");
 }
}
