/*
 * Walks the user through a three-request password reset on one screen, with the int step field as
 * the state. Step 1 sends the user name, step 2 the confirmation code and step 3 the new password,
 * each posted to the account endpoint with action=change_pass and the step number. The server
 * replies with the plain text "T" to advance; any other body is shown as a toast and the step
 * stays the same. Each success increments step, and sendRequest's callback swaps the visible input
 * layout; after the third success the screen hides itself and shows the login fragment. The resend
 * button sets step back to 1 and repeats the first request with the stored values.
 */
package com.pelreno.app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.TextFormatter;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordFragment extends Fragment {

    EditText userEdit, codeEdit, passEdit;//فراخوانی کادر های مربوط به تایپ کردن
    LinearLayout userLayout, codeLayout, passLayout;//فراخوانی کادر های مربوط به فیلدهای تایپ کردن
    Button submitButton, noSmsButton;//فراخوانی دگمه های مربوط به صفحه و دکمه درخواست ارسال کد تایید مجدد
    TextView codeTitleText, noSmsText;//فراخوانی کادرهای متن در این صفحه برای اطلاع رسانی به کاربر

    ProgressDialog progressDialog; // استفاده از فراخوانی متن در حال بارگذاری
    /**
     * Holds 1, 2 or 3 while the user is filling in the form, and reaches 4 only after the third
     * successful reply.
     */
    int step = 1;
    /**
     * Overwritten on every submit click with the current contents of the three boxes; the resend
     * button reuses whatever the last click stored.
     */
    String userName, code, newPass;
    String requestUrl;
    /**
     * The step-2 countdown, stopped when step 3 is reached so that it cannot show the resend button
     * on the password screen.
     */
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fr_forgetpass, container, false);


        // Setup handles to view objects
        userEdit = (EditText) view.findViewById(R.id.EditTxtUser_ActForgetPassword);
        codeEdit = (EditText) view.findViewById(R.id.EditTxtCode_ActForgetPassword);
        passEdit = (EditText) view.findViewById(R.id.EditTxtPass_ActForgetPassword);

        userLayout = (LinearLayout) view.findViewById(R.id.LinUser_ActForgetPassword);
        codeLayout = (LinearLayout) view.findViewById(R.id.LinCode_ActForgetPassword);
        passLayout = (LinearLayout) view.findViewById(R.id.LinPass_ActForgetPassword);

        submitButton = (Button) view.findViewById(R.id.BtnLogin_ActForgetPassword);
        noSmsButton = (Button) view.findViewById(R.id.BtnNoGetSms_ActForgetPassword);
        codeTitleText = (TextView) view.findViewById(R.id.TxtTitleCode_ActForgetPassword);
        noSmsText = (TextView) view.findViewById(R.id.TxtNoGetSms__ActForgetPassword);


        submitButton.setOnClickListener(new View.OnClickListener() {  // ایجاد يک رويداد ويژه براي فعاليتهايي که با فشردن يک جزء خاص رخ ميدهند
            @Override
            public void onClick(View v) {
                  //اطلاعات حروفی و عددی لازم برای بازیابی رمز
               final String userText= userEdit.getText().toString();
               final String codeText= codeEdit.getText().toString();
               final String passText= passEdit.getText().toString();

                final int userLength = userEdit.length();// learn length of user name
                final int codeLength = codeEdit.length();
                final int passLength = passEdit.length();
// نگه داشتن مقادیر برای ارسال مجدد کد
                requestUrl = MyService.accountEndpoint + "action=change_pass";
                userName =userText;
                code =codeText;
                newPass =passText;


                switch (step) { //اگر تایید فرم گذشت، سعی در پست پیام
                    case 1:
                        // Only step 1 opens a new progress dialog; steps 2 and 3 send their
                        // request without one.
                        if (userLength == 0) {
                            Toast.makeText(getContext(), "نام کاربری را وارد نمایید", Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                            progressDialog.setCancelable(false); // به فرستنده پیام گوشزد میشود که منتظر پاسخ است
                            progressDialog.show();

                            // step + "" turns the int into the text sent as the "step" parameter,
                            // for example "1".
                            sendRequest(requestUrl, userText, step + "", codeText, passText);
                        }

                        break;
                    case 2:
                        if (codeLength == 0) {
                            Toast.makeText(getContext(), "کد تایید را وارد نمایید",  Toast.LENGTH_LONG).show();
                        } else {
                            // userName still holds the user box's text, because hiding the user
                            // layout keeps its contents.
                            sendRequest(requestUrl, userName,step + "", code, newPass);
                        }
                        break;

                    case 3:
                        if (passLength == 0) {
                            Toast.makeText(getContext(), "رمز ورود جدید را وارد نمایید", Toast.LENGTH_LONG).show();
                        } else {
                            sendRequest(requestUrl, userName,step + "", code, newPass);
                        }
                        break;

                }
            }
        });

// درخواست ارسال مجدد کد تایید
        noSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at once so it cannot be tapped again while the resend request is pending.
                noSmsButton.setVisibility(View.GONE);

                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("در حال بررسی! لطفا شکیبا باشید");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // With step back at 1, a "T" reply raises it to 2 again, which reruns the step-2
                // screen setup and starts a fresh countdown.
                step = 1;
                sendRequest(requestUrl, userName,step + "", code, newPass);
            }
        });



        return view;
    }



    /**
     * Posts one reset step; the parameters shadow the fields of the same names, so getParams below
     * sends exactly the values passed in.
     */
    public void sendRequest(final String Url,final String userName,final String stepValue,final String codeForget,final String newPass) {
        Log.d("dfocx","run");
        StringRequest postRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Only an exact "T" body counts as success; anything else, including "T" with
                // extra whitespace, is treated as an error message.
                if (response.equals("T")) {
                    // step is incremented before the checks, so exactly one of the branches for 2,
                    // 3 and 4 runs per successful reply.
                    step++;
                    if (step == 2) {
                        String user = userEdit.getText().toString();
                        // The user name is passed through TextFormatter.formatNumber before it is
                        // shown in the code prompt.
                        String num = TextFormatter.formatNumber(user);
                        codeTitleText.setText("کد تایید برای شماره   " + num + " ارسال گردید\nکد تایید را وارد نمایید");
                        userLayout.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.VISIBLE);
                        submitButton.setText("تایید");
                        noSmsText.setVisibility(View.VISIBLE);
                        // Kept in a field so that step 3 can cancel it: 120000 ms in 1000 ms
                        // ticks, after which the resend button appears.
                        countDownTimer = new CountDownTimer(120000, 1000) {

                            @Override
                            public void onTick(long l) {
                                // For example, l = 87400 ms gives 87 seconds after integer
                                // division.
                                noSmsText.setText("تا " + l / 1000 + " ثانیه دیگر پیام کد تایید را دریافت خواهید کرد");
                            }

                            @Override
                            public void onFinish() {
                                noSmsText.setText("پیامک را دریافت نکردم");
                                noSmsButton.setVisibility(View.VISIBLE);
                            }

                        }.start();
                    }

                    if (step == 3) {
                        // Step 3 is only reached after a step-2 success, so the timer has already
                        // been created here.
                        countDownTimer.cancel();
                        noSmsText.setVisibility(View.GONE);
                        noSmsButton.setVisibility(View.GONE);
                        submitButton.setText("تغییر رمز ورود");
                        codeLayout.setVisibility(View.GONE);
                        passLayout.setVisibility(View.VISIBLE);
                    }

                    if (step == 4) {
                        Toast.makeText(getContext(), "رمز ورود جدید با موفقیت ثبت گردید", Toast.LENGTH_LONG).show();
                        // After the new password is accepted, this screen is hidden and the login
                        // fragment is shown.
                        FragmentTransaction transaction = MainFragment.fragmentManager.beginTransaction();
                        transaction.hide(MainFragment.forgetPasswordFragment);
                        transaction.show(MainFragment.loginFragment);
                        transaction.commit();
                    }
                } else {
                    Toast.makeText(getContext(), response, Toast.LENGTH_LONG).show();
                }

                // Closes the stored dialog whether or not the reply was "T".
                progressDialog.dismiss();// بستن دیالوگ انتظار
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // step is left unchanged, so pressing submit again retries the same step.
                progressDialog.dismiss();
                Toast.makeText(getContext(), ForgetPasswordFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) { //An anonymous class used to place the edittext content in the HTTP POST form

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mapData = new HashMap<String, String>();

                mapData.put("user_name", userName);
                mapData.put("step", stepValue);
                mapData.put("code_forget", codeForget);
                mapData.put("new_pass", newPass);
                return mapData;
            }
        };


        RequestQueues.getInstance(getContext()).addToRequestQueue(postRequest);
    }

}
