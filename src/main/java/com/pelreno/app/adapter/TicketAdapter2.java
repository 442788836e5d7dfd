/*
 * Lists support tickets in a RecyclerView, using the same endless-scroll scheme as the analysis
 * adapter. A null entry becomes a spinner row, and the scroll listener fires OnLoadMoreListener
 * once, then waits for setLoading(false) before firing again. Each ticket row shows its formatted
 * title and a state label chosen by whether the state is "T". Tapping a row opens the ticket
 * screen and passes it the id and the raw state.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_tiket;
import com.pelreno.app.model.TicketItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TicketAdapter2  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<TicketItem> items;
    Context context;
    boolean loading = false;
    /**
     * A page load starts once the last visible row is within four rows of the end.
     */
    private int threshold=4;
    private OnLoadMoreListener loadMoreListener;
    TextFormatter textConverter;

    /**
     * A LinearLayoutManager must already be set on recyclerView, because it is cast here and kept
     * for the scroll checks.
     */
    public TicketAdapter2(List<TicketItem> items, Context context, RecyclerView recyclerView) {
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
                // Example: with 30 items and last visible position 26, 30 <= 30, so a load is
                // triggered. loading then stays true until it is cleared, even when no listener is
                // set.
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
     * Pass false after a page has been added so that the next trigger can happen.
     */
    public void setLoading(boolean b){
        loading=b;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 for a ticket and 2 for a null placeholder row, and onCreateViewHolder
        // matches on these values.
        return items.get(position) != null ? 1 : 2;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_tikets,parent,false);
            TicketViewHolder viewHolder=new TicketViewHolder(view);
            return viewHolder;
        }else if(viewType==2){
            View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading,parent,false);
            TicketLoadingViewHolder viewHolder=new TicketLoadingViewHolder(view);
            return viewHolder;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof TicketViewHolder){
            TicketViewHolder viewHolder=(TicketViewHolder)holder;
            final TicketItem item=items.get(position);
            textConverter=new TextFormatter();
            viewHolder.titleView.setText(TextFormatter.format(item.getTitle()));
            // The default label is used for every state other than exactly "T". equals is called
            // on the state itself, so a null state throws here.
            String stateText ="بسته شده";
            if(item.getState().equals("T")){
                stateText="باز";
            }
            viewHolder.stateView.setText(stateText);


            // The button area and the whole row open the same screen with the same extras, so both
            // tap targets behave the same. The listeners are bound again on every bind, so a
            // recycled row opens the ticket it now shows.
            viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent(context,activity_show_tiket.class);
                    intent.putExtra("id",item.getId());
                    intent.putExtra("stateopen",item.getState());
                    context.startActivity(intent);
                }
            });

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent(context,activity_show_tiket.class);
                    intent.putExtra("id",item.getId());
                    intent.putExtra("stateopen",item.getState());
                    context.startActivity(intent);
                }
            });

        }else if (holder instanceof TicketLoadingViewHolder){
            ((TicketLoadingViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }



    /**
     * Caches the title, the state label and the two tappable containers of a ticket row.
     */
    public class  TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView,stateView;
        public RelativeLayout layout;
        public LinearLayout buttonLayout;
        public TicketViewHolder(View itemView) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.ItemListTikets_TxtTiketTitle);
            stateView=(TextView)itemView.findViewById(R.id.ItemListTikets_TxtStateOpen);
            layout=(RelativeLayout)itemView.findViewById(R.id.ItemListTikets_MainRel);
            buttonLayout=(LinearLayout)itemView.findViewById(R.id.ItemListTikets_LinBtnView);
        }
    }


    /**
     * Holder for the spinner row, which is set to indeterminate on bind.
     */
    public  class TicketLoadingViewHolder extends  RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public TicketLoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
