/*
 * Shows PriceItem rows (name, price, difference, optional icon and up/down arrow) in a
 * RecyclerView, with a loading row for each null entry. The constructor keeps the caller's list by
 * reference and adds a scroll listener. When the last visible row is within visibleThreshold of
 * the end, the listener calls loadMoreListener if one is present and raises isLoading. Each scroll
 * event is also logged. Binding formats the text with TextFormatter, loads the icon with Picasso,
 * picks the arrow from the item's direction string, and catches any failure while doing so.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.pelreno.app.R;
import com.pelreno.app.model.PriceItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * View type 1 is a PriceItem row and 2 a loading row for a null entry; the three override methods
 * below must agree on this.
 */
public class ArzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

     boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
    private int visibleThreshold = 4;
    List<PriceItem> items;
    Context context;
    /**
     * The context is kept to load drawables and to give Picasso its context; the RecyclerView must
     * already use a LinearLayoutManager for the cast below.
     */
    public ArzAdapter(List<PriceItem> itemList, Context context, RecyclerView recyclerView) {
        items = itemList;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Logs both counts on every scroll event under the tag "dddd".
                Log.i("dddd", "totla : "+totalItemCount+"  lastVisibal : "+lastVisibleItem);
                // Request more items once the end of the list comes near
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    // isLoading is set below whether or not a listener exists, so the check fires
                    // at most once until isLoading is cleared.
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
        // A null entry makes a loading row, so a null must never reach the PriceItem binding
        // branch.
        if (items.get(i) == null){
            return 2;
        }else {
            return 1;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_arz, parent, false);
            return new ArzHolder(itemView);
        }else if (viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new ArzLoadingHolder(itemView);
        }
        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ArzHolder){
            ArzHolder holder = (ArzHolder)viewHolder;
            final PriceItem item = items.get(position);
            // Name, difference and price all go through TextFormatter.format before display,
            // outside the try block, so a failure there is not caught.
            holder.nameView.setText(TextFormatter.format(item.getName()));
            holder.diffView.setText(TextFormatter.format(item.getDifference()));
            holder.priceView.setText(TextFormatter.format(item.getPrice()));
            // An exception here, such as a null image URL or direction reaching length() or
            // equals, is printed and the row stays partly bound, possibly with a recycled holder's
            // old icon or arrow.
            try {
                // Only an empty URL hides the icon; any non-empty string, even a bad one, goes to
                // Picasso.
                if (item.getImageUrl().length()==0){
                    holder.iconView.setVisibility(View.GONE);
                    // The drawable is reset even while hidden, so a recycled holder no longer
                    // holds the previous row's picture.
                    holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimg));
                }else{
                holder.iconView.setVisibility(View.VISIBLE);
                // Picasso loads the image in the background and sets it on the view when it
                // arrives.
                Picasso.with(context)
                        .load(item.getImageUrl())
                        .into(holder.iconView);
                }
                // Only the exact strings "high" and "low" show an arrow; any other value,
                // including different letter case, hides it.
                if (item.getDirection().equals("high")){
                    holder.upDownView.setVisibility(View.VISIBLE);
                    holder.upDownView.setImageDrawable(context.getResources().getDrawable(R.drawable.up50));
                }else if(item.getDirection().equals("low")){
                    holder.upDownView.setVisibility(View.VISIBLE);
                    holder.upDownView.setImageDrawable(context.getResources().getDrawable(R.drawable.down50));
                }else{
                    holder.upDownView.setVisibility(View.GONE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(viewHolder instanceof ArzLoadingHolder){
            ArzLoadingHolder holder = (ArzLoadingHolder)viewHolder;
            holder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holder for the loading row; binding only switches its progress bar to indeterminate.
     */
    public class ArzLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public ArzLoadingHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
    /**
     * Fields are public so onBindViewHolder can set them directly after the cast.
     */
    public class ArzHolder extends RecyclerView.ViewHolder {
        public TextView nameView,priceView,diffView;
        public ImageView iconView,upDownView;
        public ArzHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.TxtName_ItemArz);
            priceView = view.findViewById(R.id.TxtPrice_ItemArz);
            diffView = view.findViewById(R.id.TxtDif_ItemArz);
            iconView = view.findViewById(R.id.ImgIcon_ItemArz);
            upDownView = view.findViewById(R.id.ImgUpDown_ItemArz);
            // This layout is looked up but not kept or used.
            RelativeLayout relativeLayout = view.findViewById(R.id.RelMain_ItemArz);
        }
    }
}
