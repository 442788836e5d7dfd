/*
 * Feeds a RecyclerView with expandable history rows, plus a spinner row for each null entry in the
 * list. The constructor attaches a scroll listener. When the last visible row comes within four
 * positions of the end, it calls the load-more listener and sets the loading flag, which keeps
 * later scrolls from calling it again. Binding fills a row's texts through TextFormatter and wires
 * a tap handler that shows or hides six detail rows. The handler records the choice on the item,
 * so the expansion state follows the item rather than the recycled view.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.HistoryItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is held by reference and not copied; a null element marks the position of
     * the loading row.
     */
    List<HistoryItem> items;
    Context context;
    /**
     * Becomes true once the scroll check asks for more items; while it is true, the scroll check
     * does nothing.
     */
    boolean loading = false;
    /**
     * Number of rows that may still lie past the last visible one when a load is requested.
     */
    private int threshold = 4;
    /**
     * Read on each qualifying scroll; a null listener is skipped, but the loading flag is still
     * set.
     */
    private OnLoadMoreListener loadMoreListener;

    public HistoryAdapter(List<HistoryItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;


        // Precondition: the RecyclerView must already have a LinearLayoutManager attached; the
        // cast is done once and the captured manager is reused on every scroll.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 20 rows and the last visible at position 16, 20 <= 16 + 4
                // holds and a load is requested; at position 15, 20 <= 19 fails and nothing
                // happens.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Ask for more items once the end of the list comes within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)){
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener exists, so one trigger blocks every later one
                    // until the flag is cleared.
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
        // Type 1 comes from a non-null item and type 2 from a null one, as decided in
        // getItemViewType.
        if (viewType == 1) {
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
            return new HistoryViewHolder(view);
        }else if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new HistoryAdapter.LoadingViewHolder(view);
        }

        // Reached only for a view type that getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no item data, so only history rows read from the list.
        if (holder instanceof HistoryViewHolder){
            final HistoryViewHolder viewHolder = (HistoryViewHolder) holder;

            final HistoryItem item = items.get(position);
            // Every value passes through TextFormatter.format before it is shown.
            viewHolder.closeText.setText(TextFormatter.format(item.getClose()));
            viewHolder.changeText.setText(TextFormatter.format(item.getChange()));
            viewHolder.timeText.setText(TextFormatter.format(item.getTime()));
            viewHolder.detailText1.setText(TextFormatter.format(item.getDetail1()));
            viewHolder.detailText2.setText(TextFormatter.format(item.getDetail2()));
            viewHolder.detailText3.setText(TextFormatter.format(item.getDetail3()));
            viewHolder.detailText4.setText(TextFormatter.format(item.getDetail4()));
            viewHolder.detailText5.setText(TextFormatter.format(item.getDetail5()));
            viewHolder.detailText6.setText(TextFormatter.format(item.getDetail6()));
            viewHolder.detailText7.setText(TextFormatter.format(item.getDetail7()));
            viewHolder.detailText8.setText(TextFormatter.format(item.getDetail8()));
            viewHolder.detailText9.setText(TextFormatter.format(item.getDetail9()));

            // A new listener is set on each bind and captures this item and holder, so a recycled
            // view always toggles the item it currently shows.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is read at tap time. A collapsed item gets the six detail rows
                    // shown with the hide icon, an expanded one gets them hidden with the show
                    // icon, and the flag is flipped to match.
                    if (!item.isExpanded()) {
                        viewHolder.toggleText.setText("پنهان");
                        viewHolder.toggleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_hide));
                        viewHolder.detailRow3.setVisibility(View.VISIBLE);

                        viewHolder.detailRow4.setVisibility(View.VISIBLE);
                        viewHolder.detailRow5.setVisibility(View.VISIBLE);
                        viewHolder.detailRow6.setVisibility(View.VISIBLE);
                        viewHolder.detailRow7.setVisibility(View.VISIBLE);
                        viewHolder.detailRow8.setVisibility(View.VISIBLE);
                        item.setExpanded(true);
                    } else {
                        viewHolder.toggleText.setText("بیشتر");
                        viewHolder.toggleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_btn_show));
                        viewHolder.detailRow3.setVisibility(View.GONE);
                        viewHolder.detailRow4.setVisibility(View.GONE);
                        viewHolder.detailRow5.setVisibility(View.GONE);
                        viewHolder.detailRow6.setVisibility(View.GONE);
                        viewHolder.detailRow7.setVisibility(View.GONE);
                        viewHolder.detailRow8.setVisibility(View.GONE);
                        item.setExpanded(false);

                    }
                }
            });
            // A recycled holder shows the state it last had: flipping the flag and running the
            // toggle once gives the rows, label and icon this item's own state.
            item.setExpanded(!item.isExpanded());
            // Worked example: an item stored as expanded is flipped to false, the click branch
            // then shows the rows and sets it back to true, so the flag ends where it began and
            // the view matches it.
            viewHolder.mainLayout.callOnClick();

        }else if (holder instanceof HistoryAdapter.LoadingViewHolder){
            HistoryAdapter.LoadingViewHolder loadingViewHolder = (HistoryAdapter.LoadingViewHolder) holder;
            // A loading row only needs its progress bar set to indeterminate, since there is no
            // end value to show.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Holds every view that a bind or a tap touches, looked up once per inflated row.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView closeText;
        public TextView changeText;
        public TextView timeText;
        public TextView detailText1;
        public TextView detailText2;
        public TextView detailText3;
        public TextView detailText4;
        public TextView detailText5;
        public TextView detailText6;
        public TextView detailText7;
        public TextView detailText8;
        public TextView detailText9;
        public TextView toggleText;

        public LinearLayout detailRow3;
        public LinearLayout detailRow4;
        public LinearLayout detailRow5;
        public LinearLayout detailRow6;
        public LinearLayout detailRow7;
        public LinearLayout detailRow8;
        public ImageView toggleIcon;

        public RelativeLayout mainLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            detailRow3 = (LinearLayout) itemView.findViewById(R.id.LinB1R3);
            detailRow4 = (LinearLayout) itemView.findViewById(R.id.LinB1R4);
            detailRow5 = (LinearLayout) itemView.findViewById(R.id.LinB1R5);
            detailRow6 = (LinearLayout) itemView.findViewById(R.id.LinB1R6);
            detailRow7 = (LinearLayout) itemView.findViewById(R.id.LinB1R7);
            detailRow8 = (LinearLayout) itemView.findViewById(R.id.LinB1R8);

            LinearLayout toggleRow = (LinearLayout) itemView.findViewById(R.id.LinBtnShow);
            toggleIcon = (ImageView) itemView.findViewById(R.id.ImgBtnShow);

            // The whole row is the tap target; the toggle label and icon only reflect the current
            // state.
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.RelMain);


            closeText = (TextView) itemView.findViewById(R.id.TxtB1R2F1);
            changeText = (TextView) itemView.findViewById(R.id.TxtB1R2F2);
            timeText = (TextView) itemView.findViewById(R.id.TxtB1R2F3);
            detailText1 = (TextView) itemView.findViewById(R.id.TxtB1R4F1);
            detailText2 = (TextView) itemView.findViewById(R.id.TxtB1R4F2);
            detailText3 = (TextView) itemView.findViewById(R.id.TxtB1R4F3);
            detailText4 = (TextView) itemView.findViewById(R.id.TxtB1R6F1);
            detailText5 = (TextView) itemView.findViewById(R.id.TxtB1R6F2);
            detailText6 = (TextView) itemView.findViewById(R.id.TxtB1R6F3);
            detailText7 = (TextView) itemView.findViewById(R.id.TxtB1R8F1);
            detailText8 = (TextView) itemView.findViewById(R.id.TxtB1R8F2);
            detailText9 = (TextView) itemView.findViewById(R.id.TxtB1R8F3);
            toggleText = (TextView) itemView.findViewById(R.id.TxtBtnShow);
        }
    }


    /**
     * Wraps the spinner from the loading layout that all four adapters share.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
