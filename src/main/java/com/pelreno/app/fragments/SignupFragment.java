/*
 * Runs the sign-up form: the button checks the inputs, shows a progress dialog and calls signUp.
 * signUp POSTs name, user_name and pass with Volley to MyService.accountEndpoint with action=new
 * added. If the first element of the response has login "E" and echoes the typed user name, the
 * user name and token go into UserSession and MainFragment's visible child switches to
 * encodeFragment, whose countdown starts. Any other response shows the server's msg. The contact
 * text switches MainFragment to the login screen.
 */
package com.pelreno.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupFragment extends Fragment {

    EditText nameInput , userInput , passInput ;
    Button loginButton ;
    TextView contactText,teleText;
    ProgressDialog progressDialog;
    private String prefsName = "MyPrefers";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View theView = inflater.inflate(R.layout.fr_singup, container, false);

        getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        nameInput = theView.findViewById(R.id.EditTxtName_FrSignup);
        userInput = theView.findViewById(R.id.EditTxtUser_FrSignup);
        passInput = theView.findViewById(R.id.EditTxtPass_FrSignup);

        loginButton = theView.findViewById(R.id.BtnLogin_FrSignup);
        contactText = theView.findViewById(R.id.TxtContact_FrSignup);
        teleText = theView.findViewById(R.id.TxtTele_FrSignup);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Concatenating with "" turns each Editable into a String.
                String name =""+ nameInput.getText();
                String user =""+ userInput.getText();
                String pass = ""+ passInput.getText();

                String serverUrl;
                // The action is appended after "&" to the endpoint from MyService.
                serverUrl = MyService.accountEndpoint + "&action=new";

                // Length is checked before the other fields, so a wrong-length number with an
                // empty name gets the mobile toast. Only a length of 11 characters is tested, not
                // that they are digits.
                if(user.length() == 11) {
                    if (pass.length() > 0 && name.length() > 0){

                        // A new dialog is made on each valid click and cannot be cancelled by the
                        // user; both listeners in signUp dismiss it.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("لطفا شکیبا باشید!");
                        progressDialog.setCancelable(false); // set cancelable to false
                        progressDialog.show();
                        // signUp only queues the request and returns; the result arrives later in
                        // its listeners.
                        signUp(serverUrl, name , user , pass);

                    }
                    else
                        Toast.makeText(getContext(), "لطفا تمام بخش را وارد نمایید", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getContext(), "شماره موبایل خود را صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*-Btn- -> Contact Us -*/
                FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
                ft.hide(MainFragment.currentFragment);
                ft.show(MainFragment.loginFragment);
                ft.commit();
                // Recorded after committing so the next switch starts from this screen.
                MainFragment.currentFragment = MainFragment.loginFragment;

            }
        });


        teleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the contact string from resources through the same message helper used for
                // server messages.
                String strTel = getResources().getString(R.string.ContactTel);

                DateConverter.showMessage(getContext(), v, strTel);
            }
        });

        return theView;
    }


    /**
     * The raw inputs are sent as form fields through the getParams override, not in the URL.
     */
    public void signUp(String NormalUrl,final String name ,  final String user , final String pass) {

        StringRequest request = new StringRequest(Request.Method.POST, NormalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Volley's StringRequest decodes the body as ISO-8859-1 when the response
                    // names no charset. Turning the text back into those bytes and decoding them
                    // as UTF-8 restores UTF-8 text.
                    String output = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                    JSONArray dataJsonArr = new JSONArray(output);
                    int size = dataJsonArr.length();
                    // Only the first element is read, and size is not used. An empty array, or an
                    // element lacking any of msg, user_name, token or login, throws and is caught.
                    // The user then gets the error toast with the dismissed dialog.
                    for (int i = 0; i < 1; i++) {

                        JSONObject jsonObject = dataJsonArr.getJSONObject(i);

                        String Msg = jsonObject.getString("msg");
                        String UserName = jsonObject.getString("user_name");
                        String Token = jsonObject.getString("token");
                        String IsLogin  = jsonObject.getString("login");

                        // Both tests must pass: login "E" and a user_name equal to the typed one.
                        // Example: login "E" with a different user_name falls to the else and
                        // shows msg.
                        if (IsLogin.equals("E") && UserName.equals(user)) {
                            // Success: Now You are register !

                            UserSession.userName = UserName;
                            UserSession.token = Token;

                            // go to encode fragment
                            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
                            // Two transactions in this order: first the signup form, then
                            // encodeFragment.
                            ft.hide(MainFragment.signupFragment);
                            ft.commit();

                            FragmentTransaction ft2 = MainFragment.fragmentManager.beginTransaction();
                            // attach and show run in one transaction, so encodeFragment ends up
                            // attached and visible.
                            ft2.attach( MainFragment.encodeFragment);
                            ft2.show(MainFragment.encodeFragment);
                            ft2.commit();
                            // Static members of EncodeFragment are used directly; the countdown
                            // starts before the message text is set.
                            EncodeFragment.startCountdown();
                            EncodeFragment.messageText.setText("کد فعال سازی به شماره "+UserSession.userName+" ارسال گردید");

                            // Cleared only on success; after a server rejection the inputs stay
                            // for correction.
                            nameInput.setText("");
                            userInput.setText("");
                            passInput.setText("");
                        }
                        else {
                            // Failed: show the message sent by the server
                            DateConverter.showMessage(getContext(), loginButton, Msg);}

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),SignupFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
                // Placed after the try/catch so the dialog closes on success, on server rejection
                // and on parse errors.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors skip onResponse, so the dialog is dismissed here as well.
                progressDialog.dismiss();
                Log.d("dsfjkjfki", "" + error);
                Toast.makeText(getContext(),SignupFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("name", name );
                params.put("user_name", user);
                params.put("pass", pass );


                return params;
            }
        };
        // The request is queued through RequestQueues.getInstance, and the listeners above run
        // when it completes.
        RequestQueues.getInstance(getContext()).addToRequestQueue(request);
    }

}
