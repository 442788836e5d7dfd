/*
 * Lists stock items, each with an add/remove toggle that keeps favorites in the private
 * SharedPreferences file "Favs", keyed by the item's isin. Binding reads that file to set each
 * row's label, icon and colours and the item's favorite flag, and the toggle writes the file and
 * repaints the row in place without notifying the adapter. A scroll listener calls the load-more
 * listener once the last visible row is within loadThreshold rows of the end, then holds loading
 * true until setLoading(false). getFilter narrows the list by title against a snapshot taken on
 * the first filter run, and taps open a detail screen or report the item to StockAddItemListener.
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
import android.widget.LinearLayout;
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

public class StockAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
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
     * Trigger distance in rows: with 30 items the trigger fires once the last visible position
     * reaches 26 (30 <= 26 + 4).
     */
    private int loadThreshold = 4;
    Context context;
    private StockAddItemListener listener;
    RecyclerView recyclerView;
    /**
     * Holds the same list object that items held at the first filter run, not a copy, so later
     * queries search that full list.
     */
    List<StockItem> allItems;
    private boolean firstFilter = true;
    /**
     * Name of the preferences file shared with any other code that reads favorites by isin.
     */
    private String prefsName = "Favs";
    /**
     * Looked up again on every bind and every toggle click, and kept in this shared field.
     */
    SharedPreferences prefs;

    public StockAddAdapter(List<StockItem> data, Context context, RecyclerView _rec, StockAddItemListener listener) {
        this.items = data;
        this.context = context;
        this.listener = listener;
        recyclerView = _rec;
        // Precondition: the RecyclerView must already have a LinearLayoutManager, because the
        // scroll listener reads counts and positions from it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) _rec.getLayoutManager();

        _rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisiblePosition);
                // The loading check keeps one trigger per batch while onScrolled keeps firing near
                // the end.
                if (!loading && totalItemCount <= (lastVisiblePosition + loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even without a listener, so nothing triggers again until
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

    /**
     * Without a listener the scroll trigger still sets loading but calls nothing.
     */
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sahm_v2, parent, false);
            holder = new StockAddItemHolder(v);
        } else if (viewType == 2) {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            holder = new StockAddLoadingHolder(view1);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof StockAddItemHolder) {
            final StockAddItemHolder itemHolder = (StockAddItemHolder) holder;
            final StockItem item = items.get(position);
            itemHolder.title.setText(TextFormatter.format(item.getTitle()));
            // The item's flag is rebuilt from storage on every bind, so the toggle below acts on
            // what is actually stored rather than on an old value.
            item.setFavorite("F");
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // A favorite is stored under its isin; an empty value means it was removed
            if (prefs.contains(item.getIsin()) && !prefs.getString(item.getIsin(), null).equals("")) {
                // Favorite state: remove label, delete icon, dimmed row and red button; the else
                // branch is the add state, and the toggle repaints with exactly the same values.
                itemHolder.actionText.setText("حذف");
                itemHolder.addDelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_del_white));
                item.setFavorite("T");
                itemHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemSahmDis));
                itemHolder.addDelLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
            }else{
                itemHolder.actionText.setText("افزودن");
                itemHolder.addDelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
                item.setFavorite("F");
                itemHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemSahm));
                itemHolder.addDelLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemBtnAdd));
            }

            // Tapping the main area opens the detail screen, passing title, isin and asset as
            // extras.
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

            itemHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                    // Acts on the flag set during bind or by an earlier tap. Trace for isin X:
                    // first bind finds no key, so F; a tap stores X and sets T; another tap stores
                    // an empty string and sets F; the next bind finds the key but an empty value,
                    // so F.
                    if (item.getFavorite().equals("T")){

                        SharedPreferences.Editor editor = prefs.edit();
                        // Removal keeps the key with an empty value, which the bind check reads as
                        // not a favorite.
                        editor.putString(item.getIsin(), "");
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a bind right after this already sees the change.
                        editor.apply();

                        item.setFavorite("F");
                        // The row is repainted here directly because the adapter is not notified
                        // of the change.
                        itemHolder.actionText.setText("افزودن");
                        itemHolder.addDelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add));
                        itemHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemSahm));
                        itemHolder.addDelLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemBtnAdd));
                    }else{

                        SharedPreferences.Editor editor = prefs.edit();
                        // Any non-empty value marks a favorite; the isin itself is stored.
                        editor.putString(item.getIsin(), item.getIsin());
                        editor.apply();

                        item.setFavorite("T");
                        itemHolder.actionText.setText("حذف");
                        itemHolder.addDelIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_del_white));
                        itemHolder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.ItemBgItemSahmDis));
                        itemHolder.addDelLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
                    }

                }
            });
        } else if (holder instanceof StockAddLoadingHolder) {
            StockAddLoadingHolder loadingHolder = (StockAddLoadingHolder) holder;
            // Rebinding re-applies indeterminate mode so a recycled spinner keeps animating.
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
                recyclerView.setAdapter(StockAddAdapter.this);
            }
        };
    }

    /**
     * Callback for taps on the whole row, given the item at the tapped position.
     */
    public interface StockAddItemListener{
        void onItemClick(StockItem stockItem);
    }

    public class StockAddItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView actionText;
        public RelativeLayout mainLayout;
        public RelativeLayout addLayout;
        public LinearLayout addDelLayout;
        public ImageView addDelIcon;

        public StockAddItemHolder(@NonNull View itemView) {
            super(itemView);
            actionText = itemView.findViewById(R.id.TxtInsert_ItemListV2);
            title = itemView.findViewById(R.id.TxtNamad_ItemListV2);
            addLayout = itemView.findViewById(R.id.RelAdd_ItemListV2);
            mainLayout = itemView.findViewById(R.id.MainRel_ItemListV2);
            addDelLayout = itemView.findViewById(R.id.LinAddDel_ItemListV2);
            addDelIcon = itemView.findViewById(R.id.ImgAddDel_ItemListV2);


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
    public class StockAddLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public StockAddLoadingHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }


}
