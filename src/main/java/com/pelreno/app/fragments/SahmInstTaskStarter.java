/*
 * Starts SahmInstFragment.SahmInstTask with the listener's context when the delayed post fires.
 */
package com.pelreno.app.fragments;

class SahmInstTaskStarter implements Runnable {
   final SahmInstIdListener listener;

    SahmInstTaskStarter(SahmInstIdListener sahmInstIdListener) {
        this.listener = sahmInstIdListener;
    }

    @Override
    public void run() {
        new SahmInstFragment.SahmInstTask(this.listener.context).execute();

    }
}
