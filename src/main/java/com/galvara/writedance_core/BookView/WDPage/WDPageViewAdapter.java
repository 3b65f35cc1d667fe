/*
 * Supplies WDPageView fragments to a ViewPager and tells pages when they appear or disappear. The
 * constructor registers the adapter as both the pager's adapter and its page-change listener.
 * getItem and instantiateItem record each page by position in a map, which the scroll and
 * selection callbacks read. Those callbacks share SettingsManager.currentPage as the index of the
 * visible page: onPageSelected notifies the outgoing page, updates that index, notifies the
 * incoming page and moves the activity's slider. The activity passed in must also implement
 * BookViewActivityDelegate.
 */
package com.galvara.writedance_core.BookView.WDPage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ViewGroup;

import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.HashMap;

public class WDPageViewAdapter extends FragmentStatePagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{

	/**
	 * Starts at zero, so the pager shows no pages until setCount is called.
	 */
	private int mPageCount = 0;
	private final ActionBar actionBar;
	private final ViewPager mViewPager;
	private final Context mContext;
	/**
	 * Position-to-page lookup for the visibility callbacks; a later put for the same position
	 * replaces the earlier page.
	 */
	private HashMap<Integer, WDPageView> fragmentList = new HashMap<Integer, WDPageView>();
	private final BookViewActivityDelegate mBookViewActivityDelegate;
	
	public WDPageViewAdapter(ActionBarActivity ba, ViewPager viewPager) {
		super(ba.getSupportFragmentManager());
		mContext = ba;
		actionBar = ba.getSupportActionBar();
		mViewPager = viewPager;
		mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);       
		// The cast throws ClassCastException unless the activity implements
		// BookViewActivityDelegate, so that is a precondition of this constructor.
		mBookViewActivityDelegate = (BookViewActivityDelegate) mContext;
	}

	@Override
	public Fragment getItem(int i) 
	{
		WDPageView page = new WDPageView(mContext);
		page.bookViewActivityDelegate = mBookViewActivityDelegate;

		fragmentList.put(i, page);
		Bundle args = new Bundle();
        // The page reads its own number from this argument.
        args.putInt(WDPageView.ARG_PAGE_NUMBER, i);
        page.setArguments(args);
        
		
		return page;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages that the system restored come back without getItem, so they are stored here too.
		WDPageView page = (WDPageView) super.instantiateItem(container, position);
		fragmentList.put(position, page);
		return page;
	}

	@Override
	public int getCount() 
	{
		return mPageCount;
	}
	
	public void setCount(int count) {
		mPageCount  = count;
		notifyDataSetChanged();
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}
	
	@Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE marks every page as changed, so each notifyDataSetChanged from setCount or
        // refresh recreates all pages instead of keeping the existing fragments.
        return POSITION_NONE;
    }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
	
	}

	@Override
	public CharSequence getPageTitle(int position) 
	{
		// Positions are zero-based, so the first page is titled "Page 0".
		return "Page "+position;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		// This is called repeatedly during a drag, and each call tells the page at the current
		// left-hand position that it is disappearing, unless it is the selected page: the callbacks
		// go on after onPageSelected until the pager settles on it.
		WDPageView page = fragmentList.get(position);
		
		if(page!=null && position != SettingsManager.currentPage)
		{
			page.pageViewDidDisappear();
		}
	}
	
	/**
	 * Notifies the page at SettingsManager.currentPage; does nothing if that page has not been
	 * created or recorded yet.
	 */
	public void pageViewDidAppear()
	{
		WDPageView page = fragmentList.get(SettingsManager.currentPage);
		
		if(page!=null)
		{
			page.pageViewDidAppear();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Any change of scroll state (drag start, settling or idle) shows the top navigation
		// again.
		mBookViewActivityDelegate.toggleTopNavigation(true);
	}

	@Override
	public void onPageSelected(int position) {
		// The outgoing page must be read before currentPage is overwritten. Moving from page 2 to
		// 3: page 2 gets pageViewDidDisappear, currentPage becomes 3, page 3 gets
		// pageViewDidAppear and the slider moves to 3.
		WDPageView page = fragmentList.get(SettingsManager.currentPage);
		
		if(page!=null)
			page.pageViewDidDisappear();
		
		SettingsManager.currentPage = position;
		
		page = fragmentList.get(SettingsManager.currentPage);
		
		if(page!=null)
			page.pageViewDidAppear();
		mBookViewActivityDelegate.updateSliderPosition(position);
	 
	}
}
