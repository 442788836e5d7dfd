/*
 * Shows a list of TitledItem rows in a RecyclerView, with a loading row for each null entry. The
 * adapter keeps the list it is given by reference, so the caller changes rows by changing that
 * list and notifying the adapter. A scroll listener added in the constructor watches how close the
 * last visible row is to the end. Once it comes within visibleThreshold, it calls loadMoreListener
 * if one is set and raises isLoading so the request is not repeated. View type 1 inflates a data
 * row, and view type 2 a progress row.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.TitledItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * View type 1 means a real TitledItem and 2 means a null placeholder; onCreateViewHolder and
 * onBindViewHolder both rely on this pairing.
 */
public class AmarPlusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stops the scroll check from asking for more data again while a request is in progress; once
     * set here it stays true unless something outside clears it.
     */
    boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
    /**
     * How many rows before the end count as near the end: with 20 rows and row 16 the last visible
     * one, 20 <= 16 + 4 triggers a load.
     */
    private int visibleThreshold = 4;
    List<TitledItem> items;
    /**
     * The RecyclerView must already have a LinearLayoutManager; another manager makes the cast
     * fail, and a missing one makes the scroll check throw.
     */
    public AmarPlusAdapter(List<TitledItem> itemList, Context context, RecyclerView recyclerView) {
        items = itemList;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both counts are read on every scroll event, including small movements, so this
                // check runs often.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Request more items once the end of the list comes near
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    // The flag below is raised even when no listener is set, so with no listener
                    // the list never asks again.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });

    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // A null entry marks where the progress row goes, usually appended at the end while the
        // next page loads.
        if (items.get(i) == null){
            return 2;
        }else {
            return 1;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amar_plus, parent, false);
            return new AmarPlusAdapter.AmarPlusHolder(itemView);
        }else if (viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new AmarPlusAdapter.AmarPlusLoadingHolder(itemView);
        }
        // Any other view type gives null, which RecyclerView does not accept, so getItemViewType
        // must return only 1 or 2.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AmarPlusHolder){
            AmarPlusHolder holder = (AmarPlusHolder)viewHolder;
            final TitledItem item = items.get(position);

            holder.titleView.setText(item.getSubtitle());
            // getValue supplies the number shown in this row. It is formatted first, then its digits
            // are converted.
            holder.numberView.setText(TextFormatter.convertDigits(TextFormatter.formatNumber(item.getValue())));
            // A title with zero or one character counts as empty and hides the view; the else
            // branch also hides it again on a recycled holder that showed a title before.
            if (item.getTitle().length()>1){
                holder.totalView.setVisibility(View.VISIBLE);
                holder.totalView.setText(item.getTitle());
            }else{
                holder.totalView.setVisibility(View.GONE);
            }
        }else if(viewHolder instanceof AmarPlusLoadingHolder){
            final AmarPlusLoadingHolder holder = (AmarPlusLoadingHolder)viewHolder;
            // The loading row shows a progress spinner with no known end.
            holder.progressBar.setIndeterminate(true);
        }}

    /**
     * Holds the views of a data row; mainLayout is looked up but not used when binding.
     */
    private class AmarPlusHolder extends RecyclerView.ViewHolder {
        private TextView numberView,titleView,totalView;
        private LinearLayout mainLayout;

        private AmarPlusHolder(View view) {
            super(view);
            numberView = view.findViewById(R.id.TxtNumber_AmarPlus);
            titleView = view.findViewById(R.id.TxtTitle_AmarPlus);
            totalView = view.findViewById(R.id.TxtTotal_AmarPlus);
            mainLayout = view.findViewById(R.id.LinMain_AmarPlus);
        }
    }
    /**
     * Holder for the null-entry row, using the same news_loading layout as the other adapters.
     */
    public class AmarPlusLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public AmarPlusLoadingHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
