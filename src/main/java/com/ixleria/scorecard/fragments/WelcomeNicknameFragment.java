/*
 * Lets the current player edit a nickname during the welcome steps. The field is filled from
 * SignInManager's current player when the view is built and each time loading starts. When loading
 * stops or the step resets, the text becomes the player's name and the player is signed in again.
 */
package com.ixleria.scorecard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.Player;

public class WelcomeNicknameFragment extends WelcomeBaseFragment {
    @InjectView(R.id.et_welcome_nickname) EditText nicknameText;

    private void loadNickname() {
        final Player player = SignInManager.getCurrentPlayer();
        nicknameText.setText(player.getName());
        nicknameText.setSelectAllOnFocus(true);
        // Clearing focus lets select-all-on-focus highlight the whole name on the first tap.
        nicknameText.clearFocus();
    }

    @Override
    public void stopLoading() {
        Player player = SignInManager.getCurrentPlayer();
        // Unlike startLoading, this has no null check, so it needs nicknameText bound by
        // onCreateView.
        player.setName(nicknameText.getText().toString());
        SignInManager.signIn(getActivity(), player);
        super.stopLoading();
    }

    @Override
    public void startLoading() {
        // startLoading can run before onCreateView has bound nicknameText. The fill is then
        // skipped, and onCreateView does it instead.
        if (nicknameText != null) {
            loadNickname();
        }

        super.startLoading();
    }

    @Override
    public void onReset() {
        stopLoading();
        super.onReset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_nickname, container, false);
        ButterKnife.inject(this, view);

        loadNickname();

        return view;
    }
}
