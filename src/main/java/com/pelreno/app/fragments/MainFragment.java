package com.pelreno.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelreno.app.R;
import com.pelreno.app.utils.UserSession;

/**
 * Host of the sign-in flow. Its child fragments are static and created once when the class loads,
 * so the same instances are reused every time this view is built.
 */
public class MainFragment extends Fragment {

    public static FragmentManager fragmentManager;
    public static Fragment currentFragment;

    public static Fragment contactFragment = new LoginFragment();
    public static Fragment signupFragment = new SignupFragment();
    public static Fragment dashboardFragment = new ProfileFragment();
    public static Fragment accountFragment = new EncodeFragment();
    public static Fragment settingsFragment = new ForgetPasswordFragment();


    boolean firstRun = true ;
    String firstRunKey = "SaveFirstRunFr1"+"FirstRunFr1";
    String loginStateKey = "SaveLoginState";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View theView = inflater.inflate(R.layout.fragment_1, container, false);

        FragmentManager fm = f().g();
        // Kept in a static field so SignupFragment and ServicesFragment can run transactions on
        // these children.
        fragmentManager = fm;
        if (savedInstanceState != null) {
            firstRun =  savedInstanceState.getBoolean(firstRunKey);
            UserSession.loginState =  savedInstanceState.getString(loginStateKey);
            }
        // Each block runs only when G() is false for that fragment. Tags "1" to "5" are distinct
        // within this manager. The signup block is the only one that ends with d() rather than
        // c().
        if (!signupFragment.G())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.a();
            ft.a(R.id.main_containerFrg1, MainFragment.signupFragment , "1");
            ft.d(MainFragment.signupFragment);
            ft.a();
        }

        if (!contactFragment.G())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.a();
            ft.a(R.id.main_containerFrg1, MainFragment.contactFragment , "2");
            ft.c(MainFragment.contactFragment);
            ft.a();
        }

       if (!dashboardFragment.G())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.a();
            ft.a(R.id.main_containerFrg1, MainFragment.dashboardFragment , "3");
            ft.c(MainFragment.dashboardFragment);
            ft.a();
        }

      if (!accountFragment.G())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.a();
           ft.a(R.id.main_containerFrg1, MainFragment.accountFragment , "4");
           ft.c(MainFragment.accountFragment);
           ft.a();
       }
       if (!settingsFragment.G())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.a();
           ft.a(R.id.main_containerFrg1, MainFragment.settingsFragment , "5");
           ft.c(MainFragment.settingsFragment);
           ft.a();
       }
        /* Mean: Start fragment One For First Time */
        /* and Last: previous Page */
       firstRun = false;

        // UserSession.loginState must be non-null here. The value "T" overrides any earlier choice
        // with the dashboard.
        if (UserSession.loginState.equals("T"))
            currentFragment = dashboardFragment;

        // Fallback: with no current child, the contact screen (a LoginFragment) is used.
        if (currentFragment == null || currentFragment == contactFragment)
            currentFragment = contactFragment;


            try
            {
                // Only dashboard, signup and contact have a branch. If currentFragment is
                // accountFragment or settingsFragment, this block shows nothing.
                if (currentFragment == dashboardFragment)
                        {
                    FragmentTransaction ft = fragmentManager.a();
                    ft.c(currentFragment);
                    ft.d(dashboardFragment);
                    ft.a();

                        }
                else if (currentFragment == signupFragment)
                        {
                    FragmentTransaction ft = fragmentManager.a();
                    ft.c(currentFragment);
                    ft.d(signupFragment);
                    ft.a();

                        }
                else if (currentFragment == contactFragment)
                        {
                    FragmentTransaction ft = fragmentManager.a();
                    ft.c(currentFragment);
                    ft.d(contactFragment);
                    ft.a();

                        }

            } catch (Exception e) {
                e.printStackTrace();
            }






        return theView;
    }

    /**
     * Saves firstRun and loginState under the same keys that onCreateView reads back.
     */
    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putBoolean(firstRunKey, firstRun);
        outState.putString(loginStateKey, UserSession.loginState);
        Log.d("fodspoi","save ::::FirstRunFr1: " + firstRun);
    }

}
