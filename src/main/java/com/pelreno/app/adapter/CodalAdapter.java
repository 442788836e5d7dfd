/*
 * Shows CodalItem announcements in a RecyclerView, each with a title, two time fields and
 * PDF/Excel buttons, plus a loading row for each null entry. Paging uses a scroll listener added
 * in the constructor. When the last visible row comes within visibleThreshold of the end and
 * isLoading is false, it calls the listener set through setOnLoadMoreListener and raises
 * isLoading. The caller must clear isLoading with setLoading(false) once the next page is added.
 * Tapping a row opens activity_show_web with the item's URL. The PDF button queues a
 * DownloadManager download through MyService.apiUrl.
 */
package com.pelreno.app.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_web;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.model.CodalItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The list is the caller's own, read by reference, so changes to it show after the caller notifies
 * the adapter.
 */
public class CodalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CodalItem> items;
    boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
    private int visibleThreshold = 4;
    Context context;
    /**
     * The context is used to start activities, reach system services, load fonts and show toasts,
     * so it has to remain valid for as long as the rows do.
     */
    public CodalAdapter(List<CodalItem> itemList, Context context, RecyclerView recyclerView) {
        items = itemList;
        this.context = context;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("dddd", "totla : "+totalItemCount+"  lastVisibal : "+lastVisibleItem);
                // Request more items once the end of the list comes near
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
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
    /**
     * Call this after construction; until a listener is set, a scroll to the end only raises
     * isLoading and asks for nothing.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
    /**
     * Passing false lets the scroll check fire again: after a page is added, a list of 30 rows
     * with row 26 the last visible one (30 <= 26 + 4) triggers the next load.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public int getItemViewType(int i) {
        // Null entries become loading rows, so the caller adds a null while fetching and removes
        // it afterwards.
        if (items.get(i) == null){
            return 2;
        }else {
            return 1;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_codal, parent, false);
            return new CodalAdapter.CodalHolder(itemView);
        }else if (viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_loading, parent, false);
            return new CodalAdapter.CodalLoadingHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CodalHolder){
            CodalHolder holder = (CodalHolder)viewHolder;
            final CodalItem item = items.get(position);
            // Title and label are joined, so title "X" with label "Y" shows as "X (Y)".
            holder.titleView.setText(item.getTitle() + " (" + item.getLabel() + ")");
            holder.timeView.setText(item.getTime());
            holder.time2View.setText(item.getTime2());

            // The Excel button is hidden for every row, whatever the item holds.
            holder.excelLayout.setVisibility(View.GONE);
            // A PDF URL with zero or one character counts as missing; getPdfUrl must not return
            // null here, since this line is outside any try block.
            if (item.getPdfUrl().length()>1){
                holder.pdfLayout.setVisibility(View.VISIBLE);
            }else{
                holder.pdfLayout.setVisibility(View.GONE);
            }



            // The whole row opens the in-app web page for the item's URL, passed under the
            // "weburl" key.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(context, activity_show_web.class);
                    i.putExtra("weburl", item.getUrl());
                    context.startActivity(i);
                }
            });
            // Opens the Excel URL in whatever app handles ACTION_VIEW; any failure, such as no
            // matching activity, is caught below and shown as a toast.
            holder.excelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {
                        // The same one-character rule as for the PDF decides whether a link
                        // exists; otherwise a message is shown instead.
                        if (item.getExcelUrl().length()>1){
                            String url = item.getExcelUrl();
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            context.startActivity(i);
                        }else{
                            DateConverter.showMessage(context,v,"این اطلاعیه حاوی فایل اکسل نمی باشد");
                        }
                    }catch (Exception e){
                        Toast.makeText(context,"خطایی در دانلود رخ داده است",Toast.LENGTH_LONG).show();
                    }
                }
            });
            holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try {
                        // The URL is checked again on tap, so a message appears if it is missing.
                        if (item.getPdfUrl().length()>1){
                            String url = item.getPdfUrl();
                            // Only continues when DateConverter.canDownload allows it; otherwise
                            // the tap does nothing and shows no message.
                            if (DateConverter.canDownload(context)){
                                Random rnd = new Random();
                                // nextInt(9999) gives 0 to 9998, so n falls between 1 and 9999; it
                                // keeps files saved within the same second from having the same
                                // name.
                                int n = rnd.nextInt(9999) + 1;

                                // The name is "c", then the current time in the pattern
                                // yyyy.MM.dd.HH.mm.ss with its digits passed through
                                // convertDigits, then n and ".pdf"; the pattern has no Locale, so
                                // the device default applies.
                                String name = "c" + TextFormatter.convertDigits(new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date())) + n + ".pdf";
                                Toast.makeText(context,"در حال دانلود ...",Toast.LENGTH_LONG).show();
                                // The file is fetched through the server at MyService.apiUrl, with
                                // the original PDF address sent as the url parameter, so apiUrl
                                // must have been set by MyService or Recive.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MyService.apiUrl + "action=pdf55&url=" + url));
                                request.setDescription("نبض بورس");
                                request.setTitle(item.getTitle());
                                request.allowScanningByMediaScanner();
                                // The notification shows while the download runs and stays after
                                // it completes.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // Saves into the shared public Downloads folder under the name
                                // built above.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
                                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                // enqueue only queues the download, which the system then carries
                                // out in the background; failures after this point do not reach
                                // the catch block below.
                                manager.enqueue(request);
                            }
                        }else{
                            DateConverter.showMessage(context,v,"این اطلاعیه حاوی فایل pdf نمی باشد");
                        }
                    }catch (Exception e){
                        Toast.makeText(context,"خطایی در دانلود رخ داده است",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else if(viewHolder instanceof CodalLoadingHolder){
            CodalLoadingHolder holder = (CodalLoadingHolder)viewHolder;
            holder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holder for a null entry's row; binding only sets its progress bar to indeterminate.
     */
    public class CodalLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;
        public CodalLoadingHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
    /**
     * An inner class because the constructor uses the adapter's context to load fonts.
     */
    public class CodalHolder extends RecyclerView.ViewHolder {
        public TextView titleView,timeView,time2View;
        public RelativeLayout mainLayout,pdfLayout,excelLayout;
        public CodalHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.TxtTitle_ItemCodal);
            timeView = view.findViewById(R.id.TxtTime_ItemCodal);
            time2View = view.findViewById(R.id.TxtTime2_ItemCodal);
            mainLayout = view.findViewById(R.id.MainRel_ItemCodal);
            RelativeLayout viewLayout = view.findViewById(R.id.RelView_ItemCodal);
            pdfLayout = view.findViewById(R.id.RelPdf_ItemCodal);
            excelLayout = view.findViewById(R.id.RelExcel_ItemCodal);

            // The font asset path comes from a string resource and is loaded again for each holder
            // created; only the title and first time field get it.
            titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
            timeView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.sans_font)));
        }
    }
}
