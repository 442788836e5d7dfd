/*
 * Hosts five tab fragments behind a bottom navigation bar and opens on the market tab held in
 * fifthFragment. Each fragment is created anew in every onCreate and added to main_container the
 * first time its tab is picked. Later picks only hide the visible fragment and show the chosen
 * one, so a fragment keeps its state across tab switches. The fragments, the flags and the manager
 * are static fields. UserSession's fields and StockListFragment.isinCodes are written to the
 * instance Bundle and read back, while the tabs themselves are rebuilt from scratch. After setup,
 * onCreate builds UserSession.body and queues the startup messages.
 */
package com.pelreno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelreno.app.fragments.FilterFragment;
import com.pelreno.app.fragments.MainFragment;
import com.pelreno.app.fragments.MarketFragment;
import com.pelreno.app.fragments.ServicesFragment;
import com.pelreno.app.fragments.StockListFragment;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.RequestBodyBuilder;
import com.pelreno.app.utils.UserSession;

public class activity_main extends AppCompatActivity {

    /**
     * Static, so it can be reached without the activity instance; hideKeyboard takes its window
     * token from it and showStartupMessages passes it to DateConverter.showMessage, so both need
     * onCreate to have set it first.
     */
    public static BottomNavigationView bottomNavigation;
    SharedPreferences prefs;
    /**
     * Name of the preferences file that holds the two startup-message markers, "msgid" and
     * "avalinejra".
     */
    private String msgPrefsName = "MyMsg";

    /**
     * currentFragment must always name the visible fragment: every tab switch hides it before
     * showing or adding the next one, then points it at the new one.
     */
    public static Fragment firstFragment, secondFragment, thirdFragment, fourthFragment, fifthFragment, currentFragment;
    public static FragmentManager fragmentManager;
    /**
     * Each flag says whether its fragment is already in main_container, which decides between add
     * and show. onCreate resets all five, with fifthAdded true because the market fragment is
     * added there directly.
     */
    public static boolean firstAdded, secondAdded, thirdAdded, fourthAdded, fifthAdded;
    /**
     * Time of the last back press that only showed the hint. It starts at 0, so the first press
     * never exits.
     */
    private long lastBackPressTime;
    /**
     * Bundle keys shared by onSaveInstanceState and the restore block in onCreate. A key missing
     * from the Bundle reads back as null, or as 0 for the int.
     */
    private String stateSahmKey = "StateSahm";
    private String stateMarketKey = "StateMarket";
    private String stateTahlilKey = "StateTahlil";
    private String stateGapKey = "StateGap";
    private String stateOtherKey = "StateOther";
    private String loginStateKey = "LoginState";
    private String accountStateKey = "Stete_account";
    private String tosalKey = "Tosal";
    private String uptimeKey = "Uptime";
    private String nameKey = "Name";
    private String salKey = "Sal";
    private String userStateKey = "State_user";
    private String appVersionKey = "AppVersion";
    private String favArrayKey = "Array_Fav";
    private String stateSbsKey = "StateSBS";
    private String stateSbscKey = "StateSBSC";
    private String stateSbsccKey = "StateSBSCC";

