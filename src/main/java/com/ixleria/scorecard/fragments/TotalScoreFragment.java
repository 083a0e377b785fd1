/*
 * Shows a running total score with undo and redo buttons, and turns user gestures into bus events.
 * The total is kept locally: a CardCountEvent of type 1 adds to it, and a ScoreChangedEvent
 * replaces it and sets the buttons from canUndo and canRedo. The undo and redo buttons only post
 * UndoEvent and RedoEvent and wait for a ScoreChangedEvent; reset zeroes the local total before
 * posting ResetEvent. Events reach this fragment only between onStart and onStop.
 */
package com.ixleria.scorecard.fragments;

import com.ixleria.scorecard.events.ResetEvent;
import com.ixleria.scorecard.events.RedoEvent;
import com.ixleria.scorecard.events.UndoEvent;
import de.greenrobot.event.EventBus;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.PreferenceActivity;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.events.CardCountEvent;
import com.ixleria.scorecard.events.ScoreChangedEvent;
import com.ixleria.scorecard.listeners.SwipeListener;

/*
    This is the fragment that displays the total score and is in charge
    of updating it on screen
 */
public class TotalScoreFragment extends Fragment {
    @InjectView(R.id.tv_total_score) TextView mTotalScoreTv;
    @InjectView(R.id.tv_undo_score) ImageView undoScoreBtn;
    @InjectView(R.id.tv_redo_score) ImageView redoScoreBtn;

    /**
     * totalScore starts at 0 and survives configuration changes because the instance is retained.
     */
    private int totalScore = 0;
    private View rootView;

    private void updateScoreText() {
        mTotalScoreTv.setText(String.valueOf(totalScore));
    }

    /**
     * On confirm, zeroes the local total, hides undo and redo, then posts ResetEvent. Cancel
     * leaves everything as it was.
     */
    public void confirmResetScore() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_message_reset_score)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        totalScore = 0;
                        updateScoreText();
                        redoScoreBtn.setVisibility(View.GONE);
                        undoScoreBtn.setVisibility(View.GONE);
                        EventBus.getDefault().post(new ResetEvent());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }

    /**
     * Uses rootView, which is null until onCreateView has run.
     */
    public void setRootBackground(int color) {
        rootView.setBackgroundColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without setHasOptionsMenu, action bar item clicks would never reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_totalscore, container, false);
        ButterKnife.inject(this, rootView);

        // One SwipeListener serves both as the touch listener and as the state read by the click
        // handler. A click opens the reset confirmation only when the listener reports a swipe, so
        // a plain tap does nothing.
        final SwipeListener swipeListener = new SwipeListener();
        mTotalScoreTv.setOnTouchListener(swipeListener);
        mTotalScoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeListener.isSwiping())
                    confirmResetScore();
            }
        });
        undoScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UndoEvent());
            }
        });
        redoScoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new RedoEvent());
            }
        });
        return rootView;
    }

    /**
     * Only type 1 changes the total. For example, a total of 10 and an amount of 3 give 13; redo
     * is hidden and undo shown, since a new count makes a new step to undo. Other types still
     * redraw the text.
     */
    public void onEvent(CardCountEvent event) {
        if (event.getType() == 1) {
            totalScore += event.getAmount();
            redoScoreBtn.setVisibility(View.GONE);
            undoScoreBtn.setVisibility(View.VISIBLE);
        }
        updateScoreText();
    }

    /**
     * Takes the score as given rather than adding to it. For example, a total of 13 and a score of
     * 7 show 7.
     */
    public void onEvent(ScoreChangedEvent event) {
        totalScore = event.getScore();
        updateScoreText();

        if (event.canUndo())
            undoScoreBtn.setVisibility(View.VISIBLE);
        else
            undoScoreBtn.setVisibility(View.GONE);

        if (event.canRedo())
            redoScoreBtn.setVisibility(View.VISIBLE);
        else
            redoScoreBtn.setVisibility(View.GONE);
    }


    // Hook up action bar buttons to proper functions through the menu id res values
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reset menu item shares confirmResetScore with the score swipe. Settings opens
        // PreferenceActivity with VIEW_MODE_SCORE as the request code.
        switch(item.getItemId()) {
            case R.id.action_reset_score:
                confirmResetScore();
                break;
            case R.id.action_settings:
                Intent settingsIntent = new Intent(TallyApplication.getAppContext(), PreferenceActivity.class);
                startActivityForResult(settingsIntent, AppConstants.VIEW_MODE_SCORE);
                break;
        }
        // The value from super is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
