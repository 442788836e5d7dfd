/*
 * Shows a paged, searchable list of stock symbols loaded from a server, but only when the user's
 * session flags allow it. onCreateView reads the UserSession flags. When access is allowed, it
 * builds the list and adapter in static fields and calls loadPage, which posts one page request
 * and appends the parsed items. The adapter's load-more listener, swipe-to-refresh and the reload
 * view all call loadPage again, and they share the static paging state (pageNo, noMoreData,
 * retryCount), so each reset must set those before loading. When access is denied, a message panel
 * leads to buying a subscription or to the main activity's sign-up or login fragments, and the
 * options menu adds a search box that filters the adapter.
 */
package com.pelreno.app.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_didban;
import com.pelreno.app.activity_main;
import com.pelreno.app.adapter.StockListAdapter;
import com.pelreno.app.model.StockItem;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list state is held in static fields so the static loadPage and the Volley callbacks can
 * reach it without a fragment instance; onCreateView assigns them before the first load.
 */
public class StockListFragment extends Fragment implements StockListAdapter.StockListItemListener {

    /**
     * Holds the last response body after it has been re-decoded as UTF-8.
     */
    public static String responseJson = "";
    /**
     * When nonzero, loadPage removes the row at this position and notifies the adapter before it
     * requests the next page; position 0 is never removed by that step.
     */
    public static int removedIndex=0;
    /**
     * Failed requests are retried only while this is below 3, so starting from 1 gives one request
     * plus two retries: 1 fails → 2, retry; fails → 3, retry; fails → disconnect view.
     */
    public static int retryCount=0;
    /**
     * Incremented before each request, so after a reset to 0 the first request asks for page 1.
     */
    public static int pageNo = 0;
    public static String requestUrl = "";
    /**
     * Set true when a page comes back as an empty array; from then on loadPage sends nothing until
     * a refresh or reload resets it to false.
     */
    public static boolean noMoreData=false;
    public static List<StockItem> stockItems;
    public static RecyclerView recyclerView;
    public static StockListAdapter adapter;
    /**
     * Rebuilt for each page and indexed by the numeric item id, not by list position.
     */
    public static String [] isinCodes;
    public static SwipeRefreshLayout swipeRefresh;
    public static LinearLayout disconnectLayout,reloadLayout;
    TextView messageText;

    /**
     * Both flags are derived from UserSession in onCreateView and choose between the list and the
     * message panel.
     */
    boolean accessAllowed =false , subscriptionInactive = false;
    FrameLayout buyAccountLayout;
    private SearchView searchView;
    Button okButton, loginButton;