    @Override
    public void onBackPressed() {
        // Exits only if the previous hint was shown less than 2000 ms ago. For example, a hint at
        // 10000 ms and a press at 11500 ms give 12000 > 11500, so the app exits; a press at 12500
        // ms only shows the hint again and restarts the window.
        if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "به منظور خروج دوباره کلیک کنید", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * The first message shows when the stored "msgid" differs from UserSession.msgHomeId or none is
     * stored yet. The second message shows only while "avalinejra" has never been written, which
     * in practice means the first run. Both keys are written before anything is shown, so each
     * message appears at most once even if showing it fails.
     */
    private void showStartupMessages(final Context context) {

        try {

            prefs = context.getSharedPreferences(msgPrefsName, Context.MODE_PRIVATE);
            boolean showHomeMessage = false, showFirstInMessage = false;

            if (prefs.contains("msgid")) {

                String msgid = prefs.getString("msgid", null);
                // UserSession.msgHomeId is the receiver here, so a null there throws. The outer catch
                // then skips both messages.
                if (!UserSession.msgHomeId.equals(msgid)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("msgid", UserSession.msgHomeId);
                    editor.apply();
                    showHomeMessage = true;
                }
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("msgid", UserSession.msgHomeId);
                editor.apply();
                showHomeMessage = true;
            }

            if (!prefs.contains("avalinejra")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("avalinejra", "false");
                editor.apply();
                showFirstInMessage = true;
            }

            if (showHomeMessage) {
                // The no-argument Handler posts to the looper of the calling thread, which here is
                // the main thread from onCreate, so the message runs on the UI 900 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try
                        {
                            // A message of zero or one character is skipped. A null message throws
                            // inside the runnable and is only logged.
                            if(UserSession.msgHome.length()>1)
                            {
                                DateConverter.showMessage(context, bottomNavigation, UserSession.msgHome);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, 900);
            }
            if (showFirstInMessage) {
                // This one is posted with a 700 ms delay, so on a first run it appears before the
                // 900 ms home message.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try
                        {
                            if(UserSession.msgFirstIn.length()>1)
                            {
                                DateConverter.showMessage(context, bottomNavigation, UserSession.msgFirstIn);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, 700);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window gives a valid token; the bottom bar is used because
        // onCreate always sets it.
        inputMethodManager.hideSoftInputFromWindow(activity_main.bottomNavigation.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The old tabs' fragments are not restored: the lines below add the start tab anew.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        Context context = activity_main.this;

        // On a fresh start the static fields keep whatever values they already hold; only a
        // recreation replaces them with the saved copies.
        if (savedInstanceState != null) {
            UserSession.stateSahm = savedInstanceState.getString(stateSahmKey);
            UserSession.stateMarket = savedInstanceState.getString(stateMarketKey);
            UserSession.stateTahlil = savedInstanceState.getString(stateTahlilKey);
            UserSession.stateGap = savedInstanceState.getString(stateGapKey);
            UserSession.stateOther = savedInstanceState.getString(stateOtherKey);
            UserSession.loginState = savedInstanceState.getString(loginStateKey);
            UserSession.accountState = savedInstanceState.getString(accountStateKey);
            UserSession.tosal = savedInstanceState.getString(tosalKey);
            UserSession.uptime = savedInstanceState.getString(uptimeKey);
            UserSession.name = savedInstanceState.getString(nameKey);
            UserSession.sal = savedInstanceState.getString(salKey);
            UserSession.stateUser = savedInstanceState.getString(userStateKey);
            UserSession.appVersion = savedInstanceState.getInt(appVersionKey);
            StockListFragment.isinCodes = savedInstanceState.getStringArray(favArrayKey);
            UserSession.stateSBS = savedInstanceState.getString(stateSbsKey);
            UserSession.stateSBSC = savedInstanceState.getString(stateSbscKey);
            UserSession.stateSBSCC = savedInstanceState.getString(stateSbsccKey);
        }

        // New fragment objects on every creation, so the static fields drop any fragments left
        // from an earlier activity instance.
        firstFragment = new MainFragment();
        secondFragment = new ServicesFragment();
        thirdFragment = new FilterFragment();
        fourthFragment = new StockListFragment();
        fifthFragment = new MarketFragment();
        currentFragment = fifthFragment;
        firstAdded = false;
        secondAdded = false;
        thirdAdded = false;
        fourthAdded = false;
        fifthAdded = true;
        fragmentManager = getSupportFragmentManager();
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.inflateMenu(R.menu.bottom_menu);
        // Nor is the old selection, so the bar shows the start tab that is shown.
        bottomNavigation.setSaveEnabled(false);
        // This runs before the selection listener is set below, so it marks the item without any
        // switch logic. That is why the market fragment is added by hand and fifthAdded starts as
        // true.
        bottomNavigation.setSelectedItemId(R.id.frag5);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tags "1" to "5" follow the menu items frag1 to frag5.
        fragmentTransaction.add(R.id.main_container, fifthFragment, "5");
        fragmentTransaction.commit();

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Every case follows one pattern. On the first pick, one transaction hides the
                // current fragment and a second adds the chosen one. On later picks, a single
                // transaction hides and shows.
                switch (item.getItemId()) {
                    case R.id.frag1:
                        if (!firstAdded) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.commit();

                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.main_container, firstFragment, "1").commit();
                            firstAdded = true;
                        } else {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.show(firstFragment);
                            transaction.commit();
                        }
                        currentFragment = firstFragment;
                        // Leaving for any other tab turns MarketFragment's scheduled refresh off;
                        // only the frag5 case turns it back on.
                        MarketFragment.scheduleRefresh = false;
                        hideKeyboard();
                        return true;
                    case R.id.frag2:
                        if (!secondAdded) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.commit();

                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.main_container, secondFragment, "2").commit();
                            secondAdded = true;
                        } else {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.show(secondFragment);
                            transaction.commit();
                        }
                        currentFragment = secondFragment;
                        MarketFragment.scheduleRefresh = false;
                        hideKeyboard();
                        return true;
                    case R.id.frag3:
                        if (!thirdAdded) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.commit();

                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.main_container, thirdFragment, "3").commit();
                            thirdAdded = true;
                        } else {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.show(thirdFragment);
                            transaction.commit();
                        }
                        currentFragment = thirdFragment;
                        MarketFragment.scheduleRefresh = false;
                        hideKeyboard();
                        return true;
                    case R.id.frag4:
                        if (!fourthAdded) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.commit();

                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.main_container, fourthFragment, "4").commit();
                            fourthAdded = true;
                        } else {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.show(fourthFragment);
                            transaction.commit();
                        }
                        currentFragment = fourthFragment;
                        MarketFragment.scheduleRefresh = false;
                        hideKeyboard();
                        return true;
                    case R.id.frag5:
                        if (!fifthAdded) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.commit();

