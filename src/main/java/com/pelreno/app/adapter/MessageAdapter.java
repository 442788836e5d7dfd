/*
 * Feeds a RecyclerView with message rows showing mail and time, plus spinner rows for null
 * entries. The constructor's scroll listener calls the load-more listener when the end is within
 * four rows and sets the loading flag. The caller clears the flag with setLoading(false) once the
 * new page is in, which lets the next scroll trigger again. After changing the shared list, the
 * caller uses refresh, insertItem or removeItem so the RecyclerView catches up.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.Message;
import com.pelreno.app.utils.DateConverter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Adapter for Message rows with a null entry as the loading row. A tap hands the message content
 * and the tapped view to DateConverter.showMessage.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list itself; the notify methods below assume it has already been changed.
     */
    List<Message> items;
    Context context;
    /**
     * True from the load-more call until setLoading(false); while it is true, scrolling triggers
     * nothing.
     */
    boolean loading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public MessageAdapter(List<Message> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;


        // Precondition: a LinearLayoutManager is attached to the RecyclerView before construction.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 30 rows and the last visible at position 25, 30 <= 29 is
                // false; at position 26, 30 <= 30 is true and the listener is called once.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Ask for more items once the end of the list comes within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)){
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so a listener added later only
                    // fires after setLoading(false).
                    loading = true;
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Can be set after construction, because the scroll listener reads the field on each check.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // Tell the list that items changed in place, gained a row or lost one.
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Call after the entry is already in the list at this position.
     */
    public void insertItem(int position) {
        notifyItemInserted(position);
    }

    /**
     * Call after the entry has been removed from the list; the position is where it used to be.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row
        return items.get(position) != null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payam, parent, false);
            return new MessageViewHolder(view);
        }else if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageViewHolder){
            MessageViewHolder viewHolder = (MessageViewHolder) holder;

            // Final so the tap listener can capture it; each bind replaces the listener, so a
            // recycled row opens the message it currently shows.
            final Message item = items.get(position);
            viewHolder.mailText.setText(item.getMail());
            viewHolder.timeText.setText(item.getTime());
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                DateConverter.showMessage(context , view ,  item.getContent());

                }
            });
        }else if (holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView mailText;
        public TextView timeText;

        public RelativeLayout mainLayout;

        public MessageViewHolder(View view) {
            super(view);
            mailText = (TextView) view.findViewById(R.id.TxtMail_ItemPayam);
            timeText = (TextView) view.findViewById(R.id.TxtTime_ItemPayam);
            mainLayout = (RelativeLayout) view.findViewById(R.id.MainRel_ItemPayam);

            // The font asset path comes from a string resource, and a new Typeface is created for
            // each text in each inflated row. The adapter's context is used here, which is why the
            // holder is an inner class.
            mailText.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
            timeText.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));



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
