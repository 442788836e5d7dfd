/*
 * Lists stock items, each with a star that marks it as a favorite in the private SharedPreferences
 * file "Favs", keyed by the item's isin. Binding reads that file to pick the star image and to set
 * the item's favorite flag, and the star tap writes the file and swaps the image in place without
 * notifying the adapter. A scroll listener calls the load-more listener once the last visible row
 * is within loadThreshold rows of the end and then holds loading true until setLoading(false).
 * getFilter narrows the list by title against a snapshot taken on the first filter run, and taps
 * open a detail screen or report the item to StockListItemListener.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.model.StockItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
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
     * Trigger distance in rows: with 12 items it fires once the last visible position reaches 8
     * (12 <= 8 + 4), but not at 7.
     */
    private int loadThreshold = 4;
    Context context;
    private StockListItemListener listener;
    RecyclerView recyclerView;
    /**
     * Holds the same list object that items held at the first filter run, not a copy.
     */
    List<StockItem> allItems;
    private boolean firstFilter = true;
    private String prefsName = "Favs";
    /**
     * Looked up again on every bind and every star tap, and kept in this shared field.
     */
    SharedPreferences prefs;

    public StockListAdapter(List<StockItem> data, Context context, RecyclerView _rec, StockListItemListener listener) {
        this.items = data;
        this.context = context;
        this.listener = listener;
        recyclerView = _rec;
        // Precondition: a LinearLayoutManager must already be attached to the RecyclerView,
        // because the scroll listener reads from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) _rec.getLayoutManager();

        _rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisiblePosition);
                if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even without a listener, so the trigger stays off until
                    // setLoading(false).
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Expected to be called with false after the next batch is appended, which re-arms the
     * trigger.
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
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            // Item rows here use the star layout, not the add/remove layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sahm, parent, false);
            holder = new StockListItemHolder(v);
        } else if (viewType == 2) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            holder = new StockListLoadingHolder(view1);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StockListItemHolder) {
            final StockListItemHolder itemHolder = (StockListItemHolder) holder;
            final StockItem item = items.get(position);
            itemHolder.title.setText(TextFormatter.format(item.getTitle()));
            // The flag is rebuilt from storage on every bind, so the star tap acts on what is
            // stored rather than on an old value.
            item.setFavorite("F");
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // A favorite is stored under its isin; an empty value means it was removed
            if (prefs.contains(item.getIsin()) && !prefs.getString(item.getIsin(), null).equals("")) {
                // Filled star means favorite and the plain star means not; the tap handler swaps
                // between the same two images.
                item.setFavorite("T");
                itemHolder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.added_didban));
            }else{
                item.setFavorite("F");
                itemHolder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.add_didban));
            }

            // Tapping the main area opens the detail screen with title, isin and asset as extras.
            itemHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(context, activity_show_sahm.class);
                    i.putExtra("namad_title",item.getTitle());
                    i.putExtra("isin",item.getIsin());
                    i.putExtra("asset",item.getAsset());
                    context.startActivity(i);
                }
            });

            itemHolder.starLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                    // Acts on the flag set at bind or by an earlier tap: an unstored isin binds as
                    // F, a tap stores it and sets T, the next tap stores an empty string and sets
                    // F.
                    if (item.getFavorite().equals("T")){

                        SharedPreferences.Editor editor = prefs.edit();
                        // The key stays, holding an empty value that the bind check treats as not
                        // a favorite.
                        editor.putString(item.getIsin(), "");
                        // apply changes the in-memory preferences at once, so a rebind right after
                        // sees the new state.
                        editor.apply();

                        item.setFavorite("F");
                        // The image is swapped here directly because the adapter is not notified
                        // of the change.
                        itemHolder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.add_didban));
                    }else{

                        SharedPreferences.Editor editor = prefs.edit();
                        // Any non-empty value counts as a favorite; the isin itself is stored.
                        editor.putString(item.getIsin(), item.getIsin());
                        editor.apply();

                        item.setFavorite("T");
                        itemHolder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.added_didban));
                    }

                }
            });
        } else if (holder instanceof StockListLoadingHolder) {
            StockListLoadingHolder loadingHolder = (StockListLoadingHolder) holder;
            // Rebinding re-applies indeterminate mode so a recycled spinner keeps animating.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String nameFilter = charSequence.toString();


                // Snapshot taken once, so each later query searches every item, not the previous
                // result.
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
                        // Case-insensitive substring match on the title; every row here must be
                        // non-null with a non-null title.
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
                recyclerView.setAdapter(StockListAdapter.this);
            }
        };
    }

    /**
     * Callback for taps on the whole row, given the item at the tapped position.
     */
    public interface StockListItemListener{
        void onItemClick(StockItem stockItem);
    }

    public class StockListItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView starImage;
        public RelativeLayout mainLayout;
        public RelativeLayout starLayout;

        public StockListItemHolder(@NonNull View itemView) {
            super(itemView);
            starImage = itemView.findViewById(R.id.ImgStar_ItemSahm);
            title = itemView.findViewById(R.id.TxtNamad_ItemSahm);
            mainLayout = itemView.findViewById(R.id.MainRel_ItemSahm);
            starLayout = itemView.findViewById(R.id.RelImgStar_ItemSahm);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the item comes from the list shown
                    // after filtering.
                    listener.onItemClick(items.get(getAdapterPosition()));
                }
            });

        }
    }

    /**
     * Holder for the null placeholder rows, showing only a progress bar.
     */
    public class StockListLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public StockListLoadingHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


}
