/*
 * Supplies one `NomineeFragment` per photo path to a `ViewPager`, and the paths double as page
 * titles for a page indicator. Fragments are created lazily by position and cached in a map, so
 * repeated `getItem` calls for one position return the same instance. The page count starts at the
 * number of photos and can later be changed within 1 to 10.
 */
package com.telroto.ORBA;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.HashMap;

class NomineeFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * Position-to-fragment cache; entries are never removed, so each position keeps its first
     * fragment for the adapter's life.
     */
    private HashMap<Integer,NomineeFragment> nomMap;
    String []photos;
    
    private int mCount;

    public NomineeFragmentAdapter(FragmentManager fm,String []photos) {
        super(fm);
        this.photos = photos;
        mCount = photos.length;
        nomMap = new HashMap<Integer,NomineeFragment>();        
    }

    @Override
    public Fragment getItem(int position) {
    	// A cached fragment is reused even if the pager asks again after the fragment manager has
    	// dropped it.
    	NomineeFragment temp = nomMap.get(position);
        if(temp != null)
        {
        	return temp;
        }
        else
        {
        	NomineeFragment nf = NomineeFragment.newInstance(photos[position]);
        	nomMap.put(position, nf);
        	return nf;
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	// The modulo wraps positions past the array; with three photos, position 4 titles as
    	// `photos[1]`.
    	return photos[position % photos.length];
    }

    @Override
    public int getIconResId(int index) {
      // No page has an icon.
      return -1;
    }

    public void setCount(int count) {
        // Counts outside 1..10 are ignored silently and trigger no refresh.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
