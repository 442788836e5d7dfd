/*
 * Shows the daily trading history of the symbol whose code is held in activity_show_sahm.isinCode,
 * over a date range picked with Persian date pickers. When the view is created, it posts the
 * session user name, token and body to the market endpoint and keeps the "check" field of the
 * first returned object as the base URL for price queries. Tapping search checks that both dates
 * are picked and in order, clears the list and calls loadPrices, which appends one HistoryItem for
 * each returned day. Searching relies on that first request having finished, because checkUrl is
 * null until then and concatenation would then begin the URL with "null".
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.adapter.HistoryAdapter;
import com.pelreno.app.model.HistoryItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.PersianDate;
import com.pelreno.app.utils.QueryBuilder;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    /**
     * Base URL for price queries, filled in by loadHistory's response; loadPrices appends the
     * query string to it.
     */
    String checkUrl;
    String responseBody;
    /**
     * One instance is shared by both date pickers and by loadPrices, and each of them sets a date
     * on it and reads the fields straight back.
     */
    PersianDate persianDate;
    private HistoryAdapter historyAdapter;
    private List<HistoryItem> historyItems;
    private RecyclerView historyList;
    TextView startDateView,endDateView;
    RelativeLayout searchLayout;
    /**
     * Range bounds as year-month-day text, built by the pickers from the values read back from
     * persianDate. Both stay empty until a picker has been used.
     */
    String startDate="",endDate="";
    LinearLayout progressLayout;
    TextView emptyView;

    /**
     * Fetches the base URL for price requests with a POST whose form fields come from getParams. A
     * failure only shows a toast. An empty array or a missing "check" field leaves checkUrl
     * unchanged.
     */
    private void loadHistory(final Context context){
        try{
            final String historyUrl= MyService.marketEndpoint +"action=history";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, historyUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // The string is turned back into its ISO-8859-1 bytes and read
                                // again as UTF-8, so multibyte text that was decoded as Latin-1
                                // comes out right.
                                responseBody = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                                JSONArray jsonArray=new JSONArray(responseBody);
                                if(jsonArray.length()>0){
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    try {
                                        checkUrl=jsonObject.getString("check");
                                        Log.d("lskfiisxljdd",checkUrl);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Credentials are read from the static UserSession fields when Volley builds
                    // the request body, not when the request object is created.
                    params.put("user_name",UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("body",UserSession.body);

                    return params;
                }
            };

            RequestQueues.getInstance(context).addToRequestQueue(stringRequest);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the daily prices for the current symbol and range and appends them to historyItems.
     * The URL is checkUrl followed by what QueryBuilder builds from the symbol code, startDate and
     * endDate. A failed request shows a toast and adds nothing.
     */
    private void loadPrices(Context context){
        String query= QueryBuilder.build(activity_show_sahm.isinCode,startDate,endDate);
        String URL =checkUrl+query;
        Log.d("fpdoicipods", "add: "+URL );
        JsonArrayRequest request = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try{
                            // The response is copied into a new JSONArray. Each field is first
                            // stored in an array at index i and then passed to HistoryItem in
                            // constructor order, with an empty string in second place and false in
                            // last place.
                            JSONArray jsonArray=new JSONArray(""+response);
                            String[] changes = new String[jsonArray.length()];
                            String[] changesPercent= new String[jsonArray.length()];
                            String[] closes= new String[jsonArray.length()];
                            String[] closingYeds= new String[jsonArray.length()];
                            String[] firsts= new String[jsonArray.length()];
                            String[] highs= new String[jsonArray.length()];
                            String[] lasts= new String[jsonArray.length()];
                            String[] lows= new String[jsonArray.length()];
                            String[] quantities= new String[jsonArray.length()];
                            String[] sinces= new String[jsonArray.length()];
                            String[] tradedCounts= new String[jsonArray.length()];
                            String[] values= new String[jsonArray.length()];
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                changes[i]=jsonObject.getString("Change");
                                changesPercent[i]=jsonObject.getString("ChangePrecent");
                                closes[i]=jsonObject.getString("Close");
                                closingYeds[i]=jsonObject.getString("ClosingYd");
                                firsts[i]=jsonObject.getString("First");
                                highs[i]=jsonObject.getString("High");
                                lasts[i]=jsonObject.getString("Last");
                                lows[i]=jsonObject.getString("Low");
                                quantities[i]=jsonObject.getString("Quantity");
                                // "/Date(millis+zone)/" -> seconds
                                String tempSince=jsonObject.getString("Since").split("\\+")[0].replace("/Date(","");
                                // Example: "/Date(1700000000000+0000)/" splits to
                                // "/Date(1700000000000", the prefix is removed, and dropping the
                                // last three digits leaves seconds "1700000000". Fewer than three
                                // digits makes substring throw, and the catch then ends the loop,
                                // keeping the rows added so far and leaving the progress layout
                                // showing.
                                String cutNumber=tempSince.substring(0,tempSince.length()-3);
                                String date=  DateConverter.convert(Long.parseLong(cutNumber));
                                // DateConverter's result is read as day-month-year: p[0] is the
                                // day, p[1] the month and p[2] the year. These go into
                                // persianDate.setDate, and the fields read back are joined with
                                // slashes.
                                String[] p=date.split("-");
                                int y=Integer.parseInt(p[2]);
                                int m=Integer.parseInt(p[1]);
                                int d=Integer.parseInt(p[0]);
                                persianDate.setDate(y,m,d);
                                sinces[i]=persianDate.getYear()+"/"+persianDate.getMonth()+"/"+persianDate.getDay();
                                tradedCounts[i]=jsonObject.getString("TradedCount");
                                values[i]=jsonObject.getString("Value");
                                historyItems.add(new HistoryItem(changes[i],"",changesPercent[i],closes[i],closingYeds[i],firsts[i],highs[i],
                                        lasts[i],lows[i],quantities[i],sinces[i],tradedCounts[i],values[i],false));
                                // The adapter is notified after each row is appended, not once
                                // after the loop.
                                historyAdapter.notifyDataSetChanged();
                            }
                            // A zero-length array shows the empty message, and the progress layout
                            // is hidden in either case.
                            if(jsonArray.length()<1){emptyView.setVisibility(View.VISIBLE);}
                            progressLayout.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path also hides the progress layout, so the spinner does not
                        // stay up after a failed request, and the list stays empty.
                        progressLayout.setVisibility(View.GONE);
                        Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
                    }
                });
        RequestQueues.getInstance(context).addToRequestQueue(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fr2_act_show_sahm,container,false);

        // The same list object is handed to the adapter, so filling it in loadPrices and clearing
        // it in the search both change what is shown once the adapter is notified.
        historyItems=new ArrayList<HistoryItem>();
        historyList=(RecyclerView)view.findViewById(R.id.RecyclerHistory_Fr2ActShowSahm);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        historyList.setLayoutManager(linearLayoutManager);
        historyAdapter=new HistoryAdapter(historyItems,getContext(),historyList);
        historyList.setAdapter(historyAdapter);
        persianDate=new PersianDate();

        searchLayout=(RelativeLayout)view.findViewById(R.id.RelSearch_Fr2ActShowSahm);
        startDateView=(TextView)view.findViewById(R.id.TxtDateOne_Fr2ActShowSahm);
        endDateView=(TextView)view.findViewById(R.id.TxtDateTwo_Fr2ActShowSahm);
        final LinearLayout dateLinOne=(LinearLayout)view.findViewById(R.id.LinDateOne_Fr2ActShowSahm);
        final  LinearLayout dateLinTwo=(LinearLayout)view.findViewById(R.id.LinDateTwo_Fr2ActShowSahm);

        progressLayout=(LinearLayout)view.findViewById(R.id.LinProgBar_Frg2ActShowSahm);
        emptyView=(TextView)view.findViewById(R.id.TxtEmpty_Fr2ActShowSahm);

        // Started at once so that checkUrl can arrive before the first search.
        loadHistory(getContext());
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String tDateOne=startDateView.getText().toString();
                String tDateTwo=endDateView.getText().toString();

                // Displayed text equal to 0000/00/00 counts as not picked. Any other text is taken
                // to mean that the pickers have run and set startDate and endDate.
                if(!tDateOne.equals("0000/00/00") && !tDateTwo.equals("0000/00/00")){
                    // compare the selected dates
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The stored year-month-day strings are parsed here, not the displayed text.
                    // If a parse fails, the error is printed and that date stays null.
                    Date dateOne = null;
                    Date dateTwo = null;
                    try {
                        dateOne = sdf.parse(startDate);
                        dateTwo = sdf.parse(endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Seconds are made by dropping the last three digits of the millisecond
                    // string, so 1700000000000 becomes 1700000000.
                    String dateOneMillis=""+dateOne.getTime();
                    String dateTwoMillis=""+dateTwo.getTime();
                    String dateOneSecondsText=dateOneMillis.substring(0,dateOneMillis.length()-3);
                    String dateTwoSecondsText=dateTwoMillis.substring(0,dateTwoMillis.length()-3);
                    long dateOneSeconds= Long.parseLong(dateOneSecondsText);
                    long dateTwoSeconds=Long.parseLong(dateTwoSecondsText);
                    // The displayed dates, with slashes removed, must both parse to positive
                    // numbers; for example, 1402/5/9 gives 140259.
                    String dateOneDigits=tDateOne.replaceAll("/","");
                    String dateTwoDigits=tDateTwo.replaceAll("/","");
                    int dateOneNumber=Integer.parseInt(dateOneDigits);
                    int dateTwoNumber=Integer.parseInt(dateTwoDigits);
                    if(dateOneNumber > 0 && dateTwoNumber >0){
                        // Equal dates pass, so a one-day range is allowed; a start after the end
                        // only shows a toast.
                        if(dateTwoSeconds>=dateOneSeconds){
                            emptyView.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                            // Old rows are cleared and the adapter notified before the new
                            // request, so results from an earlier range are not mixed in. The
                            // progress layout stays visible until loadPrices hides it.
                            historyItems.clear();
                            historyAdapter.notifyDataSetChanged();
                            historyList.removeAllViewsInLayout();
                            loadPrices(getContext());
                        }else {
                            Toast.makeText(getContext(),"تاریخ ابتدا نمی تواند بزرگتر از تاریخ انتها باشد",Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getContext(),"لطغا تاریخ ابتدا و انتهای تاریخچه را انتخاب نمایید",Toast.LENGTH_LONG).show();
                    }

                }else {
                    Toast.makeText(getContext(),"لطغا تاریخ ابتدا و انتهای تاریخچه را انتخاب نمایید",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens a dark Persian date picker preset to today. The picked month is zero-based, hence
        // the +1 before it is stored or shown.
        dateLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianCalendar persianCalendar = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog
                        .newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                String y = "" + year;
                                String m = "" + (monthOfYear + 1);
                                String d = "" + dayOfMonth;
                                persianDate.setPersianDate(year, (monthOfYear + 1), dayOfMonth);
                                String yy = "" + persianDate.getYear();
                                String mm = "" + persianDate.getMonth();
                                String dd = "" + persianDate.getDay();
                                // The view shows the picker's own y/m/d, while startDate keeps the
                                // values read back after setPersianDate. The search checks
                                // the view text but queries with startDate.
                                startDate = yy + "-" + mm + "-" + dd;
                                startDateView.setText(y + "/" + m + "/" + d);
                            }
                        }, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                datePickerDialog.setThemeDark(true);
                datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
            }
        });

        // Works like the start picker but fills endDate and endDateView. Both dialogs use the tag
        // tpd on the activity's framework fragment manager.
        dateLinTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianCalendar persianCalendar = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog
                        .newInstance(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                String y = "" + year;
                                String m = "" + (monthOfYear + 1);
                                String d = "" + dayOfMonth;
                                persianDate.setPersianDate(year, (monthOfYear + 1), dayOfMonth);
                                String yy = "" + persianDate.getYear();
                                String mm = "" + persianDate.getMonth();
                                String dd = "" + persianDate.getDay();
                                endDate = yy + "-" + mm + "-" + dd;
                                endDateView.setText(y + "/" + m + "/" + d);
                            }
                        }, persianCalendar.getPersianYear(), persianCalendar.getPersianMonth(), persianCalendar.getPersianDay());
                datePickerDialog.setThemeDark(true);
                datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
            }
        });


        return view;
    }
}
