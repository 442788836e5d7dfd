/*
 * Lets the user write either a new support ticket or an answer to an existing one, and posts it to
 * the server. The intent's "action" extra chooses the mode: "Answer" hides the title field and
 * sends the ticket id, while "New" requires a title. On submit the fields are checked. sendTicket
 * then shows a blocking progress dialog and POSTs the form, and the server's reply text appears in
 * a popup whose OK button leaves the screen. onBackPressed goes to the ticket's detail screen for
 * answers and to the ticket list otherwise.
 */
package com.pelreno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

public class activity_send_tiket extends AppCompatActivity {

    EditText titleInput, descInput;
    LinearLayout submitButton, titleLayout;
    ImageView titleWarning, descWarning;
    ProgressDialog progressDialog;
    /**
     * Read from the intent extras; action selects the mode, and the other two are handed back to
     * the detail screen when leaving an answer.
     */
    String action, ticketId, stateOpen;
    TextView toolbarTitle;
    /**
     * Gathers validation failures for a single tap and is cleared at the end of every click.
     */
    boolean hasError = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i;
        // In answer mode the same id and open state are passed on, so the detail screen reopens
        // the ticket just answered.
        if (action.equals("Answer")) {
            i = new Intent(activity_send_tiket.this, activity_show_tiket.class);
            i.putExtra("id", ticketId);
            i.putExtra("stateopen", stateOpen);
        } else
            i = new Intent(activity_send_tiket.this, activity_tikets.class);

        startActivity(i);
        overridePendingTransition(R.anim.act_slide_in2, R.anim.act_slide_out2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tiket);

        // With no logged-in user name the screen closes; finish() does not end onCreate, so the
        // rest of it still runs.
        if (UserSession.userName.equals(""))
            finish();

        titleInput = findViewById(R.id.EditTxtTitle_ActSendTiket);
        descInput = findViewById(R.id.EditTxtDes_ActSendTiket);
        submitButton = findViewById(R.id.LinBtnSubmit_ActSendTiket);
        titleLayout = findViewById(R.id.LinTitle_ActSendTiket);
        RelativeLayout BackButton = findViewById(R.id.RelBack_ActShowNews);
        titleWarning = findViewById(R.id.ImgTxt1_ActSendTiket);
        descWarning = findViewById(R.id.ImgTxt2_ActSendTiket);
        toolbarTitle = findViewById(R.id.TxtToolBar_ActSendTiket);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            action = extras.getString("action");
            ticketId = extras.getString("id");
            stateOpen = extras.getString("stateopen");

            // Answer mode needs no title, so the title row is hidden and the toolbar text changes.
            if (action.equals("Answer")) {
                toolbarTitle.setText("پاسخ به تیکت");
                titleLayout.setVisibility(View.GONE);
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Appending "" turns the Editable into a String, so an empty field gives a string
                // of length 0.
                String txtTitle = titleInput.getText() + "";
                String txtDes = descInput.getText() + "";

                // A title is required only for new tickets; the description is required in both
                // modes.
                if (action.equals("New") && txtTitle.length() < 1) {
                    titleWarning.setVisibility(View.VISIBLE);
                    hasError = true;
                }

                if (txtDes.length() < 1) {
                    descWarning.setVisibility(View.VISIBLE);
                    hasError = true;
                }

                if (hasError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "لطفا فیلد های اجباری را تکمیل نمایید", Toast.LENGTH_LONG);
                    View toastView = toast.getView();
                    // Tints the toast background yellow and its text black.
                    // From target SDK 30 on, a text toast has no view to tint.
                    if (toastView != null) {
                        // SRC_IN keeps the shape of the toast background and fills it with the
                        // yellow color.
                        toastView.getBackground().setColorFilter(getApplicationContext().getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);
                        TextView text = toastView.findViewById(android.R.id.message);
                        text.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
                    }
                    toast.show();
                }

                if (!hasError && action.equals("New")) {
                    // Disabling the button blocks a second submit while the request runs; only the
                    // error listener turns it back on, because success leaves the screen.
                    submitButton.setEnabled(false);
                    String url = MyService.ticketsEndpoint + "action=new";
                    sendTicket(url, UserSession.userName, txtTitle, txtDes, "");

                } else if (!hasError && action.equals("Answer")) {
                    submitButton.setEnabled(false);
                    String url = MyService.ticketsEndpoint + "action=answer";
                    // An answer sends an empty title and the ticket id as child_id.
                    sendTicket(url, UserSession.userName, "", txtDes, ticketId);
                }
                // Cleared so that the next tap checks the fields again from scratch.
                hasError = false;
            }
        });

        BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog, then POSTs user_name, tit, des and child_id to the given URL; a
     * reply opens a popup with the reply text, and an error re-enables submit and shows a toast.
     */
    public void sendTicket(String url, final String userName, final String title, final String des, final String childId) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال بارگذاری");
        // The dialog cannot be dismissed by the user, so it stays up until one of the two
        // listeners dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            // Pauses the calling thread, here the UI thread, for half a second before the request
            // is queued.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                progressDialog.dismiss();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_show_msg, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.update();

                Button BtnOK = popupView.findViewById(R.id.PopupShowMsg_BtnOk);
                TextView TxtTitle = popupView.findViewById(R.id.PopupShowMsg_TxtTitle);
                TextView TxtBody = popupView.findViewById(R.id.PopupShowMsg_Txt2);

                // The reply body is shown as-is as the popup title, and the second text line is
                // hidden.
                TxtTitle.setText(s.toString());
                TxtBody.setVisibility(View.GONE);

                BtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Going back starts the previous screen and finishes this one; the popup
                        // is dismissed afterwards.
                        onBackPressed();

                        popupWindow.dismiss();
                    }
                });

                // The submit button only gives the popup a window to attach to; the popup is
                // centered on the screen.
                popupWindow.showAtLocation(submitButton, Gravity.CENTER, 0, 0);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        submitButton.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_name", userName);
                params.put("tit", title);
                params.put("des", des);
                params.put("child_id", childId);


                return params;
            }
        };

        RequestQueues.getInstance(this).addToRequestQueue(sr);

    }
}
