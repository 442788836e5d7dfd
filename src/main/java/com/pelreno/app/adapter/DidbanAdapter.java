/*
 * Lists items with a title, price and change, plus a progress row for each null entry, and lets
 * the user search, open or delete them. The constructor's scroll listener calls the load-more
 * listener once the last visible row is within threshold of the end, and setLoading lets it fire
 * again. onBindViewHolder compares each row's price and change with previousItems, a per-position
 * copy of the items last shown, and tints the cells that changed. getFilter swaps items for a
 * filtered list drawn from allItems and sets firstBind, so the next bind rebuilds previousItems.
 * Delete removes the row from both lists and blanks its entry in the Favs preferences.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.model.DidbanItem;
import com.pelreno.app.utils.TextFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DidbanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private OnLoadMoreListener loadMoreListener;
    /**
     * Rows shown now; publishResults replaces it with the filter's result list.
     */
    List<DidbanItem> items;
    /**
     * Per-position copy of the item last bound at each position, used to spot changed values; null
     * until the first bind.
     */
    List<DidbanItem> previousItems;
    /**
     * Unfiltered list that every search runs over, captured on the first filter call.
     */
    List<DidbanItem> allItems;
    Context context;
    boolean loading = false;
    private int threshold = 4;
    /**
     * True until the first filter call captures allItems.
     */
    private boolean firstFilter = true;
    /**
     * True when the next bind must rebuild previousItems instead of comparing with it.
     */
    private boolean firstBind = true;
    /**
     * SharedPreferences file whose keys are item isins.
     */
    private String prefsName = "Favs";
    RecyclerView recyclerView;
    SharedPreferences preferences;

    public DidbanAdapter(List<DidbanItem> items, Context context, RecyclerView recyclerView, DidbanActionListener listener) {
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: with 10 rows and last visible position 5, 10 <= 5 + 4 fails; at
                // position 6 it holds and one request fires.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Logs both values on every scroll event.
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Request more items once the end of the list is within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Stays true until setLoading(false), so only one request fires each time the
                    // end is approached.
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
     * The caller clears the flag after loading ends so the scroll listener can fire again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for an item, 2 for a null placeholder row.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only types 1 and 2 are produced, so the null return is not reached for them.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_didban, viewGroup, false);
            return new DidbanHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new DidbanLoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof DidbanHolder) {
            final DidbanHolder holder = (DidbanHolder) viewHolder;
            // Non-null here, as only type 1 positions get a DidbanHolder.
            final DidbanItem item = items.get(position);

            holder.titleText.setText(TextFormatter.format(item.getTitle()));
            // The price is formatted as a number first and then passed through format.
            String data = TextFormatter.formatNumber(item.getPrice());
            holder.priceText.setText(TextFormatter.format(data));


            // Opens activity_show_sahm with the title, the isin and an asset flag of "0".
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, activity_show_sahm.class);
                    intent.putExtra("namad_title", item.getTitle());
                    intent.putExtra("isin", item.getIsin());
                    intent.putExtra("asset", "0");
                    context.startActivity(intent);
                }
            });


            // Float.parseFloat throws NumberFormatException unless the change percent is numeric;
            // its sign picks the colour below and its magnitude goes in the label.
            float percent = Float.parseFloat(item.getChangePercent());
            float abs = Math.abs(percent);

            // At most two decimals, with trailing zeros dropped: 1.234 gives "1.23" and 2.5 gives
            // "2.5".
            String formattedPercent = new DecimalFormat("#.##").format(abs);

            String changeLabel;
            if(!formattedPercent.equals("0.0")){
               float change = Float.parseFloat(item.getChange());
               // Example: change "-150" with percent "-1.234" gives the label "150.0(1.23)",
               // because a float joins a string with at least one decimal.
               float absChange = Math.abs(change);
                changeLabel = absChange + "(" +formattedPercent + ")";
            }else {
                changeLabel = item.getChange() + "(0)";
            }


            // Zero counts as a rise and is shown green.
            if(percent >= 0)
                holder.changeText.setTextColor(context.getResources().getColor(R.color.green));
            else
                holder.changeText.setTextColor(context.getResources().getColor(R.color.red));

            holder.changeText.setText(TextFormatter.format(changeLabel+""));




            // position is the one captured when this row was bound. After both lists drop it,
            // notifyDataSetChanged rebinds every row, so later rows get listeners with their new
            // positions.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.remove(position);
                    // previousItems must lose the same index to stay aligned with items for the
                    // next comparison.
                    previousItems.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // The isin key is set to an empty string rather than removed.
                    preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(item.getIsin(), "");
                    editor.apply();
                }
            });

            // Highlight price and change cells whose values differ from the previous binding
            if (firstBind) {
                // previousItems is a copy of items. Each later bind records the row it compared,
                // so the next bind compares with the values last shown at that position.
                previousItems = new ArrayList<>();
                // On this first pass no background colour is set, so no cell is tinted.
                previousItems.addAll(items);

                firstBind = false;
            } else {
                // This entry holds the item last bound here. The first bind copies the same
                // objects into both lists, so highlighting only appears after new DidbanItem
                // objects replace the old ones in items.
                DidbanItem previousItem = previousItems.get(position);
                String previousPrice = previousItem.getPrice();
                String nowPrice = item.getPrice();

                // Example: a previous price of "1000" and a current price of "1010" differ, so the
                // price cell gets TableBgChange. Equal values reset it to white, which also clears
                // a tint left on a recycled view.
                float floatPreviousPrice = Float.parseFloat(previousPrice);
                float floatNowPrice = Float.parseFloat(nowPrice);

                String previousChange = previousItem.getChange();
                String nowChange = item.getChange();

                float floatPreviousChange = Float.parseFloat(previousChange);
                float floatNowChange = Float.parseFloat(nowChange);


                if (floatPreviousPrice != floatNowPrice) {
                    holder.priceText.setBackgroundColor(context.getResources().getColor(R.color.TableBgChange));
                } else {
                    holder.priceText.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                if (floatPreviousChange != floatNowChange) {
                    holder.changeText.setBackgroundColor(context.getResources().getColor(R.color.TableBgChange));
                } else {
                    holder.changeText.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                // Record this item so the next bind at this position compares with what is shown
                // now.
                previousItems.set(position, item);


            }

        } else if (viewHolder instanceof DidbanLoadingHolder) {
            DidbanLoadingHolder loadingHolder = (DidbanLoadingHolder) viewHolder;
            loadingHolder.progressBar.setIndeterminate(true);
        }


    }


    @Override
    public Filter getFilter() {
        // A new Filter object is made on each call, but all its state lives in the adapter's
        // fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                if (firstFilter) {
                    allItems = new ArrayList<>();
                    // The new ArrayList is discarded at once. allItems becomes the same list
                    // object that items held at the first filter call, so later removals from that
                    // object also show in searches.
                    allItems = items;
                    firstFilter = false;
                }
                // Only publishResults, on the UI thread, swaps the list that items holds.
                List<DidbanItem> shown;
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    shown = allItems;
                } else {
                    List<DidbanItem> filteredList = new ArrayList<>();
                    for (DidbanItem row : allItems) {
                        // The title match ignores case but the name match does not: "ab" finds the
                        // title "XAbc", yet a name containing only "AB" is missed.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getName().contains(charSequence))
                            filteredList.add(row);
                    }
                    shown = filteredList;
                }
                // count is left unset; publishResults reads only values.
                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                items = new ArrayList<>();
                // The cast needs an ArrayList. filteredList always is one, and allItems is
                // whatever list type items held at the first filter call.
                items = (ArrayList<DidbanItem>) results.values;
                // The rows now stand at other positions: the next bind takes them as the new base.
                firstBind = true;
                // Setting the same adapter again after the notify makes the RecyclerView discard
                // its existing views and bind fresh ones for the new list.
                notifyDataSetChanged();
                recyclerView.setAdapter(DidbanAdapter.this);
            }
        };
    }


    /**
     * Declares no methods.
     */
    public interface DidbanActionListener {

    }

    public class DidbanLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public DidbanLoadingHolder(View itemView) {
            super(itemView);
            progressBar = (MaterialProgressBar) itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    public class DidbanHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView priceText;
        public TextView changeText;
        public RelativeLayout deleteLayout;
        public RelativeLayout mainLayout;

        public DidbanHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.TxtNamad_ItemDidban);
            priceText = (TextView) v.findViewById(R.id.TxtPrice_ItemDidban);
            changeText = (TextView) v.findViewById(R.id.TxtParced_ItemDidban);
            mainLayout = (RelativeLayout) v.findViewById(R.id.MainRel_ItemDidban);
            deleteLayout = (RelativeLayout) v.findViewById(R.id.RelBtnDel_ItemDidban);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }
}
