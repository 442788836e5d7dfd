/*
 * Starts SahmDataFragment.SahmDataTask with the listener's context when the delayed post fires.
 */
package com.pelreno.app.fragments;

class SahmDataTaskStarter implements Runnable {
    final SahmDataIdListener listener;

    SahmDataTaskStarter(SahmDataIdListener sahmDataIdListener) {
        this.listener = sahmDataIdListener;
    }

    @Override
    public void run() {
        new SahmDataFragment.SahmDataTask(this.listener.context).execute();

    }
}
