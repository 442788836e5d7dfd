/*
 * Runs one later pass of the price poll, asking for prices again only while the watchlist screen
 * is still marked visible.
 */
package com.pelreno.app;

class DelayedRefresh implements Runnable {

    final StockResponseListener listener;

    DelayedRefresh(StockResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        if (listener.activity.isVisible) {
            listener.activity.loadStocks(listener.context);
        }
    }
}
