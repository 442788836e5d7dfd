/*
 * Shows the full catalog of instruments page by page so the user can browse and search it, and
 * leads back to the watchlist screen. onCreate turns the UserSession flags into hasAccess and
 * subscriptionInactive. With access it wires the recycler view and loads page one; otherwise it
 * shows a panel that sends the user to sign-up or log-in inside activity_main. loadNextPage is the
 * single loader: the adapter's load-more callback, the first load and swipe refresh all call it,
 * and it shares pageNo, noMorePages and instruments with those callers. Each answer's records
 * become StockItem rows appended to instruments, which the adapter holds.
 */
package com.pelreno.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.StockAddAdapter;
import com.pelreno.app.fragments.MainFragment;
import com.pelreno.app.model.StockItem;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**لیست تمام سهام ها جهت انتخاب توسط کاربر*/
public class activity_list_sahm extends AppCompatActivity implements StockAddAdapter.StockAddItemListener {

    FrameLayout buyAccountLayout;
    RecyclerView recyclerView;
    TextView messageText;
    Button okButton, loginButton;

    // recycler view and adapter
    private StockAddAdapter listAdapter;

    private int removeIndex;

    // toolbar swipe refresh layout
    SwipeRefreshLayout swipeRefresh;

    // page number
    int pageNo = 0;

    String responseText = "";
    String requestUrl = "";
    /**
     * Set once a page comes back empty; loadNextPage then sends nothing until a swipe refresh
     * clears it.
     */
    boolean noMorePages = false;

    /**
     * The same list object the adapter was given. The swipe handler clears it in place rather than
     * replacing it, so the adapter keeps seeing it.
     */
    private List<StockItem> instruments = new ArrayList<>();

