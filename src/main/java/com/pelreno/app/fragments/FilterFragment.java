/*
 * Shows two tabs of market data. One is a filter list chosen from a menu of nine filter types. The
 * other is a paged list of analysis items with pull-to-refresh and load-more. onCreateView decides
 * access from UserSession, and only with access does it build the menu and call fetchCheck.
 * CheckListener then sets checkPrefix and loads filter "1", and each menu pick calls
 * loadFilterItems with its row's code. Failed filter requests are retried every 3 s by
 * FilterErrorListener and PageErrorListener. The second tab goes through loadNextPage, which
 * shares ScrollerPage, isLastPage and loadIndex with the tab, refresh and load-more handlers.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_main;
import com.pelreno.app.adapter.AnalysisAdapter;
import com.pelreno.app.adapter.FilterAdapter;
import com.pelreno.app.adapter.OnLoadMoreListener;
import com.pelreno.app.model.AnalysisItem;
import com.pelreno.app.model.FilterItem;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterFragment extends Fragment
{
 /***************************************************************************/
 //・・・・・・・・・･・・・・・・・・変 数 تعريف Variables・・・・・・・・・･・・・・・・・・・・・・・/
 /***************************************************************************/
 private RelativeLayout LoadingTabPanel;

 /**
  * Tab headers: the shown tab gets the colorPrimary background and the other one white.
  */
 private LinearLayout TabB,TabFaraB;
 private RelativeLayout FilterLayout;
 private LinearLayout WeekList;
 private TextView SelectedWeekText;

 /**
  * True while WeekList is shown. FilterAction toggles it, and picking a menu entry sets it back to
  * false.
  */
 private boolean MenuOpen;
 /**
  * Only rows 1 to 9 and columns 1 to 6 are filled; row 0, row 10, column 0 and column 7 stay null.
  * Column 1 is the title, column 2 the request code appended to checkPrefix, and columns 3 to 6
  * the headers put in Txt1 to Txt4.
  */
 private String[][] WeekTable;

 //----------------------------------------...RecyclerViews
 private TextView Txt1,Txt2,Txt3,Txt4;
 /**
  * Holds the rows of the selected filter; loadFilterItems clears and refills Filter_ItemList.
  */
 private RecyclerView ListFilterRecycler;
 private FilterAdapter Filter_Adapter;
 private List<FilterItem> Filter_ItemList;
 //----------------------------------------...RecyclerViews
 //----------------------------------------...RefresherLayouts
 private SwipeRefreshLayout FaraB_SwipeRefresh;
 /**
  * Number of the last page requested. It goes up before each request and down on failure, so the
  * next call asks for the same page again.
  */
 private int ScrollerPage;
 private RecyclerView ListRecycler2;
 /**
  * May hold one null entry at loadIndex while a load-more is waiting for its delay.
  */
 private List<AnalysisItem> ListItems2;
 private AnalysisAdapter ListAdapter2;
 /**
  * Position of the null placeholder added by onLoadMore; loadNextPage treats -1 as nothing to
  * remove.
  */
 private int loadIndex;

 /**
  * Becomes true when a page comes back as an empty array. loadNextPage then sends nothing until a
  * refresh sets it false.
  */
 private boolean isLastPage;
 /**
  * True until the second tab is first opened; only that first click fetches page 1.
  */
 private boolean firstLoad;
 /***************************************************************************/
 //・・・・・・・・・･・・・・・・・・Create View Function・・・・・・・・・･・・・・・・・・・・・・/
 /***************************************************************************/
 @Override
 public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
  // The layout holds both the content (body, toolbar) and the access message panel; one of them is
  // hidden below.
  View view = inflater.inflate(R.layout.fragment_3, container, false);
   /*===================================================================
   ・・ 1.View Binding
   ===================================================================*/
  FrameLayout FrBuyAcc;
  // Panel shown instead of body and toolbar when accessState is not "T".
  FrBuyAcc = view.findViewById(R.id.FrLayoutBuyAcc);
  TextView txt_msg = view.findViewById(R.id.IncShowMsg_TxtMsg);
  Button btn_ok = view.findViewById(R.id.IncShowMsg_BtnOk);
  Button btn_login = view.findViewById(R.id.IncShowMsg_BtnLogin);
  LinearLayout body = view.findViewById(R.id.RelBody_Fr3);
  RelativeLayout toolbar = view.findViewById(R.id.RelToolbar_Fr3);

  FilterLayout = view.findViewById(R.id.RelMainTab3_ActFilters);
  TabB = view.findViewById(R.id.TabB_Frg3);
  TabFaraB = view.findViewById(R.id.TabFaraB_Frg3);
  FaraB_SwipeRefresh = view.findViewById(R.id.Swipe2_Frg3);

  // Starts false, so the first FilterAction tap shows WeekList.
  MenuOpen=false;
  RelativeLayout FilterAction = view.findViewById(R.id.RelSelectFilter_ActFilter);
  LoadingTabPanel = view.findViewById(R.id.RelLoadingTab3_ActFilters);

  WeekList = view.findViewById(R.id.LinWeekListTab3_ActFilters);
  SelectedWeekText = view.findViewById(R.id.TxtSelectWeek_ActFilters);
  Txt1=view.findViewById(R.id.Txt1_ActFilter);
  Txt2=view.findViewById(R.id.Txt2_ActFilter);
  Txt3=view.findViewById(R.id.Txt3_ActFilter);
  Txt4=view.findViewById(R.id.Txt4_ActFilter);
  ListFilterRecycler=view.findViewById(R.id.Recycler_ActFilters);

   //ScrollerView
   ListItems2 = new ArrayList<>();
   // Paging starts with no placeholder and no page loaded; ScrollerPage 0 makes the first request
   // ask for pageno=1.
   loadIndex=-1;
   ScrollerPage=0;
   isLastPage=false;
   firstLoad=true;
   ListRecycler2=view.findViewById(R.id.RecyclerTahlil_FilterGram);
   ListRecycler2.setLayoutManager(new LinearLayoutManager(getContext()));
   ListAdapter2= new AnalysisAdapter(ListItems2,getContext(),ListRecycler2);
   ListRecycler2.setAdapter(ListAdapter2);
   // Switches to the analysis list. Only the first click starts the spinner and loads page 1;
   // later clicks only change visibility and colours.
   TabFaraB.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     TabB.setBackgroundColor(getContext().getResources().getColor(R.color.white));
     TabFaraB.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
     FaraB_SwipeRefresh.setVisibility(View.VISIBLE);
     FilterLayout.setVisibility(View.GONE);
     if(firstLoad)
     {
      FaraB_SwipeRefresh.setRefreshing(true);
      firstLoad=false;
      loadNextPage(getContext());
     }

    }
   });
   // Switches back to the filter list without reloading it.
   TabB.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     TabFaraB.setBackgroundColor(getContext().getResources().getColor(R.color.white));
     TabB.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
     FaraB_SwipeRefresh.setVisibility(View.GONE);
     FilterLayout.setVisibility(View.VISIBLE);
    }
   });


   // Nulls are replaced by "" so the equals calls below cannot throw on these two fields.
   if (UserSession.stateSahm==null) UserSession.stateSahm="";
   if (UserSession.stateMarket==null) UserSession.stateMarket="";
   // "T": show the content, "F": a subscription is needed, "": a login is needed
   String accessState;
   // With stateSahm "F", access depends on loginState "T" and a non-empty userName; any other
   // stateSahm is decided by stateMarket alone.
   if (UserSession.stateSahm.equals("F"))
   {
    // A null loginState counts as not logged in and leads to the login prompt.
    if (UserSession.loginState != null) {
     // For example, loginState "T" with userName "" gives "", so the login prompt is shown.
     if (UserSession.loginState.equals("T") && !UserSession.userName.equals("")) {
      accessState = "T";
     } else {
      accessState = "";
     }
    }
    else {
     accessState = "";
    }

   }else {
    // For example, stateSahm "" with stateMarket "F" gives "F", the subscription message.
    if (UserSession.stateMarket.equals("T"))
    {
     accessState = "T";
    }
    else if (UserSession.stateMarket.equals("F")){
     accessState = "F";
    }
    else
    {
     accessState = "";
    }
   }

   // All filter and paging setup happens only in this branch, so without access fetchCheck is
   // never called.
   if (accessState.equals("T"))
   {
    body.setVisibility(View.VISIBLE); toolbar.setVisibility(View.VISIBLE);
    // Each tap flips the menu between shown and hidden and keeps MenuOpen in step.
    FilterAction.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      if(!MenuOpen)
      {
       WeekList.setVisibility(View.VISIBLE);
       MenuOpen=true;
      }else
      {
       WeekList.setVisibility(View.GONE);
       MenuOpen=false;
      }
     }
    });
    // Container that receives the generated menu entries and their dividers.
    LinearLayout WeekListItems= view.findViewById(R.id.ListWeekTab3_Frg3);

    //----------Filter types: title, request code and column headers
    int TableSize=9;
    int TableRow=11;
    int TableColumn=8;
    WeekTable=new String[TableRow][TableColumn];
    WeekTable[1][1]="بیشترین ارزش در صف خرید";
    WeekTable[1][2]="1";
    WeekTable[1][3]="نماد";
    WeekTable[1][4]="حجم تقاضا";
    WeekTable[1][5]="آخرین معامله";
    WeekTable[1][6]="قیمت پایانی";
    WeekTable[2][1]="بیشترین ارزش در صف فروش";
    WeekTable[2][2]="2";
    WeekTable[2][3]="نماد";
    WeekTable[2][4]="حجم عرضه";
    WeekTable[2][5]="آخرین معامله";
    WeekTable[2][6]="قیمت پایانی";
    WeekTable[3][1]="بیشترین حجم معامله";
    WeekTable[3][2]="4";
    WeekTable[3][3]="نماد";
    WeekTable[3][4]="حجم تقاضا";
    WeekTable[3][5]="آخرین معامله";
    WeekTable[3][6]="قیمت پایانی";
    WeekTable[4][1]="بیشترین درصد افزایش";
    WeekTable[4][2]="5";
    WeekTable[4][3]="نماد";
    WeekTable[4][4]="بیشترین درصد افزایش";
    WeekTable[4][5]="آخرین معامله";
    WeekTable[4][6]="قیمت پایانی";
    WeekTable[5][1]="بیشترین درصد کاهش";
    WeekTable[5][2]="6";
    WeekTable[5][3]="نماد";
    WeekTable[5][4]="بیشترین درصد کاهش";
    WeekTable[5][5]="آخرین معامله";
    WeekTable[5][6]="قیمت پایانی";
    WeekTable[6][1]="بیشترین خرید حقوقی";
    WeekTable[6][2]="8";
    WeekTable[6][3]="نماد";
    WeekTable[6][4]="حجم خرید حقوقی";
    WeekTable[6][5]="آخرین معامله";
    WeekTable[6][6]="قیمت پایانی";
    WeekTable[7][1]="بیشترین فروش حقوقی";
    WeekTable[7][2]="9";
    WeekTable[7][3]="نماد";
    WeekTable[7][4]="حجم فروش حقوقی";
    WeekTable[7][5]="آخرین معامله";
    WeekTable[7][6]="قیمت پایانی";
    WeekTable[8][1]="بیشترین خرید حقیقی";
    WeekTable[8][2]="10";
    WeekTable[8][3]="نماد";
    WeekTable[8][4]="حجم خرید حقیقی";
    WeekTable[8][5]="آخرین معامله";
    WeekTable[8][6]="قیمت پایانی";
    WeekTable[9][1]="بیشترین فروش حقیقی";
    WeekTable[9][2]="11";
    WeekTable[9][3]="نماد";
    WeekTable[9][4]="حجم فروش حقیقی";
    WeekTable[9][5]="آخرین معامله";
    WeekTable[9][6]="قیمت پایانی";


    // List and adapter are created before fetchCheck, so the delayed loadFilterItems finds them
    // set.
    Filter_ItemList = new ArrayList<>();
    ListFilterRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    Filter_Adapter =new FilterAdapter(Filter_ItemList,getContext(),ListFilterRecycler);
    ListFilterRecycler.setAdapter(Filter_Adapter);
     // Starts the chain: CheckListener stores checkPrefix, then loads filter "1" 300 ms later; a
     // failure retries after 3 s.
     fetchCheck(getContext());
    // One entry per table row plus a 1-pixel divider after each, so WeekListItems gets 18
    // children.
    for (int i=1;i<=TableSize;i++)
    {
     TextView mText = new TextView(getContext());
     mText.setText(TextFormatter.format((WeekTable[i][1])));
     // The view id equals the table row, 1 to 9.
     mText.setId(i);
     //Make TextView 's dimension
     mText.setWidth(195);
     mText.setHeight(75);
     mText.setTextColor(getResources().getColor(R.color.black));
     mText.setTextSize(15);
     mText.setGravity(Gravity.CENTER);
     mText.setTypeface(null, Typeface.BOLD);
     // The font file is loaded from assets again for each of the nine entries.
     Typeface weeklyfont=Typeface.createFromAsset(getResources().getAssets(),"sans.ttf");
     mText.setTypeface(weeklyfont);
     // Copied to a final local so each click listener keeps its own row.
     final int row=i;
     mText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // Closes the menu, shows the chosen title and headers, and shows the loading panel until
       // loadFilterItems gets a parsed reply.
       MenuOpen=false;
       WeekList.setVisibility(View.GONE);
       SelectedWeekText.setText(TextFormatter.format(WeekTable[row][1]));
         Txt1.setText(WeekTable[row][3]);
         Txt2.setText(WeekTable[row][4]);
         Txt3.setText(WeekTable[row][5]);
         Txt4.setText(WeekTable[row][6]);
       LoadingTabPanel.setVisibility(View.VISIBLE);
         // Column 2 holds the code, e.g. row 3 sends "4".
         loadFilterItems(getContext(),WeekTable[row][2]);
      }
     });
     WeekListItems.addView(mText);
     // Divider line of height 1 in the BgDropDown colour.
     TextView txtLine=new TextView(getContext());
     txtLine.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
     txtLine.setHeight(1);
     txtLine.setBackgroundColor(getResources().getColor(R.color.BgDropDown));
     WeekListItems.addView(txtLine);
    }
    // Pull-to-refresh drops every loaded item and paging state, so the list restarts at pageno=1.
    FaraB_SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
     @Override
     public void onRefresh()
     {
      // Resets paging and loads page 1 again into the empty list.
      ScrollerPage=0;
     isLastPage=false;
      ListRecycler2.removeAllViews();
      ListItems2.clear();
      ListAdapter2.notifyDataSetChanged();
      loadNextPage(getContext());
     }
    });

    // Appends a null entry and records its position; after 2 s loadNextPage removes it and asks
    // for the next page. For example, with 20 items the null sits at index 20 and loadIndex
    // becomes 20.
    ListAdapter2.setOnLoadMoreListener(new OnLoadMoreListener()
    {
     @Override
     public void onLoadMore()
     {
      ListItems2.add(null);
      loadIndex=ListItems2.size()-1;
      ListAdapter2.notifyItemInserted(loadIndex);
      // The try inside the delayed run catches any exception thrown by loadNextPage, so nothing
      // escapes to the Handler.
      new Handler().postDelayed(new Runnable() {
       @Override
       public void run() {
        try {
         loadNextPage(getContext());
        }catch (Exception ex){ex.printStackTrace();}
       }
      }, 2000);

     }
    });

   }
   else
   {
    // Without access, body and toolbar are hidden and the message panel is shown in their place.
    body.setVisibility(View.GONE); toolbar.setVisibility(View.GONE); FrBuyAcc.setVisibility(View.VISIBLE);
    if (accessState.equals("F"))
    {
     // Subscription case: the login button is hidden and OK opens activity_account_list.
     txt_msg.setText("این بخش نیاز به اشتراک فعال دارد.حساب کاربری شما اشتراک فعال ندارد.لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");
     btn_login.setVisibility(View.GONE);
     btn_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       Intent i = new Intent(getContext(), activity_account_list.class);
       startActivity(i);
      }
     });
    }
    else
    {
     // Login case: OK is relabelled for signup and the login button is shown as well.
     txt_msg.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . اگر حساب کاربری ندارید ثبت نام نمایید");
     btn_ok.setText("ثبت نام");
     btn_login.setVisibility(View.VISIBLE);
     btn_ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // If firstFragment was never added, the current fragment is hidden and firstFragment is
       // added to main_container with tag "1". Otherwise MainFragment switches its inner view to
       // signupFragment and the activity shows firstFragment.
       if (! activity_main.firstAdded)
       {
        FragmentTransaction fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.hide(activity_main.currentFragment);
        fragTransact.commit();
        fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.add(R.id.main_container, activity_main.firstFragment,"1");
        fragTransact.commit();
        activity_main.firstAdded =true;
       }
       else
       {
        FragmentTransaction fragTransact = MainFragment.fragmentManager.beginTransaction();
        fragTransact.hide(MainFragment.currentFragment);
        fragTransact.commit();
        fragTransact=MainFragment.fragmentManager.beginTransaction();
        fragTransact.show(MainFragment.signupFragment);
        fragTransact.commit();

        fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.hide(activity_main.currentFragment);
        fragTransact.show(activity_main.firstFragment);
        fragTransact.commit();
       }
       // The static current-fragment references are updated so later switches hide the right
       // fragments.
       activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
       activity_main.currentFragment=activity_main.firstFragment;
       MainFragment.currentFragment=MainFragment.signupFragment;

      }
     });
     btn_login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       // Same flow as the signup button, but it ends on loginFragment instead of signupFragment.
       if (! activity_main.firstAdded)
       {
        FragmentTransaction fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.hide(activity_main.currentFragment);
        fragTransact.commit();
        fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.add(R.id.main_container, activity_main.firstFragment,"1");
        fragTransact.commit();
        activity_main.firstAdded =true;
       }
       else
       {
        FragmentTransaction fragTransact = MainFragment.fragmentManager.beginTransaction();
        fragTransact.hide(MainFragment.currentFragment);
        fragTransact.commit();
        fragTransact=MainFragment.fragmentManager.beginTransaction();
        fragTransact.show(MainFragment.loginFragment);
        fragTransact.commit();

        fragTransact=activity_main.fragmentManager.beginTransaction();
        fragTransact.hide(activity_main.currentFragment);
        fragTransact.show(activity_main.firstFragment);
        fragTransact.commit();
       }
       activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);
       activity_main.currentFragment=activity_main.firstFragment;
       MainFragment.currentFragment=MainFragment.loginFragment;

      }
     });
    }
   }
   /*===================================================================
   ・・ 3.Return View
   ===================================================================*/
  return view;

 }

 /**
  * Clears the shown rows, then requests checkPrefix followed by the type code. Each reply object
  * is mapped to a FilterItem by the fields of that type. On error, PageErrorListener retries the
  * same type after 3 s.
  */
 void loadFilterItems(final Context context, final String type)
 {
  Filter_ItemList.clear();
  ListFilterRecycler.removeAllViews();
  Filter_Adapter.notifyDataSetChanged();
  // checkPrefix comes from CheckListener; the code from WeekTable column 2 is appended, e.g. type
  // "4" gives checkPrefix+"4".
  String URl = checkPrefix+type;
  JsonArrayRequest jsonArrayRequest= new JsonArrayRequest(URl,
    new Response.Listener<JSONArray>()
    {
     @Override
     public void onResponse(JSONArray response)
     {
      try {
       String Name,Value,LastTrade,FinalPrice,Status;
       // An empty array adds no rows but still refreshes the adapter and hides the loading panel.
       int responseCount = response.length();
       if (responseCount > 0) {
        for (int z = 0; z < responseCount; z++) {
         JSONObject mainObjectJson = response.getJSONObject(z);
         // Integer.parseInt runs once per object; a non-numeric type throws, is caught below, and
         // the loading panel stays visible.
         switch (Integer.parseInt(type))
         {
          //BuyQueue
          case 1:
           Name = mainObjectJson.getString("Name");
           // Type 1 shows the best bid quantity and type 2 the best ask quantity; type 4 uses
           // TradesQuantity, and types 5 to 11 read "Value".
           Value = mainObjectJson.getString("BestBidQuantity");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //SellQueue
          case 2:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("BestAskQuantity");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //TradeVolume
          case 4:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("TradesQuantity");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestRise
          case 5:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestFall
          case 6:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestBuyLegal
          case 8:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestSellLegal
          case 9:
           Name = mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestBuyReal
          case 10:
           Name= mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          //HighestSellReal
          case 11:
           Name= mainObjectJson.getString("Name");
           Value = mainObjectJson.getString("Value");
           LastTrade= mainObjectJson.getString("LastTradePrice");
           FinalPrice= mainObjectJson.getString("FinalPrice");
           Status= "";
           break;
          // An unknown code still adds a row, with every field "".
          default:
           Name = "";
           Value = "";
           LastTrade = "";
           FinalPrice = "";
           Status = "";
           break;

         }

         // Status is "" for every type.
         Filter_ItemList.add(new FilterItem(Name,Value,LastTrade,FinalPrice,Status));
        }
       }
       // Notified once after all rows are added.
       Filter_Adapter.notifyDataSetChanged();
       LoadingTabPanel.setVisibility(View.GONE);
      } catch (Exception ex) {ex.printStackTrace();
      }
     }
    }
    , new PageErrorListener(this, context, type));
  RequestQueues.getInstance(context).addToRequestQueue(jsonArrayRequest);
 }

 /**
  * Package-visible so CheckListener can set it. It is null until a reply with at least one object
  * arrives, and "" if that object has no "check".
  */
 String checkPrefix;
 /**
  * POSTs user_name, token and body from UserSession to marketEndpoint with "action=filter".
  * CheckListener handles the reply; FilterErrorListener shows a toast and calls this again through
  * FilterRetryRunnable after 3 s, with no limit on tries.
  */
 void fetchCheck(final Context context) {
  try {
   String URL = MyService.marketEndpoint+"action=filter";
   Log.d("fdjdkd",URL);
   //Request a string response from the provided URL.
   StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
     new CheckListener(this, context)
     , new FilterErrorListener(this, context)) {
    //Pass request parameters
    @Override
    protected Map<String, String> getParams() {
     // Volley calls getParams when it builds the request body, so the values are read from
     // UserSession at that time.
     HashMap<String, String> map = new HashMap<>();
     map.put("user_name", UserSession.userName);
     map.put("token", UserSession.token);
     map.put("body", UserSession.body);
     return map;
    }
   };
   //Add the request to the RequestQueue.
   RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
  } catch (Exception ex) {ex.printStackTrace();}
 }
 /**
  * Decoded body of the most recent page reply.
  */
 private String Response3;

 /**
  * Called by the first click on the second tab, by pull-to-refresh, and by load-more after its 2 s
  * delay.
  */
 private void loadNextPage(final Context context)
 {
  try {
   // -1 means no placeholder; one added to an empty list sits at position 0.
   if(loadIndex !=-1)
   {
    ListItems2.remove(loadIndex);
    ListAdapter2.notifyItemRemoved(loadIndex);
   }
  }catch (Exception ex){ex.printStackTrace();}

  // After an empty page nothing is requested, though the placeholder above is still removed.
  if(!isLastPage)
  {
   try {
    // For example, after a refresh ScrollerPage goes from 0 to 1 and pageno=1 is requested.
    ScrollerPage = ScrollerPage + 1;
    String URl = MyService.codalEndpoint + "action=filter_gram&pageno=" + ScrollerPage;
    Log.d("fsdjfkds", URl);
    StringRequest stringRequest2 = new StringRequest(Request.Method.POST, URl,
      new Response.Listener<String>() {
       @Override
       public void onResponse(String response) {
        try {
         // Re-encoded as ISO-8859-1 bytes and decoded as UTF-8, as CheckListener does.
         Response3 = new String(response.getBytes("ISO-8859-1"), "UTF-8");
         Log.d("fsdjfkds","Data: "+Response3);
         JSONArray Data = new JSONArray(Response3);
         int responseCount = Data.length();
         // For example, page 5 answering [] sets isLastPage, so the next load-more sends nothing.
         if (responseCount>0)
         {
          isLastPage=false;
         }
         else
         {
          isLastPage=true;
         }
         // Declared outside the loop, so a row missing a field keeps the previous row's value for
         // it ("" on the first row). picUrl2 is always sent as "".
         String id="",title="",sal="",picUrl="",picUrl2="";
         if (responseCount > 0)
         {
          for (int i = 0; i < responseCount; i++)
          {
           JSONObject mainObjectJson = Data.getJSONObject(i);
           try {
            id= mainObjectJson.getString("id");
            title= mainObjectJson.getString("title");
            sal= mainObjectJson.getString("sal");
            picUrl= mainObjectJson.getString("pic_url");
            }catch (Exception ex){ex.printStackTrace();}
           // Third and fifth AnalysisItem arguments are always "".
           ListItems2.add(new AnalysisItem(id,title,"",sal,"",picUrl,picUrl2));
           // Notified after each added row.
           ListAdapter2.notifyDataSetChanged();
           }
          }
         // Stops the refresh spinner after any parsed reply, empty or not.
         FaraB_SwipeRefresh.setRefreshing(false);
         }catch (Exception ex){ex.printStackTrace();
          // a broken page is handled as a failed one
          ScrollerPage--;
          // Same message as on a network error, taken from the ErrorMsg string resource.
          Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
          FaraB_SwipeRefresh.setRefreshing(false);
         }
        }
      }
      , new Response.ErrorListener() {
       @Override
       public void onErrorResponse(VolleyError error) {
        // the failed page is requested again on retry or reload
        ScrollerPage--;
        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
        FaraB_SwipeRefresh.setRefreshing(false);
       }
      }) {
     //Pass request parameters
     @Override
     protected Map<String, String> getParams() {
      // Same form fields as in fetchCheck.
      HashMap<String, String> map = new HashMap<>();
      map.put("user_name", UserSession.userName);
      map.put("token", UserSession.token);
      map.put("body", UserSession.body);
      return map;
     }
    };
    //Add the request to the RequestQueue.
    RequestQueues.getInstance(context).addToRequestQueue(stringRequest2);
    // Runs right after the request is queued, not when its reply arrives.
    ListAdapter2.setLoading(false);
    ListAdapter2.notifyDataSetChanged();
   } catch (Exception ex) {ex.printStackTrace();}

  }
 }

}
