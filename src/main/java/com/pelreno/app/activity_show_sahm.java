/*
 * Hosts the screen for one symbol: a horizontal tab strip built from ten NamedCount entries, and a
 * container that starts with ShareDetailFragment. Its state lives in public static fields, so
 * other classes can reach it without a reference to the activity. These fields hold the title,
 * ISIN and asset type from the extras, ten tab fragments, ten ready flags, the current fragment
 * and the FragmentManager. Each onCreate replaces all of them, so only the latest instance's
 * values are visible.
 */
package com.pelreno.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.adapter.SahmTabsAdapter;
import com.pelreno.app.model.NamedCount;
import com.pelreno.app.fragments.ShareDetailFragment;
import com.pelreno.app.fragments.HistoryFragment;
import com.pelreno.app.fragments.SahmListFragment;
import com.pelreno.app.fragments.IndicatorFragment;
import com.pelreno.app.fragments.StockDetailFragment;
import com.pelreno.app.fragments.SahmDataFragment;
import com.pelreno.app.fragments.SahmInstFragment;
import com.pelreno.app.fragments.SahmSearchFragment;
import com.pelreno.app.fragments.CodalListFragment;
import com.pelreno.app.fragments.ReplyFragment;
import com.pelreno.app.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class activity_show_sahm extends AppCompatActivity {

    /**
     * Reset to "" in onCreate, then overwritten from namad_title, isin and asset when extras
     * exist.
     */
    public static String namadTitle;
    public static String isinCode;
    public static String assetType;

    /**
     * Starts as tabFragment1, the only fragment added to the container here.
     */
    public static Fragment currentFragment;

    public static Fragment tabFragment1;
    public static Fragment tabFragment2;
    public static Fragment tabFragment3;
    public static Fragment tabFragment4;
    public static Fragment tabFragment5;
    public static Fragment tabFragment7;
    public static Fragment tabFragment6;
    public static Fragment tabFragment8;
    public static Fragment tabFragment9;
    public static Fragment tabFragment10;

    public static FragmentManager fragmentManager;

    /**
     * onCreate sets tabReady1 to false and the other nine flags to true.
     */
    public static boolean tabReady1;
    public static boolean tabReady2;
    public static boolean tabReady3;
    public static boolean tabReady4;
    public static boolean tabReady5;
    public static boolean tabReady6;
    public static boolean tabReady7;
    public static boolean tabReady8;
    public static boolean tabReady9;
    public static boolean tabReady10;

    RecyclerView tabsRecycler;
    SahmTabsAdapter tabsAdapter;

    List<NamedCount> tabItems;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Cleared after finish(). These flags are static, so they would otherwise keep their
        // values after this screen closes.
        ReplyFragment.visible = false;
        ShareDetailFragment.isActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_sahm);

        RelativeLayout imgBack = (RelativeLayout) findViewById(R.id.RelImgBack_ActShowSahm);

        tabFragment1 = new ShareDetailFragment();
        tabFragment2 = new HistoryFragment();
        tabFragment3 = new SahmListFragment();
        tabFragment4 = new IndicatorFragment();
        tabFragment5 = new StockDetailFragment();
        // The field numbers do not follow tab order: tabFragment7 holds SahmDataFragment and
        // tabFragment6 holds SahmInstFragment.
        tabFragment7 = new SahmDataFragment();
        tabFragment6 = new SahmInstFragment();
        tabFragment8 = new SahmSearchFragment();
        tabFragment9 = new CodalListFragment();
        tabFragment10 = new ReplyFragment();

        currentFragment = tabFragment1;

        namadTitle = "";
        isinCode = "";
        assetType = "";

        tabReady1 = false;
        tabReady2 = true;
        tabReady3 = true;
        tabReady4 = true;
        tabReady5 = true;
        tabReady7 = true;
        tabReady6 = true;
        tabReady8 = true;
        tabReady9 = true;
        tabReady10 = true;


        tabItems = new ArrayList<>();
        TextView txtSahmName = (TextView) findViewById(R.id.TxtSahmName_ActShowSahm);
        ImageView imgLeftArrow = (ImageView) findViewById(R.id.ImgLeftArrow_ActShowSahm);
        ImageView imgRightArrow = (ImageView) findViewById(R.id.ImgRightArrow_ActShowSahm);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            namadTitle = extras.getString("namad_title");
            isinCode = extras.getString("isin");
            assetType = extras.getString("asset");

            txtSahmName.setText(TextFormatter.format(namadTitle));

        }


        fragmentManager = getSupportFragmentManager();

        tabsRecycler = (RecyclerView) findViewById(R.id.RecyclerTabs_ActShowSahm);
        // Horizontal with reverseLayout set to true, so position 0 sits at the right edge and
        // higher positions run to the left. This is why the left arrow moves toward higher
        // positions.
        tabsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true));

        tabsAdapter = new SahmTabsAdapter(tabItems, getApplicationContext());
        // Static selection on the adapter class, reset to the first tab for each new screen.
        SahmTabsAdapter.selectedPosition = 0;

        tabsRecycler.setAdapter(tabsAdapter);

        // The list is still empty at this refresh. The entries added below appear only after the
        // second refresh.
        tabsAdapter.refresh();


        // Each entry holds an id, a label and an empty third value. The ids do not match list
        // positions: 66 and 667 sit at positions 5 and 6, and ids 6, 7 and 8 follow them.
        tabItems.add(new NamedCount(1, "\u0646\u0645\u0627\u06cc \u0633\u0647\u0645", ""));
        tabItems.add(new NamedCount(2, "\u062a\u0627\u0631\u06cc\u062e\u0686\u0647", ""));
        tabItems.add(new NamedCount(3, "\u067e\u06cc\u0627\u0645", ""));
        tabItems.add(new NamedCount(4, "\u0627\u0646\u062f\u06cc\u06a9\u0627\u062a\u0648\u0631", ""));
        tabItems.add(new NamedCount(5, "\u0622\u0645\u0627\u0631", ""));
        tabItems.add(new NamedCount(66, "\u0622\u0645\u0627\u0631 \u067e\u0644\u0627\u0633", ""));
        tabItems.add(new NamedCount(667, "\u062d\u0642\u06cc\u0642\u06cc \u062d\u0642\u0648\u0642\u06cc", ""));
        tabItems.add(new NamedCount(6, "\u062a\u062d\u0644\u06cc\u0644 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646", ""));
        tabItems.add(new NamedCount(7, "\u06a9\u062f\u0627\u0644", ""));
        tabItems.add(new NamedCount(8, "\u06af\u0641\u062a\u06af\u0648", ""));

        tabsAdapter.refresh();

        tabsRecycler.setBackgroundColor(getResources().getColor(R.color.white));

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Only the first fragment is attached at start, under tag "1". The other nine are created
        // above but not added here.
        transaction.add(R.id.main_containerActShowSahm, tabFragment1, "1");

        transaction.commit();


        imgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();

                // Scrolls one item past the last visible one. Example: with positions 0 to 3
                // visible, the strip scrolls to 4, bringing the next tab on the left into view.
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                int newSelectedPosition = lastItemPosition + 1;

                tabsRecycler.scrollToPosition(newSelectedPosition);

            }
        });


        imgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();

                // Mirrors the left arrow using the first visible item minus one. With positions 2
                // to 5 visible, it scrolls to 1.
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                int newSelectedPosition = firstItemPosition - 1;

                tabsRecycler.scrollToPosition(newSelectedPosition);

            }
        });


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
