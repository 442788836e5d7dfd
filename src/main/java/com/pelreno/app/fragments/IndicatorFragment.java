/*
 * Shows indicator data for one asset in four blocks of labelled rows, plus five expandable groups,
 * and reloads it on swipe-to-refresh. When the shared asset type is still "0", it first posts the
 * ISIN to a symbols endpoint and stores the returned asset type. Next, IndicatorLoadTask downloads
 * an indicator page on a worker thread and keeps only the text assigned to "var layoutModel" in
 * its script. That text is then posted, with the session fields, to an indicator endpoint. The
 * JSON reply fills the rows. Each step starts the next after a 500 ms delay on the main thread,
 * and the steps share the static asset type and the layoutModelData field.
 */
package com.pelreno.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.pelreno.app.R;
import com.pelreno.app.Services.MyService;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.utils.RequestQueues;
import com.pelreno.app.utils.TextFormatter;
import com.pelreno.app.utils.UserSession;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every widget field is bound once in onCreateView and later written from network callbacks on the
 * main thread, so those callbacks rely on onCreateView having run first.
 */
public class IndicatorFragment extends Fragment {
    /**
     * Started in onCreateView and also shown by the pull gesture. It is cleared when
     * loadIndicators succeeds or fails, when the page download fails, and when the ISIN lookup
     * request errors.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The ISIN lookup body after UTF-8 re-decoding. It is only logged and parsed inside
     * loadAssetInfo.
     */
    private String assetInfoResponse;
    /**
     * The indicator reply after UTF-8 re-decoding. It is parsed right away in the response
     * listener.
     */
    private String indicatorResponse;
    /**
     * Holds the whole downloaded page after doInBackground, then only the extracted layoutModel
     * text after onPostExecute's runnable. It is posted as the "data" parameter, so it must be set
     * before loadIndicators runs.
     */
    private String layoutModelData;
    /**
     * Name and value cells for rows 2 to 12. Entry i of the "navasan" array goes to row i + 2, so
     * entry 0 fills row 2 and entry 10 fills row 12.
     */
    private TextView navasanRow2Name, navasanRow2Value;
    private TextView navasanRow3Name, navasanRow3Value;
    private TextView navasanRow4Name, navasanRow4Value;
    private TextView navasanRow5Name, navasanRow5Value;
    private TextView navasanRow6Name, navasanRow6Value;
    private TextView navasanRow7Name, navasanRow7Value;
    private TextView navasanRow8Name, navasanRow8Value;
    private TextView navasanRow9Name, navasanRow9Value;
    private TextView navasanRow10Name, navasanRow10Value;
    private TextView navasanRow11Name, navasanRow11Value;
    private TextView navasanRow12Name, navasanRow12Value;
    /**
     * Name and value cells for rows 2 to 8. Entry i of the "hajm" array goes to row i + 2, so only
     * entries 0 to 6 are shown.
     */
    private TextView hajmRow2Name, hajmRow2Value;
    private TextView hajmRow3Name, hajmRow3Value;
    private TextView hajmRow4Name, hajmRow4Value;
    private TextView hajmRow5Name, hajmRow5Value;
    private TextView hajmRow6Name, hajmRow6Value;
    private TextView hajmRow7Name, hajmRow7Value;
    private TextView hajmRow8Name, hajmRow8Value;
    /**
     * Name, value and distance cells for rows 2 to 14. Entry i of the "avg" array goes to row i +
     * 2, so entries 0 to 12 are shown.
     */
    private TextView avgRow2Name, avgRow2Value, avgRow2Distance;
    private TextView avgRow3Name, avgRow3Value, avgRow3Distance;
    private TextView avgRow4Name, avgRow4Value, avgRow4Distance;
    private TextView avgRow5Name, avgRow5Value, avgRow5Distance;
    private TextView avgRow6Name, avgRow6Value, avgRow6Distance;
    private TextView avgRow7Name, avgRow7Value, avgRow7Distance;
    private TextView avgRow8Name, avgRow8Value, avgRow8Distance;
    private TextView avgRow9Name, avgRow9Value, avgRow9Distance;
    private TextView avgRow10Name, avgRow10Value, avgRow10Distance;
    private TextView avgRow11Name, avgRow11Value, avgRow11Distance;
    private TextView avgRow12Name, avgRow12Value, avgRow12Distance;
    private TextView avgRow13Name, avgRow13Value, avgRow13Distance;
    private TextView avgRow14Name, avgRow14Value, avgRow14Distance;
    /**
     * Five groups, filled from entries 0 to 4 of the "hemayat" array. Each group holds a name and
     * seven values read from the keys R3, R2, R1, P, S1, S2 and S3, in that field order.
     */
    private TextView hemayatGroup1Name,hemayatGroup1R3,hemayatGroup1R2, hemayatGroup1R1, hemayatGroup1P, hemayatGroup1S1, hemayatGroup1S2, hemayatGroup1S3;
    private TextView hemayatGroup2Name,hemayatGroup2R3,hemayatGroup2R2, hemayatGroup2R1, hemayatGroup2P, hemayatGroup2S1, hemayatGroup2S2, hemayatGroup2S3;
    private TextView hemayatGroup3Name,hemayatGroup3R3,hemayatGroup3R2, hemayatGroup3R1, hemayatGroup3P, hemayatGroup3S1, hemayatGroup3S2, hemayatGroup3S3;
    private TextView hemayatGroup4Name,hemayatGroup4R3,hemayatGroup4R2, hemayatGroup4R1, hemayatGroup4P, hemayatGroup4S1, hemayatGroup4S2, hemayatGroup4S3;
    private TextView hemayatGroup5Name,hemayatGroup5R3,hemayatGroup5R2, hemayatGroup5R1, hemayatGroup5P, hemayatGroup5S1, hemayatGroup5S2, hemayatGroup5S3;
    /**
     * The label text is the only record of whether a block is expanded. Each click handler
     * compares it with the "more" label to decide which way to switch.
     */
    private TextView toggle1Text;
    private TextView toggle2Text;
    private TextView toggle3Text;
    private TextView toggle4Text;
    private TextView toggle5Text;
    /**
     * The icons swap between the show and hide drawables, in step with the labels.
     */
    private ImageView toggle1Icon;
    private ImageView toggle2Icon;
    private ImageView toggle3Icon;
    private ImageView toggle4Icon;
    private ImageView toggle5Icon;
    /**
     * The click targets. A tap anywhere in one of these layouts toggles its block.
     */
    private LinearLayout toggle1Layout;
    private LinearLayout toggle2Layout;
    private LinearLayout toggle3Layout;
    private LinearLayout toggle4Layout;
    private LinearLayout toggle5Layout;
    /**
     * The two detail rows of each of the five toggled blocks. They are switched between VISIBLE
     * and GONE, and GONE also removes the space they take.
     */
    private LinearLayout toggle1Detail3Layout,toggle2Detail3Layout,toggle3Detail3Layout,toggle4Detail3Layout,toggle5Detail3Layout;
    private LinearLayout toggle1Detail4Layout,toggle2Detail4Layout,toggle3Detail4Layout,toggle4Detail4Layout,toggle5Detail4Layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fr4_act_show_sahm, container, false);
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.Swipe);
        // The indicator spins during the first load. It is cleared when the load ends, either on
        // success or on error.
        swipeRefresh.setRefreshing(true);
        // The IDs follow TxtB<block>R<row>F<field>. Block 1 is navasan, block 2 hajm and block 3
        // avg. F1 is the name, F2 the value and F3 the avg distance.
        navasanRow2Name = (TextView)view.findViewById(R.id.TxtB1R2F1);
        navasanRow2Value = (TextView)view.findViewById(R.id.TxtB1R2F2);
        navasanRow3Name = (TextView)view.findViewById(R.id.TxtB1R3F1);
        navasanRow3Value = (TextView)view.findViewById(R.id.TxtB1R3F2);
        navasanRow4Name = (TextView)view.findViewById(R.id.TxtB1R4F1);
        navasanRow4Value = (TextView)view.findViewById(R.id.TxtB1R4F2);
        navasanRow5Name = (TextView)view.findViewById(R.id.TxtB1R5F1);
        navasanRow5Value = (TextView)view.findViewById(R.id.TxtB1R5F2);
        navasanRow6Name = (TextView)view.findViewById(R.id.TxtB1R6F1);
        navasanRow6Value = (TextView)view.findViewById(R.id.TxtB1R6F2);
        navasanRow7Name = (TextView)view.findViewById(R.id.TxtB1R7F1);
        navasanRow7Value = (TextView)view.findViewById(R.id.TxtB1R7F2);
        navasanRow8Name = (TextView)view.findViewById(R.id.TxtB1R8F1);
        navasanRow8Value = (TextView)view.findViewById(R.id.TxtB1R8F2);
        navasanRow9Name = (TextView)view.findViewById(R.id.TxtB1R9F1);
        navasanRow9Value = (TextView)view.findViewById(R.id.TxtB1R9F2);
        navasanRow10Name = (TextView)view.findViewById(R.id.TxtB1R10F1);
        navasanRow10Value = (TextView)view.findViewById(R.id.TxtB1R10F2);
        navasanRow11Name = (TextView)view.findViewById(R.id.TxtB1R11F1);
        navasanRow11Value = (TextView)view.findViewById(R.id.TxtB1R11F2);
        navasanRow12Name = (TextView)view.findViewById(R.id.TxtB1R12F1);
        navasanRow12Value = (TextView)view.findViewById(R.id.TxtB1R12F2);
        hajmRow2Name = (TextView)view.findViewById(R.id.TxtB2R2F1);
        hajmRow2Value = (TextView)view.findViewById(R.id.TxtB2R2F2);
        hajmRow3Name = (TextView)view.findViewById(R.id.TxtB2R3F1);
        hajmRow3Value = (TextView)view.findViewById(R.id.TxtB2R3F2);
        hajmRow4Name = (TextView)view.findViewById(R.id.TxtB2R4F1);
        hajmRow4Value = (TextView)view.findViewById(R.id.TxtB2R4F2);
        hajmRow5Name = (TextView)view.findViewById(R.id.TxtB2R5F1);
        hajmRow5Value = (TextView)view.findViewById(R.id.TxtB2R5F2);
        hajmRow6Name = (TextView)view.findViewById(R.id.TxtB2R6F1);
        hajmRow6Value = (TextView)view.findViewById(R.id.TxtB2R6F2);
        hajmRow7Name = (TextView)view.findViewById(R.id.TxtB2R7F1);
        hajmRow7Value = (TextView)view.findViewById(R.id.TxtB2R7F2);
        hajmRow8Name = (TextView)view.findViewById(R.id.TxtB2R8F1);
        hajmRow8Value = (TextView)view.findViewById(R.id.TxtB2R8F2);
        avgRow2Name = (TextView)view.findViewById(R.id.TxtB3R2F1);
        avgRow2Value = (TextView)view.findViewById(R.id.TxtB3R2F2);
        avgRow2Distance = (TextView)view.findViewById(R.id.TxtB3R2F3);
        avgRow3Name = (TextView)view.findViewById(R.id.TxtB3R3F1);
        avgRow3Value = (TextView)view.findViewById(R.id.TxtB3R3F2);
        avgRow3Distance = (TextView)view.findViewById(R.id.TxtB3R3F3);
        avgRow4Name = (TextView)view.findViewById(R.id.TxtB3R4F1);
        avgRow4Value = (TextView)view.findViewById(R.id.TxtB3R4F2);
        avgRow4Distance = (TextView)view.findViewById(R.id.TxtB3R4F3);
        avgRow5Name = (TextView)view.findViewById(R.id.TxtB3R5F1);
        avgRow5Value = (TextView)view.findViewById(R.id.TxtB3R5F2);
        avgRow5Distance = (TextView)view.findViewById(R.id.TxtB3R5F3);
        avgRow6Name = (TextView)view.findViewById(R.id.TxtB3R6F1);
        avgRow6Value = (TextView)view.findViewById(R.id.TxtB3R6F2);
        avgRow6Distance = (TextView)view.findViewById(R.id.TxtB3R6F3);
        avgRow7Name = (TextView)view.findViewById(R.id.TxtB3R7F1);
        avgRow7Value = (TextView)view.findViewById(R.id.TxtB3R7F2);
        avgRow7Distance = (TextView)view.findViewById(R.id.TxtB3R7F3);
        avgRow8Name = (TextView)view.findViewById(R.id.TxtB3R8F1);
        avgRow8Value = (TextView)view.findViewById(R.id.TxtB3R8F2);
        avgRow8Distance = (TextView)view.findViewById(R.id.TxtB3R8F3);
        avgRow9Name = (TextView)view.findViewById(R.id.TxtB3R9F1);
        avgRow9Value = (TextView)view.findViewById(R.id.TxtB3R9F2);
        avgRow9Distance = (TextView)view.findViewById(R.id.TxtB3R9F3);
        avgRow10Name = (TextView)view.findViewById(R.id.TxtB3R10F1);
        avgRow10Value = (TextView)view.findViewById(R.id.TxtB3R10F2);
        avgRow10Distance = (TextView)view.findViewById(R.id.TxtB3R10F3);
        avgRow11Name = (TextView)view.findViewById(R.id.TxtB3R11F1);
        avgRow11Value = (TextView)view.findViewById(R.id.TxtB3R11F2);
        avgRow11Distance = (TextView)view.findViewById(R.id.TxtB3R11F3);
        avgRow12Name = (TextView)view.findViewById(R.id.TxtB3R12F1);
        avgRow12Value = (TextView)view.findViewById(R.id.TxtB3R12F2);
        avgRow12Distance = (TextView)view.findViewById(R.id.TxtB3R12F3);
        avgRow13Name = (TextView)view.findViewById(R.id.TxtB3R13F1);
        avgRow13Value = (TextView)view.findViewById(R.id.TxtB3R13F2);
        avgRow13Distance = (TextView)view.findViewById(R.id.TxtB3R13F3);
        avgRow14Name = (TextView)view.findViewById(R.id.TxtB3R14F1);
        avgRow14Value = (TextView)view.findViewById(R.id.TxtB3R14F2);
        avgRow14Distance = (TextView)view.findViewById(R.id.TxtB3R14F3);
        // Blocks 41 to 45 are hemayat groups 1 to 5. R0F0 is the group name, R2F1 to R2F4 take R3,
        // R2, R1 and P, and R4F1 to R4F3 take S1, S2 and S3.
        hemayatGroup1Name = (TextView)view.findViewById(R.id.TxtB41R0F0);
        hemayatGroup1R3 = (TextView)view.findViewById(R.id.TxtB41R2F1);
        hemayatGroup1R2 = (TextView)view.findViewById(R.id.TxtB41R2F2);
        hemayatGroup1R1 = (TextView)view.findViewById(R.id.TxtB41R2F3);
        hemayatGroup1P = (TextView)view.findViewById(R.id.TxtB41R2F4);
        hemayatGroup1S1 = (TextView)view.findViewById(R.id.TxtB41R4F1);
        hemayatGroup1S2 = (TextView)view.findViewById(R.id.TxtB41R4F2);
        hemayatGroup1S3 = (TextView)view.findViewById(R.id.TxtB41R4F3);
        hemayatGroup2Name = (TextView)view.findViewById(R.id.TxtB42R0F0);
        hemayatGroup2R3 = (TextView)view.findViewById(R.id.TxtB42R2F1);
        hemayatGroup2R2 = (TextView)view.findViewById(R.id.TxtB42R2F2);
        hemayatGroup2R1 = (TextView)view.findViewById(R.id.TxtB42R2F3);
        hemayatGroup2P = (TextView)view.findViewById(R.id.TxtB42R2F4);
        hemayatGroup2S1 = (TextView)view.findViewById(R.id.TxtB42R4F1);
        hemayatGroup2S2 = (TextView)view.findViewById(R.id.TxtB42R4F2);
        hemayatGroup2S3 = (TextView)view.findViewById(R.id.TxtB42R4F3);
        hemayatGroup3Name = (TextView)view.findViewById(R.id.TxtB43R0F0);
        hemayatGroup3R3 = (TextView)view.findViewById(R.id.TxtB43R2F1);
        hemayatGroup3R2 = (TextView)view.findViewById(R.id.TxtB43R2F2);
        hemayatGroup3R1 = (TextView)view.findViewById(R.id.TxtB43R2F3);
        hemayatGroup3P = (TextView)view.findViewById(R.id.TxtB43R2F4);
        hemayatGroup3S1 = (TextView)view.findViewById(R.id.TxtB43R4F1);
        hemayatGroup3S2 = (TextView)view.findViewById(R.id.TxtB43R4F2);
        hemayatGroup3S3 = (TextView)view.findViewById(R.id.TxtB43R4F3);
        hemayatGroup4Name = (TextView)view.findViewById(R.id.TxtB44R0F0);
        hemayatGroup4R3 = (TextView)view.findViewById(R.id.TxtB44R2F1);
        hemayatGroup4R2 = (TextView)view.findViewById(R.id.TxtB44R2F2);
        hemayatGroup4R1 = (TextView)view.findViewById(R.id.TxtB44R2F3);
        hemayatGroup4P = (TextView)view.findViewById(R.id.TxtB44R2F4);
        hemayatGroup4S1 = (TextView)view.findViewById(R.id.TxtB44R4F1);
        hemayatGroup4S2 = (TextView)view.findViewById(R.id.TxtB44R4F2);
        hemayatGroup4S3 = (TextView)view.findViewById(R.id.TxtB44R4F3);
        hemayatGroup5Name = (TextView)view.findViewById(R.id.TxtB45R0F0);
        hemayatGroup5R3 = (TextView)view.findViewById(R.id.TxtB45R2F1);
        hemayatGroup5R2 = (TextView)view.findViewById(R.id.TxtB45R2F2);
        hemayatGroup5R1 = (TextView)view.findViewById(R.id.TxtB45R2F3);
        hemayatGroup5P = (TextView)view.findViewById(R.id.TxtB45R2F4);
        hemayatGroup5S1 = (TextView)view.findViewById(R.id.TxtB45R4F1);
        hemayatGroup5S2 = (TextView)view.findViewById(R.id.TxtB45R4F2);
        hemayatGroup5S3 = (TextView)view.findViewById(R.id.TxtB45R4F3);


        // Each of the five toggles is made of a label, an icon and the clickable layout that holds
        // them.
        toggle1Text = (TextView)view.findViewById(R.id.TxtBtnShow31);
        toggle1Icon = (ImageView)view.findViewById(R.id.ImgBtnShow31);
        toggle1Layout = (LinearLayout)view.findViewById(R.id.LinB31);

        toggle2Text = (TextView)view.findViewById(R.id.TxtBtnShow32);
        toggle2Icon = (ImageView)view.findViewById(R.id.ImgBtnShow32);
        toggle2Layout = (LinearLayout)view.findViewById(R.id.LinB32);

        toggle3Text = (TextView)view.findViewById(R.id.TxtBtnShow33);
        toggle3Icon = (ImageView)view.findViewById(R.id.ImgBtnShow33);
        toggle3Layout = (LinearLayout)view.findViewById(R.id.LinB33);

        toggle4Text = (TextView)view.findViewById(R.id.TxtBtnShow34);
        toggle4Icon = (ImageView)view.findViewById(R.id.ImgBtnShow34);
        toggle4Layout = (LinearLayout)view.findViewById(R.id.LinB34);

        toggle5Text = (TextView)view.findViewById(R.id.TxtBtnShow35);
        toggle5Icon = (ImageView)view.findViewById(R.id.ImgBtnShow35);
        toggle5Layout = (LinearLayout)view.findViewById(R.id.LinB35);

        // Detail rows for toggles 1 to 5. Each toggle switches only its own pair of rows.
        toggle1Detail3Layout = (LinearLayout)view.findViewById(R.id.LinB31R3);
        toggle2Detail3Layout = (LinearLayout)view.findViewById(R.id.LinB32R3);
        toggle3Detail3Layout = (LinearLayout)view.findViewById(R.id.LinB33R3);
        toggle4Detail3Layout = (LinearLayout)view.findViewById(R.id.LinB34R3);
        toggle5Detail3Layout = (LinearLayout)view.findViewById(R.id.LinB35R3);
        toggle1Detail4Layout = (LinearLayout)view.findViewById(R.id.LinB31R4);
        toggle2Detail4Layout = (LinearLayout)view.findViewById(R.id.LinB32R4);
        toggle3Detail4Layout = (LinearLayout)view.findViewById(R.id.LinB33R4);
        toggle4Detail4Layout = (LinearLayout)view.findViewById(R.id.LinB34R4);
        toggle5Detail4Layout = (LinearLayout)view.findViewById(R.id.LinB35R4);

        // each toggle switches between "more" and "hide" and shows or hides its detail rows
        toggle1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // This needs an exact match with the "more" label. Any other text, including a
                    // different starting text from the layout, counts as expanded, so the first
                    // click then collapses the block.
                    if (toggle1Text.getText().toString().equals("بیشتر")){
                        toggle1Text.setText("پنهان");
                        // getContext() is read on each click. The drawable is looked up again each
                        // time, not cached.
                        toggle1Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                        // VISIBLE and GONE are static View constants. Reaching them through the
                        // click parameter resolves to the same values.
                        toggle1Detail3Layout.setVisibility(view.VISIBLE);
                        toggle1Detail4Layout.setVisibility(view.VISIBLE);

                    }else {
                        toggle1Text.setText("بیشتر");
                        toggle1Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                        toggle1Detail3Layout.setVisibility(view.GONE);
                        toggle1Detail4Layout.setVisibility(view.GONE);
                    }

            }
        });
        // Toggle 2 follows the same rules as toggle 1, for its own label, icon and detail rows.
        toggle2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (toggle2Text.getText().toString().equals("بیشتر")){
                        toggle2Text.setText("پنهان");
                        toggle2Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                        toggle2Detail3Layout.setVisibility(view.VISIBLE);
                        toggle2Detail4Layout.setVisibility(view.VISIBLE);

                    }else {
                        toggle2Text.setText("بیشتر");
                        toggle2Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                        toggle2Detail3Layout.setVisibility(view.GONE);
                        toggle2Detail4Layout.setVisibility(view.GONE);
                    }
            }
        });
        // Toggle 3 follows the same rules as toggle 1, for its own label, icon and detail rows.
        toggle3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (toggle3Text.getText().toString().equals("بیشتر")){
                        toggle3Text.setText("پنهان");
                        toggle3Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                        toggle3Detail3Layout.setVisibility(view.VISIBLE);
                        toggle3Detail4Layout.setVisibility(view.VISIBLE);

                    }else {
                        toggle3Text.setText("بیشتر");
                        toggle3Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                        toggle3Detail3Layout.setVisibility(view.GONE);
                        toggle3Detail4Layout.setVisibility(view.GONE);
                    }
            }
        });
        // Toggle 4 follows the same rules as toggle 1, for its own label, icon and detail rows.
        toggle4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (toggle4Text.getText().toString().equals("بیشتر")){
                        toggle4Text.setText("پنهان");
                        toggle4Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                        toggle4Detail3Layout.setVisibility(view.VISIBLE);
                        toggle4Detail4Layout.setVisibility(view.VISIBLE);

                    }else {
                        toggle4Text.setText("بیشتر");
                        toggle4Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                        toggle4Detail3Layout.setVisibility(view.GONE);
                        toggle4Detail4Layout.setVisibility(view.GONE);
                    }
            }
        });
        // Toggle 5 follows the same rules as toggle 1, for its own label, icon and detail rows.
        toggle5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (toggle5Text.getText().toString().equals("بیشتر")){
                        toggle5Text.setText("پنهان");
                        toggle5Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_hide));
                        toggle5Detail3Layout.setVisibility(view.VISIBLE);
                        toggle5Detail4Layout.setVisibility(view.VISIBLE);

                    }else {
                        toggle5Text.setText("بیشتر");
                        toggle5Icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_btn_show));
                        toggle5Detail3Layout.setVisibility(view.GONE);
                        toggle5Detail4Layout.setVisibility(view.GONE);
                    }
            }
        });
        // the asset type is looked up by ISIN first when it is not known yet
        if (activity_show_sahm.assetType.equals("0")){
            // The ISIN lookup stores the asset type and then starts IndicatorLoadTask itself, so
            // this branch leads to the same load path.
            loadAssetInfo(getContext());
        }else{
            // The task downloads the page and then calls loadIndicators from the main thread.
            new IndicatorLoadTask(getContext()).execute();
        }
        // Each pull starts a new load without cancelling one in flight. Overlapping loads write
        // the same layoutModelData field and the same rows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh looks the asset type up while it is still unknown, as the first load
                // does; otherwise it refetches the page and repeats the extraction.
                if (activity_show_sahm.assetType.equals("0")){
                    loadAssetInfo(getContext());
                }else{
                    new IndicatorLoadTask(getContext()).execute();
                }
            }
        });

        return  view;
    }

    /**
     * Posts the extracted layoutModel text and the session fields, then fills every block from the
     * JSON reply. It is only called from IndicatorLoadTask's delayed runnable, after
     * layoutModelData has been narrowed.
     */
    private void loadIndicators(final Context context){
        try{
            // The action is appended directly, so the endpoint constant must already end with a
            // query separator.
            String address=MyService.indicatorEndpoint +"action=show";
            Log.d("fkdsjkf","Address: "+address);
            // The response and error listeners run on the main thread.
            Request<String> request = new StringRequest(Request.Method.POST, address, new   Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        // This turns a body decoded as ISO-8859-1 back into its raw bytes and
                        // decodes them as UTF-8. For example, a Persian letter sent as two bytes
                        // arrives as two Latin-1 chars, which rejoin here into one char.
                        indicatorResponse = new String(response.getBytes("ISO-8859-1"),"UTF-8");


                        Log.d("fkdsjkf","Data: "+indicatorResponse);
                        // The reply must be an object with the keys navasan, hajm, avg and
                        // hemayat. A missing key throws before any row is written, and the catch
                        // below then shows the error toast.
                        JSONObject json = new JSONObject(indicatorResponse);
                        // getString returns each array as text, which is parsed again below.
                        String jsonNavasan = json.getString("navasan");
                        String jsonHajm = json.getString("hajm");
                        String jsonAvg = json.getString("avg");
                        String jsonHemayat = json.getString("hemayat");

                        // Rows are written as entries are read. If a later entry lacks "name" or
                        // "value", the exception skips the remaining blocks, and the rows already
                        // written keep their new text.
                        JSONArray jsonArrayNavasan = new JSONArray(jsonNavasan);
                        for(int i =0 ; i < jsonArrayNavasan.length();i++){
                            JSONObject obj = jsonArrayNavasan.getJSONObject(i);

                            String name = obj.getString("name");
                            String value = obj.getString("value");

                            // Only indices 0 to 10 have a case, so longer arrays have their extra
                            // entries ignored. A shorter array leaves the rows past its end
                            // showing their earlier text.
                            switch (i){
                                case 0:{
                                    navasanRow2Name.setText(name);
                                    navasanRow2Value.setText(value);
                                    break;
                                }case 1:{
                                    navasanRow3Name.setText(name);
                                    navasanRow3Value.setText(value);
                                    break;
                                }case 2:{
                                    navasanRow4Name.setText(name);
                                    navasanRow4Value.setText(value);
                                    break;
                                }case 3:{
                                    navasanRow5Name.setText(name);
                                    navasanRow5Value.setText(value);
                                    break;
                                }case 4:{
                                    navasanRow6Name.setText(name);
                                    navasanRow6Value.setText(value);
                                    break;
                                }case 5:{
                                    navasanRow7Name.setText(name);
                                    navasanRow7Value.setText(value);
                                    break;
                                }case 6:{
                                    navasanRow8Name.setText(name);
                                    navasanRow8Value.setText(value);
                                    break;
                                }case 7:{
                                    navasanRow9Name.setText(name);
                                    navasanRow9Value.setText(value);
                                    break;
                                }case 8:{
                                    navasanRow10Name.setText(name);
                                    navasanRow10Value.setText(value);
                                    break;
                                }case 9:{
                                    navasanRow11Name.setText(name);
                                    navasanRow11Value.setText(value);
                                    break;
                                }case 10:{
                                    navasanRow12Name.setText(name);
                                     navasanRow12Value.setText(value);
                                    break;
                                }

                            }

                        }
                        // Parsed only after all of navasan has been written.
                        JSONArray jsonArrayHajm = new JSONArray(jsonHajm);
                        for(int i =0 ; i < jsonArrayHajm.length();i++){
                            JSONObject objhajm = jsonArrayHajm.getJSONObject(i);

                            String name = objhajm.getString("name");
                            String value = objhajm.getString("value");

                            // Cases 0 to 6 map to rows 2 to 8. For example, a 9-entry array fills
                            // rows 2 to 8 and drops entries 7 and 8.
                            switch (i){
                                case 0:{
                                    hajmRow2Name.setText(name);
                                    hajmRow2Value.setText(value);
                                    break;
                                }case 1:{
                                    hajmRow3Name.setText(name);
                                    hajmRow3Value.setText(value);
                                    break;
                                }case 2:{
                                    hajmRow4Name.setText(name);
                                    hajmRow4Value.setText(value);
                                    break;
                                }case 3:{
                                    hajmRow5Name.setText(name);
                                    hajmRow5Value.setText(value);
                                    break;
                                }case 4:{
                                    hajmRow6Name.setText(name);
                                    hajmRow6Value.setText(value);
                                    break;
                                }case 5:{
                                    hajmRow7Name.setText(name);
                                    hajmRow7Value.setText(value);
                                    break;
                                }case 6:{
                                    hajmRow8Name.setText(name);
                                    hajmRow8Value.setText(value);
                                    break;
                                }
                            }
                        }

                        // Each avg entry needs a "distance" key as well as "name" and "value". A
                        // missing one stops parsing at that entry.
                        JSONArray jsonArrayAvg = new JSONArray(jsonAvg);
                        for(int i =0 ; i < jsonArrayAvg.length();i++){
                            JSONObject objavg = jsonArrayAvg.getJSONObject(i);

                            String name = objavg.getString("name");
                            String value = objavg.getString("value");
                            String distance = objavg.getString("distance");

                            // Cases 0 to 12 map to rows 2 to 14. For example, entry 8 lands in row
                            // 10.
                            switch (i){
                                case 0:{
                                    avgRow2Name.setText(name);
                                    avgRow2Value.setText(value);
                                    avgRow2Distance.setText(distance);
                                    break;
                                }case 1:{
                                    avgRow3Name.setText(name);
                                    avgRow3Value.setText(value);
                                    avgRow3Distance.setText(distance);
                                    break;
                                }case 2:{
                                    avgRow4Name.setText(name);
                                    avgRow4Value.setText(value);
                                    avgRow4Distance.setText(distance);
                                    break;
                                }case 3:{
                                    avgRow5Name.setText(name);
                                    avgRow5Value.setText(value);
                                    avgRow5Distance.setText(distance);
                                    break;
                                }case 4:{
                                    avgRow6Name.setText(name);
                                    avgRow6Value.setText(value);
                                    avgRow6Distance.setText(distance);
                                    break;
                                }case 5:{
                                    avgRow7Name.setText(name);
                                    avgRow7Value.setText(value);
                                    avgRow7Distance.setText(distance);
                                    break;
                                }case 6:{
                                    avgRow8Name.setText(name);
                                    avgRow8Value.setText(value);
                                    avgRow8Distance.setText(distance);
                                    break;
                                }case 7:{
                                    avgRow9Name.setText(name);
                                    avgRow9Value.setText(value);
                                    avgRow9Distance.setText(distance);
                                    break;
                                }
                                case 8:{
                                    avgRow10Name.setText(name);
                                    avgRow10Value.setText(value);
                                    avgRow10Distance.setText(distance);
                                    break;
                                }case 9:{
                                    avgRow11Name.setText(name);
                                    avgRow11Value.setText(value);
                                    avgRow11Distance.setText(distance);
                                    break;
                                }case 10:{
                                    avgRow12Name.setText(name);
                                    avgRow12Value.setText(value);
                                    avgRow12Distance.setText(distance);
                                    break;
                                }case 11:{
                                    avgRow13Name.setText(name);
                                    avgRow13Value.setText(value);
                                    avgRow13Distance.setText(distance);
                                    break;
                                }case 12:{
                                    avgRow14Name.setText(name);
                                    avgRow14Value.setText(value);
                                    avgRow14Distance.setText(distance);
                                    break;
                                }

                            }
                        }


                        // Each hemayat entry must carry all eight keys. One missing key aborts the
                        // rest of the parse.
                        JSONArray jsonArrayHemayat = new JSONArray(jsonHemayat);
                        for(int i =0 ; i < jsonArrayHemayat.length();i++){
                            JSONObject objhemayat = jsonArrayHemayat.getJSONObject(i);

                            String name = objhemayat.getString("name");
                            String r3 = objhemayat.getString("R3");
                            String r2 = objhemayat.getString("R2");
                            String r1 = objhemayat.getString("R1");
                            String p = objhemayat.getString("P");
                            String s1 = objhemayat.getString("S1");
                            String s2 = objhemayat.getString("S2");
                            String s3 = objhemayat.getString("S3");

                            // Cases 0 to 4 map to groups 1 to 5, and further entries are ignored.
                            switch (i){
                                case 0:{
                                    // Only the hemayat texts pass through TextFormatter.format.
                                    // The other blocks show the server strings unchanged.
                                    hemayatGroup1Name.setText(TextFormatter.format(name));
                                    hemayatGroup1R3.setText(TextFormatter.format(r3));
                                    hemayatGroup1R2.setText(TextFormatter.format(r2));
                                    hemayatGroup1R1.setText(TextFormatter.format(r1));
                                    hemayatGroup1P.setText(TextFormatter.format(p));
                                    hemayatGroup1S1.setText(TextFormatter.format(s1));
                                    hemayatGroup1S2.setText(TextFormatter.format(s2));
                                    hemayatGroup1S3.setText(TextFormatter.format(s3));
                                    break;
                                }
                                case 1:{
                                    hemayatGroup2Name.setText(TextFormatter.format(name));
                                    hemayatGroup2R3.setText(TextFormatter.format(r3));
                                    hemayatGroup2R2.setText(TextFormatter.format(r2));
                                    hemayatGroup2R1.setText(TextFormatter.format(r1));
                                    hemayatGroup2P.setText(TextFormatter.format(p));
                                    hemayatGroup2S1.setText(TextFormatter.format(s1));
                                    hemayatGroup2S2.setText(TextFormatter.format(s2));
                                    hemayatGroup2S3.setText(TextFormatter.format(s3));
                                    break;
                                }
                                case 2:{
                                    hemayatGroup3Name.setText(TextFormatter.format(name));
                                    hemayatGroup3R3.setText(TextFormatter.format(r3));
                                    hemayatGroup3R2.setText(TextFormatter.format(r2));
                                    hemayatGroup3R1.setText(TextFormatter.format(r1));
                                    hemayatGroup3P.setText(TextFormatter.format(p));
                                    hemayatGroup3S1.setText(TextFormatter.format(s1));
                                    hemayatGroup3S2.setText(TextFormatter.format(s2));
                                    hemayatGroup3S3.setText(TextFormatter.format(s3));
                                    break;
                                }
                                case 3:{
                                    hemayatGroup4Name.setText(TextFormatter.format(name));
                                    hemayatGroup4R3.setText(TextFormatter.format(r3));
                                    hemayatGroup4R2.setText(TextFormatter.format(r2));
                                    hemayatGroup4R1.setText(TextFormatter.format(r1));
                                    hemayatGroup4P.setText(TextFormatter.format(p));
                                    hemayatGroup4S1.setText(TextFormatter.format(s1));
                                    hemayatGroup4S2.setText(TextFormatter.format(s2));
                                    hemayatGroup4S3.setText(TextFormatter.format(s3));
                                    break;
                                }
                                case 4:{
                                    hemayatGroup5Name.setText(TextFormatter.format(name));
                                    hemayatGroup5R3.setText(TextFormatter.format(r3));
                                    hemayatGroup5R2.setText(TextFormatter.format(r2));
                                    hemayatGroup5R1.setText(TextFormatter.format(r1));
                                    hemayatGroup5P.setText(TextFormatter.format(p));
                                    hemayatGroup5S1.setText(TextFormatter.format(s1));
                                    hemayatGroup5S2.setText(TextFormatter.format(s2));
                                    hemayatGroup5S3.setText(TextFormatter.format(s3));
                                    break;
                                }
                            }
                        }
                        // The spinner stops only after all four blocks have been read without an
                        // exception.
                        swipeRefresh.setRefreshing(false);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        swipeRefresh.setRefreshing(false);
                    }


                }
            }, new   Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Two toasts are queued on a network or server error: the generic message
                    // first, then the Volley error's text.
                    Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();

                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(context, "" + error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", UserSession.userName);
                    params.put("token", UserSession.token);
                    params.put("asset", activity_show_sahm.assetType);
                    params.put("body", UserSession.body);
                    params.put("data", layoutModelData);
                    return params;
                }
            };
            // This allows a 30 s timeout and one retry. With a backoff multiplier of 1, Volley
            // doubles the timeout for the retry, to 60 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
            // The request goes to the app's shared queue. Its listeners then run on the main
            // thread.
            RequestQueues.getInstance(context).addToRequestQueue(request);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the indicator page on a worker thread. On the main thread it then extracts the
     * layoutModel text and hands off to loadIndicators. A new instance is needed for each load,
     * because an AsyncTask can execute only once.
     */
    public class IndicatorLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Used to read the URL string resource and to show the failure toast.
         */
        Context context;
        /** Set when the fetch fails: then nothing is extracted or posted. */
        boolean failed;

        public IndicatorLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The URL is the Indi string resource, then the asset type, then "/indicator". For
                // example, an asset type of 3 gives <Indi>3/indicator.
                String address = context.getResources().getString(R.string.Indi) + activity_show_sahm.assetType + "/indicator";

                // A blocking GET. It is only allowed here because doInBackground runs off the main
                // thread.
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(address);
                InputStream in = httpclient.execute(httpGet).getEntity().getContent();
                // One char per byte, which the ISO-8859-1 to UTF-8 step below turns back into text.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));

                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine strips line terminators, so the page is joined into one line with no
                // separators.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                // The stream is closed only when reading succeeds. An exception goes straight to
                // the catch.
                in.close();
                // Written on the worker thread. AsyncTask makes the value visible to onPostExecute
                // on the main thread.
                layoutModelData=sb.toString();
            }catch (Exception ex){
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // On failure, the user gets the generic error, the spinner stops, and no
                    // indicator request is sent.
                    if (failed) {
                        Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                        swipeRefresh.setRefreshing(false);
                        return;
                    }
                    // keep only the layoutModel value embedded in the page script
                    Pattern p = Pattern.compile("var layoutModel =(.*?);", Pattern.DOTALL);
                    Matcher m = p.matcher(layoutModelData);
                    // With several matches, the loop keeps the last one. With no match,
                    // layoutModelData stays the whole page and is posted as such.
                    while (m.find()) {
                        layoutModelData = m.group(1);
                    }
                    try {
                        // Reverses the ISO-8859-1 reading in doInBackground. If UTF-8 were
                        // unsupported, the Latin-1 text would be kept.
                        layoutModelData = new String(layoutModelData.getBytes("ISO-8859-1"),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("fkdsjkf",layoutModelData+"");
                    // getContext() is read when the runnable fires, not taken from the task's
                    // stored context.
                    loadIndicators(getContext());
                }
            }, 500);
        }
    }

    /**
     * Looks up the asset by ISIN and stores its "asset" field in the shared assetType. It then
     * starts IndicatorLoadTask after 500 ms, so the page URL uses the new value.
     */
    private void loadAssetInfo(final Context context){
        // As with the indicator endpoint, the action is appended directly to the endpoint
        // constant.
        String address=MyService.symbolsEndpoint +"action=selectbyisin";
        // This request keeps Volley's default retry policy, not the longer one used in
        // loadIndicators.
        Request<String> request = new StringRequest(Request.Method.POST, address, new   Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // The same ISO-8859-1 to UTF-8 re-decoding as the indicator reply.
                    assetInfoResponse = new String(response.getBytes("ISO-8859-1"),"UTF-8");


                    Log.d("dfslf;","Data: "+assetInfoResponse);
                    // The reply must be a JSON array, and only its first element is read. An empty
                    // array starts no indicator load.
                    JSONArray jsonArray = new JSONArray(assetInfoResponse);
                    if(jsonArray.length()>0){
                        JSONObject obj = jsonArray.getJSONObject(0);


                        try {

                            // The keys are read in order, and assetType is stored only after id
                            // through bazar have all been read. A missing earlier key jumps to the
                            // catch with assetType unchanged, and the load below still runs.
                            String id = obj.getString("id");
                            String isin = obj.getString("isin");
                            String namad = obj.getString("namad");
                            String name = obj.getString("name");
                            String group_id = obj.getString("group_id");
                            String bazar = obj.getString("bazar");
                            activity_show_sahm.assetType= obj.getString("asset");
                            String market = obj.getString("market");
                            String board = obj.getString("board");
                            String state = obj.getString("state");
                            // If id is not numeric, this throws after assetType has already been
                            // stored.
                            int intId = Integer.parseInt(id);

                            Log.d("lsfdkfljdd",activity_show_sahm.assetType);

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        // Runs whether or not the field reads above succeeded, 500 ms later on the
                        // main thread, using getContext() at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new IndicatorLoadTask(getContext()).execute();
                            }
                        }, 500);

                    }


                }catch(Exception ex){
                    ex.printStackTrace();
                }


            }
        }, new   Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getResources().getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name",  UserSession.userName);
                params.put("isin", activity_show_sahm.isinCode);
                params.put("token",  UserSession.token);
                params.put("body",  UserSession.body);
                return params;

            }
        };

        // Uses Volley's default retry policy, unlike the 30 s policy set in loadIndicators.
        RequestQueues.getInstance(context).addToRequestQueue(request);

    }
}
