/*
 * Feeds a RecyclerView with comment rows and loading rows. A non-null CommentItem becomes view
 * type 1 and is bound to a CommentHolder. A null entry becomes type 2 and shows an indeterminate
 * progress bar. The constructor's scroll listener calls the load-more listener once the last
 * visible position comes within threshold of the end, then sets loading so it does not fire again
 * while that flag stays true. Tapping a row opens a popup that writes the chosen comment into
 * static fields of ReplyFragment, and tapping a reply quote scrolls ReplyFragment's message list
 * to the quoted comment.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.pelreno.app.fragments.ReplyFragment;
import com.pelreno.app.model.CommentItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference as passed in; a null entry stands for a loading row rather
     * than a comment.
     */
    List<CommentItem> items;
    /**
     * Becomes true when the scroll listener requests more items and then blocks further requests;
     * no method in this class sets it back to false.
     */
    boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    Context context;
    /**
     * How many positions before the end a request fires; the scroll listener below has a worked
     * example.
     */
    private int threshold = 4;

    public CommentAdapter(List<CommentItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;

        // Cast once and captured by the listener, so the RecyclerView must already have a
        // LinearLayoutManager; any other manager type throws ClassCastException here.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: with 20 rows and last visible position 16, 20 <= 16 + 4 holds and a
                // request fires; at position 15 the sum is 19 and nothing happens.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Request more items once the end of the list is within the threshold
                if (!loading && totalItemCount <= (lastVisibleItem + threshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set whether or not a listener exists, so without one the scroll listener
                    // still stops asking.
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts null loading entries too, so each placeholder takes a position.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a comment, 2 for a null placeholder; onCreateViewHolder maps these numbers to
        // layouts.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only types 1 and 2 come from getItemViewType, so the null return is not reached for this
        // adapter's own types.
        if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gap, viewGroup, false);
            return new CommentHolder(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_loading, viewGroup, false);
            return new CommentLoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CommentHolder) {
            final CommentHolder holder = (CommentHolder) viewHolder;
            // Non-null here, since only type 1 positions get a CommentHolder.
            final CommentItem item = items.get(position);

            holder.nameText.setText(item.getName());
            holder.descriptionText.setText(item.getMessage());
            holder.timeText.setText(item.getTime());


            // An empty reply id marks a comment that quotes nothing; getReplyId must not return
            // null, or this call throws.
            if (!item.getReplyId().equals("")) {
                holder.replyDescriptionText.setText(item.getReplyMessage());
                holder.replyDescriptionText.setVisibility(View.VISIBLE);

                // Fixed label prefix followed by the quoted author's name.
                String userFull = "پاسخ به : " + item.getReplyName();
                holder.replyNameText.setText(userFull);
                holder.replyNameText.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so the quote views are cleared and hidden here; otherwise
                // a row could keep the quote of the row last bound to this holder.
                holder.replyDescriptionText.setText("");
                holder.replyDescriptionText.setVisibility(View.GONE);

                holder.replyNameText.setText("");
                holder.replyNameText.setVisibility(View.GONE);
            }


            // Both quote views jump to the quoted comment; the listeners are replaced on each
            // bind, and a hidden (GONE) view gets no taps.
            holder.replyDescriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplySelected(item.getReplyId());
                }
            });

            holder.replyNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReplySelected(item.getReplyId());
                }
            });

            // An empty URL hides the attachment; getImageUrl must not return null.
            if (item.getImageUrl().length() > 0) {
                holder.attachImage.setVisibility(View.VISIBLE);
                try {
                    // Any exception from Picasso is only printed, leaving the image view visible
                    // with whatever it last showed.
                    Picasso.with(context).load(item.getImageUrl()).into(holder.attachImage);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            } else {
                holder.attachImage.setVisibility(View.GONE);
            }

            // Starts activity_show_img with the URL under the extra key picurl; the listener is
            // set even when the image is hidden.
            holder.attachImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, activity_show_img.class);
                    intent.putExtra("picurl", item.getImageUrl());
                    context.startActivity(intent);
                }
            });



            // A tap anywhere on the row opens the reply popup, anchored at the row's menu icon.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReplyMenu(holder.menuImage, item.getMessage(), item.getId(), item.getName());
                }
            });


        }else if (viewHolder instanceof CommentLoadingHolder){
            CommentLoadingHolder loadingHolder = (CommentLoadingHolder) viewHolder;
            // Placeholder rows hold no data and only need the bar spinning.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }


    /**
     * Any item chosen from menu_gap, whatever its id, stores this comment as the reply target in
     * ReplyFragment's static fields and shows its reply bar with the comment text. The click is
     * always reported as handled, even when those views are null and nothing is stored.
     */
    private void showReplyMenu(View view, final String fatherTitle, final String fatherID, final String fatherName) {
        android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_gap, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (ReplyFragment.replyText != null && ReplyFragment.replyLayout != null) {
                    ReplyFragment.replyLayout.setVisibility(View.VISIBLE);
                    String titleTxt = "پاسخ به : " + fatherTitle;
                    ReplyFragment.replyText.setText(titleTxt);
                    // The id of the comment being answered, which is the row's item.getId().
                    ReplyFragment.childId = fatherID;
                    ReplyFragment.fatherTitle = fatherTitle;
                    ReplyFragment.fatherName = fatherName;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private void onReplySelected(String fatherID) {
        if (ReplyFragment.messageRecycler != null) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id. The position is
            // looked up in this adapter's items but applied to ReplyFragment.messageRecycler.
            int fatherIDInt = Integer.parseInt(fatherID);
            ReplyFragment.messageRecycler.scrollToPosition(findPositionById(fatherIDInt));

            // The alert is shown only when both the list and the alert view are non-null.
            if(ReplyFragment.newMessageAlert != null)
                ReplyFragment.newMessageAlert.setVisibility(View.VISIBLE);
        }

    }

    // Returns the position of the comment with the given id, or 0 if none matches
    private int findPositionById(long fatherID) {

        // Linear scan that parses each id as an int. The first match wins, so with duplicate ids
        // the earlier position is used. A missing id gives 0, which scrolls to the top just as a
        // match at the first row would.
        for (int i = 0; i < items.size(); i++) {
            CommentItem post = items.get(i);
            if (Integer.parseInt(post.getId()) == fatherID) return i;
        }
        return 0;
    }

    public class CommentLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public CommentLoadingHolder(View itemView) {
            super(itemView);
            // news_loading, with this progress bar id, is the loading layout all three adapters
            // inflate.
            progressBar = (MaterialProgressBar)itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Inner class, so it reads the adapter's context to load fonts.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView descriptionText;
        private TextView timeText;
        private TextView replyDescriptionText;
        private TextView replyNameText;
        private RelativeLayout mainLayout;
        private ImageView attachImage;
        private ImageView menuImage;

        public CommentHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.TxtName_ItemGap);
            descriptionText = (TextView) v.findViewById(R.id.TxtDes_ItemGap);
            timeText = (TextView) v.findViewById(R.id.TxtTime_ItemGap);
            replyDescriptionText = (TextView) v.findViewById(R.id.TxtDesReply_ItemGap);
            replyNameText = (TextView) v.findViewById(R.id.TxtNameReply_ItemGap);
            mainLayout = (RelativeLayout) v.findViewById(R.id.MainRel_ItemGap);
            attachImage = (ImageView) v.findViewById(R.id.ImgAttach_ItemGap);
            menuImage = (ImageView) v.findViewById(R.id.ImgMenuGap_ItemGap);

            // Loads the font asset named by the sans_font string; a fresh Typeface is created for
            // each of these text views in every holder.
            nameText.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
            descriptionText.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
        }

    }
}
