/*
 * Displays one piece of content as a WebView body with a title, an image and text labels, taking
 * one of three paths in onCreate. The loaders are queued asynchronously and write straight into
 * the view fields, so onCreate binds every view before any request starts. Both network loaders
 * post the same three UserSession form fields. Only loadNewsList retries: it repeats a failed
 * request up to three times and then swaps the swipe layout for a disconnect view. The swipe
 * gesture and a tap on the loading layout rerun the loader that matches action.
 */
package com.pelreno.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;
import com.squareup.picasso.Picasso;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one item, chosen by the "Refrens" extra. "news" fetches a record by its "id" extra.
 * "signal" is drawn only from extras, with no request. Every other value goes through
 * loadNewsList. Without extras nothing is loaded.
 */
public class activity_show_news extends AppCompatActivity {

    /**
     * Value of the "Refrens" extra. It selects the mode and is also sent by loadNewsList as the
     * action query parameter. It stays "" when the intent has no extras.
     */
    String action = "";
    /**
     * The "id" extra, appended as-is to the detail URL.
     */
    String newsId = "";
    /**
     * Last response body after the charset conversion. Each loader overwrites it before parsing.
     */
    String response = "";
    SwipeRefreshLayout swipeRefresh;
    ImageView newsImage;
    WebView contentWebView;
    RelativeLayout newsDetailsLayout;
    TextView titleView, resourceView, timeView, toolbarTitle;
    /**
     * Count of consecutive failed list requests. Any list response resets it, and so does the
     * loading-layout tap, so the limit of three applies to one run of failures.
     */
    private int retryCount;
    private LinearLayout loadingLayout;
    private LinearLayout disconnectLayout;


