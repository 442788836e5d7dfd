/*
 * Full-screen viewer for one image whose URL arrives in the "picurl" extra. Picasso loads it into
 * a TouchImageView with its max zoom set to 4. The back button and the system back key both close
 * the screen. If there are no extras, nothing is loaded and no click handlers are set.
 */
package com.pelreno.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.pelreno.app.utils.TouchImageView;

public class activity_show_img extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            try {

                TouchImageView img = findViewById(R.id.touchImageView);
                img.setMaxZoom(4);

                String picUrl = extras.getString("picurl");
                // Picasso fetches the image in the background and sets it on the view when it
                // arrives; errors thrown while setting up the load are only logged.
                Picasso.with(getApplicationContext()).load(picUrl).into(img);

            } catch (Exception e) {
                e.printStackTrace();
            }

            RelativeLayout BtnBack = findViewById(R.id.BtnBack_ShowPic);
            BtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

            LinearLayout LinShowPic = findViewById(R.id.LinTop_ShowPic);
            // Setting a listener makes the top bar clickable, so taps on it are consumed and do
            // nothing.
            LinShowPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
