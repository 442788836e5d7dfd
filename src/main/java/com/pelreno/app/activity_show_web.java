/*
 * Opens the URL from the "weburl" extra in a WebView with JavaScript and zoom support on and UTF-8
 * as the default text encoding. Without extras the WebView stays empty.
 */
package com.pelreno.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class activity_show_web extends AppCompatActivity {

    WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);

        webView = (WebView) findViewById(R.id.Wv_ActShowWeb);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelBack_ActShowWeb);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String webUrl = extras.getString("weburl");

            // The settings are applied before loadUrl, so the first page already loads with them.
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webView.loadUrl(webUrl);

        }

        // The back area goes through onBackPressed, which also finishes the activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
