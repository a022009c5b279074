/*
 * Builds a three-page history pager inside the main activity. Creating the view first asks the
 * activity's offersHelper to refresh offers and load ads. It then binds a ViewPager whose adapter
 * makes one PaymentListFragment per page, passing the page index as the "position" argument. The
 * activity's shared secondTabStrip is attached to the pager and passes page changes back here.
 * onResume hides the activity's main views and shows that strip, and every activity access casts
 * to MainFragmentActivity.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.ViewReadyPagerAdapter;
import com.draviria.recharge.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class HistoryFragment extends DestroyAwareFragment implements ViewPager.OnPageChangeListener{
	
	private ViewPager pager;
	/**
	 * Set in onCreateView and read again in onResume, which the fragment lifecycle runs later.
	 */
	private MainFragmentActivity mainActivity;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.history_fragment, null);
		mainActivity=(MainFragmentActivity) getActivity();
		
		mainActivity.offersHelper.refreshOffers();
		mainActivity.offersHelper.loadAds();
		
		
		setupPager(rootView);
		
		return rootView;
	}
	
	private void setupPager(View root){
		pager=(ViewPager) root.findViewById(R.id.pager);
		// getDimension returns pixels as a float; the cast truncates it to whole pixels.
		pager.setPageMargin((int) getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		
		// The list order fixes the pages: 0 EARNINGS, 1 RECHARGES, 2 EARNED DATA. getCount uses
		// its size, and getItem has cases only for 0 to 2.
		ArrayList<String> titles=new ArrayList<String>();
		titles.add("EARNINGS");
		titles.add("RECHARGES");
		titles.add("EARNED DATA");
		
		// Uses the child fragment manager, so the page fragments are nested in this fragment.
		HistoryPagerAdapter adapter=new HistoryPagerAdapter(getChildFragmentManager(), titles);
		pager.setAdapter(adapter);
	
	
		// Looked up in the activity's layout, not rootView, and stored on the activity so onResume
		// can show it.
		mainActivity.secondTabStrip=(PagerSlidingTabStrip) getActivity().findViewById(R.id.historyTabs);
		mainActivity.secondTabStrip.setViewPager(pager);
		// The strip takes the pager's listener and passes the page changes on to this fragment.
		mainActivity.secondTabStrip.setOnPageChangeListener(this);
	}


	class HistoryPagerAdapter extends ViewReadyPagerAdapter{
		private ArrayList<String> titles;
		
		public HistoryPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles=titles;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			return titles.get(position);
		}
		

		@Override
		public int getCount() {
			
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment frag=null;
			
			// The "position" argument selects the list that PaymentListFragment shows: 0 earnings,
			// 1 recharges, 2 data.
			switch(position){
			case 0:{
				frag=new PaymentListFragment();	
				Bundle args=new Bundle();
				args.putInt("position", 0);
				frag.setArguments(args);
				break;
			}
			
			case 1:{
				frag=new PaymentListFragment();
				Bundle args=new Bundle();
				args.putInt("position", 1);
				frag.setArguments(args);
				break;
			}
			
			case 2:{
				
				frag=new PaymentListFragment();
				Bundle args=new Bundle();
				args.putInt("position", 2);
				frag.setArguments(args);
				break;
			}
			
			}
			return frag;
		}
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {


	}
	
	/**
	 * Starts at -1, which matches no ViewPager scroll state. onPageSelected logs only when the
	 * last reported state was SCROLL_STATE_IDLE, so nothing is logged before the first state
	 * callback.
	 */
	int scrollState=-1;
	@Override
	public void onPageSelected(int position) {
		
			if(scrollState==ViewPager.SCROLL_STATE_IDLE)
			switch(position){
				case 0:{
					Logger2.logMessage("HistoryFrag 0");
					break;
				}
				case 1:{
					Logger2.logMessage("HistoryFrag 1");
					break;
				}
				case 2:{
					Logger2.logMessage("HistoryFrag 2");
					break;
				}
			}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState=state;
	}
	
	@Override
	public void onResume(){
		super.onResume();

		((MainFragmentActivity) getActivity()).hideMainViews();
		mainActivity.secondTabStrip.setVisibility(View.VISIBLE);
			
		
	}
	@Override
	public void cleanup(){
		
		// Any exception is swallowed, for example when getActivity() is null after detach.
		try{((MainFragmentActivity) getActivity()).hideProgress();}catch(Exception e){}

	}
}
