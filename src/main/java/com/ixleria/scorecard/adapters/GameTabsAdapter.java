/*
 * Supplies the two pages of a tabbed game screen: a rounds list for the signed-in player at
 * position 0 and a player list at position 1, with matching tab titles.
 */
package com.ixleria.scorecard.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixleria.scorecard.fragments.BaseDialogFragment;
import com.ixleria.scorecard.fragments.PlayerListFragment;
import com.ixleria.scorecard.fragments.RoundsListFragment;
import com.ixleria.scorecard.helpers.SignInManager;

public class GameTabsAdapter extends FragmentPagerAdapter {
    public GameTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount(), so the null left by the default
        // branch is never handed back for 0 or 1.
        BaseDialogFragment page = null;
        switch (position) {
            case 0:
                page = new RoundsListFragment();
                ((RoundsListFragment)page).setPlayer(SignInManager.getCurrentPlayer());
                break;
            case 1:
                page = new PlayerListFragment();
                break;
            default:
                break;
        }

        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 get an empty title rather than null.
        String title = "";
        switch (position) {
            case 0:
                title = "Rounds";
                break;
            case 1:
                title = "Players";
                break;
            default:
                break;
        }

        return title;
    }
}
