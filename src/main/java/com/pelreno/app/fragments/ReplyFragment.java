/*
 * Shows the comment thread for the symbol set in activity_show_sahm and lets the user post a text
 * or image comment, optionally as a reply. loadMessages polls page 1 of the comments endpoint
 * every 1.5 seconds and adds comments whose id is not yet in messages at index 0. It schedules
 * itself again only while visible is true, which onCreateView sets and onDestroyView clears. The
 * views, the list, the adapter and the reply target (childId, fatherTitle, fatherName) are static
 * fields, so the static loadMessages can reach them and all instances share them. Sending reads
 * the input and any picked image and POSTs them, and a successful send clears the reply target.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.adapter.CommentAdapter;
import com.pelreno.app.model.CommentItem;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyFragment  extends Fragment {

    public static RecyclerView messageRecycler;
    public static CommentAdapter messageAdapter;
    public static RelativeLayout newMessageAlert;
    public static RelativeLayout replyLayout;
    public static TextView replyText;
    /**
     * Reply target sent with the next comment. All three are empty strings when none is set, and
     * they are cleared by tapping the reply bar or by a successful send.
     */
    public static String childId;
    public static String fatherTitle;
    public static String fatherName;
    /**
     * Image picked from the gallery, or null; it is sent as a Base64 JPEG with the next comment
     * and cleared only when the send succeeds.
     */
    private Bitmap selectedBitmap;
    RelativeLayout sendLayout,attachLayout;
    ImageView sendIcon;
    ProgressBar sendProgress;
    EditText messageInput;
    public static RelativeLayout emptyLayout;
    /**
     * Last decoded poll body; its length decides whether the empty message shows.
     */
    public static String lastResponse;


    /**
     * Index 0 holds the first element of the latest poll body and, with the reversed layout, sits
     * at the bottom of the list.
     */
    public static List<CommentItem> messages;

    /**
     * When true, a new comment scrolls the list to position 0; when false, the new-message alert
     * is shown instead.
     */
    public static boolean atBottom = true;
    /**
     * True from view creation until onDestroyView(). The polling loop in loadMessages continues
     * only while it is true.
     */
    public static boolean visible;


    /**
     * A request already in flight still delivers its reply; the delayed check after it then sees
     * false and the chain ends.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        visible = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr8_act_show_sahm,container, false);

        // Set before loadMessages so the poll chain it starts keeps running.
        visible = true;

        replyText=(TextView) view.findViewById(R.id.TxtReplyShow_Fr8ActShowSahm);
        replyLayout = (RelativeLayout) view.findViewById(R.id.RelReply_Fr8ActShowSahm);
        childId="";
        fatherTitle="";
        fatherName="";
        lastResponse = "";

        // A fresh list on every view creation; the adapter made below is built over this same
        // list.
        messages = new ArrayList<>();

        emptyLayout = (RelativeLayout) view.findViewById(R.id.RelMsgNoGap_Fr8ActShow);
        attachLayout = (RelativeLayout) view.findViewById(R.id.RelAttach_Fr8ActShowSahm);
        sendLayout = (RelativeLayout) view.findViewById(R.id.RelSend_Fr8ActShowSahm);
        messageInput = (EditText) view.findViewById(R.id.ETxtMsg_Fr8ActShowSahm);
        messageRecycler = (RecyclerView) view.findViewById(R.id.RecyclerMsg_Fr8ActShowSahm);
        newMessageAlert = (RelativeLayout) view.findViewById(R.id.RelAlertNewMsg_Fr8ActShowSahm);
        sendIcon=(ImageView) view.findViewById(R.id.ImgRelSend_Fr8ShowSahm);
        sendProgress=(ProgressBar) view.findViewById(R.id.ProgRelSend_Fr8ShowSahm);

        RelativeLayout alertLayout = (RelativeLayout) view.findViewById(R.id.RelAlert_Fr8ActShow);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Reverse layout draws position 0 at the bottom, so scrollToPosition(0) shows the item
        // inserted last.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(false);

        messageRecycler.setLayoutManager(linearLayoutManager);
        messageAdapter = new CommentAdapter(messages, getContext(), messageRecycler);

        messageRecycler.setAdapter(messageAdapter);


        // Starts the polling chain; later polls are scheduled from the reply and error listeners.
        try {
            loadMessages(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Tapping the reply bar cancels the reply and hides the bar.
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyLayout.setVisibility(View.GONE);
                replyText.setText("");

                childId="";
                fatherTitle="";
                fatherName="";


            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageBody = messageInput.getText().toString();
                // The input is cleared before sending; the error listener puts the text back.
                messageInput.setText("");

                // Passes the static reply target as it stands at the tap; the request keeps these
                // values even if the fields change later.
                sendReply(messageBody,childId,fatherTitle,fatherName);


            }
        });

        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickImage();
            }
        });

        newMessageAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                messageRecycler.scrollToPosition(0);
                newMessageAlert.setVisibility(View.GONE);
            }
        });

        alertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }


    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps the text with
     * line breaks.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
    }

    private void sendReply(final String messageBody, final String childId, final String fatherTitle, final String fatherName) {
        // Needs an image or at least one character of text; with an empty input and no picked
        // image, only the no-content toast shows.
        if (selectedBitmap != null|| messageBody.length() > 0) {


                sendIcon.setVisibility(View.GONE);
                sendProgress.setVisibility(View.VISIBLE);


            try {
                // Pauses the click handler's thread for 600 ms before the request is built.
                Thread.sleep(600);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Prefixes the body with the symbol as a tag: title ABC and text hi give "#ABC", a
            // line break, then "hi".
            final String description = "#"+activity_show_sahm.namadTitle+"\n"+messageBody;


                // action=new goes in the URL; the comment fields go as POST form fields.
                StringRequest stringRequest = new StringRequest(Request.Method.POST,  MyService.commentsEndpoint+"action=new", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        sendIcon.setVisibility(View.VISIBLE);
                        sendProgress.setVisibility(View.GONE);
                        selectedBitmap = null;
                        // The parameters of this method shadow the static fields, so the class
                        // name is needed to clear the statics.
                        ReplyFragment.childId ="";
                        ReplyFragment.fatherTitle ="";
                        ReplyFragment.fatherName ="";

                        replyLayout.setVisibility(View.GONE);
                        replyText.setText("");

                        // Only a reply longer than 15 characters is passed to
                        // DateConverter.showResponse with replyText; shorter replies show nothing.
                        if(response.length()>15){

                            DateConverter.showResponse(getContext(), replyText, response);

                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The text and the attachment stay for the next try.
                        sendIcon.setVisibility(View.VISIBLE);
                        sendProgress.setVisibility(View.GONE);
                        messageInput.setText(messageBody);
                        Toast.makeText(getContext(), ReplyFragment.this.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {


                        Map<String, String> MyData = new HashMap<>();
                        // Volley calls getParams when it builds the body, so the image is read and
                        // encoded then, not at the tap.
                        if (selectedBitmap != null)
                            MyData.put("image", encodeBitmap(selectedBitmap));
                        MyData.put("user_name", UserSession.userName);
                        MyData.put("name", UserSession.name);
                        MyData.put("isin", activity_show_sahm.isinCode);
                        MyData.put("token", UserSession.token);
                        MyData.put("body", UserSession.body);
                        MyData.put("des", description);
                        // These are the captured method arguments, not the static fields, which
                        // may already be cleared by then.
                        MyData.put("child_id", childId);
                        MyData.put("father_tit", fatherTitle);
                        MyData.put("father_name", fatherName);




                        return MyData;
                    }
                };


                RequestQueues.getInstance(getContext()).addToRequestQueue(stringRequest);


        } else {

            Toast.makeText(getContext(), getString(R.string.ErrorMsgNoContent), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static so the delayed poll can call it without an instance. It always asks for pageno=1 and
     * relies on the id check below to add only new comments.
     */
    public static void loadMessages(final Context context) {
        try {

            String address=MyService.commentsEndpoint+"action=search&pageno=1";

            Log.d("fdofispodi", "Address2: " + address);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, address, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {

                        // re-decode the response body as UTF-8
                        lastResponse = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        Log.d("fdofispodi", "Data: " + lastResponse);
                        JSONArray jsonArray = new JSONArray(lastResponse);
                        int jsonSize = jsonArray.length();
                        if (jsonSize > 0) {
                            // Declared outside the loop, so when a key is missing the catch leaves
                            // the later fields holding the previous object's values.
                            String id = "";
                            String name = "";
                            String des = "";
                            String pic_url = "";
                            String sal = "";
                            String child_id = "";
                            String father_tit = "";
                            String father_name = "";
                            // Walks the array backwards while inserting at 0, so order is kept:
                            // [A, B, C] on an empty list gives messages [A, B, C], and new
                            // comments land before older ones.
                            for (int i = jsonSize - 1; i >= 0; i--) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                try {
                                    id = jsonObject.getString("id");
                                    name = jsonObject.getString("name");
                                    des = jsonObject.getString("des");
                                    pic_url = jsonObject.getString("pic_url");
                                    sal = jsonObject.getString("sal");
                                    child_id = jsonObject.getString("child_id");
                                    father_tit = jsonObject.getString("father_tit");
                                    father_name = jsonObject.getString("father_name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Linear scan by id; comments already shown from earlier polls are
                                // skipped.
                                Boolean exist = false;
                                for (CommentItem messageA : messages) {
                                    if (messageA.getId().equals(id)) {
                                        exist = true;
                                    }
                                }
                                if (!exist) {
                                    final CommentItem message = new CommentItem(id, name, des, pic_url, sal,child_id,father_tit,father_name);
                                    messages.add(0, message);
                                    messageAdapter.notifyItemInserted(0);

                                    if (atBottom) {
                                        messageRecycler.scrollToPosition(0);
                                        // The visibility change goes through
                                        // MarketFragment.hostActivity on the UI thread.
                                        MarketFragment.hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                newMessageAlert.setVisibility(View.GONE);
                                            }
                                        });
                                    } else {
                                        MarketFragment.hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                newMessageAlert.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        // A body shorter than 10 characters, such as "[]", counts as no comments.
                        if (lastResponse.length() < 10) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }

                        messageAdapter.notifyDataSetChanged();

                        // poll again while the fragment is visible
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked when the 1.5 s delay ends, so a view destroyed during
                                // the wait stops the chain.
                                if (visible) {
                                    loadMessages(context);
                                }
                            }
                        }, 1500);

                    } catch (Exception e) {
                        // An exception before the re-schedule above leaves no next poll, so
                        // polling stops until loadMessages is called again.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Uses the context passed on the first call, which each later poll reuses.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                    // A failed poll is followed by the next one all the same.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() { if (visible) loadMessages(context); }
                    }, 1500);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent with every poll: the session fields plus the symbol title and ISIN from
                    // activity_show_sahm.
                    Map<String, String> MyData = new HashMap<>();
                    MyData.put("user_name", UserSession.userName);
                    MyData.put("search", activity_show_sahm.namadTitle);
                    MyData.put("isin", activity_show_sahm.isinCode);
                    MyData.put("token", UserSession.token);
                    MyData.put("body", UserSession.body);

                    return MyData;
                }
            };
            RequestQueues.getInstance(context).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickImage() {

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1 is what onActivityResult matches.
        startActivityForResult(galleryIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any non-null data for code 1 is decoded; every other
        // request code falls to the error toast.
        if (requestCode == 1 && data != null) {
            Uri selectedMediaBig = data.getData();


            try {
                // Decodes the full picked image; on IOException the earlier selectedBitmap stays.
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedMediaBig);

            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {

            Toast.makeText(getContext(), "error", Toast.LENGTH_LONG).show();

        }
    }





}
