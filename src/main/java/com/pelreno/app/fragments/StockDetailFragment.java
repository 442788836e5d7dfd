/*
 * Shows statistics for one stock over a date range the user picks. onCreateView binds the layout's
 * text views and date rows and wires three click handlers. Two of them open Persian date pickers
 * that store each picked date twice: as shown text and as a dash-separated string in fromDate or
 * toDate. The search row validates both dates and calls fetchData, which posts the range, the
 * stock code from activity_show_sahm and the session fields to the stats endpoint.
 * StockResponseListener then fills the bound views through this class's package-visible fields,
 * while the error listener only hides the progress bar.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.utils.PersianDate;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fields are package-visible so StockResponseListener can write to them; they stay null until
 * onCreateView has run.
 */
public class StockDetailFragment extends Fragment {
    TextView avgLastTradeView;
    TextView avgPaymentView;
    TextView avgTradeValueView;
    TextView avgTradeVolumeView;
    TextView largerLastTradeView;
    TextView largerPaymentView;
    TextView largerVolumeView;
    TextView dayPlusView;
    TextView dayNativeView;
    TextView dayFixView;
    TextView totalTradeValueView;
    TextView totalTradeVolumeView;
    TextView stateView;
    LinearLayout progressLayout;
    TextView emptyView;
    RelativeLayout largerLastTradeDateRow;
    RelativeLayout largerPaymentDateRow;
    RelativeLayout largerVolumeDateRow;
    RelativeLayout dayPlusDateRow;
    RelativeLayout dayNativeDateRow;
    RelativeLayout dayFixDateRow;
    RelativeLayout searchLayout;
    TextView dateOneView;
    TextView dateTwoView;
    PersianDate persianDate;
    /**
     * Set by StockResponseListener to the re-decoded response text; this class never reads it.
     */
    String responseBody;
    /**
     * Both dates start empty and change only in the pickers' onDateSet, which stores the values
     * PersianDate reports joined by dashes.
     */
    String fromDate="";
    String toDate="";
    /**
     * Queues one asynchronous POST whose reply goes to StockResponseListener, so this returns
     * before any view changes. An exception while building or queuing is only printed, and the
     * progress layout stays as the caller set it.
     */
    private void fetchData(final Context context) {
        try{
            String endPoint=MyService.statsEndpoint+"action=show";
            Log.d("fodiopds",endPoint);
            StringRequest postRequest = new StringRequest(Request.Method.POST, endPoint,
                    new StockResponseListener(this,context),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure: hides the spinner that the search click
                            // showed and shows the generic error string.
                            progressLayout.setVisibility(View.GONE);
                            Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", UserSession.userName);
                    params.put("fr", fromDate);
                    params.put("to",toDate);
                    params.put("isin", activity_show_sahm.isinCode);
                    params.put("token", UserSession.token);
                    params.put("body", UserSession.body);
                    Log.d("ddddpcposdip","from: "+fromDate+" to: "+toDate);
                    return params;
                }
            };
            RequestQueues.getInstance(context).addToRequestQueue(postRequest);
            Log.d("fpdoicipods","user_name: "+UserSession.userName);
            Log.d("fpdoicipods","fr: "+fromDate);
            Log.d("fpdoicipods","to: "+toDate);
            Log.d("fpdoicipods","isin: "+activity_show_sahm.isinCode);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr5_act_show_sahm, container, false);
        persianDate=new PersianDate();
        progressLayout=(LinearLayout) view.findViewById(R.id.LinProgBar_Frg5ActShowSahm);
        emptyView=(TextView) view.findViewById(R.id.TxtEmpty_Fr5ActShowSahm);
        avgLastTradeView=(TextView) view.findViewById(R.id.TxtB1R1F1);
        avgPaymentView=(TextView) view.findViewById(R.id.TxtB1R2F1);
        TextView avgPaymentStateView=(TextView) view.findViewById(R.id.TxtB1R2F2);
        avgTradeValueView=(TextView) view.findViewById(R.id.TxtB1R3F1);
        TextView avgTradeValueStateView=(TextView) view.findViewById(R.id.TxtB1R3F2);
        avgTradeVolumeView=(TextView) view.findViewById(R.id.TxtB1R4F1);
        TextView avgTradeVolumeStateView=(TextView) view.findViewById(R.id.TxtB1R4F2);
        largerLastTradeView=(TextView) view.findViewById(R.id.TxtB1R5F1);
        TextView largerLastTradeStateView=(TextView) view.findViewById(R.id.TxtB1R5F2);
        largerPaymentView=(TextView) view.findViewById(R.id.TxtB1R6F1);
        TextView largerPaymentStateView=(TextView) view.findViewById(R.id.TxtB1R6F2);
        largerVolumeView=(TextView) view.findViewById(R.id.TxtB1R7F1);
        TextView largerVolumeStateView=(TextView) view.findViewById(R.id.TxtB1R7F2);
        dayPlusView=(TextView) view.findViewById(R.id.TxtB1R8F1);
        TextView dayPlusStateView=(TextView) view.findViewById(R.id.TxtB1R8F2);
        dayNativeView=(TextView) view.findViewById(R.id.TxtB1R9F1);
        TextView dayNativeStateView=(TextView) view.findViewById(R.id.TxtB1R9F2);
        dayFixView=(TextView) view.findViewById(R.id.TxtB1R10F1);
        TextView dayFixStateView=(TextView) view.findViewById(R.id.TxtB1R10F2);
        totalTradeValueView=(TextView) view.findViewById(R.id.TxtB1R11F1);
        TextView totalTradeValueStateView=(TextView) view.findViewById(R.id.TxtB1R11F2);
        totalTradeVolumeView=(TextView) view.findViewById(R.id.TxtB1R12F1);
        TextView totalTradeVolumeStateView=(TextView) view.findViewById(R.id.TxtB1R12F2);
        stateView=(TextView) view.findViewById(R.id.TxtB1R13F1);
        TextView stateStateView=(TextView) view.findViewById(R.id.TxtB1R13F2);
        // These rows get click listeners only in StockResponseListener, after a reply has been
        // parsed.
        largerLastTradeDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R5);
        largerPaymentDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R6);
        largerVolumeDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R7);
        dayPlusDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R8);
        dayNativeDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R9);
        dayFixDateRow=(RelativeLayout)view.findViewById(R.id.RelDateB1R10);
        //##########################search##########################
        searchLayout=(RelativeLayout) view.findViewById(R.id.RelSearch_Fr5ActShowSahm);
        dateOneView=(TextView) view.findViewById(R.id.TxtDateOne_Fr5ActShowSahm);
        dateTwoView=(TextView) view.findViewById(R.id.TxtDateTwo_Fr5ActShowSahm);
        LinearLayout dateOneLayout=(LinearLayout) view.findViewById(R.id.LinDateOne_Fr5ActShowSahm);
        LinearLayout dateTwoLayout=(LinearLayout) view.findViewById(R.id.LinDateTwo_Fr5ActShowSahm);
        // Checks the range in three stages before it fetches. First, neither shown text may equal
        // the placeholder 0000/00/00. Second, the stored dates are parsed and compared in seconds.
        // Third, the digits of the shown dates must form positive numbers. Only when every stage
        // passes is fetchData called; every other path ends in a toast.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast=null;
                String dateOneString=dateOneView.getText().toString();
                String dateTwoString=dateTwoView.getText().toString();
                if (!dateOneString.equals("0000/00/00") && !dateTwoString.equals("0000/00/00")) {
                    // Pickers build fromDate and toDate without zero padding, such as 1402-5-3,
                    // and SimpleDateFormat in its default lenient mode still parses such text with
                    // this pattern.
                    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                    Date dateOneDate=null;
                    Date dateTwoDate=null;
                    try {
                        dateOneDate=dateFormat.parse(fromDate);
                        dateTwoDate=dateFormat.parse(toDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // drop the last three digits to compare in seconds
                    String persianDateOneStringWithDate=""+dateOneDate.getTime();
                    String persianDateTwoStringWithDate=""+dateTwoDate.getTime();
                    // Example: a getTime of 1690000000000 becomes the string 1690000000 and then
                    // that long value.
                    String persianDateOneString=persianDateOneStringWithDate.substring(0,persianDateOneStringWithDate.length()-3);
                    String persianDateTwoString=persianDateTwoStringWithDate.substring(0,persianDateTwoStringWithDate.length()-3);
                    long persianDateOne=Long.parseLong(persianDateOneString);
                    long persianDateTwo=Long.parseLong(persianDateTwoString);
                    // Strips the slashes from the shown text, so 1402/5/3 becomes 140253. This
                    // value is only tested for being positive; the order check uses the parsed
                    // dates.
                    String finalPersianDateOneString=dateOneString.replaceAll("/","");
                    String finalPersianDateTwoString=dateTwoString.replaceAll("/","");
                    int finalPersianDateOne=Integer.parseInt(finalPersianDateOneString);
                    int finalPersianDateTwo=Integer.parseInt(finalPersianDateTwoString);
                    if (finalPersianDateOne>0 && finalPersianDateTwo>0){
                        // Equal dates pass, so a single-day range is accepted.
                        if (persianDateTwo>=persianDateOne){
                            // The response listener later hides the spinner and shows the empty
                            // view again only when the average comes back as nan; the return skips
                            // the toast at the end.
                            progressLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            fetchData(getContext());
                            return;
                        }else {
                            toast=Toast.makeText(getContext(),"تاریخ ابتدا نمی تواند بزرگتر از تاریخ انتها باشد",Toast.LENGTH_LONG);
                        }
                    }else{
                        toast=Toast.makeText(getContext(),"لطغا تاریخ ابتدا و انتهای تاریخچه را انتخاب نمایید",Toast.LENGTH_LONG);
                    }
                }else{
                    toast=Toast.makeText(getContext(),"لطغا تاریخ ابتدا و انتهای تاریخچه را انتخاب نمایید",Toast.LENGTH_LONG);
                }
                // Every path that does not return assigns toast in one of the branches above.
                toast.show();
            }
        });
        dateOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each time it opens, the picker starts on today's Persian date, not on the
                // previous choice.
                PersianCalendar persianCalendar = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's monthOfYear is zero-based, hence the +1. For example, year
                        // 1402, monthOfYear 4 and day 3 give PersianDate month 5 and the shown
                        // text 1402/5/3.
                        persianDate.setPersianDate(year,monthOfYear+1,dayOfMonth);
                        int dateYear = persianDate.getYear();
                        int dateMonth = persianDate.getMonth();
                        int dateDay = persianDate.getDay();
                        // fromDate holds the values PersianDate reports, while the view keeps the
                        // picker's own numbers. The search click parses the former and checks the
                        // latter for the placeholder.
                        fromDate=dateYear+"-"+dateMonth+"-"+dateDay;
                        dateOneView.setText(year+"/"+(monthOfYear+1)+"/"+dayOfMonth);
                    }
                },persianCalendar.getPersianYear(),persianCalendar.getPersianMonth(),persianCalendar.getPersianDay());

                datePickerDialog.setThemeDark(true);
                // The dialog is shown through the activity's framework FragmentManager, so
                // getActivity() must be non-null, meaning the fragment must still be attached.
                datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
            }
        });
        // Mirrors the first date row, but fills toDate and the second date view.
        dateTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersianCalendar persianCalendar = new PersianCalendar();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        persianDate.setPersianDate(year,monthOfYear+1,dayOfMonth);
                        int dateYear = persianDate.getYear();
                        int dateMonth = persianDate.getMonth();
                        int dateDay = persianDate.getDay();
                        toDate=dateYear+"-"+dateMonth+"-"+dateDay;
                        dateTwoView.setText(year+"/"+(monthOfYear+1)+"/"+dayOfMonth);
                    }
                },persianCalendar.getPersianYear(),persianCalendar.getPersianMonth(),persianCalendar.getPersianDay());

                datePickerDialog.setThemeDark(true);
                datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
            }
        });

        return view;
    }
}
