/*
 * Shows a paged list of SignalItem rows, where a null list entry stands for a loading row with a
 * spinning progress bar. A scroll listener set up in the constructor calls the OnLoadMoreListener
 * once the last visible row is within threshold rows of the end. It then sets loading, so no
 * further call fires until the caller passes false to setLoading. Each signal row shows its name,
 * date and a state label, and a click opens activity_show_news or shows a message depending on
 * that state.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_news;
import com.pelreno.app.model.SignalItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SignalAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SignalItem> items;
    /**
     * This is the paging gate: it is true from the moment a load is requested until
     * setLoading(false) is called.
     */
    boolean loading = false;
    private OnLoadMoreListener listener;
    /**
     * Number of rows before the end at which a load is requested.
     */
    private int threshold =4;
    public SignalAdapter2(List<SignalItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        // The RecyclerView must already have a LinearLayoutManager before this constructor runs.
        // The cast fails for any other manager type, and a null manager leaves the scroll listener
        // nothing to query.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        int totalItemCount = linearLayoutManager
                                .getItemCount();
                        int lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        Log.i("dddd", "totla : "+totalItemCount+"  lastVisibal : "+lastVisibleItem);
                        // With threshold 4, 20 items and last visible row 16 give 20 <= 20, so a
                        // load fires. With last visible row 15 the check is 20 <= 19, so nothing
                        // happens. The check runs on every scroll callback, so only the loading
                        // flag keeps it to one call.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem
                                + threshold)) {
                            if (listener != null) {
                                listener.onLoadMore();
                            }
                            // loading is set even when no listener is attached, so paging stays
                            // blocked until setLoading(false) is called.
                            loading = true;
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading){
        this.loading = loading;

    }
    @Override
    public int getItemViewType(int position) {

        // A null entry marks the loading row (type 2); any non-null item is a signal row (type 1).
        return items.get(position) != null ? 1 : 2 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only 1 or 2, so each call takes one of the two inflate branches.
        if(viewType==1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_signal, parent, false);
            return new SignalHolder(view) ;
        }
        else if(viewType==2){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);
            return new LoadingHolder(view);
        }

        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Binding is chosen by holder class, which matches the view type picked for this position.
        if(holder instanceof SignalHolder){
            SignalHolder signalHolder = (SignalHolder)holder;
            final SignalItem signal = items.get(i);
            signalHolder.nameView.setText(TextFormatter.format(signal.getSahmName()));
            String stateText="";
            // getState() must be non-null. "E" sets its label on a new row's empty background, and
            // "T" sets its label on green. Any other state leaves the label empty on orange.
            if(signal.getState().equals("E")){
                stateText="در انتظار تحلیل";
                signalHolder.stateView.setBackgroundResource(0);
            }
            else if(signal.getState().equals("T")){
                stateText = "تحلیل شده";
                signalHolder.stateView.setBackgroundColor(context.getResources().getColor(R.color.green));
            }
            else {

                signalHolder.stateView.setBackgroundColor(context.getResources().getColor(R.color.orange));
            }
            Log.d("dfkljslkd",signal.getDate());
            signalHolder.stateView.setText(TextFormatter.format(stateText));
            signalHolder.dateView.setText(TextFormatter.format(signal.getDate()));

            // The listener is replaced on each bind and reads the final signal captured here, so a
            // recycled row acts on its current item.
            signalHolder.showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only state "T" opens the detail screen, passing the picture URL,
                    // description, name and date as extras. "E" shows the NoSignal string through
                    // DateConverter.showMessage, and any other state does nothing on click.
                    if(signal.getState().equals("T")) {
                        Intent intent = new Intent(context, activity_show_news.class);
                        intent.putExtra("Refrens", "signal");
                        intent.putExtra("pic_url", signal.getPicUrl());
                        intent.putExtra("des", signal.getDescription());
                        intent.putExtra("sahm_name", signal.getSahmName());
                        intent.putExtra("sal", signal.getDate());
                        context.startActivity(intent);
                    }
                    else if(signal.getState().equals("E")){

                        DateConverter.showMessage(context,v,context.getResources().getString(R.string.NoSignal));

                    }

                }
            });

        }
        else if (holder instanceof LoadingHolder) {
            LoadingHolder loadingHolder=(LoadingHolder)holder;
            // Set on every bind so a recycled loading row keeps spinning.
            loadingHolder.progressBar.setIndeterminate(true);
        }

    }

    public class SignalHolder extends RecyclerView.ViewHolder {
        private TextView nameView,dateView,stateView;
        private LinearLayout showLayout;

        public SignalHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.TxtNamad_ItemSignal);
            dateView = (TextView) itemView.findViewById(R.id.TxtDate_ItemSignal);
            stateView = (TextView) itemView.findViewById(R.id.TxtState_ItemSignal);
            showLayout = (LinearLayout) itemView.findViewById(R.id.LinShow_ItemSignal);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar=(MaterialProgressBar)itemView.findViewById(R.id.ProgressBar_NewsLoading);

        }
    }
}
