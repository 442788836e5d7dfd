/*
 * Builds the services screen. From UserSession.stateOther and stateMarket, read once when the view
 * is created, it either wires the tiles to start activities or shows a message panel instead. With
 * access, most tiles open their activity directly, the tahlil and arze-avaliye tiles check
 * stateSahm and stateMarket again at click time, and the signal tile checks loginState. Without
 * access, the panel offers a subscription purchase, or register and login buttons. Those buttons
 * switch the bottom navigation to the first tab and show MainFragment's sign-up or login child
 * through the static fields of activity_main and MainFragment.
 */
package com.pelreno.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelreno.app.R;
import com.pelreno.app.activity_account_list;
import com.pelreno.app.activity_aeze_avaliye;
import com.pelreno.app.activity_arz;
import com.pelreno.app.activity_buy_signal;
import com.pelreno.app.activity_codal;
import com.pelreno.app.activity_main;
import com.pelreno.app.activity_news;
import com.pelreno.app.activity_payam;
import com.pelreno.app.activity_tahlil;
import com.pelreno.app.utils.DateConverter;
import com.pelreno.app.utils.UserSession;

public class ServicesFragment extends Fragment {




    /**
     * Views of the message panel inside buyAccFrame; they are configured only on the no-access
     * path.
     */
    Button  okButton ;
    Button  loginButton ;
    TextView  messageText ;


    /**
     * Set once per onCreateView. Both false means the register/login prompt, and accessDenied true
     * means the subscription message. The stateOther branch leaves accessDenied at its default,
     * which does not matter because it is read only when accessGranted is false.
     */
    boolean accessGranted ;
    boolean accessDenied ;

    FrameLayout   buyAccFrame;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View theView = inflater.inflate(R.layout.fragment_2, container, false);


        /*-- FrameLayout is   for  account-->
         *  in this layout we describe process for buy account-- */
        buyAccFrame = theView.findViewById(R.id.FrLayoutBuyAcc);

        messageText =  theView.findViewById(R.id.IncShowMsg_TxtMsg);
        okButton =  theView.findViewById(R.id.IncShowMsg_BtnOk);
        loginButton =  theView.findViewById(R.id.IncShowMsg_BtnLogin);

        Log.d("foidsofi","Fr2 :::  StateOther : "+UserSession.stateOther + " LoginState: " +UserSession.loginState);

        // Nulls become "" so the equals calls below cannot throw; "" matches no branch and lands
        // in the final else.
        if (UserSession.stateOther == null)
            UserSession.stateOther = "";

        if (UserSession.stateMarket == null)
            UserSession.stateMarket = "";

        // Order matters: stateOther "F" grants access whatever stateMarket holds. Examples:
        // stateOther "F" with stateMarket "F" gives the tiles. stateOther "" with stateMarket "F"
        // gives the subscription message. Both "" gives the login prompt.
        if (UserSession.stateOther.equals("F")) {
            accessGranted= true;
        } else if (UserSession.stateMarket.equals("T")) {
            accessGranted= true;
            accessDenied= false;
        } else if (UserSession.stateMarket.equals("F")) {
            accessGranted= false;
            accessDenied= true;
        } else {
            accessGranted= false;
            accessDenied= false;
        }

