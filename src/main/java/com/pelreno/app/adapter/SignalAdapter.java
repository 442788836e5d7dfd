/*
 * Shows stock items in a RecyclerView where each null entry becomes a spinner row, and lets the
 * user start a paid signal request for a chosen symbol. The constructor attaches a scroll listener
 * that calls the load-more listener, if one is set, once the last visible row comes within
 * loadThreshold rows of the end, then sets loading until the owner calls setLoading(false).
 * getFilter narrows the shown list by title against a snapshot taken on the first filter run.
 * Tapping a row reports it to the SignalItemListener, and tapping its action area opens a payment
 * dialog for that item's symbol.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_buy_signal;
import com.pelreno.app.model.StockItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SignalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private OnLoadMoreListener loadMoreListener;
    /**
     * List bound to the rows right now; a null element is drawn as a loading row. Filtering
     * replaces this reference.
     */
    List<StockItem> items;
    /**
     * Gate for the load-more trigger: set true by the scroll listener and cleared only through
     * setLoading.
     */
    boolean loading = false;
    /**
     * Trigger distance in rows: with 20 items the trigger fires once the last visible position
     * reaches 16 (20 <= 16 + 4), but not at 15 (20 <= 19 is false).
     */
    private int loadThreshold = 4;
    Context context;
    private SignalItemListener listener;
    RecyclerView recyclerView;
    /**
     * Holds the same list object that items held at the first filter run, not a copy, so every
     * later query searches that full list.
     */
    List<StockItem> allItems;
    private boolean firstFilter = true;


    public SignalAdapter(List<StockItem> data, Context context, RecyclerView _rec, SignalItemListener listener) {
        this.items = data;
        this.context = context;
        this.listener = listener;
        recyclerView = _rec;
        // Precondition: the RecyclerView must already have a LinearLayoutManager attached, because
        // the scroll listener reads counts and positions from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) _rec.getLayoutManager();

        _rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisiblePosition);
                // The loading check keeps one trigger per batch, since onScrolled runs many times
                // while the user keeps scrolling near the end.
                if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is present, so the trigger stays off until
                    // setLoading(false) re-arms it.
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
     * Expected to be called with false after the owner has appended the next batch, which re-arms
     * the scroll trigger.
     */
    public void setLoading(boolean bool) {
        loading = bool;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other type, but getItemViewType only ever returns 1 or 2.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sahm_v2, parent, false);
            holder = new SignalItemHolder(v);
        } else if (viewType == 2) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            holder = new SignalLoadingHolder(view1);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SignalItemHolder) {
            final SignalItemHolder sahmHolder = (SignalItemHolder) holder;
            final StockItem item = items.get(position);
            sahmHolder.title.setText(TextFormatter.format(item.getTitle()));
            // The icon is hidden and the label fixed, so rows in this list only offer the select
            // action.
            sahmHolder.icon.setVisibility(View.GONE);
            sahmHolder.actionText.setText("انتخاب");
            sahmHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request URL carries the signed-in user name and the item's symbol id;
                    // the dialog receives it along with the message.
                    String url = MyService.baseUrl + "request-signal.php?id="+ UserSession.userName+ "&post=1&s="+item.getSymbolId();
                    // The price shown comes from the static field on activity_buy_signal, so it
                    // must be set before a row is tapped.
                    String msg = "نماد انتخابی : "+item.getTitle() + "\nجهت تکمیل سفارش گزینه پرداخت را انتخاب نمایید تا وارد درگاه پرداخت شوید\n مبلغ قابل پرداخت : "+activity_buy_signal.priceSignal + " تومان";
                    DateConverter.showPaymentDialog(context,v,msg,url);
                }
            });
        } else if (holder instanceof SignalLoadingHolder) {
            SignalLoadingHolder loadingHolder = (SignalLoadingHolder) holder;
            // Rebinding re-applies indeterminate mode, so a recycled spinner row keeps animating.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Expects a non-null constraint, since it is turned into a String right away.
                String nameFilter = charSequence.toString();


                // The snapshot is taken once, so a second query searches every item and not just
                // the last result: after "a" leaves [A, AB] from [A, AB, C], the query "c" still
                // finds C.
                if (firstFilter){
                    allItems = new ArrayList<>();
                    allItems = items;
                    firstFilter = false;
                }

                // Only publishResults, on the UI thread, swaps the list that items holds.
                List<StockItem> shown;
                // An empty query restores the full snapshot.
                if (nameFilter.isEmpty()){
                    shown = allItems;
                }else{

                    List<StockItem> filteredList = new ArrayList<>();
                    for (StockItem row : allItems){
                        // Case-insensitive substring match on the title, so every row here must be
                        // non-null and have a non-null title.
                        if (row.getTitle().toLowerCase().contains(nameFilter.toLowerCase())){
                            filteredList.add(row);
                        }
                    }
                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items  = new ArrayList<>();
                items = (ArrayList<StockItem>) filterResults.values;

                notifyDataSetChanged();
                // Setting the same adapter again after the notify makes the RecyclerView lay out
                // the new list from scratch.
                recyclerView.setAdapter(SignalAdapter.this);
            }
        };
    }

    /**
     * Callback for taps on the whole row, given the item at the tapped position.
     */
    public interface SignalItemListener{
        void onItemClick(StockItem stockItem);
    }

    public class SignalItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView actionText;
        public RelativeLayout addLayout;
        public ImageView icon;

        public SignalItemHolder(@NonNull View itemView) {
            super(itemView);
            actionText = itemView.findViewById(R.id.TxtInsert_ItemListV2);
            title = itemView.findViewById(R.id.TxtNamad_ItemListV2);
            addLayout = itemView.findViewById(R.id.RelAdd_ItemListV2);
            RelativeLayout mainLayout = itemView.findViewById(R.id.MainRel_ItemListV2);
            LinearLayout addDelLayout = itemView.findViewById(R.id.LinAddDel_ItemListV2);
            icon = itemView.findViewById(R.id.ImgAddDel_ItemListV2);

            // The position is read when the click happens, not when the row is bound, so the item
            // comes from whichever list is shown after filtering.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(items.get(getAdapterPosition()));
                }
            });

        }
    }

    /**
     * Holder for the null placeholder rows, showing only a progress bar.
     */
    public class SignalLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public SignalLoadingHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


}
