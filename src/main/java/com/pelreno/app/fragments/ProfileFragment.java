/*
 * Shows the logged-in account from the static UserSession fields, and handles logout, account
 * refresh, purchase, support, app-update checks and two info pages. The views sit in static fields
 * so that the static refreshAccount can update them from its Volley callback; this means
 * onCreateView must have run before a refresh reply arrives. A refresh posts the stored username
 * and token to the same login action LoginFragment uses, and on "T" updates UserSession and the
 * saved preferences. Logout blanks the preferences and session fields, rebuilds the added
 * activity_main fragments, and returns MainFragment to loginFragment.
 */
package com.pelreno.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_main;
import com.pelreno.app.activity_show_news;
import com.pelreno.app.activity_tikets;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    public static TextView exitText;
    public static TextView salText;
    public static TextView stateText;
    public static TextView nameText;
    public static TextView updateText;
    /**
     * Holds the last state label shown. The refresh callbacks put it back in place of the
     * placeholder before parsing.
     */
    public static String stateValue = "";
    RelativeLayout updateAppLayout;
    public static RelativeLayout buyAccLayout;
    ProgressDialog progressDialog;
    public static SharedPreferences prefs;
    /**
     * This is the same preferences file as LoginFragment, so refresh and logout act on the keys
     * written there.
     */
    public static String prefsName = "MyPrefers";
    /**
     * Set to "0" only by refreshAccount when the account state is not "T"; nothing shown here sets
     * it back.
     */
    public static String  expiredFlag = "";

    /**
     * This is static so it can run without a fragment instance, which is why it takes a Context
     * for resources, toasts and preferences instead of calling getContext.
     */
    public static void refreshAccount(final Context context){

        RequestQueues requestQueue = RequestQueues.getInstance(context);
        // This is the login action again, but getParams below sends the stored token in place of a
        // password.
        String url = MyService.accountEndpoint + "action=login";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any exception here ends in the catch below, which shows the error toast, including
                // a NullPointerException when onCreateView has not yet bound the static views.
                try {
                    // The reply has come: the placeholder gives way to the values shown before,
                    // which a successful refresh then replaces.
                    stateText.setText(TextFormatter.format(stateValue));
                    // tosal is restored too. The re-decode that follows turns Volley's ISO-8859-1
                    // string back into its raw bytes so they can be read as UTF-8.
                    salText.setText(TextFormatter.format(UserSession.tosal));

                    // Re-decode the response body as UTF-8
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("frlogin", "Data: " + response);
                    JSONArray result = new JSONArray(response);

                    // An empty array throws here and ends in the error toast below.
                    JSONObject jsonz = result.getJSONObject(0);

                    // Only login and msg are read before the branch here. A failing reply needs
                    // just these two keys, unlike the reply in LoginFragment.
                    String login = jsonz.getString("login");
                    String msg = jsonz.getString("msg");

                    Log.d("frlogin", "login: " + login);
                    if (login.equals("T")) {

                        String tosal = jsonz.getString("tosal");
                        String stateAccount = jsonz.getString("stete_account");
                        String name = jsonz.getString("name");
                        String sal = jsonz.getString("sal");
                        String token = jsonz.getString("token");
                        String stateUser = jsonz.getString("state_user");
                        String userName = jsonz.getString("user_name");
                        // uptime goes straight to updateText below. UserSession.uptime keeps its
                        // earlier value, and onCreateView shows that value whenever the view is
                        // rebuilt.
                        String uptime=jsonz.getString("uptime");
                        UserSession.showSignalBtn=jsonz.getString("show_signal_btn");
                        UserSession.showSignalContent=jsonz.getString("show_signal_content");
                        UserSession.userName=userName;
                        UserSession.token = token;
                        UserSession.tosal = tosal;
                        UserSession.accountState = stateAccount;
                        UserSession.name = name;
                        UserSession.sal = sal;
                        UserSession.stateUser = stateUser;
                        UserSession.loginState = "T";

                        nameText.setText(UserSession.name);
                        // An accountState of "T" gives the active label. Any other value gives the
                        // expired label in yellow and sets expiredFlag.
                        if (UserSession.accountState.equals("T")) {
                            stateValue = "فعال";
                        } else {
                            stateValue = "منقضی شده";
                            stateText.setTextColor(context.getResources().getColor(R.color.yellow));
                            expiredFlag = "0";

                        }
                        stateText.setText(TextFormatter.format(stateValue));
                        salText.setText(TextFormatter.format(UserSession.tosal));
                        updateText.setText(TextFormatter.format(uptime));

                        // The server's user_name and token are saved under the same keys
                        // LoginFragment writes.
                        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", userName);
                        editor.putString("t", token);
                        editor.apply();

                    } else {
                        // For any login value other than "T" the session stays as it was, and the
                        // labels already show the earlier values restored at the top.
                        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // This also catches a missing key, a non-array body, and static views that
                    // were never bound.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the placeholder is replaced with the previous label and tosal
                // before the toast.
                stateText.setText(TextFormatter.format(stateValue));
                salText.setText(TextFormatter.format(UserSession.tosal));
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

            }
        }){
            @Override
            protected Map<String,String> getParams(){
                HashMap<String, String> param = new HashMap<>();
                // Sends whatever UserSession holds. After logout both are "", and the reply then
                // decides what is shown.
                param.put("user_name", UserSession.userName);
                param.put("token", UserSession.token);
                return param;
            }};
        requestQueue.addToRequestQueue(stringRequest);
    }


    /**
     * Each call rebinds the static views to the newly inflated layout, so refreshAccount
     * afterwards updates this instance's views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fr_profile, container, false);

        exitText = view.findViewById(R.id.TxtExit_FrProfile);
        salText = view.findViewById(R.id.TxtSalAcc);
        stateText = view.findViewById(R.id.TxtStateAcc);
        nameText = view.findViewById(R.id.TxtName_FrgProfile);
        updateText = view.findViewById(R.id.TxtUpdate_FrgProfile);
        RelativeLayout updateAccLayout = view.findViewById(R.id.RelUpdateAcc_FrgProfile);
        RelativeLayout supportLayout = view.findViewById(R.id.RelSupport_FrProfile);
        updateAppLayout = view.findViewById(R.id.RelUpdateApp_FrProfile);
        RelativeLayout moarefiLayout = view.findViewById(R.id.RelMoarefi_FrProfile);
        RelativeLayout telLayout = view.findViewById(R.id.RelTel_FrProfile);
        buyAccLayout = view.findViewById(R.id.RelBuyAcc_FrProfileFrg1);
        LinearLayout accountBoxLayout=view.findViewById(R.id.LinBoxShowAcc_FrgProfile);


        nameText.setText(UserSession.name);

        // accountState must not be null here. After logout it is "", which fails the test and
        // shows the expired label in yellow.
        if (UserSession.accountState.equals("T")) {
            stateValue = "فعال";
        } else {
            stateValue = "منقضی شده";
            stateText.setTextColor(getContext().getResources().getColor(R.color.yellow));
        }

        stateText.setText(TextFormatter.format(stateValue));
        salText.setText(TextFormatter.format(UserSession.tosal));
        updateText.setText(TextFormatter.format(UserSession.uptime));

        // Logout overwrites the saved keys with empty strings rather than removing them. It then
        // clears the session fields and sets loginState to "F".
        exitText.setOnClickListener(v -> {
            prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("username", "");
            editor.putString("t", "");
            editor.apply();

            // Only these seven fields are emptied. uptime, showSignalBtn, showSignalContent and
            // the State fields keep their values.
            UserSession.userName = "";
            UserSession.token = "";
            UserSession.tosal = "";
            UserSession.accountState = "";
            UserSession.name = "";
            UserSession.sal = "";
            UserSession.stateUser = "";
            UserSession.loginState = "F";

            // This is the same detach-then-attach sequence as after login, run only for fragments whose
            // Added flag is true.
            if (activity_main.fifthAdded){
                FragmentTransaction trResultRemove2 = activity_main.fragmentManager.beginTransaction();
                trResultRemove2.detach(activity_main.fifthFragment);
                trResultRemove2.commit();

                FragmentTransaction trResultAdd2 = activity_main.fragmentManager.beginTransaction();
                trResultAdd2.attach(activity_main.fifthFragment);
                trResultAdd2.commit();
            }


            if (activity_main.fourthAdded){
                FragmentTransaction trResultRemove2 = activity_main.fragmentManager.beginTransaction();
                trResultRemove2.detach(activity_main.fourthFragment);
                trResultRemove2.commit();

                FragmentTransaction trResultAdd2 = activity_main.fragmentManager.beginTransaction();
                trResultAdd2.attach(activity_main.fourthFragment);
                trResultAdd2.commit();
            }


            if (activity_main.thirdAdded) {
                FragmentTransaction trResultRemove2 = activity_main.fragmentManager.beginTransaction();
                trResultRemove2.detach(activity_main.thirdFragment);
                trResultRemove2.commit();

                FragmentTransaction trResultAdd2 = activity_main.fragmentManager.beginTransaction();
                trResultAdd2.attach(activity_main.thirdFragment);
                trResultAdd2.commit();
            }


            if (activity_main.secondAdded) {
                FragmentTransaction trResultRemove2 = activity_main.fragmentManager.beginTransaction();
                trResultRemove2.detach(activity_main.secondFragment);
                trResultRemove2.commit();

                FragmentTransaction trResultAdd2 = activity_main.fragmentManager.beginTransaction();
                trResultAdd2.attach(activity_main.secondFragment);
                trResultAdd2.commit();
            }


            // loginFragment becomes the current fragment, so later switches pass it to hide.
            FragmentTransaction trResultRemoveCur = MainFragment.fragmentManager.beginTransaction();
            // The hide targets whichever fragment currentFragment names, normally profileFragment
            // at this point.
            trResultRemoveCur.hide(MainFragment.currentFragment);
            trResultRemoveCur.show(MainFragment.loginFragment);
            trResultRemoveCur.commit();
            MainFragment.currentFragment = MainFragment.loginFragment;

        });




        // The placeholder text stays until the reply comes: a successful refresh replaces it,
        // anything else puts back the values shown before.
        updateAccLayout.setOnClickListener(v -> {
            // The placeholder text is shown on both labels while the request is pending.
            stateText.setText("در حال دریافت");
            salText.setText("در حال دریافت");
            // The fragment's context is handed to the static method, whose callbacks use it for
            // resources and toasts.
            refreshAccount(getContext());
        });


        buyAccLayout.setOnClickListener(v -> {
            // The test is only for a non-empty userName. LoginFragment sets it as soon as a login
            // request is sent, and logout sets it to "".
            if (!UserSession.userName.equals("")) {
                Intent goBuyAcc = new Intent(getContext(), activity_account_list.class);
                startActivity(goBuyAcc);
            } else {
                Toast.makeText(getContext(), "شما هنوز وارد حساب کاربری نشده اید", Toast.LENGTH_LONG).show();
            }
        });


        supportLayout.setOnClickListener(view1 -> {
            // The support entry opens the ticket activity; no extras are passed.
            Intent intent=new Intent(getContext(), activity_tikets.class);
            startActivity(intent);
        });


        updateAppLayout.setOnClickListener(view1 -> {
            checkAppUpdate(getContext());
        });


        moarefiLayout.setOnClickListener(view1 -> {
            Intent goShowNews=new Intent(getContext(),activity_show_news.class);
            // The two info entries open the same activity and differ only in the "Refrens" extra:
            // "moarefi" here and "share" below.
            goShowNews.putExtra("Refrens","moarefi");
            startActivity(goShowNews);
        });


        telLayout.setOnClickListener(view1 -> {
            Intent goShowNews=new Intent(getContext(),activity_show_news.class);
            goShowNews.putExtra("Refrens","share");
            startActivity(goShowNews);
        });


        return view;
    }




    /**
     * Posts to pagesEndpoint and compares the returned version with UserSession.appVersion. It
     * then shows either the update message or NoUpdate.
     */
    private void checkAppUpdate(final Context context) {
        // This outer try covers only creating the dialog and queueing the request; the callbacks
        // handle their own exceptions.
        try {
            // getContext is used for the dialog even though a context parameter is passed in; both
            // refer to this fragment's context when called from the click handler.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("لطفا شکیبا باشید!");
            progressDialog.setCancelable(false);
            progressDialog.show();



            RequestQueues requestQueue = RequestQueues.getInstance(context);
            String url = MyService.pagesEndpoint + "action=appupdate";
            Log.d("ddddsdkjsf", url);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The body is turned back into raw bytes through ISO-8859-1 and read again as
                    // UTF-8, as in refreshAccount.
                    try {
                        // Re-decode the response body as UTF-8
                        response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        try {
                            JSONArray result = new JSONArray(response);

                            // An empty array shows nothing at all; only the dialog is closed.
                            if (result.length() > 0) {
                                JSONObject updateReply = result.getJSONObject(0);

                                try {
                                    String version=updateReply.getString("version");
                                    String msg=updateReply.getString("msg");

                                    // version must parse as an int. For example "12" against
                                    // appVersion 11 shows the update message, "11" shows NoUpdate,
                                    // and "1.2" throws and is only logged.
                                    if ( Integer.parseInt(version)>UserSession.appVersion ){
                                        DateConverter.showUpdateMessage(getContext(),updateAppLayout,msg);
                                    }else{
                                        DateConverter.showMessage(getContext(),updateAppLayout,context.getResources().getString(R.string.NoUpdate));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs after every nested handler, so the dialog closes on each parse
                    // outcome.
                    progressDialog.dismiss();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure shows the generic ErrorMsg toast and closes the
                    // dialog.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> param = new HashMap<>();
                    // Besides the stored username and token, the request sends UserSession.body as
                    // a third form field.
                    param.put("user_name", UserSession.userName);
                    param.put("token", UserSession.token);
                    param.put("body", UserSession.body);

                    return param;
                }
            };
            requestQueue.addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
