/*
 * Shows rows of a title and three formatted numeric values in a RecyclerView, with a progress row
 * for each null entry. The constructor's scroll listener calls the load-more listener once the
 * last visible row comes within threshold of the end. It then sets loading, which blocks further
 * requests until that flag is reset from outside, as this class has no setter for it. The context
 * argument is not kept.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.FilterItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows held by reference as passed in; null entries become loading rows.
     */
    List<FilterItem> items;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Package-private, so code in the same package can reset it to allow another request.
     */
    boolean loading = false;
    /**
     * Number of positions before the end at which a request fires.
     */
    private int threshold = 4;

    public FilterAdapter(List<FilterItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;

        // Must be a LinearLayoutManager; the cast fails otherwise.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: 30 rows with position 26 visible last gives 30 <= 30, so a request
                // fires; with position 25 the sum is 29 and none does.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Logs both counts on every scroll event.
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Request more items once the end of the list is within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even without a listener, which blocks later requests the same way.
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a row, 2 for a null placeholder.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only types 1 and 2 are produced, so the null return is not reached for them.
        if(viewType == 1){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_filter,viewGroup ,false);
            return new FilterHolder(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new FilterLoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FilterHolder) {
            FilterHolder holder = (FilterHolder) viewHolder;
            // Non-null, since only type 1 positions get a FilterHolder.
            final FilterItem item = items.get(position);


             // The title is set as it is, without the formatting applied to the value columns.
             holder.firstText.setText(item.getTitle());
             // Each value is first formatted as a number, then passed through format. The
             // three columns share the same chain, so a change to it affects all of them.
             holder.secondText.setText(TextFormatter.format(TextFormatter.formatNumber(item.getFirstValue())));
             holder.thirdText.setText(TextFormatter.format(TextFormatter.formatNumber(item.getSecondValue())));
             holder.fourthText.setText(TextFormatter.format(TextFormatter.formatNumber(item.getThirdValue())));

             holder.container.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                 }
             });


        }else if (viewHolder instanceof FilterLoadingHolder){
            FilterLoadingHolder loadingHolder = (FilterLoadingHolder) viewHolder;
            // Loading rows hold no data and only need the spinner running.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }




    public class FilterLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public FilterLoadingHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar)itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Column views are found by id in item_filter once and reused across binds.
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;
        public LinearLayout container;

        public FilterHolder(View v) {
            super(v);
            firstText = (TextView) v.findViewById(R.id.Txt1_ItemFilter);
            secondText = (TextView) v.findViewById(R.id.Txt2_ItemFilter);
            thirdText = (TextView) v.findViewById(R.id.Txt3_ItemFilter);
            fourthText = (TextView) v.findViewById(R.id.Txt4_ItemFilter);
            // container receives the row's click listener in onBindViewHolder.
            container = (LinearLayout) v.findViewById(R.id.LinMain_ItemFilter);

        }

    }
}
