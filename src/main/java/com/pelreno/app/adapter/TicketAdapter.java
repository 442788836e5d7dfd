/*
 * Shows a paged ticket conversation of TicketItem messages, where a null list entry stands for a
 * loading row. A scroll listener calls OnLoadMoreListener when the last visible row comes within
 * threshold rows of the end. It then blocks further calls until setLoading(false). The caller owns
 * the list and edits it directly; removeAt, insertAt and refresh only report those edits to
 * RecyclerView. Each message row is styled by its sender: "Admin" messages get the admin avatar
 * and a white bubble, and all others get the user avatar and the BackTiketUser color.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.model.TicketItem;
import com.pelreno.app.utils.TextFormatter;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    List<TicketItem> items;
    Context context;
    /**
     * This is the paging gate: it is true from the moment a load is requested until
     * setLoading(false) is called.
     */
    boolean loading = false;
    private OnLoadMoreListener listener;
    TextFormatter helper;
    private int threshold =4;

    public TicketAdapter(List<TicketItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
        // The RecyclerView must already have a LinearLayoutManager set, or this cast fails; with
        // no manager at all, the scroll listener has nothing to query.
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
                        // With threshold 4 and 10 rows, a last visible row of 6 gives 10 <= 10 and
                        // fires a load, while row 5 gives 10 <= 9 and does not.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem
                                + threshold)) {
                            if (listener != null) {
                                listener.onLoadMore();
                            }
                            // Set even with no listener attached, so no later scroll fires until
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
    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading){
        this.loading = loading;

    }

    /**
     * Only notifies RecyclerView. The entry must already be gone from items, because getItemCount
     * reads that list and must agree with the removal.
     */
    public void removeAt(int position){
        notifyItemRemoved(position);
    }

    /**
     * Only notifies RecyclerView. The entry must already be in items at this position when it is
     * called.
     */
    public void insertAt(int position){
        notifyItemInserted(position);
    }

    /**
     * Rebinds every row; use this after edits that do not map to a single insert or remove.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks the loading row (type 2); any non-null item is a message row (type
        // 1).
        return items.get(position) != null ? 1 : 2 ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_tiket, parent, false);
            return new TicketHolder(view);
        }
        else if(viewType==2){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_loading, parent, false);
            return new LoadingHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TicketAdapter.TicketHolder){
            TicketAdapter.TicketHolder ticketHolder=(TicketAdapter.TicketHolder)holder;
            final TicketItem ticketItem=items.get(position);

            helper=new TextFormatter();
            // Both SDK branches apply the same styling. The sender is compared with "Admin"
            // exactly, so getSender() must be non-null, and any other value, including a different
            // letter case, is styled as a user message.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(ticketItem.getSender().equals("Admin")){

                    // Both avatars are set in every branch because holders are recycled: a row
                    // last used for the other sender would otherwise keep the wrong avatar
                    // visible.
                    ticketHolder.userAvatar.setVisibility(View.GONE);
                    ticketHolder.adminAvatar.setVisibility(View.VISIBLE);
                    ticketHolder.userNameView.setText("پشتیبان");
                    // The bubble background is built from a color resource and reset on every bind
                    // for the same recycling reason.
                    ticketHolder.descriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.white));

                }else {

                    ticketHolder.adminAvatar.setVisibility(View.GONE);
                    ticketHolder.userAvatar.setVisibility(View.VISIBLE);
                    ticketHolder.userNameView.setText("کاربر");
                    ticketHolder.descriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.BackTiketUser));

                }
            }else {

                if(ticketItem.getSender().equals("Admin")){

                    ticketHolder.userAvatar.setVisibility(View.GONE);
                    ticketHolder.adminAvatar.setVisibility(View.VISIBLE);
                    ticketHolder.userNameView.setText("پشتیبان");
                    ticketHolder.descriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.white));

                }else {

                    ticketHolder.adminAvatar.setVisibility(View.GONE);
                    ticketHolder.userAvatar.setVisibility(View.VISIBLE);
                    ticketHolder.userNameView.setText("کاربر");
                    ticketHolder.descriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.BackTiketUser));

                }
            }

            // Date and description are passed through TextFormatter.format before display, for
            // both sender styles.
            ticketHolder.timeView.setText(TextFormatter.format(ticketItem.getDate()));
            ticketHolder.descView.setText(TextFormatter.format(ticketItem.getDescription()));

        }else if (holder instanceof TicketAdapter.LoadingHolder) {
            TicketAdapter.LoadingHolder loadingHolder=(TicketAdapter.LoadingHolder)holder;
            // Set on every bind so a recycled loading row keeps spinning.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar=(MaterialProgressBar)itemView.findViewById(R.id.ProgressBar_NewsLoading);

        }
    }

    public class TicketHolder extends RecyclerView.ViewHolder {

        /**
         * These are the views read on every bind: text fields, the bubble layout and the two
         * avatars that the sender check toggles.
         */
        public TextView timeView, userNameView, descView;
        public LinearLayout descriptionLayout;
        public ImageView userAvatar, adminAvatar;

        public TicketHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(R.id.TxtTime_ItemTiket);
            userNameView = (TextView) itemView.findViewById(R.id.TxtUserName_ItemTiket);
            descView = (TextView) itemView.findViewById(R.id.TxtDes_ItemTiket);
            RelativeLayout mainLayout = (RelativeLayout) itemView.findViewById(R.id.MainRel_ItemTiket);
            LinearLayout adminAvatarLayout = (LinearLayout) itemView.findViewById(R.id.LinAvatarAdmin_ItemTiket);
            LinearLayout userAvatarLayout = (LinearLayout) itemView.findViewById(R.id.LinAvatarUser_ItemTiket);
            LinearLayout totalLayout = (LinearLayout) itemView.findViewById(R.id.LinTotal_ItemTiket);
            descriptionLayout=(LinearLayout)itemView.findViewById(R.id.LinDescription_ItemTiket);
            userAvatar=(ImageView)itemView.findViewById(R.id.ImgAvatarUser_ItemTiket);
            adminAvatar=(ImageView)itemView.findViewById(R.id.ImgAvatarAdmin_ItemTiket);


        }
    }
}
