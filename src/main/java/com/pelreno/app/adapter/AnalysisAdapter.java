/*
 * Feeds a RecyclerView with analysis entries and loads more of them as the user scrolls. A
 * non-null list entry is drawn as a card with title, time, description and up to two images, and a
 * null entry is drawn as a spinner row. The constructor attaches a scroll listener that calls the
 * OnLoadMoreListener when the end draws near and then sets loading, which blocks further calls
 * until setLoading(false). The list is kept by reference, so changes the owner makes to it show
 * after the adapter is notified.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.pelreno.app.activity_show_img;
import com.pelreno.app.model.AnalysisItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AnalysisAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<AnalysisItem> items;
    Context context;
    boolean loading = false;
    /**
     * Slack in rows: a page load starts once the last visible position is within this many rows of
     * the end.
     */
    private int threshold=4;
    private OnLoadMoreListener loadMoreListener;



    /**
     * The RecyclerView must already have a LinearLayoutManager set, because it is cast here and
     * kept for the scroll checks. Any other manager type fails the cast, and a manager set later
     * is not seen by the listener.
     */
    public AnalysisAdapter(List<AnalysisItem> items , Context context,RecyclerView recyclerView) {
        this.items = items;
        this.context=context;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
                // Example: with 20 items and last visible position 16, 20 <= 20, so a load starts;
                // at position 15 it does not. The flag is set even when no listener is registered,
                // so nothing more fires until it is cleared.
                if (!loading
                        && totalItemCount <= (lastVisibleItem + threshold)) {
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


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }


    /**
     * Clearing the flag after a page has been added lets the scroll listener trigger again.
     */
    public void setLoading(boolean b){
        loading=b;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a real item and 2 for a null placeholder, and onCreateViewHolder depends
        // on these exact values.
        return items.get(position) != null ? 1 : 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tahlil,parent,false);
            AnalysisViewHolder viewHolder=new AnalysisViewHolder(view);
            return viewHolder;
        }else if(viewType==2){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading,parent,false);
            LoadingViewHolder viewHolder=new LoadingViewHolder(view);
            return viewHolder;
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AnalysisViewHolder){
            final AnalysisViewHolder viewHolder=(AnalysisViewHolder)holder;
            final AnalysisItem analysisItem=items.get(position);

            viewHolder.titleView.setText(analysisItem.getTitle());
            viewHolder.timeView.setText(analysisItem.getTime());
            viewHolder.descriptionView.setText(analysisItem.getDescription());

            // An empty first URL shows the bundled placeholder instead. The second image is shown
            // only for a non-empty URL and is otherwise set to GONE, which also resets a recycled
            // holder. A null URL throws on length(), and the catch then skips the rest of the
            // image setup.
            try {
               //load imgs
                if(analysisItem.getImageUrl().length()==0){
                    Picasso.with(context).load(R.drawable.placeholderimg).into(viewHolder.imageView);
                }else {
                    Picasso.with(context).load(analysisItem.getImageUrl()).into(viewHolder.imageView);
                }
                if(analysisItem.getImageUrl2().length()>0){
                    viewHolder.imageView2.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(analysisItem.getImageUrl2()).into(viewHolder.imageView2);
                }else {
                    viewHolder.imageView2.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Listeners are attached again on every bind, so a recycled holder opens the image of
            // the item it now shows. An empty URL is passed on unchanged in the picurl extra.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, activity_show_img.class);
                    intent.putExtra("picurl",analysisItem.getImageUrl());
                    context.startActivity(intent);
                }
            });
            viewHolder.imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, activity_show_img.class);
                    intent.putExtra("picurl",analysisItem.getImageUrl2());
                    context.startActivity(intent);
                }
            });
        }else if (holder instanceof LoadingViewHolder){
            ((LoadingViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }



    /**
     * Looks up the card's views once per holder. The title and time fonts are loaded from assets
     * each time a holder is created, using the asset path held in a string resource.
     */
    public class  AnalysisViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView,timeView,descriptionView;
        public ImageView imageView,imageView2;
        public AnalysisViewHolder(View itemView) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.TxtTitle_ItemTahlil);
            timeView=(TextView)itemView.findViewById(R.id.TxtTime_ItemTahlil);
            descriptionView=(TextView)itemView.findViewById(R.id.TxtDes_ItemTahlil);
            RelativeLayout myLayout=(RelativeLayout)itemView.findViewById(R.id.MainRel_ItemTahlil);
            imageView=(ImageView)itemView.findViewById(R.id.ImgAnalize_ItemTahlil);
            imageView2=(ImageView)itemView.findViewById(R.id.ImgAnalize2_ItemTahlil);

            titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
            timeView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
        }
    }


    /**
     * Holder for the spinner row, which onBindViewHolder sets to indeterminate on every bind.
     */
    public  class LoadingViewHolder extends  RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
