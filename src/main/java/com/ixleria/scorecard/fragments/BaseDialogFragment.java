package com.ixleria.scorecard.fragments;

import android.support.v4.app.Fragment;

import com.ixleria.scorecard.activities.ContextualActivity;

/**
 * Base for fragments that hand a selection back through the host, which must be a
 * ContextualActivity.
 */
public abstract class BaseDialogFragment extends Fragment{
    private boolean selecting;
    private int selectionMenuId;

    /**
     * Marks this fragment as selecting and starts selection under its tag, so the host can route
     * the chosen options back.
     */
    public void startSelection(){
        selecting=true;
        ContextualActivity activity=(ContextualActivity)getActivity();
        activity.startSelection(selectionMenuId,getTag());
    }

    /**
     * Subclasses that handle options must override this. The default throws.
     */
    public void onOptionSelected(int optionId) {
        throw new org.apache.commons.lang3.NotImplementedException("Not implemented");
    }

    public void setItemVisible(int id,boolean visible){
        ContextualActivity activity=(ContextualActivity)getActivity();
        activity.setItemVisible(id,visible);
    }
    /**
     * Ends the selection once. Further calls do nothing until the next startSelection.
     */
    public void endSelection(){
        if(selecting){
            selecting=false;
            ContextualActivity activity=(ContextualActivity)getActivity();
            activity.endSelection();
        }
    }

    public void setSelectionMenu(int selectionMenuId) {
        this.selectionMenuId = selectionMenuId;
    }

    public boolean isSelecting(){
        return selecting;
    }

}
