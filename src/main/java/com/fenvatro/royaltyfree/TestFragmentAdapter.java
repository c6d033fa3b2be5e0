/*
 * Supplies the pages for a ViewPager with an icon indicator: three TestFragment pages titled Top,
 * New and Downloaded, or one Search page when isSearch is set. Titles and page contents come from
 * CONTENT or CONTENT2 by position modulo the array length, and icons from ICONS the same way. In
 * search mode getItemPosition reports every page as changed, so notifyDataSetChanged makes the
 * pager rebuild its pages instead of keeping the ones it has.
 */
package com.fenvatro.royaltyfree;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

class TestFragmentAdapter extends FragmentStatePagerAdapter implements  IconPagerAdapter {
   public static String[] CONTENT = new String[] { "Top", "New", "Downloaded" };
   public static String[] CONTENT2 = new String[] { "Search"};
   protected static final int[] ICONS = new int[] {
       R.drawable.perm_group_calendar,
       R.drawable.perm_group_camera,
       R.drawable.perm_group_device_alarms,
       R.drawable.perm_group_location
   };
   /**
    * Replaced in the constructor by 1 in search mode or CONTENT.length otherwise, and later only
    * by setCount.
    */
   private int mCount = TestFragmentAdapter.CONTENT.length;
   private Fragment mFragment;
   Context context;
   private FragmentManager fm;
   
   private boolean isSearch;

   public TestFragmentAdapter(FragmentManager fm, Context ctx, boolean isSearch) {
       super(fm);
       this.context = ctx;
       this.isSearch = isSearch;
       this.fm = fm;
       if(isSearch) {
    	   mCount = 1;
       } else {
    	   mCount = TestFragmentAdapter.CONTENT.length;
       }
   }
   
   @Override
   public Fragment getItem(int position) {
	   System.out.println(isSearch);
	   Fragment fragment;
	   // In search mode, position 0 makes a Top page, commits a transaction removing it, and then
	   // returns a Search page, which TestFragment shows as a plain text label.
	   if(position == 0) {
		   if(isSearch) {
			   this.mFragment = TestFragment.newInstance(TestFragmentAdapter.CONTENT[position % TestFragmentAdapter.CONTENT.length], context);
				fm.beginTransaction().remove(mFragment).commit();
				
			   this.mFragment = TestFragment.newInstance(TestFragmentAdapter.CONTENT2[position % TestFragmentAdapter.CONTENT2.length], context);
			   notifyDataSetChanged();
			   fragment = this.mFragment;
		   } else {
			   fragment = TestFragment.newInstance(TestFragmentAdapter.CONTENT[position % TestFragmentAdapter.CONTENT.length], context);
		   }
	   } else {
		   // Positions beyond the array wrap around, so position 4 gives a "New" page.
		   fragment = TestFragment.newInstance(TestFragmentAdapter.CONTENT[position % TestFragmentAdapter.CONTENT.length], context);
	   }
       return fragment;
   }
   
   @Override
   public int getItemPosition(Object object){
	   if(isSearch) {
		   return POSITION_NONE;
	   } else {
		   return POSITION_UNCHANGED;
	   }
   }

   @Override
   public int getCount() {
       return mCount;
   }

   @Override
   public CharSequence getPageTitle(int position) {
	   if(isSearch){
		   return TestFragmentAdapter.CONTENT2[position % TestFragmentAdapter.CONTENT2.length];
	   } else {
		   return TestFragmentAdapter.CONTENT[position % TestFragmentAdapter.CONTENT.length];
	   }
   }

   @Override
   public int getIconResId(int index) {
     return ICONS[index % ICONS.length];
   }

   /**
    * Accepts only 1 to 10; any other value, such as 0 or 11, leaves the count and pages unchanged.
    */
   public void setCount(int count) {
       if (count > 0 && count <= 10) {
           mCount = count;
           notifyDataSetChanged();
       }
   }

}
