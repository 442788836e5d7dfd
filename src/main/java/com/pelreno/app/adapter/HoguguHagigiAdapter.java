/*
 * Feeds a RecyclerView with rows holding a title, an optional time and four text fields, plus a
 * spinner row for each null entry. A scroll listener set up in the constructor calls the load-more
 * listener when the last visible row is within four of the end. It then sets the loading flag,
 * which stops it from firing again. Binding copies item strings into the views without formatting.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.HoguguHagigiItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HoguguHagigiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; null elements mark loading rows.
     */
    List<HoguguHagigiItem> items;
    boolean loading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public HoguguHagigiAdapter(List<HoguguHagigiItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;

        // The RecyclerView needs a LinearLayoutManager attached before this constructor runs; the
        // manager is captured for the scroll listener.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 10 rows and the last visible at position 6, 10 <= 6 + 4
                // holds and a load is requested; the flag then blocks later calls.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Ask for more items once the end of the list comes within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)){
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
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
        // A null entry stands for the loading row
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 is a real item and type 2 a null placeholder; getItemViewType returns no other
        // value.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hogugi_hagigi, parent, false);
            return new ItemViewHolder(view);
        }else if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new HoguguHagigiAdapter.LoadingViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder){
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            HoguguHagigiItem item = items.get(position);
            viewHolder.text1.setText(item.getText1());
            viewHolder.text2.setText(item.getText2());
            viewHolder.text3.setText(item.getText3());
            viewHolder.text4.setText(item.getText4());
            viewHolder.titleText.setText(item.getTitle());
            // The time view appears only when its text has two or more characters. Empty or
            // one-character values collapse it with GONE so it takes no space. The else branch
            // also resets a recycled view that was left visible.
            if (item.getTime().length() > 1){
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(item.getTime());
            }else {
                viewHolder.timeText.setVisibility(View.GONE);
            }

        }else if (holder instanceof HoguguHagigiAdapter.LoadingViewHolder){
            HoguguHagigiAdapter.LoadingViewHolder loadingViewHolder = (HoguguHagigiAdapter.LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Views are looked up once when the row is inflated and reused on every bind.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView timeText;

        private TextView text1;
        private TextView text2;
        private TextView text3;
        private TextView text4;

        private ItemViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.TxtTitle_ItemHogugiHagigi);
            timeText = itemView.findViewById(R.id.TxtTime_ItemHogugiHagigi);

            text1 = itemView.findViewById(R.id.Txt1_ItemHogugiHagigi);
            text2 = itemView.findViewById(R.id.Txt2_ItemHogugiHagigi);
            text3 = itemView.findViewById(R.id.Txt3_ItemHogugiHagigi);
            text4 = itemView.findViewById(R.id.Txt4_ItemHogugiHagigi);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