    /**
     * Requests the next page and appends its items to stockItems, updating the adapter from the
     * Volley callbacks. Before any request, stockItems, adapter, swipeRefresh and disconnectLayout
     * must already be set by onCreateView. A failure in the removal step is only printed, so the
     * page load still goes ahead.
     */
    public static void loadPage(final Context context) {
        try {
            if (removedIndex != 0) {
                stockItems.remove(removedIndex);
                adapter.notifyItemRemoved(removedIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once an empty page has set noMoreData, further calls, including ones from load-more
        // scrolling, do nothing.
        if (!noMoreData) {
            try {
                pageNo++;
                // With pageNo 3 this appends "action=show&pageno=3" to symbolsEndpoint.
                requestUrl = MyService.symbolsEndpoint +"action=show&"+  "pageno=" + pageNo;
                //loading 1 . make request
                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A success resets the retry budget, so a later failure again gets
                                // its two retries.
                                retryCount=1;
                                // The response text is turned back into bytes as ISO-8859-1 and
                                // read again as UTF-8, which recovers UTF-8 text that Volley
                                // decoded with its ISO-8859-1 default.
                                try {
                                    //region convert iso-8859-1 to utf-8
                                    responseJson = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                    //endregion

                                    JSONArray jsonArray = new JSONArray(responseJson);
                                    int length = jsonArray.length();

                                    JSONObject jsonObject;
                                    // An empty array marks the end of the data; any non-empty page
                                    // keeps paging open.
                                    if (length > 0) {
                                        noMoreData = false;
                                    } else {
                                        noMoreData = true;
                                    }

                                    if (length > 0) {
                                        // These are declared once outside the loop, so when
                                        // reading a field throws, that item keeps the fields read
                                        // so far and carries the remaining ones over from the
                                        // previous item.
                                        String state = "", id="", isin="", namad="", name="", groupId="", bazar="", asset="", market="", board="";

                                        //region 1 add item to stock_items
                                        isinCodes=new String [length+1];
                                        // isinCodes has length+1 slots and is filled by parsed id.
                                        // For example, a 20-item page gives 21 slots. An id that
                                        // does not parse or falls outside the array throws inside
                                        // the inner try, so its ISIN is not stored, but the item
                                        // is still added below.
                                        for (int i = 0; i < length; i++) {
                                            jsonObject = jsonArray.getJSONObject(i);
                                            try {
                                                id = jsonObject.getString("id");
                                                isin= jsonObject.getString("isin");
                                                namad = jsonObject.getString("namad");
                                                name = jsonObject.getString("name");
                                                groupId = jsonObject.getString("group_id");
                                                bazar = jsonObject.getString("bazar");
                                                asset = jsonObject.getString("asset");
                                                market = jsonObject.getString("market");
                                                board = jsonObject.getString("board");
                                                state = jsonObject.getString("state");
                                                int index=Integer.parseInt(id);
                                                isinCodes[index]=isin;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Every array entry becomes a list item, with an empty
                                            // final field, whether or not its fields were all
                                            // read.
                                            stockItems.add(new StockItem(id, isin, namad, name, groupId , bazar, asset, market, board, state, ""));
                                            adapter.notifyDataSetChanged();
                                        }
                                        //endregion
                                    }
                                    // Runs for empty pages as well, so the adapter leaves its
                                    // loading state and the refresh spinner stops in both cases.
                                    adapter.setLoading(false);
                                    adapter.notifyDataSetChanged();
                                    swipeRefresh.setRefreshing(false);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // a broken page shows the disconnect view, whose reload starts again
                                    swipeRefresh.setRefreshing(false);
                                    swipeRefresh.setVisibility(View.GONE);
                                    disconnectLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Retries until the counter reaches 3, then hides the list and shows the
                        // disconnect view instead.
                        if (retryCount < 3) {
                            retryCount++;
                            // retry the same page
                            pageNo--;
                            // Calling loadPage again increments pageNo back to the same value, and
                            // it repeats the removal step if removedIndex is nonzero.
                            loadPage(context);
                        } else {
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setVisibility(View.GONE);
                            disconnectLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_name", UserSession.userName);
                        params.put("token", UserSession.token);
                        params.put("body", UserSession.body);
                        return params;
                    }
                };
                //region loading 2 . send request to server
                RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
                //endregion
            } catch (Exception e) {
                // An error while building or queuing the request is only printed, and no retry or
                // disconnect view follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the layout, installs the fragment's toolbar and decides from the session flags
     * whether to load the stock list or show the access message.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_4, container, false);

        // this fragment has its own options menu
        setHasOptionsMenu(true);

        //region define and setup toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_frg);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        //endregion
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        //region define and setup views
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.Swipe);
        // The spinner is shown at once, and the retry counter starts at 1 so the first load gets
        // two retries.
        swipeRefresh.setRefreshing(true);
        retryCount = 1;

        disconnectLayout = (LinearLayout) view.findViewById(R.id.LinDisconnect_Frg4);
        reloadLayout =(LinearLayout) view.findViewById(R.id.LinRload_Frg4);
        buyAccountLayout = (FrameLayout) view.findViewById(R.id.FrLayoutBuyAcc);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerList_Frg4);
        messageText=(TextView)view.findViewById(R.id.IncShowMsg_TxtMsg);
        okButton=(Button)view.findViewById(R.id.IncShowMsg_BtnOk);
        loginButton=(Button)view.findViewById(R.id.IncShowMsg_BtnLogin);

        //region get access state of subscription and login state
        if(UserSession.stateSahm==null){
            UserSession.stateSahm="";
        }
        if(UserSession.stateMarket==null){
            UserSession.stateMarket="";
        }
        // A section flag of "F" grants access whatever the subscription is. Otherwise "T" grants
        // access, "F" shows the subscription message, and any other value shows the login or
        // sign-up message.
        if(UserSession.stateSahm.equals("F")){
            accessAllowed=true;
        }else if(UserSession.stateMarket.equals("T")){
            accessAllowed=true;
            subscriptionInactive=false;
        }else if(UserSession.stateMarket.equals("F")){
            subscriptionInactive=true;
            accessAllowed=false;
        }else{
            accessAllowed=false;
            subscriptionInactive=false;
        }
        //endregion

        //region process access state
        if(accessAllowed){
            buyAccountLayout.setVisibility(View.GONE);
            pageNo = 0;
            noMoreData = false;
            stockItems = new ArrayList<>();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new StockListAdapter(stockItems, getContext(), recyclerView, this);
            recyclerView.setAdapter(adapter);
            // Scrolling to the end asks loadPage for the next page, and loadPage ignores the
            // request once noMoreData is true.
            adapter.setLoadMoreListener(() -> loadPage(getContext()));
            try {
                loadPage(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //swipe refresh listener
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    recyclerView.removeAllViews();
                    stockItems.clear();
                    pageNo = 0;
                    noMoreData = false;
                    adapter.notifyDataSetChanged();
                    loadPage(getContext());
                }
            });
            //reload button listener
            reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryCount = 1;
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(true);
                    disconnectLayout.setVisibility(View.GONE);
                    recyclerView.removeAllViews();
                    stockItems.clear();
                    pageNo = 0;
                    noMoreData = false;
                    adapter.notifyDataSetChanged();
                    loadPage(getContext());
                }
            });
        }else{
            // No page is requested on this path, so the list stays empty and the message panel
            // covers it.
            buyAccountLayout.setVisibility(View.VISIBLE);
            // For an inactive subscription, only the OK button is offered, and it opens the
            // account list activity.
            if(subscriptionInactive){
                messageText.setText("این بخش نیاز به اشتراک فعال دارد.حساب کاربری شما اشتراک فعال ندارد.لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");
                loginButton.setVisibility(View.GONE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), activity_account_list.class);
                        startActivity(intent);
                    }
                });
            }else{
                messageText.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . اگر حساب کاربری ندارید ثبت نام نمایید");
                okButton.setText("ثبت نام");
                loginButton.setVisibility(View.VISIBLE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first time, this only hides the activity's current fragment and adds
                        // firstFragment to main_container. Later, it switches MainFragment to
                        // signupFragment and shows firstFragment in the activity.
                        if (!activity_main.firstAdded) {
                            //region first hide currentFragment ... than add and show firstFragment
                            androidx.fragment.app.FragmentTransaction first = activity_main.fragmentManager.beginTransaction();
                            first.hide(activity_main.currentFragment);
                            first.commit();
                            androidx.fragment.app.FragmentTransaction first2 = activity_main.fragmentManager.beginTransaction();
                            first2.add(R.id.main_container, activity_main.firstFragment, "1");
                            first2.commit();
                            activity_main.firstAdded = true;
                            //endregion
                        } else {
                            //region show signup fragment in main
                            androidx.fragment.app.FragmentTransaction main1 = MainFragment.fragmentManager.beginTransaction();
                            main1.hide(MainFragment.currentFragment);
                            main1.commit();
                            androidx.fragment.app.FragmentTransaction main2 = MainFragment.fragmentManager.beginTransaction();
                            main2.show(MainFragment.signupFragment);
                            main2.commit();
                            //region 4.2 show fragment1 in home container
                            androidx.fragment.app.FragmentTransaction ft = activity_main.fragmentManager.beginTransaction();
                            ft.hide(activity_main.currentFragment);
                            ft.show(activity_main.firstFragment);
                            ft.commit();
                            //endregion
                            //endregion
                        }
                        // Both paths then select the first navigation tab and record the new
                        // current fragments, so the next switch hides the right ones.
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
                        activity_main.currentFragment = activity_main.firstFragment;
                        MainFragment.currentFragment = MainFragment.signupFragment;
                    }
                });
                // Same flow as the sign-up button, but it leads to loginFragment instead.
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!activity_main.firstAdded) {
                            //region first hide currentFragment ... than add and show firstFragment
                            androidx.fragment.app.FragmentTransaction first = activity_main.fragmentManager.beginTransaction();
                            first.hide(activity_main.currentFragment);
                            first.commit();
                            androidx.fragment.app.FragmentTransaction first2 = activity_main.fragmentManager.beginTransaction();
                            first2.add(R.id.main_container, activity_main.firstFragment, "1");
                            first2.commit();
                            activity_main.firstAdded = true;
                            //endregion
                        } else {
                            //region 4.1 show contact fragment
                            androidx.fragment.app.FragmentTransaction main1 = MainFragment.fragmentManager.beginTransaction();
                            main1.hide(MainFragment.currentFragment);
                            main1.commit();
                            androidx.fragment.app.FragmentTransaction main2 = MainFragment.fragmentManager.beginTransaction();
                            main2.show(MainFragment.loginFragment);
                            main2.commit();
                            //endregion
                            //region 4.2 show fragment1 in home container
                            androidx.fragment.app.FragmentTransaction ft = activity_main.fragmentManager.beginTransaction();
                            ft.hide(activity_main.currentFragment);
                            ft.show(activity_main.firstFragment);
                            ft.commit();
                            //endregion
                        }
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
                        activity_main.currentFragment = activity_main.firstFragment;
                        MainFragment.currentFragment = MainFragment.loginFragment;
                    }
                });
            }
            // Stops the spinner started above, since no request is made without access.
            swipeRefresh.setRefreshing(false);
        }
        //endregion

        return view;
    }

    /**
     * Adds the main menu with menu_didban visible and sets up the search view from the host
     * activity's searchable configuration.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.menu_didban).setVisible(true);
        //region define searchable configurations
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Removing the width limit lets the expanded search view span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        //endregion
        //region search listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // first overridden method
            @Override
            public boolean onQueryTextSubmit(String query) {
                // adapter stays null until a view with access has been created, so search does
                // nothing before that; returning false leaves SearchView's default handling in
                // place.
                if (adapter != null) adapter.getFilter().filter(query);
                return false;
            }

            // second overridden method
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, so the list narrows while the user types.
                if (adapter != null) adapter.getFilter().filter(newText);
                return false;
            }
        });
        //endregion
    }

    /**
     * A tapped row only shows a toast with the item's title and name.
     */
    @Override
    public void onItemClick(StockItem item) {
        Toast.makeText(getContext(), "Selected: " + item.getTitle() + ", " + item.getName(), Toast.LENGTH_LONG).show();
    }

    /**
     * The search item is consumed because its action view handles the search; menu_didban opens
     * activity_didban, and any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        } else if (id == R.id.menu_didban) {
            Intent intentLiveValue = new Intent(getContext(), activity_didban.class);
            startActivity(intentLiveValue);

            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
