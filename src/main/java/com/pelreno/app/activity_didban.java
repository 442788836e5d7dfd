/*
 * Shows the user's watchlist of favourite stocks, with prices that keep refreshing while the
 * screen is open. buildQuery reads symbol names and their isins from the Favs preferences into
 * symbolPairs and queryParams. fetchCheckStatus first asks the market endpoint for a check code,
 * and 1500 ms after that answer loadStocks sends the price request built from the code and the
 * isins. StockResponseListener fills items, which the adapter shares, and reschedules loadStocks
 * through DelayedRefresh while isVisible holds. Swipe-to-refresh restarts the chain from
 * fetchCheckStatus, and going back clears the visibility flag and reloads the stock list fragment.
 */
package com.pelreno.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.adapter.DidbanAdapter;
import com.pelreno.app.fragments.StockListFragment;
import com.pelreno.app.model.DidbanItem;
import com.pelreno.app.utils.QueryBuilder;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_didban extends AppCompatActivity implements DidbanAdapter.DidbanActionListener {

    SharedPreferences prefs;

    // نام فایل تنظیمات نمادهای دیدبان
    private String prefsName = "Favs";
    String queryParams = "";

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Written by the check request and read by loadStocks when it builds the price URL. It keeps
     * its last value if a later check answer fails to parse, and is null until one succeeds.
     */
    public static String checkCode;
    String lastResponse;

    RecyclerView recyclerView;
    DidbanAdapter adapter;

    TextView emptyText;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Polling switch read by DelayedRefresh: it is true from onCreate and false once back is
     * pressed, so a pending pass stops.
     */
    boolean isVisible;

    /**
     * The same list object is handed to the adapter and changed in place by the response listener,
     * so it must not be reassigned.
     */
    List<DidbanItem> items = new ArrayList<>();

    String responseText;

    private int removeIndex;
    /**
     * Tells the response listener whether to append rows or replace them by position; the listener
     * clears it after the first parsed answer.
     */
    boolean firstLoad = true;

    // آرایه زوج اسم-آی دی
    String[][] symbolPairs;

    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didban);

        // Set before any request so the first DelayedRefresh pass is allowed to run.
        isVisible = true;

        // show reloading layout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.Swipe);
        swipeRefresh.setRefreshing(true);

        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar_ActDidban);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        emptyText = findViewById(R.id.TxtMsgEmpity_ActDidban);

        recyclerView = findViewById(R.id.RecyclerDidban_ActDidban);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DidbanAdapter(items, this, recyclerView, this);
        recyclerView.setAdapter(adapter);

        // دکمه اضافه کردن سهم
        FloatingActionButton addButton = findViewById(R.id.FloatBasket_ActDidban);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // باز کردن صفحه لیست سهام
                Intent activityChange = new Intent(activity_didban.this, activity_list_sahm.class);
                // This screen finishes itself after opening the list. That list's back handler
                // starts a fresh watchlist, which runs onCreate and the whole load again.
                startActivity(activityChange);

                // بستن صفحه دیدبان
                activity_didban.this.finish();
            }
        });

        // Must follow the findViewById calls, since buildQuery shows or hides emptyText; it also
        // fills symbolPairs before any answer needs them.
        buildQuery();

        // درخواست کد برای چک کردن وضعیت سهم
        fetchCheckStatus(this);

        // set refresh data
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe repeats the full sequence, fetching a new check code first, instead of
                // calling loadStocks directly.
                fetchCheckStatus(activity_didban.this);
            }
        });



    }

    // Stocks Status Checking
    private void fetchCheckStatus(final Context context) {

        try {

            // URL
            String URL = MyService.marketEndpoint + "action=didban";

            // POSTs the session fields from getParams to the market endpoint; only the check field
            // of the first object in the returned array is read.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // Volley decodes bodies that have no charset header as ISO-8859-1, so
                        // turning the text back into those bytes and reading them as UTF-8
                        // recovers non-Latin text.
                        responseText = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        JSONArray jsonArray = new JSONArray(responseText);

                        // An empty array leaves checkCode as it was.
                        if(jsonArray.length() > 0) {

                            JSONObject record = jsonArray.getJSONObject(0);

                            try {

                                checkCode = record.getString("check");

                                Log.d("fdkjlskd", checkCode);

                            }catch (Exception ex){

                                ex.printStackTrace();

                            }

                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                    // the prices are asked once the check code has come
                    final Handler handler = new Handler();
                    // Scheduled outside the try, so prices are still requested after a parse
                    // failure, using whatever checkCode held before.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // دریافت اطلاعات سهم
                            loadStocks(context);
                        }
                    }, 1500);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed check only stops the spinner and warns; no price request follows,
                    // so polling does not start.
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {

                /**& user_name - token - body*/

                @Override
                protected Map<String, String> getParams() {
                    // Sends the same three session fields as the stock list request, posted as
                    // form parameters.
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.body);

                    return params;
                }
            };

            RequestQueues.getInstance(context).addToRequestQueue(stringRequest);

        } catch (Exception ex) {

            ex.printStackTrace();

        }
    }

    // دریافت اطلاعات سهم
    void loadStocks(final Context context)
    {

        try {

            if(removeIndex != 0) {
                items.remove(removeIndex);
                adapter.notifyItemRemoved(removeIndex);
            }

        }catch(Exception ex){

            ex.printStackTrace();

        }

        if (loading == false) {

            try {

                // Rebuilt on every pass, so favourites changed elsewhere are picked up and
                // symbolPairs matches the isins sent.
                buildQuery();

                // آدرس سایت و صفحه
                String pageToGet = QueryBuilder.buildUrl(checkCode, queryParams);

                // Built with no method argument, so Volley sends it as GET. The
                // StockResponseListener created here parses the answer and schedules the next
                // pass.
                JsonArrayRequest stockRequest = new JsonArrayRequest(
                        pageToGet ,
                        new StockResponseListener(this, context), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed price request stops the spinner without rescheduling, so the
                        // loop ends until a swipe refresh.
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                });

                // اجرای کلاس
                RequestQueues.getInstance(context).addToRequestQueue(stockRequest);

            } catch (Exception ex) {

                ex.printStackTrace();

            }
        }
    }

    /**
     * Rebuilds queryParams and symbolPairs from the Favs preferences by parsing the map's text
     * form. For example, entries A=IR1 and B=IR2 may print as {A=IR1, B=IR2}. After the braces are
     * cut, the text splits on commas, each key is taken from before its = with spaces removed, and
     * its stored isin is looked up. The result is isins=IR1&isins=IR2 once the trailing & is
     * dropped. Order follows the map's iteration order, which the response listener expects the
     * answer to keep.
     */
    private void buildQuery()
    {

        // query
        queryParams = "";

        // خواندن فایل تنظیمات
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        // دستور دریافت کلیه مقادیر
        Map<String,?> keys = prefs.getAll();

        // آرایه زوج اسم و آی دی خوانده شده
        String favArray = keys.toString();

        // حذف براکت های سمت چپ و راست
        favArray = favArray.substring(0, favArray.length() - 1);
        // Empty preferences print as {}, which leaves an empty string here and skips the parsing,
        // so symbolPairs keeps whatever it held before.
        favArray = favArray.substring(1);

        // لیست زوج اسم - آی دی
        if(favArray.length() > 5) {

            // جدا کردن زوج ها
            String[] elements = favArray.split(",");

            // ساخت تعداد خانه ها در آرایه دو بعدی
            symbolPairs = new String[elements.length][2];
            // Counts filled rows. symbolPairs is sized for every entry, so rows past pairCount
            // keep null names and isins.
            int pairCount = 0;


            // جستجو کل اسم ها
            for (int i = 0; i < elements.length; i++) {

                // اسم نماد
                String symbol = elements[i].split("=")[0].replaceAll(" ", "");

                // چک کردن وجود اسم نماد در فایل
                if(prefs.contains(symbol)) {

                    // دریافت شناسه از سهم
                    String isin = prefs.getString(symbol, null);

                    // Entries with an empty isin are left out of both the query and symbolPairs. A
                    // key holding spaces no longer matches after they are removed, so it fails the
                    // contains check above.
                    if(isin.length() > 0){

                        queryParams = queryParams + "isins=" + isin + "&";
                        symbolPairs[pairCount][0] = symbol;
                        symbolPairs[pairCount][1] = isin;
                        pairCount++;

                    }

                }

            }

            if(queryParams.length() > 0) {

                queryParams = queryParams.substring(0, queryParams.length() - 1);
            }

        }

        Log.d("fiopsc", "" + queryParams);

        // نمایش پیام خالی بودن لیست
        if(queryParams.length() < 2) {
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; isVisible is cleared so that a DelayedRefresh already
        // posted skips its request.
        super.onBackPressed();

        isVisible = false;

        finish();

        // Resets the stock list fragment's static paging state, empties its list and asks for its
        // first page again, so its list is loaded afresh.
        StockListFragment.swipeRefresh.setRefreshing(true);
        StockListFragment.noMoreData = false;
        StockListFragment.pageNo = 0;
        StockListFragment.responseJson = "";
        StockListFragment.stockItems.clear();
        StockListFragment.recyclerView.removeAllViews();
        StockListFragment.adapter.notifyDataSetChanged();

        StockListFragment.loadPage(getApplicationContext());
    }

    // options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
                adapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling of the event in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private SearchView searchView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_search)
        {
            return true;
        } else if (id == R.id.menu_back) {
            // The toolbar back item takes the same path as the system back key, including the
            // fragment reset.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



}
