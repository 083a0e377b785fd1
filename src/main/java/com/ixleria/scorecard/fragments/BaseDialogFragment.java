package com.ixleria.scorecard.fragments;

import android.support.v4.app.Fragment;

import com.ixleria.scorecard.activities.ContextualActivity;

/**
 * Base for fragments that hand a selection back through the host, which must be a
 * ContextualActivity.
 */
public abstract class BaseDialogFragment extends Fragment{
    private boolean resultPending;
    private int resultId;

    /**
     * Marks a result pending and starts selection under this fragment's tag, so the host can route
     * it back.
     */
    public void sendResult(){
        resultPending=true;
        ContextualActivity activity=(ContextualActivity)getActivity();
        activity.startSelection(resultId,getTag());
    }

    /**
     * Subclasses that receive results must override this. The default throws.
     */
    public void onResult(int resultId) {
        throw new org.apache.commons.lang3.NotImplementedException("Not implemented");
    }

    public void notifyResult(int id,boolean create){
        ContextualActivity activity=(ContextualActivity)getActivity();
        activity.setItemVisible(id,create);
    }
    /**
     * Ends the selection once. Further calls do nothing until the next sendResult.
     */
    public void dispatchPendingResult(){
        if(resultPending){
            resultPending=false;
            ContextualActivity activity=(ContextualActivity)getActivity();
            activity.endSelection();
        }
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public boolean isResultPending(){
        return resultPending;
    }

}
