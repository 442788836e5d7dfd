/*
 * Drives a row of selectable tabs for activity_show_sahm. Each NamedCount gives a tab its title,
 * and through getCount() it gives the key that picks which of that activity's static tab fragments
 * a click brings up. A click stores the row in the static selectedPosition and rebinds every row,
 * so only that row is painted colorPrimaryDark. It then hides the activity's currentFragment, adds
 * or shows the chosen fragment in R.id.main_containerActShowSahm, and records it as the new
 * currentFragment. The activity's fragmentManager, tabFragment, tabReady and currentFragment
 * fields are shared state and must be set before the first click. Keys 1 and 8 also set flags on
 * ShareDetailFragment and ReplyFragment and start a load there.
 */
package com.pelreno.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.pelreno.app.R;
import com.pelreno.app.activity_show_sahm;
import com.pelreno.app.fragments.ReplyFragment;
import com.pelreno.app.fragments.ShareDetailFragment;
import com.pelreno.app.model.NamedCount;

import java.util.List;

/**
 * The adapter reads the caller's list on each count and bind, so edits to that list appear only
 * after refresh() or another notify call.
 */
public class SahmTabsAdapter extends RecyclerView.Adapter<SahmTabsAdapter.TabHolder> {
    Context context;
    List<NamedCount> items;
    int bindCount = 0;
    /**
     * Static, so every instance of this adapter shares it. It starts at 0 by Java default, so the
     * row at position 0 is highlighted until a click changes it. It holds an adapter position, not
     * a getCount() key.
     */
    public static int selectedPosition;
    public SahmTabsAdapter(List<NamedCount> items, Context context) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // An empty list shows no tabs, so no click handler can run.
        return items.size();
    }

    // Called by activity_show_sahm after it fills the list it passed in.
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TabHolder holder, final int position) {
        // The final position is captured by the click listener below. Every click calls
        // notifyDataSetChanged, which rebinds each row and gives it a fresh listener holding its
        // current position.
        final NamedCount item = items.get(position);
        holder.titleView.setText(item.getName());

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is stored before notifyDataSetChanged because the rebind reads
                // selectedPosition at the end of onBindViewHolder: the clicked row turns
                // colorPrimaryDark and the previously selected one turns white.
                selectedPosition=position;
                notifyDataSetChanged();
              // Each tab's fragment is added on first selection and only shown afterwards
              switch (item.getCount()){
                  case 1:
                      // On first selection tabReady1 is true, so the old fragment is hidden in one
                      // transaction and tabFragment1 is added under tag "1" in a second. Clearing
                      // tabReady1 sends every later click to the show branch, so the same fragment
                      // is not added again.
                      if(activity_show_sahm.tabReady1) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment1, "1");
                          activity_show_sahm.tabReady1 = false;
                          transaction1.commit();
                      }
                      else {
                          // Later selections reuse the fragment that is already added; the hide
                          // and the show go into one transaction so the switch commits together.
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment1);
                          transaction.commit();
                      }
                      // currentFragment must point at the fragment now shown, because the next
                      // click on any tab hides whatever this field holds.
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment1;
                      // Key 1 is the only tab that marks ShareDetailFragment active. It calls
                      // loadPrices with this adapter's context on every selection, not only when
                      // the fragment is first added.
                      ShareDetailFragment.isActive=true;
                      ReplyFragment.visible=false;
                      ShareDetailFragment.loadPrices(context);
                      break;
                  case 8:
                      if(activity_show_sahm.tabReady10) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment10, "8");
                          activity_show_sahm.tabReady10 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment10);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment10;

                      // Key 8 is the inverse of key 1: ShareDetailFragment goes inactive,
                      // ReplyFragment becomes visible, and loadMessages runs on every selection.
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=true;
                      ReplyFragment.loadMessages(context);
                      break;
                  case 2:
                      if(activity_show_sahm.tabReady2) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment2, "2");
                          activity_show_sahm.tabReady2 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment2);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment2;
                      // Every key other than 1 and 8 clears both flags, so moving away from the
                      // key-1 or key-8 tab turns off whichever flag was set.
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 3:
                      if(activity_show_sahm.tabReady3) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment3, "3");
                          activity_show_sahm.tabReady3 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment3);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment3;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 4:
                      if(activity_show_sahm.tabReady4) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment4, "4");
                          activity_show_sahm.tabReady4 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment4);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment4;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 5:
                      if(activity_show_sahm.tabReady5) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment5, "5");
                          activity_show_sahm.tabReady5 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment5);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment5;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 6:
                      // Key 6 is paired with tabReady8 and tabFragment8 but tagged "6".
                      if(activity_show_sahm.tabReady8) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment8, "6");
                          activity_show_sahm.tabReady8 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment8);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment8;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 66:
                      // Key 66 is paired with tabReady6 and tabFragment6.
                      if(activity_show_sahm.tabReady6) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment6, "66");
                          activity_show_sahm.tabReady6 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment6);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment6;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 7:
                      // Key 7 is paired with tabReady9 and tabFragment9.
                      if(activity_show_sahm.tabReady9) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment9, "7");
                          activity_show_sahm.tabReady9 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment9);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment9;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
                  case 667:
                      // Key 667 is paired with tabReady7 and tabFragment7.
                      if(activity_show_sahm.tabReady7) {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.commit();
                          FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.tabFragment7, "667");
                          activity_show_sahm.tabReady7 = false;
                          transaction1.commit();
                      }
                      else {
                          FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                          transaction.hide(activity_show_sahm.currentFragment);
                          transaction.show(activity_show_sahm.tabFragment7);
                          transaction.commit();
                      }
                      activity_show_sahm.currentFragment =activity_show_sahm.tabFragment7;
                      ShareDetailFragment.isActive=false;
                      ReplyFragment.visible=false;
                      break;
              }
            }
        });
        // This runs on every bind, so a recycled row always gets one of the two colors and never
        // keeps an old highlight.
        if(position == SahmTabsAdapter.selectedPosition){

            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            
        }else {
            holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        }

        bindCount++;
    }

    @Override
    public SahmTabsAdapter.TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sahm_tabs, parent, false);
        return new TabHolder(view);
    }

    /**
     * Caches the two views bound per row; rootView carries both the click listener and the
     * highlight color.
     */
    public class TabHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RelativeLayout rootView;


        public TabHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.TxtName_ItemSahmTabs);
            rootView = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSahmTabs);

        }
    }
}