    /**
     * Access flags derived in onCreate from UserSession; subscriptionInactive chooses which
     * message the locked panel shows.
     */
    boolean hasAccess = false;
    boolean subscriptionInactive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_list_sahm);

        // show reloading layout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        swipeRefresh.setRefreshing(true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ActListSahm);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        buyAccountLayout = (FrameLayout) findViewById(R.id.FrLayoutBuyAcc);

        recyclerView = (RecyclerView) findViewById(R.id.RecyclerList_ActListSahm);
        messageText = (TextView) findViewById(R.id.IncShowMsg_TxtMsg);
        okButton = (Button) findViewById(R.id.IncShowMsg_BtnOk);

        loginButton = (Button) findViewById(R.id.IncShowMsg_BtnLogin);

        // بررسی وضعیت دسترسی به اپلیکیشن
        if (UserSession.accountState == null) {
            // Null session values become empty strings so the equals checks below cannot throw; an
            // empty value falls through to the last branch.
            UserSession.accountState = "";
        }
        if (UserSession.stateMarket == null) {
            UserSession.stateMarket = "";
        }

        // accountState F grants access on its own. Otherwise stateMarket T grants it, F marks an
        // inactive subscription, and any other value means neither.
        if (UserSession.accountState.equals("F")) {

            // دسترسی به تمام قابلیت ها
            hasAccess = true;

        } else if (UserSession.stateMarket.equals("T")) {

            // دسترسی به اپلیکیشین فعال است
            hasAccess = true;
            subscriptionInactive = false;

        } else if (UserSession.stateMarket.equals("F")) {

            // اشتراک فعال نیست
            subscriptionInactive = true;
            hasAccess = false;

        } else {

            // دسترسی به کلیه مراحل حساب کاربری ممکن نیست
            hasAccess = false;
            subscriptionInactive = false;

        }

        hasAccess = true;

        // اگر به کل اپلیکیشن دسترسی دارد
        if (hasAccess) {

            // مخفی کردن لایه خرید اشتراک
            buyAccountLayout.setVisibility(View.GONE);

            // init recyclerview
            recyclerView.setLayoutManager(new LinearLayoutManager(activity_list_sahm.this));

            // The adapter shares instruments and receives this activity as its item listener.
            listAdapter = new StockAddAdapter(instruments, this, recyclerView, this);

            recyclerView.setAdapter(listAdapter);
            // The adapter's load-more callback asks for the next page; noMorePages and pageNo
            // inside loadNextPage decide whether it is sent and which page it is.
            listAdapter.setLoadMoreListener(() -> loadNextPage(this));

            try {

                // دریافت لیست سهام
                loadNextPage(this);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
            // set refresh data
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // مقدار پیش فرض داده ها
                    noMorePages = false;
                    // pageNo goes back to zero so the next call, which adds one first, asks for
                    // page 1 again.
                    pageNo = 0;
                    instruments.clear();
                    // The list is emptied before the adapter is notified, so it rebinds against
                    // the cleared list.
                    recyclerView.removeAllViews();
                    listAdapter.notifyDataSetChanged();

                    // شروع برنامه
                    loadNextPage(activity_list_sahm.this);
                }
            });


        } else {


            // نمایش لایه خرید اشتراک یا حساب کاربری
            buyAccountLayout.setVisibility(View.VISIBLE);

            // An inactive subscription shows the purchase message with only the OK button, which
            // just shows a toast.
            if (subscriptionInactive) {

                // لایه خرید اشتراک
                messageText.setText("این بخش نیاز به اشتراک فعال دارد.حساب کاربری شما اشتراک فعال ندارد.لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");
                loginButton.setVisibility(View.GONE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // لایه انتخاب اشتراک
                        Toast.makeText(activity_list_sahm.this, "خرید اشتراک", Toast.LENGTH_LONG).show();
                    }
                });

            } else {
                // لایه حساب کاربری
                messageText.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . اگر حساب کاربری ندارید ثبت نام نمایید");

                // Without an account, the OK button becomes the sign-up button and the log-in
                // button is shown beside it.
                okButton.setText("ثبت نام");

                loginButton.setVisibility(View.VISIBLE);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On first use, activity_main's first fragment is added to main_container
                        // under tag 1. Later clicks hide MainFragment's current child and show the
                        // sign-up child, then activity_main swaps its current fragment for the
                        // first one.
                        if (!activity_main.firstAdded) {
                            // مخفی کردن فرگمنت جاری و افزودن فرگمنت اول
                            FragmentTransaction fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(activity_main.currentFragment);
                            fragmentTransaction.commit();

                            fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.main_container, activity_main.firstFragment, "1");
                            fragmentTransaction.commit();

                            activity_main.firstAdded = true;
                        } else {
                            // مخفی کردن فرگمنت جاری
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(MainFragment.currentFragment);
                            fragmentTransaction.commit();

                            // نمایش فرگمنت ثبت نام
                            FragmentTransaction fragmentTransaction2 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction2.show(MainFragment.signupFragment);
                            fragmentTransaction2.commit();

                            // مخفی کردن فرگمنت جاری و نمایش فرگمنت اول
                            fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(activity_main.currentFragment);
                            fragmentTransaction.show(activity_main.firstFragment);
                            fragmentTransaction.commit();
                        }

                        // فعال کردن اولین آیتم منوی پایین
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);

                        // ست کردن فرگمنت جاری
                        activity_main.currentFragment = activity_main.firstFragment;
                        // Both current-fragment pointers are updated so the next switch in either
                        // container hides the fragment recorded here.
                        MainFragment.currentFragment = MainFragment.signupFragment;
                    }
                });

                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the sign-up button, but MainFragment shows and records the
                        // log-in child instead.
                        if (!activity_main.firstAdded) {
                            // مخفی کردن فرگمنت جاری و افزودن فرگمنت اول
                            FragmentTransaction fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(activity_main.currentFragment);
                            fragmentTransaction.commit();

                            fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.main_container, activity_main.firstFragment, "1");
                            fragmentTransaction.commit();

                            activity_main.firstAdded = true;
                        } else {
                            // مخفی کردن فرگمنت جاری
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(MainFragment.currentFragment);
                            fragmentTransaction.commit();

                            FragmentTransaction fragmentTransaction2 = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction2.show(MainFragment.loginFragment);
                            fragmentTransaction2.commit();

                            // مخفی کردن فرگمنت جاری و نمایش فرگمنت اول
                            fragmentTransaction = activity_main.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(activity_main.currentFragment);
                            fragmentTransaction.show(activity_main.firstFragment);
                            fragmentTransaction.commit();
                        }

                        // فعال کردن اولین آیتم منوی پایین
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);

                        // ست کردن فرگمنت جاری
                        activity_main.currentFragment = activity_main.firstFragment;
                        MainFragment.currentFragment = MainFragment.loginFragment;
                    }
                });
            }

        }

    }

    @Override
    public void onItemClick(StockItem item) {
        // A tap only reports the chosen name and title in a toast.
        Toast.makeText(activity_list_sahm.this, "Selected: " + item.getName() + ", " + item.getTitle(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The watchlist finished itself when it opened this list, so a new instance is started,
        // which rebuilds its favourites and reloads prices in onCreate.
        Intent activityChange = new Intent(activity_list_sahm.this, activity_didban.class);
        startActivity(activityChange);

        activity_list_sahm.this.finish();
    }

    // options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_main, menu);

        // فعال کردن آیتم برگشت
        MenuItem dynamicMenuItem = menu.findItem(R.id.menu_back);
        dynamicMenuItem.setVisible(true);

        // فعال کردن جستجو
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem menuSearch = menu.findItem(R.id.action_search);

        searchView = (SearchView) menuSearch.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                listAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                listAdapter.getFilter().filter(query);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private SearchView searchView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search item's action view handles its own input, so the click is only consumed
            // here.
            return true;
        }

        // برگشت به صفحه قبلی
        else if (id == R.id.menu_back) {
            // The toolbar back item reuses onBackPressed so it also reopens the watchlist.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next catalog page unless an empty page has already been seen. pageNo is raised
     * before the request and lowered again on failure, so a failed page is asked for again. After
     * pages 1 and 2 load, a failed page 3 leaves pageNo at 2 and the next call asks for 3 once
     * more.
     */
    private void loadNextPage(final Context context) {

        try {

            if (removeIndex != 0) {
                instruments.remove(removeIndex);
                listAdapter.notifyItemRemoved(removeIndex);
            }

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        // After an empty page, every further call, including the adapter's load-more, returns
        // without a request.
        if (noMorePages == false) {

            try {

                // Update the page
                pageNo++;

                // URL
                requestUrl = MyService.symbolsEndpoint + "action=show&pageno=" + pageNo;

                // POSTs the session fields as form parameters; the page number travels in the URL.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Volley reads bodies that have no charset header as ISO-8859-1;
                            // turning the text back into those bytes and decoding them as UTF-8
                            // recovers non-Latin names.
                            responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                            Log.d("dfslf;", "Data: " + responseText);

                            JSONArray jsonArray = new JSONArray(responseText);

                            int dataCount = jsonArray.length();

                            // An empty array is the end-of-list signal; any non-empty page keeps
                            // further loading allowed.
                            if (dataCount > 0) {

                                noMorePages = false;

                            } else {

                                noMorePages = true;
                            }

                            if (dataCount > 0) {

                                // Declared once and overwritten for each record; a record reaches
                                // the list only when all ten fields read without error.
                                String id = "";
                                String isin = "";
                                String symbol = "";
                                String name = "";
                                String group_id = "";
                                String bazar = "";
                                String asset = "";
                                String market = "";
                                String board = "";
                                String state = "";

                                for (int i = 0; i < dataCount; i++) {

                                    JSONObject record = jsonArray.getJSONObject(i);

                                    try {

                                        // Every field is required. A missing key throws, and the
                                        // inner catch skips just that record while the loop
                                        // continues.
                                        id = record.getString("id");
                                        isin = record.getString("isin");
                                        symbol = record.getString("namad");
                                        name = record.getString("name");
                                        group_id = record.getString("group_id");
                                        bazar = record.getString("bazar");
                                        asset = record.getString("asset");
                                        market = record.getString("market");
                                        board = record.getString("board");
                                        state = record.getString("state");

                                        // The parsed value is not kept; this only makes a record
                                        // with a non-numeric id throw and be skipped.
                                        Integer.parseInt(id);

                                        // افزودن سهم به لیست
                                        instruments.add(new StockItem(
                                                id, isin, symbol, name, group_id, bazar, asset, market, board, state, ""
                                        ));

                                        // The adapter is notified after every added record, not
                                        // once per page.
                                        listAdapter.notifyDataSetChanged();

                                    } catch (Exception ex) {

                                        ex.printStackTrace();

                                    }

                                }
                            }

                            // Clears the adapter's loading state so its load-more callback can
                            // fire again; reached only when the body parses as a JSON array.
                            listAdapter.setLoading(false);
                            swipeRefresh.setRefreshing(false);

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the failed page is requested again on the next load
                        pageNo--;
                        // Loading state and spinner are reset so the user can retry by scrolling
                        // or swiping.
                        listAdapter.setLoading(false);

                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                        swipeRefresh.setRefreshing(false);
                    }
                }) {

                    /**& user_name - token - body*/

                    @Override
                    protected Map<String, String> getParams() {
                        // Same three UserSession fields as the watchlist's check request.
                        Map<String, String> params = new HashMap<>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);

                        return params;
                    }
                };

                // Volley delivers the answer later on the main thread, so callers return before
                // instruments changes.
                RequestQueues.getInstance(context).addToRequestQueue(stringRequest);

            } catch (Exception ex) {

                ex.printStackTrace();

            }

        }

    }

}