        if (accessGranted)
        {
            // These tiles are looked up and given listeners only here, so on the no-access path
            // none of them responds to clicks.
            RelativeLayout    newsLayout =  theView.findViewById(R.id.RelBtnNews_Fr2);
            RelativeLayout    messagesLayout =  theView.findViewById(R.id.RelMessages_Fr2);
            RelativeLayout    codalLayout =  theView.findViewById(R.id.RelCodal_Fr2);
            RelativeLayout    arzLayout =  theView.findViewById(R.id.RelArz_Ff2);
            RelativeLayout    tahlilLayout =  theView.findViewById(R.id.RelTahlil_Fr2);
            RelativeLayout    signalLayout =  theView.findViewById(R.id.RelSignal_Fr2);
            RelativeLayout    arzeAvaliyeLayout =  theView.findViewById(R.id.RelArzeAvaliye_Fr2);
            RelativeLayout    spaceLayout =  theView.findViewById(R.id.RelSpace_Frg2);

            // Signal tile: showSignalBtn "T" shows it, otherwise showSignalContent decides.
            // spaceLayout fills the gap when the tile is hidden. A null showSignalBtn leaves both
            // views as the layout sets them. A null showSignalContent hides the tile but leaves
            // spaceLayout untouched.
            if (UserSession.showSignalBtn != null){
                if (UserSession.showSignalBtn.equals("T")) {
                    signalLayout.setVisibility(View.VISIBLE);
                    spaceLayout.setVisibility(View.GONE);
                } else {
                    signalLayout.setVisibility(View.GONE);

                    if (UserSession.showSignalContent != null) {
                        if (UserSession.showSignalContent.equals("T")) {
                            signalLayout.setVisibility(View.VISIBLE);
                            spaceLayout.setVisibility(View.GONE);

                        } else {
                            signalLayout.setVisibility(View.GONE);
                            spaceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            // News, messages, codal and arz open their activity with no further check.
            newsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getContext(), activity_news.class);
                    startActivity(i);
                }
            });

            messagesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), activity_payam.class);
                    startActivity(i);
                }
            });

            codalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), activity_codal.class);
                    startActivity(i);
                }
            });

            arzLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), activity_arz.class);
                    startActivity(i);
                }
            });

            // Reads the session again at click time instead of reusing accessGranted. stateSahm
            // "F" or stateMarket "T" opens the activity, stateMarket "F" asks the user to buy an
            // account, and anything else asks them to log in. Example: stateSahm "" with
            // stateMarket "F" fails the first two tests and shows MsgBuyAcc.
            tahlilLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The starting values are overwritten by whichever branch below runs.
                    boolean allow = false ;
                    boolean buyAcc= false ;
                    boolean login = true;

                    // The "" replacement is written back into the shared UserSession, not kept
                    // local to this click.
                    if (UserSession.stateSahm == null)
                        UserSession.stateSahm = "";

                    if (UserSession.stateMarket == null)
                        UserSession.stateMarket = "";

                    if (UserSession.stateSahm.equals("F")) {
                        allow = true;
                        login = false;
                    } else if (UserSession.stateMarket.equals("T")) {
                        allow = true;
                        login = false;
                    } else if (UserSession.stateMarket.equals("F")) {
                        allow = false;
                        buyAcc= true;
                        login = false;
                    } else {
                        allow = false;
                        login = true;
                    }

                    if (allow)
                    {
                        Intent i = new Intent(getContext(), activity_tahlil.class);
                        startActivity(i);
                    }
                    else
                    {
                        // Every branch that leaves allow false sets exactly one of buyAcc or
                        // login, so one message is always shown.
                        if (buyAcc)
                            DateConverter.showMessage(getContext(), v, getContext().getResources().getString(R.string.MsgBuyAcc));
                        else if (login)
                            DateConverter.showMessage(getContext(), v, getContext().getResources().getString(R.string.MsgLogin));
                    }
                }
            });

            // Same access rule as the tahlil tile; only the target activity differs.
            arzeAvaliyeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean allow = false ;
                    boolean buyAcc= false ;
                    boolean login = true;

                    if (UserSession.stateSahm == null)
                        UserSession.stateSahm = "";

                    if (UserSession.stateMarket == null)
                        UserSession.stateMarket = "";

                    if (UserSession.stateSahm.equals("F")) {
                        allow = true;
                        login = false;
                    } else if (UserSession.stateMarket.equals("T")) {
                        allow = true;
                        login = false;
                    } else if (UserSession.stateMarket.equals("F")) {
                        allow = false;
                        buyAcc= true;
                        login = false;
                    } else {
                        allow = false;
                        login = true;
                    }

                    if (allow)
                    {
                        Intent i = new Intent(getContext(), activity_aeze_avaliye.class);
                        startActivity(i);
                    }
                    else
                    {
                        if (buyAcc)
                            DateConverter.showMessage(getContext(), v, getContext().getResources().getString(R.string.MsgBuyAcc));
                        else if (login)
                            DateConverter.showMessage(getContext(), v, getContext().getResources().getString(R.string.MsgLogin));
                    }
                }
            });

            signalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only loginState is checked here, not stateSahm or stateMarket, and it must
                    // be non-null for equals.
                    if (UserSession.loginState.equals("T")) {
                        Intent i = new Intent(getContext(), activity_buy_signal.class);
                        startActivity(i);
                    } else
                        {
                        DateConverter.showMessage(getContext(), v, getContext().getResources().getString(R.string.MsgLogin));
                        }
                }
            });

        }
        else
        {

            // Shows the message panel; on this path the tiles got no listeners.
            buyAccFrame.setVisibility(View.VISIBLE);

            // True only when stateOther was not "F" and stateMarket was "F". The login button is
            // hidden and OK opens the account list.
            if (accessDenied) {

                messageText.setText("این بخش نیاز به اشتراک فعال دارد.حساب کاربری شما اشتراک فعال ندارد." +
                        "لطفا جهت استفاده از تمام امکانات اپلیکیشن ابتدا اشتراک خریداری نمایید");
                loginButton.setVisibility(View.GONE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), activity_account_list.class);
                        startActivity(i);
                    }
                });



            } else {

                // Neither granted nor denied: OK is relabelled and becomes the register action,
                // and the login button is shown.
                messageText.setText("جهت مشاهده این بخش وارد حساب کاربری خود شوید . اگر حساب کاربری ندارید ثبت نام نمایید");
                okButton.setText("ثبت نام");
                loginButton.setVisibility(View.VISIBLE);

                // register
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // firstAdded false means firstFragment is not yet in the activity's
                        // manager, so the current activity fragment is hidden and firstFragment is
                        // added under tag "1". commit only schedules the work, so the assignments
                        // at the end of this handler run before the added fragment builds its
                        // view.
                        if (!activity_main.firstAdded) {

                            FragmentTransaction ft1 = activity_main.fragmentManager.beginTransaction();
                            ft1.hide(activity_main.currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = activity_main.fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, activity_main.firstFragment, "1");
                            ft2.commit();

                            activity_main.firstAdded = true;
                        }
                        else
                            {
                            // firstAdded true: MainFragment's visible child is hidden and the
                            // sign-up child shown, then the activity's current fragment is swapped
                            // for firstFragment. These are three separate transactions across two
                            // managers.
                            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
                            ft.hide(MainFragment.currentFragment);
                            ft.commit();

                            FragmentTransaction ft2 = MainFragment.fragmentManager.beginTransaction();
                            ft2.show(MainFragment.signupFragment);
                            ft2.commit();

                            FragmentTransaction ft3 = activity_main.fragmentManager.beginTransaction();
                            ft3.hide(activity_main.currentFragment);
                            ft3.show(activity_main.firstFragment);
                            ft3.commit();
                            }

                        /*-- set Item State --*/
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);

                        /*-- set Static Item State --*/
                        activity_main.currentFragment = activity_main.firstFragment;
                        // Recorded so the next switch hides signupFragment. MainFragment's
                        // onCreateView also reads it and picks the sign-up branch unless
                        // loginState is "T".
                        MainFragment.currentFragment = MainFragment.signupFragment;

                    }
                });

                // login
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same two paths as the register button, ending on loginFragment instead
                        // of signupFragment.
                        if (!activity_main.firstAdded) {

                            FragmentTransaction ft1 = activity_main.fragmentManager.beginTransaction();
                            ft1.hide(activity_main.currentFragment);
                            ft1.commit();

                            FragmentTransaction ft2 = activity_main.fragmentManager.beginTransaction();
                            ft2.add(R.id.main_container, activity_main.firstFragment, "1");
                            ft2.commit();

                            activity_main.firstAdded = true;
                        }
                        else
                            {
                            FragmentTransaction ft = MainFragment.fragmentManager.beginTransaction();
                            ft.hide(MainFragment.currentFragment);
                            ft.commit();

                            FragmentTransaction ft2 = MainFragment.fragmentManager.beginTransaction();
                            ft2.show(MainFragment.loginFragment);
                            ft2.commit();

                            FragmentTransaction ft3 = activity_main.fragmentManager.beginTransaction();
                            ft3.hide(activity_main.currentFragment);
                            ft3.show(activity_main.firstFragment);
                            ft3.commit();


                            }
                        /*-- set Item State --*/
                        activity_main.bottomNavigation.setSelectedItemId(R.id.frag1);

                        /*-- set Static Item State --*/
                        activity_main.currentFragment = activity_main.firstFragment;
                        // As with the sign-up button, but the target is loginFragment.
                        MainFragment.currentFragment = MainFragment.loginFragment;

                    }
                });

            }

        }

       // The same view is returned on both paths; only the wiring differs.
       return theView;
    }

}