    /**
     * Posts action=select with newsId to the news endpoint and fills the time, title, source and
     * body from the first array element. The spinner stops on success, on a parse failure and on a
     * network error. Both failures show ErrorMsg, and this path makes no retry.
     */
    private void loadNewsDetail(final Context context) {

        try {
            String url = MyService.newsEndpoint + "action=select&id="+newsId;

            RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Turns the body back into bytes with ISO-8859-1 and decodes those bytes
                        // as UTF-8. Volley decodes a body as ISO-8859-1 when the response names no
                        // charset, so this step recovers the UTF-8 text.
                        activity_show_news.this.response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        JSONArray jsonArray = new JSONArray(activity_show_news.this.response);
                        // Only the first element is used. An empty array throws here and the catch
                        // stops the spinner and shows ErrorMsg, as a failed request does.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        jsonObject.getString("id");
                        String title = jsonObject.getString("title");
                        String pic = jsonObject.getString("pic");
                        String sal = jsonObject.getString("sal");
                        String des = jsonObject.getString("des");
                        String res = jsonObject.getString("res");


                        timeView.setText(sal);
                        titleView.setText(title);
                        resourceView.setText("منبع : " + res);
                        // An image is requested only when pic is non-empty. Otherwise the view
                        // keeps what it already shows, unlike the list path, which sets a
                        // placeholder.
                        if (pic.length() > 0) {
                            Picasso.with(context).load(pic).into(newsImage);
                        }
                        // The HTML goes through DateConverter.convert and is loaded with the asset
                        // folder as its base URL, so relative references resolve against the app's
                        // assets. about:blank is the history URL.
                        contentWebView.loadDataWithBaseURL("file:///android_asset/", DateConverter.convert(des), "text/html; charset=UTF-8", null, "about:blank");

                        swipeRefresh.setRefreshing(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                }
            }) {


                // Form fields of the POST body. Volley calls this when it builds the request body,
                // so it sends the UserSession values current at that moment.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("user_name", UserSession.userName);
                    parameters.put("token", UserSession.token);
                    parameters.put("body", UserSession.body);
                    return parameters;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts the action to the pages endpoint and renders the returned array. Every element writes
     * into the same views, so with several elements the last one that parses wins. An element
     * missing tit, msg or img is skipped before it touches any view. The detail block is hidden
     * once an element renders.
     */
    private void loadNewsList(final Context context) {

        try {
            String url = MyService.pagesEndpoint+"action="+ action;

            RequestQueues.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Any response, even one that cannot be parsed, counts as a success for
                        // the retry limit.
                        retryCount=0;
                        activity_show_news.this.response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        try {
                            JSONArray jsonArray = new JSONArray(activity_show_news.this.response);
                            int count = jsonArray.length();
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    try {

                                        String title = jsonObject.getString("tit");
                                        String msg = jsonObject.getString("msg");
                                        String img = jsonObject.getString("img");

                                        toolbarTitle.setText(TextFormatter.format(title));
                                        titleView.setText(TextFormatter.format(title));

                                        contentWebView.loadDataWithBaseURL("file:///android_asset/", DateConverter.convert(msg), "text/html; charset=UTF-8", null, "about:blank");
                                        // Only URLs longer than ten characters are loaded. Shorter
                                        // values, including empty ones, show the placeholder
                                        // drawable.
                                        if (img.length() > 10) {
                                            Picasso.with(context).load(img).into(newsImage);
                                        } else {
                                            newsImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholderimg));
                                        }
                                        newsDetailsLayout.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Runs after both parse attempts, so the spinner stops even when the body is
                    // not a JSON array.
                    swipeRefresh.setRefreshing(false);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Retries by calling this method again. Trace: the first failure sees 0 and
                    // retries with 1, then 2, then 3. The fourth failure sees 3, so four requests
                    // are made in all before the disconnect view replaces the swipe layout.
                    if (retryCount<3) {
                        retryCount++;
                        loadNewsList(context);
                    }else {
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setVisibility(View.GONE);
                        disconnectLayout.setVisibility(View.VISIBLE);
                    }

                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("user_name", UserSession.userName);
                    parameters.put("token", UserSession.token);
                    parameters.put("body", UserSession.body);
                    return parameters;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The spinner starts running here, and each branch below is responsible for stopping it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_news);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        swipeRefresh.setRefreshing(true);

        retryCount =0;
        loadingLayout = (LinearLayout) findViewById(R.id.LinRload);
        disconnectLayout = (LinearLayout) findViewById(R.id.LinDisconnect);

        LinearLayout adsLayout = (LinearLayout) findViewById(R.id.LinAds_ActShowNews);
        newsImage = (ImageView) findViewById(R.id.Img_ActShowNews);
        ImageView resourceImage = (ImageView) findViewById(R.id.ImgResorce_ActShowNews);
        titleView = (TextView) findViewById(R.id.TxtTitle_ActShowNews);
        resourceView = (TextView) findViewById(R.id.TxtResource_ActShowNews);
        timeView = (TextView) findViewById(R.id.TxtTime_ActShowNews);
        toolbarTitle = (TextView) findViewById(R.id.TxtTitleToolbar_ActShowNews);
        contentWebView = (WebView) findViewById(R.id.Wv_ActShowNews);

        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActShowNews);
        newsDetailsLayout = (RelativeLayout) findViewById(R.id.RelNewsDetials_ActShowNews);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("Refrens");
            if (action.equals("news")) {
                newsId = extras.getString("id");
                loadNewsDetail(activity_show_news.this);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadNewsDetail(activity_show_news.this);
                    }
                });
            } else if (action.equals("signal")) {
                // The signal path takes pic_url, des, sahm_name and sal from the intent. sal goes
                // into the source line, the time line is cleared and the ad row is hidden.
                final String picUrl = extras.getString("pic_url");
                String des = extras.getString("des");
                final String sahmName = extras.getString("sahm_name");
                String sal = extras.getString("sal");

                adsLayout.setVisibility(View.GONE);
                timeView.setText("");
                resourceView.setText(sal);
                titleView.setText(TextFormatter.format(sahmName));
                contentWebView.loadDataWithBaseURL("file:///android_asset/", DateConverter.convert(des), "text/html; charset=UTF-8", null, "about:blank");
                // Uses the same ten-character rule as the list path. Only an image that is loaded
                // gets the click that opens activity_show_img with the URL as "picurl".
                if (picUrl.length() > 10) {
                    Picasso.with(activity_show_news.this).load(picUrl).into(newsImage);
                    newsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity_show_news.this, activity_show_img.class);
                            intent.putExtra("picurl",picUrl);
                            startActivity(intent);
                        }
                    });

                } else {
                    newsImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholderimg));
                }


                // This branch fetches nothing, so the spinner started above is stopped at once.
                swipeRefresh.setRefreshing(false);

            }else {
                loadNewsList(activity_show_news.this);
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadNewsList(activity_show_news.this);
                    }
                });
            }
        }


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Retry action shown with the disconnect view. It clears the retry count, brings back the
        // swipe layout with its spinner and reloads: news through loadNewsDetail, every other
        // action through loadNewsList.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCount=0;
                swipeRefresh.setRefreshing(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                disconnectLayout.setVisibility(View.GONE);
                if (action.equals("news")) {
                    loadNewsDetail(activity_show_news.this);
                }else {
                    loadNewsList(activity_show_news.this);
                }

            }
        });

        // Requests a 320x50 Tapsell banner into bannerView in every mode. The signal branch hides
        // only adsLayout.
        TapsellBannerView bannerView = (TapsellBannerView) findViewById(R.id.bannerView);
        bannerView.loadAd(this, "YOUR_TAPSELL_ZONE_ID", TapsellBannerType.BANNER_320x50);

    }
}
