package com.quaratra.hbdigital.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the works library: one fragment per tab, titled from the same list. It keeps the legacy
 * BEHAVIOR_SET_USER_VISIBLE_HINT, because WorkslFragment loads its data in setUserVisibleHint.
 */
public class TabFragmentShouYeAdapter extends FragmentPagerAdapter {
   private List<Fragment> fragments;
   private List<String> titles;

   public TabFragmentShouYeAdapter(List<Fragment> fragments, List<String> titles, FragmentManager fm, Context context) {
      super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
      this.fragments = fragments;
      this.titles = titles;
   }

   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   public int getCount() {
      return this.fragments.size();
   }

   public CharSequence getPageTitle(int position) {
      return this.titles.get(position);
   }
}
