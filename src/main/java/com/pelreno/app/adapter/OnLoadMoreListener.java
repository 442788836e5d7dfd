/*
 * Callback the adapters invoke when scrolling nears the list end.
 */
package com.pelreno.app.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
