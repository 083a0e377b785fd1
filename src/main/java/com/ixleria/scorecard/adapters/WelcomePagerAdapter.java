/*
 * Supplies a three-page welcome pager: a welcome page, a sign-in page and a nickname page. Pages
 * are created by position in createFragment, which also records each new fragment in a SparseArray
 * by position. instantiateItem then tags whatever fragment the pager hands back with its index and
 * with a first- or last-page flag.
 */
package com.ixleria.scorecard.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixleria.scorecard.fragments.WelcomeBaseFragment;
import com.ixleria.scorecard.fragments.WelcomeFragment;
import com.ixleria.scorecard.fragments.WelcomeNicknameFragment;
import com.ixleria.scorecard.fragments.WelcomeSignInFragment;

public class WelcomePagerAdapter extends FragmentPagerAdapter {

    /**
     * Keyed by page position; each createFragment call overwrites the entry for that position.
     */
    private SparseArray<WelcomeBaseFragment> fragmentCache = new SparseArray<>();

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may hand back a fragment it already holds instead of calling
        // getItem, so the page index and flags are set here on every instantiation, not just on
        // creation.
        WelcomeBaseFragment fragment = (WelcomeBaseFragment) super.instantiateItem(container, position);
        fragment.setPageIndex(position);

        // Only the last page, position 2, is marked connected, and only position 0 is enabled;
        // position 1 gets neither. If the count were 1, position 0 would take the first branch and
        // be marked connected but not enabled.
        if (position == getCount() - 1) {
            fragment.setConnected(true);
        } else if (position == 0) {
            fragment.setEnabled(true);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Positions outside 0 to 2 produce null, and that null is still stored in the cache.
     */
    public WelcomeBaseFragment createFragment(int position) {
        WelcomeBaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new WelcomeFragment();
                break;
            case 1:
                fragment = new WelcomeSignInFragment();
                break;
            case 2:
                fragment = new WelcomeNicknameFragment();
                break;
            default:
                break;
        }

        fragmentCache.put(position, fragment);
        return fragment;
    }
}
