/*
 * Lets the user type the activation code sent after sign-up and checks it against the user name
 * already held in UserSession.userName. submitCode posts the name and the code to the account
 * endpoint with action=enable. When the reply's login is "T", it copies the returned account
 * fields into UserSession, saves the user name and token to the "MyPrefers" preferences, rebuilds
 * the profile and main fragments, and switches from this screen to the profile. resendCode asks
 * the server to send the code again and then calls startCountdown, which hides the resend link for
 * two minutes. The static view fields are set in onCreateView, so resendCode and startCountdown
 * need this fragment's view to exist first.
 */
package com.pelreno.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.pelreno.app.activity_main;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activation-code screen managed by MainFragment.fragmentManager; it leads back to the sign-up
 * fragment or on to the profile fragment.
 */
public class EncodeFragment extends Fragment {

    /**
     * Static so the static resendCode and startCountdown can reach them; each onCreateView call
     * overwrites them with the views of the newest layout.
     */
    public static TextView timerText, resendText,messageText; //متغیرهای مدیریت ارسال مجدد پیام
    public static Button loginButton;
    EditText codeEdit;
    TextView misteredText;
    SharedPreferences prefs;//شیئی برای سیو و لود کردن اطلاعات
    private String prefsName="MyPrefers";
    /**
     * One dialog is created per resendCode call and replaces the previous one; the response and
     * error callbacks close the one stored here.
     */
    public static ProgressDialog progressDialog;// فراخوانی دیالوگ پراگرسبار

