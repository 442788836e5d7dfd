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

        // Kept in a static field so SignupFragment and ServicesFragment can run transactions on
        // these children.
        fragmentManager = getActivity().getSupportFragmentManager();
        if (savedInstanceState != null) {
            firstRun =  savedInstanceState.getBoolean(firstRunKey);
            UserSession.loginState =  savedInstanceState.getString(loginStateKey);
            }
        // Each block runs only when isAdded() is false for that fragment. Tags "1" to "5" are
        // distinct within this manager. Each child is added hidden; the block below shows one.
        if (!signupFragment.isAdded())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
            ft.add(R.id.main_containerFrg1, MainFragment.signupFragment , "1");
            ft.hide(MainFragment.signupFragment);
            ft.commit();
        }

        if (!contactFragment.isAdded())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
            ft.add(R.id.main_containerFrg1, MainFragment.contactFragment , "2");
            ft.hide(MainFragment.contactFragment);
            ft.commit();
        }

       if (!dashboardFragment.isAdded())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
            ft.add(R.id.main_containerFrg1, MainFragment.dashboardFragment , "3");
            ft.hide(MainFragment.dashboardFragment);
            ft.commit();
        }

      if (!accountFragment.isAdded())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
           ft.add(R.id.main_containerFrg1, MainFragment.accountFragment , "4");
           ft.hide(MainFragment.accountFragment);
           ft.commit();
       }
       if (!settingsFragment.isAdded())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
           ft.add(R.id.main_containerFrg1, MainFragment.settingsFragment , "5");
           ft.hide(MainFragment.settingsFragment);
           ft.commit();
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
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(dashboardFragment);
                    ft.commit();

                        }
                else if (currentFragment == signupFragment)
                        {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(signupFragment);
                    ft.commit();

                        }
                else if (currentFragment == contactFragment)
                        {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(contactFragment);
                    ft.commit();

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(firstRunKey, firstRun);
        outState.putString(loginStateKey, UserSession.loginState);
        Log.d("fodspoi","save ::::FirstRunFr1: " + firstRun);
    }

}
