/*
 * Feeds a RecyclerView with news rows holding a title, time, source text and two images, plus
 * spinner rows for null entries. A scroll listener added in the constructor calls the load-more
 * listener when the last visible row is within four of the end. It sets the loading flag, which
 * stays set until setLoading(false) clears it. Binding formats the texts, loads images through
 * Picasso or shows a placeholder for empty addresses, and a tap opens activity_show_news with the
 * item's id.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelreno.app.activity_show_news;
import com.pelreno.app.model.NewsItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; a null element marks a loading row.
     */
    List<NewsItem> items;
    Context context;
    /**
     * Blocks further load calls from the moment one is made until the caller passes false to
     * setLoading.
     */
    boolean loading = false;
    private int threshold = 4;
    private OnLoadMoreListener loadMoreListener;

    public NewsAdapter(List<NewsItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;


        // Precondition: the RecyclerView must already have a LinearLayoutManager; it is captured
        // once for every later scroll check.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked example: with 12 rows and the last visible at position 8, 12 <= 8 + 4 is
                // true and a load is requested.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : " + totalItemCount + "  lastVisibal : " + lastVisibleItem);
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

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    /**
     * Pass false once new items have arrived, so the next scroll near the end can ask again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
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
            // getItemViewType returns only types 1 and 2: 1 is a news item, 2 the loading
            // placeholder.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
            return new NewsViewHolder(view);
        }else if (viewType == 2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder){
            NewsViewHolder viewHolder = (NewsViewHolder) holder;

            final NewsItem item = items.get(position);
            // Texts pass through TextFormatter.format before display.
            viewHolder.titleText.setText(TextFormatter.format(item.getTitle()));
            viewHolder.timeText.setText(TextFormatter.format(item.getTime()));

            viewHolder.sourceText.setText(TextFormatter.format(item.getSource()));
            // Any exception in the image steps is printed and then ignored. Both steps share one
            // block, so a failure on the main image skips the source image for this bind.
            try {

                // An empty address shows the placeholder drawable, which also replaces any image
                // left over from a recycled row.
                if (item.getImageUrl().length() == 0){
                    viewHolder.mainImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimg));
                }else {

                    // Picasso loads the address in the background and sets the image on the view
                    // when it is done.
                    Picasso.with(context).load(item.getImageUrl()).into(viewHolder.mainImage);
                }

                // The source string, already shown as text above, is also used as the address for
                // the source image.
                if (item.getSource().length() == 0){
                    viewHolder.sourceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimg));
                }else {

                    Picasso.with(context).load(item.getSource()).into(viewHolder.sourceImage);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Each bind sets a new listener that captures this item, so a recycled row opens the
            // news it currently shows.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, activity_show_news.class);
                    intent.putExtra("id" , item.getId());
                    intent.putExtra("Refrens", "news");
                    context.startActivity(intent);
                }
            });
        }else if (holder instanceof LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Views are found once per inflated row; mainLayout is the tap target.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView sourceText;
        public TextView timeText;

        public ImageView mainImage;
        public ImageView sourceImage;
        public RelativeLayout mainLayout;

        public NewsViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemNews);
            titleText = (TextView) itemView.findViewById(R.id.TxtTitle_ItemNews);
            sourceText = (TextView) itemView.findViewById(R.id.TxtResource_ItemNews);
            timeText = (TextView) itemView.findViewById(R.id.TxtTime_ItemNews);
            mainImage = (ImageView) itemView.findViewById(R.id.ImgMain_ItemNews);
            sourceImage = (ImageView) itemView.findViewById(R.id.ImgResorce_ItemNews);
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
