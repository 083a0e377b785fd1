/*
 * Holds per-page state for the welcome pages. startLoading marks the page as loading and, through
 * WelcomeActivity, shows the finish button when connected and the next button otherwise. The
 * setters store page index, enabled and connected flags, and onReset does nothing here.
 */
package com.ixleria.scorecard.fragments;

import android.support.v4.app.Fragment;

import com.ixleria.scorecard.activities.WelcomeActivity;

public class WelcomeBaseFragment extends Fragment {

    private int pageIndex;
    private boolean enabled;
    private boolean loading;
    private boolean connected;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The host activity must be a WelcomeActivity, since the cast fails otherwise.
     */
    public void startLoading(){
        this.loading=true;
        WelcomeActivity activity=((WelcomeActivity)getActivity());
        activity.setNextVisible(!connected);
        activity.setFinishVisible(connected);

    }
    public void stopLoading(){
        this.loading=false;
    }
    public void onReset(){}

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