                            transaction = fragmentManager.beginTransaction();
                            transaction.add(R.id.main_container, fifthFragment, "5").commit();
                            fifthAdded = true;
                        } else {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.hide(currentFragment);
                            transaction.show(fifthFragment);
                            transaction.commit();
                        }
                        currentFragment = fifthFragment;
                        MarketFragment.scheduleRefresh = true;
                        hideKeyboard();
                        // Market data is reloaded on every switch to this tab, not only the first.
                        MarketFragment.loadMarketData(getApplicationContext());
                        return true;
                    default:
                        // Returning false tells the bar not to mark an unknown item as selected.
                        return false;
                }
            }
        });

        // When a reselect listener is set, BottomNavigationView sends a tap on the current tab
        // here instead of to the selection listener. The empty body therefore makes reselecting do
        // nothing, rather than rerun the hide/show step and the market reload.
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(MenuItem item) {

            }
        });

        // Rebuilt on every activity creation. The requests send this value as the "body" form
        // parameter.
        UserSession.body = new RequestBodyBuilder().build(getString(R.string.t451214s878514554s54));

        // Runs last, after bottomNavigation is assigned, because the delayed messages pass that
        // view to DateConverter.showMessage.
        showStartupMessages(context);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Each value goes under the key that onCreate reads. A field added here needs a matching
        // read there, or its value is lost when the activity is recreated.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString(stateSahmKey, UserSession.stateSahm);
        savedInstanceState.putString(stateMarketKey, UserSession.stateMarket);
        savedInstanceState.putString(stateTahlilKey, UserSession.stateTahlil);
        savedInstanceState.putString(stateGapKey, UserSession.stateGap);
        savedInstanceState.putString(stateOtherKey, UserSession.stateOther);
        savedInstanceState.putString(loginStateKey, UserSession.loginState);
        savedInstanceState.putString(accountStateKey, UserSession.accountState);
        savedInstanceState.putString(tosalKey, UserSession.tosal);
        savedInstanceState.putString(uptimeKey, UserSession.uptime);
        savedInstanceState.putString(nameKey, UserSession.name);
        savedInstanceState.putString(salKey, UserSession.sal);
        savedInstanceState.putString(userStateKey, UserSession.stateUser);
        savedInstanceState.putInt(appVersionKey, UserSession.appVersion);
        savedInstanceState.putStringArray(favArrayKey, StockListFragment.isinCodes);
        savedInstanceState.putString(stateSbsKey, UserSession.stateSBS);
        savedInstanceState.putString(stateSbscKey, UserSession.stateSBSC);
        savedInstanceState.putString(stateSbsccKey, UserSession.stateSBSCC);
    }
}
