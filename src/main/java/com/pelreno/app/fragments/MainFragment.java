/*
 * Holds five child fragments as static instances, adds each one hidden to main_containerFrg1 when
 * its view is created, then shows the one picked from UserSession.loginState and currentFragment.
 * The static fragmentManager and currentFragment are shared state. ServicesFragment and
 * SignupFragment use them to hide the visible child and show another, so this onCreateView must
 * run before they do. The login state and a first-run flag go into the saved-state bundle and are
 * read back when the view is recreated.
 */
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

public class MainFragment extends Fragment {

    /**
     * Set from the hosting activity in onCreateView, so it is null until this fragment has created
     * its view. Every other class that calls beginTransaction on it depends on that.
     */
    public static FragmentManager fragmentManager;
    /**
     * Tracks the visible child. It is null on first use, and the fallback below turns that into
     * loginFragment. Other fragments set it after each switch so the next switch knows what to
     * hide.
     */
    public static Fragment currentFragment;

    /**
     * Created once when the class loads and shared by every MainFragment instance, so the isAdded
     * checks below see the same objects after this fragment is recreated.
     */
    public static Fragment loginFragment = new LoginFragment();
    public static Fragment signupFragment = new SignupFragment();
    public static Fragment profileFragment = new ProfileFragment();
    public static Fragment encodeFragment = new EncodeFragment();
    public static Fragment forgetPasswordFragment = new ForgetPasswordFragment();


    boolean firstRun = true ;
    /**
     * Bundle keys shared by onSaveInstanceState and the restore in onCreateView; both must use the
     * same strings.
     */
    String firstRunKey = "SaveFirstRunFr1"+"FirstRunFr1";
    String loginStateKey = "SaveLoginState";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View theView = inflater.inflate(R.layout.fragment_1, container, false);

        fragmentManager = getActivity().getSupportFragmentManager();
        // On recreation, the saved login state is written back into UserSession before the choice
        // of screen below reads it.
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

        if (!loginFragment.isAdded())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
            ft.add(R.id.main_containerFrg1, MainFragment.loginFragment , "2");
            ft.hide(MainFragment.loginFragment);
            ft.commit();
        }

       if (!profileFragment.isAdded())
        {
            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
            ft.add(R.id.main_containerFrg1, MainFragment.profileFragment , "3");
            ft.hide(MainFragment.profileFragment);
            ft.commit();
        }

      if (!encodeFragment.isAdded())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
           ft.add(R.id.main_containerFrg1, MainFragment.encodeFragment , "4");
           ft.hide(MainFragment.encodeFragment);
           ft.commit();
       }
       if (!forgetPasswordFragment.isAdded())
       {
           FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
           ft.add(R.id.main_containerFrg1, MainFragment.forgetPasswordFragment , "5");
           ft.hide(MainFragment.forgetPasswordFragment);
           ft.commit();
       }
        /* Mean: Start fragment One For First Time */
        /* and Last: previous Page */
       firstRun = false;

        // Only "T" selects the profile; any other value keeps whatever currentFragment already
        // held. equals is called on loginState, so it must be non-null here.
        if (UserSession.loginState.equals("T"))
            currentFragment = profileFragment;

        // Fallback: with no current child, the login screen is used.
        if (currentFragment == null || currentFragment == loginFragment)
            currentFragment = loginFragment;


            // In each branch, currentFragment and the shown fragment are the same object, so hide
            // followed by show leaves it visible. Example: loginState "T" sets currentFragment to
            // profileFragment, and the first branch ends with profileFragment shown.
            try
            {
                // Only profile, signup and login have a branch. If currentFragment is
                // encodeFragment or forgetPasswordFragment, this block shows nothing.
                if (currentFragment == profileFragment)
                        {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(profileFragment);
                    ft.commit();

                        }
                else if (currentFragment == signupFragment)
                        {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(signupFragment);
                    ft.commit();

                        }
                else if (currentFragment == loginFragment)
                        {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(loginFragment);
                    ft.commit();

                        }

            } catch (Exception e) {
                // A failing transaction is only printed, and the view is still returned.
                e.printStackTrace();
            }






        return theView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first so the fragment's own state is saved, then the two keys are added.
        super.onSaveInstanceState(outState);
        outState.putBoolean(firstRunKey, firstRun);
        outState.putString(loginStateKey, UserSession.loginState);
        Log.d("fodspoi","save ::::FirstRunFr1: " + firstRun);
    }

}