    /**
     * Uses loginButton's window token, so it only works once onCreateView has assigned
     * loginButton.
     */
    void hideKeyboard() { // پنهان کردن کیبورد
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);//این خط کیبورد را از صفحه اصلی، ناپدید می کند
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.fr_encode, container, false);
        // The same "MyPrefers" file is written again when activation succeeds.
        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Setup handles to view objects
        codeEdit = (EditText) rootView.findViewById(R.id.EditTxtUser_FrEncode);
        loginButton = (Button) rootView.findViewById(R.id.BtnLogin_FrEncode);
        messageText = (TextView) rootView.findViewById(R.id.TxtMsg_FrEncode);
        timerText = (TextView) rootView.findViewById(R.id.TxtTimer_FrEncode);
        resendText = (TextView) rootView.findViewById(R.id.TxtTimer2_FrEncode);
        misteredText = (TextView) rootView.findViewById(R.id.TxtNumIsMisted_FrEncode);
        loginButton.setOnClickListener(new View.OnClickListener() {  // ایجاد يک رويداد ويژه براي فعاليتهايي که با فشردن يک جزء خاص رخ ميدهند
            @Override
            public void onClick(View view) {
                // An empty code is rejected locally with a toast, and no request is sent.
                if (codeEdit.getText().toString().length()>0) {
                    String code = codeEdit.getText().toString();
                    submitCode(code);
                } else {
                    Toast.makeText(getContext(), "لطفا کد فعال سازی را وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The resend link is only visible when no countdown is running; startCountdown swaps it
        // with timerText.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode(getContext());
            }
        });

        // بازگشت به صفحه ثبت نام
        misteredText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back clears the typed code and the stored user name, so the sign-up screen
                // starts over; hide/show keeps both fragments alive instead of recreating them.
                codeEdit.setText("");
                FragmentTransaction transaction1 = MainFragment.fragmentManager.beginTransaction();
                transaction1.hide(MainFragment.encodeFragment);
                transaction1.show(MainFragment.signupFragment);
                transaction1.commit();
                UserSession.userName="";
            }
        });
        return rootView;
    }


    /**
     * Static so it can run with any Context: it posts user_name to the endpoint with
     * action=resend_encode. The countdown restarts after any reply that parses, whether or not the
     * state is "T".
     */
    public static void resendCode(final Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("لطفا شکیبا باشید!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        String address= MyService.accountEndpoint +"action=resend_encode";
         Log.d("frlogin","Address: "+address);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley's StringRequest decodes a body with no charset header as ISO-8859-1,
                    // which maps each byte to one char; re-encoding with ISO-8859-1 recovers the
                    // raw bytes so they can be decoded as UTF-8.
                    String responseUTF = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("fpipsofipod","Data: "+responseUTF);
                    // The expected reply is an array whose first object holds "state" and "msg". A
                    // missing key throws, which skips the countdown, but the dialog below is still
                    // closed.
                    JSONArray jsonArray = new JSONArray(responseUTF);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String state=jsonObject.getString("state");
                    String msg=jsonObject.getString("msg");

                    // A "T" state puts the server text in messageText; any other state shows it
                    // through DateConverter.showMessage, anchored on loginButton.
                    if (state.equals("T")) {
                        messageText.setText(msg);
                    }else {
                        DateConverter.showMessage(context,loginButton,msg);
                    }
                    startCountdown();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Outside the try block, so the dialog closes even when parsing failed.
                progressDialog.dismiss(); // بستن دیالوگ در حال بارگذاری
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,context.getResources().getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
                progressDialog.dismiss();// بستن دیالوگ در حال بارگذاری
            }
        }) { protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();

            params.put("user_name", UserSession.userName);

            return params;
        }
        };
        RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Posts user_name and the typed code as "encode" with action=enable, with no progress dialog;
     * the outcome reaches the user only through the callbacks below.
     */
    public void submitCode(final String code) {


        String address= MyService.accountEndpoint +"action=enable";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    String responseUTF = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("dospiicdsp","Data received");
                    JSONArray jsonArray = new JSONArray(responseUTF);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // Every key on the success path is read with getString before any UserSession
                    // field is assigned. A reply missing, for example, "uptime" therefore throws
                    // before the session changes, leaving it as it was.
                    String login=jsonObject.getString("login");
                    String msg=jsonObject.getString("msg");

                    if (login.equals("T")) {

                        String token = jsonObject.getString("token");
                        String tosal = jsonObject.getString("tosal");
                        String stete_account = jsonObject.getString("stete_account");
                        String name = jsonObject.getString("name");
                        String sal = jsonObject.getString("sal");
                        String state_user = jsonObject.getString("state_user");
                        String user_name = jsonObject.getString("user_name");
                        String uptime = jsonObject.getString("uptime");
                        String show_signal_btn = jsonObject.getString("show_signal_btn");
                        String show_signal_content = jsonObject.getString("show_signal_content");

                        UserSession.showSignalBtn = show_signal_btn;
                        UserSession.showSignalContent = show_signal_content;
                        UserSession.userName=user_name;
                        UserSession.token = token;
                        UserSession.tosal = tosal;
                        UserSession.accountState = stete_account;
                        UserSession.name = name;
                        UserSession.sal = sal;
                        UserSession.stateUser = state_user;
                        UserSession.uptime=uptime;
                        // Marks the session as logged in once all the returned fields are in
                        // place.
                        UserSession.loginState = "T";

                        // Only the user name and token are saved, under the keys "username" and
                        // "t"; the other session fields live in memory only.
                        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", UserSession.userName);
                        editor.putString("t", token);
                        editor.apply();

                        hideKeyboard();
                        // Detaching and then attaching destroys and recreates the profile
                        // fragment's view, so it is rebuilt from the new UserSession values; each
                        // step is committed as its own transaction.
                        FragmentTransaction transaction3 = MainFragment.fragmentManager.beginTransaction();
                        transaction3.detach(MainFragment.profileFragment);
                        transaction3.commit();

                        FragmentTransaction transaction2 = MainFragment.fragmentManager.beginTransaction();
                        transaction2.attach(MainFragment.profileFragment);
                        transaction2.commit();

                        // Once the profile is rebuilt, this screen is hidden and the profile is
                        // shown, and currentFragment is updated to match.
                        FragmentTransaction transaction1 = MainFragment.fragmentManager.beginTransaction();
                        transaction1.hide(MainFragment.encodeFragment);
                        transaction1.show(MainFragment.profileFragment);
                        transaction1.commit();

                        MainFragment.currentFragment = MainFragment.profileFragment;
                        Log.d("frlogin","active_Frg1: "+MainFragment.currentFragment);
                        // The same detach/attach rebuild runs for each of activity_main's
                        // fragments whose added flag is true; fragments never added are left
                        // alone.
                        if (activity_main.fifthAdded ) {
                            FragmentTransaction transaction = activity_main.fragmentManager.beginTransaction();
                            transaction.detach(activity_main.fifthFragment);
                            transaction.commit();
                            FragmentTransaction transaction4 = activity_main.fragmentManager.beginTransaction();
                            transaction4.attach(activity_main.fifthFragment);
                            transaction4.commit();
                        }
                        if (activity_main.fourthAdded ) {
                            FragmentTransaction transaction = activity_main.fragmentManager.beginTransaction();
                            transaction.detach(activity_main.fourthFragment);
                            transaction.commit();
                            FragmentTransaction transaction4 = activity_main.fragmentManager.beginTransaction();
                            transaction4.attach(activity_main.fourthFragment);
                            transaction4.commit();
                        }
                        if (activity_main.thirdAdded) {
                            FragmentTransaction transaction = activity_main.fragmentManager.beginTransaction();
                            transaction.detach(activity_main.thirdFragment);
                            transaction.commit();
                            FragmentTransaction transaction4 = activity_main.fragmentManager.beginTransaction();
                            transaction4.attach(activity_main.thirdFragment);
                            transaction4.commit();
                        }
                        if (activity_main.secondAdded) {
                            FragmentTransaction transaction = activity_main.fragmentManager.beginTransaction();
                            transaction.detach(activity_main.secondFragment);
                            transaction.commit();
                            FragmentTransaction transaction4 = activity_main.fragmentManager.beginTransaction();
                            transaction4.attach(activity_main.secondFragment);
                            transaction4.commit();
                        }
                    }else {
                        // On failure the message is toasted here and also passed to showMessage
                        // below; on success only showMessage shows it.
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    DateConverter.showMessage(getContext(),loginButton,msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors get the generic ErrorMsg string; the typed code stays,
                // so the user can press the button again.
                Toast.makeText(getContext(),getContext().getResources().getString(R.string.ErrorMsg),Toast.LENGTH_LONG).show();
            }
        }) { protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();

            params.put("user_name", UserSession.userName);
            params.put("encode", code);

            return params;
        }
        };
        RequestQueues.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Runs 120000 ms in 1000 ms ticks: timerText is shown and the resend link hidden until
     * onFinish swaps them back.
     */
    public static void startCountdown() { // شمارش معکوس تا اجازه ارسال مجدد کد تایید
        timerText.setVisibility(View.VISIBLE);
        resendText.setVisibility(View.GONE);

        new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long l) {
                // l is the remaining time in milliseconds, and integer division drops the
                // fraction; for example, l = 45300 shows 45 seconds.
                timerText.setText("تا " + l / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
            }

            @Override
            public void onFinish() {
                timerText.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }

        }.start();
    }
}
