/*
 * Shows the login form, checks the typed mobile number and password, and posts them to the account
 * service's login action. On a reply with login "T" it copies the account fields into the static
 * UserSession fields and saves the username and token to the "MyPrefers" preferences. It then
 * shows profileFragment through MainFragment's static fragment manager and detaches and reattaches
 * every activity_main fragment flagged as added, which rebuilds their views under the new session.
 * The sign-up and forgot-password links swap fragments through the same static manager, and the
 * contact link shows a message.
 */
package com.pelreno.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class LoginFragment extends Fragment {

    EditText userEdit;
    EditText passEdit;
    Button loginButton;
    TextView signupText;
    TextView teleText;
    TextView forgetPassText;
    /**
     * Reassigned in sendLogin before writing, so the login result goes to the file named by
     * prefsName.
     */
    SharedPreferences prefs;
    /**
     * ProfileFragment uses the same name, so the "username" and "t" keys saved here are the ones
     * its refresh and logout overwrite.
     */
    private String prefsName = "MyPrefers";
    /**
     * A new dialog is made on each accepted tap; both Volley callbacks in sendLogin dismiss
     * whatever dialog this field holds when they run.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_login, container, false);

        // This first read is not used later in the shown code; sendLogin fetches the preferences
        // again before saving.
        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        userEdit = view.findViewById(R.id.EditTxtUser_FrLoginFrg1);
        passEdit = view.findViewById(R.id.EditTxtPass_FrLoginFrg1);
        loginButton = view.findViewById(R.id.BtnLogin_FrLoginFrg1);
        signupText = view.findViewById(R.id.TxtSignup_FrLoginFrg1);
        teleText = view.findViewById(R.id.TxtTele_FrLoginFrg1);
        forgetPassText = view.findViewById(R.id.TxtForgetPass_FrLoginFrg1);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Concatenating with "" turns the Editable into a plain String, so the length
                // checks below measure the typed characters.
                String username = userEdit.getText() + "";
                String password = passEdit.getText() + "";
                // The action is appended to accountEndpoint as it stands; no separator is added
                // here, so the endpoint text has to end where a query parameter can follow.
                String url = MyService.accountEndpoint + "action=login";

                // Only the length is tested, not the characters: "0912345678" (10) and
                // "091234567890" (12) both get the mobile-number toast, while any 11 characters
                // pass on to the password check.
                if (username.length() == 11) {
                    if (password.length() > 0) {
                        // The dialog cannot be cancelled, so it stays up until one of sendLogin's
                        // callbacks dismisses it.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        sendLogin(url, username, password);
                        // The typed number is stored right after the request is queued, before any
                        // reply. A successful reply replaces it with the server's user_name, while
                        // a failed one leaves the typed value, which ProfileFragment's purchase
                        // check treats as a logged-in user.
                        UserSession.userName = username;
                    } else {
                        Toast.makeText(getContext(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();

                }
            }
        });

        // These run as two separate transactions on MainFragment.fragmentManager, loginFragment
        // first, then signupFragment.
        signupText.setOnClickListener(v -> {
            FragmentTransaction trResult = MainFragment.fragmentManager.beginTransaction();
            trResult.hide(MainFragment.loginFragment);
            trResult.commit();

            FragmentTransaction trResult2 = MainFragment.fragmentManager.beginTransaction();
            trResult2.show(MainFragment.signupFragment);
            trResult2.commit();
            // Later switches hide whatever currentFragment points to, so it is moved to
            // signupFragment along with the visible fragment.
            MainFragment.currentFragment = MainFragment.signupFragment;
        });

        teleText.setOnClickListener(view1 -> {
            // The contact text comes from the ContactTel string resource and is anchored to the
            // tapped view.
            DateConverter.showMessage(getContext(), view1, getResources().getString(R.string.ContactTel));
        });

        forgetPassText.setOnClickListener(v -> {
            // Unlike the sign-up link, this single transaction leaves MainFragment.currentFragment
            // where it was.
            FragmentTransaction trResult = MainFragment.fragmentManager.beginTransaction();
            trResult.hide(MainFragment.loginFragment);
            trResult.show(MainFragment.forgetPasswordFragment);
            trResult.commit();
        });
        return view;
    }

    /**
     * Callers must have created and shown progressDialog first, because both the success and error
     * paths dismiss it. The username and password are captured by getParams below and sent as form
     * fields; the result is handled entirely in the callbacks.
     */
    public void sendLogin(String url, String username, String password) {
        RequestQueues requestQueue = RequestQueues.getInstance(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley's StringRequest decodes with the charset in the response header
                        // and falls back to ISO-8859-1. Encoding back to ISO-8859-1 recovers the
                        // original bytes one for one so they can be read as UTF-8.
                        try {

                            // Re-decode the response body as UTF-8
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            Log.d("frlogin", "Data: " + response);
                            // The body must be a JSON array, and only its first object is read. An
                            // empty array or a missing key throws and goes to the catch, which
                            // only logs it.
                            JSONArray result = new JSONArray(response);

                            JSONObject jsonz = result.getJSONObject(0);

                            // These keys are read before the login value is tested, so every
                            // reply, failures included, must carry all of them. If one is missing,
                            // the "E" error and the message branch are skipped as well.
                            String login = jsonz.getString("login");
                            String msg = jsonz.getString("msg");
                            String countStateNews = jsonz.getString("StateNews");
                            String countStatePayam = jsonz.getString("StatePayam");
                            UserSession.stateTahlil=jsonz.getString("StateTahlil");
                            UserSession.stateSahm=jsonz.getString("StateSahm");
                            UserSession.stateMarket=jsonz.getString("StateMarket");
                            String countStateCodal = jsonz.getString("StateCodal");
                            UserSession.stateOther=jsonz.getString("StateOther");
                            Log.d("fidfdoicposd", "login: " + login);
                            // "T" is success, "E" shows msg as an error, and any other value shows
                            // msg as a plain message.
                            if( login.equals("T") ){

                                String tosal = jsonz.getString("tosal");
                                String stateAccount = jsonz.getString("stete_account");
                                String name = jsonz.getString("name");
                                String sal = jsonz.getString("sal");
                                String token = jsonz.getString("token");
                                String stateUser = jsonz.getString("state_user");
                                String userName = jsonz.getString("user_name");
                                String uptime = jsonz.getString("uptime");
                                UserSession.showSignalBtn = jsonz.getString("show_signal_btn");
                                UserSession.showSignalContent = jsonz.getString("show_signal_content");

                                // The server's user_name replaces the number that the click
                                // handler stored.
                                UserSession.userName=userName;
                                UserSession.token = token;
                                UserSession.tosal = tosal;
                                UserSession.accountState = stateAccount;
                                UserSession.name = name;
                                UserSession.sal = sal;
                                UserSession.stateUser = stateUser;
                                UserSession.uptime=uptime;
                                // Set only after all the session fields above have been filled.
                                UserSession.loginState = "T";



                                prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("username", username);
                                // The token is stored under the key "t". ProfileFragment's logout
                                // blanks this key and "username".
                                editor.putString("t", token);
                                editor.apply();

                                // The keyboard is hidden using the login button's window token, so
                                // the button's view must still be attached.
                                hideKeyboard();


                                // profileFragment goes through detach and then attach in two separate
                                // transactions before the third transaction makes it the current
                                // fragment.
                                FragmentTransaction trResultRemove = MainFragment.fragmentManager.beginTransaction();
                                trResultRemove.detach(MainFragment.profileFragment);
                                trResultRemove.commit();

                                FragmentTransaction trResultAdd = MainFragment.fragmentManager.beginTransaction();
                                trResultAdd.attach(MainFragment.profileFragment);
                                trResultAdd.commit();

                                FragmentTransaction trResultRemoveCurrent = MainFragment.fragmentManager.beginTransaction();
                                trResultRemoveCurrent.hide(MainFragment.currentFragment);
                                trResultRemoveCurrent.show(MainFragment.profileFragment);
                                trResultRemoveCurrent.commit();
                                // Later switches pass currentFragment to hide, so it must track what
                                // the last transaction showed.
                                MainFragment.currentFragment = MainFragment.profileFragment;

                                // A message is shown only when it is longer than one character, so
                                // "" or a single "-" is skipped.
                                if(msg.length()>1)
                                    DateConverter.showMessage(getContext(),loginButton,msg);

                                // Each activity_main fragment goes through detach and then attach only when
                                // its Added flag is true, in the order fifth, fourth, third,
                                // second. Fragments whose flag is false are left alone.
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

                            }

                            else if( login.equals("E") ){

                                // Errors go through showError, which is distinct from the
                                // showMessage used for the other replies.
                                DateConverter.showError(getContext(),loginButton,msg);

                            }

                            else{

                                if (msg.length() > 1)
                                    DateConverter.showMessage(getContext(),loginButton,msg);

                            }

                        } catch (Exception e) {
                            // Parse and key failures are only logged; no message reaches the user
                            // on this path.
                            e.printStackTrace();
                        }
                        // This runs after the try/catch, so the dialog closes whether parsing
                        // succeeded or threw.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network or HTTP errors. The dialog is closed before the generic
                // ErrorMsg toast.
                progressDialog.dismiss();
                Toast.makeText(getContext(),getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request and encodes the map as a form body
                // with fields user_name and pass.
                HashMap<String, String> param = new HashMap<>();
                param.put("user_name", username);
                param.put("pass", password);
                return param;
            }
        };
        // The request goes to the shared RequestQueues instance for this context; the callbacks
        // run later on the main thread.
        requestQueue.addToRequestQueue(stringRequest);
    }

    /**
     * Hides the soft keyboard attached to the login button's window; the flags value is 0.
     */
    void hideKeyboard(){
        InputMethodManager inputManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }
}
