/*
 * Runs the settings screen. The activity installs its toolbar and adds a PlayerPreferenceFragment
 * under the tag "GeneralPreferenceFragment", then forwards activity results to that fragment. The
 * fragment loads the preference XML, edits the player's nickname, and drives a Plus sign-in
 * preference through a GoogleApiClient it builds in onCreateView and disconnects in onDestroyView.
 * A sign-in click connects with signInRequested set; a failure with a resolution starts it under
 * request code 0, and the result comes back through both onActivityResult methods and reconnects.
 * onConnected and signOut each swap the sign-in preference's title, summary and click action,
 * while resolvingError and signInRequested decide which failure path runs.
 */
package com.ixleria.scorecard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.models.ProfileSummary;

public class PreferenceActivity extends AdAwareActivity {

    @InjectView(R.id.activity_settings_toolbar) Toolbar toolbar;

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The tag must match the one used in onCreate. Forwarding this way is how the resolution
        // result started under request code 0 reaches the fragment.
        PlayerPreferenceFragment fragment = (PlayerPreferenceFragment) getFragmentManager().findFragmentByTag("GeneralPreferenceFragment");
        // forward the result to the preference fragment when it has been added
        if(fragment != null){
            fragment.onActivityResult(requestCode, responseCode, intent);
        } else {
            super.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.inject(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getFragmentManager().beginTransaction()
                .add(R.id.fl_settings, new PlayerPreferenceFragment(), "GeneralPreferenceFragment")
                .commit();

    }

    public static class PlayerPreferenceFragment extends PreferenceFragment implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener{

        /**
         * True while a resolution intent is outstanding. It stops onConnectionFailed from starting
         * a second resolution, and it is cleared when the result returns or the intent cannot be
         * sent.
         */
        private boolean resolvingError;
        /**
         * True only after the user asks to sign in. The silent reconnect in onCreateView leaves it
         * false, so that path never starts a resolution or shows the welcome toast.
         */
        private boolean signInRequested;

        private GoogleApiClient apiClient;
        private PreferenceScreen signInPreference;

        private void connectClient() {
            // A click while a connect is already under way starts neither a second connect nor a
            // second progress dialog.
            if(!apiClient.isConnecting()) {
                signInRequested = true;
                apiClient.connect();
                // The dialog is dismissed by onConnected, or by the failure branches that do not
                // start a resolution.
                SignInManager.showSigningInDialog(getActivity());
            }
        }

        private void showNicknameDialog(final PreferenceScreen screen) {
            // The name is changed on the object SignInManager returns, and signIn is then called
            // with that same object.
            final Player player = SignInManager.getCurrentPlayer();
            final EditText input = new EditText(getActivity());
            UiUtils.setMaxLength(input, R.integer.input_player_nickname_max_length);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            input.setText(player.getName());
            input.setSelectAllOnFocus(true);

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_playername)
                    .setView(input)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            UiUtils.hideKeyboard(input, getActivity());
                            String value = input.getText().toString();
                            player.setName(value);
                            SignInManager.signIn(getActivity(), player);
                            // The summary shows the new name only after OK; Cancel changes nothing
                            // but the keyboard.
                            screen.setSummary(player.getName());
                        }
                    }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            UiUtils.hideKeyboard(input, getActivity());
                        }
                    }).show();
            UiUtils.focusAndShowKeyboard(input, getActivity());
        }

        private void resolveConnectionError(ConnectionResult result) {
            if(result.hasResolution()) {
                try {
                    resolvingError = true;
                    // Request code 0 is the value onActivityResult checks. The resolution is
                    // started from the activity, so its result arrives at the activity and is
                    // passed on by tag.
                    result.startResolutionForResult(getActivity(), 0);
                } catch (IntentSender.SendIntentException e) {
                    // If the intent cannot be sent, the flag is cleared and a plain reconnect is
                    // tried in its place.
                    resolvingError = false;
                    apiClient.connect();
                }
            }
        }

        private void signOut() {
            // revoke access to the account while the client is still connected
            revokeAccess();
            // Signed out whether or not the client is connected; disconnect also ends a silent
            // reconnect that is still pending.
            apiClient.disconnect();
            // Returns the preference to the same signed-out state that onCreateView sets up when
            // no one is signed in.
            signInPreference.setTitle(getString(R.string.app_player_prefs_signin));
            signInPreference.setSummary(getString(R.string.app_player_prefs_signin_summary));
            signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    connectClient();
                    return true;
                }
            });

            // SignOut from SignInManager
            SignInManager.signOut(getActivity());
        }

        private void revokeAccess() {
            // When the client is not connected, nothing is revoked; signOut still disconnects and
            // clears the SignInManager state.
            if(apiClient.isConnected()) {
                // The default account is cleared first, so the next connect has to pick an account
                // again, and revokeAccessAndDisconnect then removes the granted access.
                Plus.AccountApi.clearDefaultAccount(apiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(apiClient)
                        .setResultCallback(new ResultCallback() {
                            public void handleStatus(Status status) {
                            }
                            @Override
                            public void onResult(Result result) {
                                handleStatus((Status) result);
                            }
                        });
            }
        }

        @Override
        public void onActivityResult(int requestCode, int responseCode, Intent intent) {
            // Request code 0 covers both the resolution intent and the Play services error dialog
            // started in this fragment.
            if(requestCode == 0) {
                // A cancelled resolution clears signInRequested. If the reconnect below then fails
                // with a resolution, onConnectionFailed only dismisses the dialog and does not
                // start the same resolution again.
                if(responseCode != RESULT_OK) {
                    signInRequested = false;
                }
                resolvingError = false;
                // service was not connected when error occured so reconnect
                if(!apiClient.isConnecting()) {
                    apiClient.connect();
                }
            } else {
                super.onActivityResult(requestCode, responseCode, intent);
            }
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Callbacks can arrive after the fragment is detached, when getActivity is null, so
            // every client callback is guarded with isAdded.
            if(isAdded()) {
                UiUtils.dismissProgressDialog(getActivity());
                // The shared profile is marked as signed in and filled from the Plus person and
                // account name, and then saved.
                PlayerProfile profile = SignInManager.getProfile();
                profile.setSignedIn(true);
                final Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
                final String accountName = Plus.AccountApi.getAccountName(apiClient);
                profile.updateProfile(person, accountName);
                signInPreference.setTitle(getString(R.string.app_player_prefs_signout));
                signInPreference.setSummary(profile.getEmail());
                signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        signOut();
                        return true;
                    }
                });
                // save profile of the now connected user
                SignInManager.saveProfile(getActivity(), profile);
                ProfileSummary summary = new ProfileSummary(profile);
                // Only a sign-in the user requested shows the welcome toast; the silent reconnect
                // skips it. The flag is reset either way.
                if(signInRequested) {
                    // show the welcome toast
                    SignInManager.showWelcomeToast(getActivity(), summary, signInRequested);
                }
                signInRequested = false;
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if(isAdded()) {
                // Could not connect to Google Play Services.  The user needs to select an account,
                // grant permissions or resolve an error in order to sign in. Refer to the javadoc
                // for ConnectionResult to see possible error codes.
                if (result.hasResolution()) {
                    // While resolvingError is set, a further failure is ignored here, because the
                    // outstanding resolution's result will trigger a reconnect anyway.
                    if(!resolvingError) {
                        if(signInRequested) {
                            resolveConnectionError(result);
                        } else {
                            UiUtils.dismissProgressDialog(getActivity());
                        }
                    }

                } else {
                    UiUtils.dismissProgressDialog(getActivity());
                    // Request code 0 is passed here as well, so a result from this error dialog
                    // also goes through the reconnect branch of onActivityResult.
                    GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
                }
            }

        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Reconnects after a suspension only while the fragment is attached.
            if(isAdded()) {
                apiClient.connect();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The six XML files are merged into one preference screen in this order.
            addPreferencesFromResource(R.xml.pref_cards);
            addPreferencesFromResource(R.xml.pref_player);
            addPreferencesFromResource(R.xml.pref_tooltips);
            addPreferencesFromResource(R.xml.pref_social);
            addPreferencesFromResource(R.xml.pref_legal);
            addPreferencesFromResource(R.xml.pref_about);

            PreferenceScreen resetTooltips = (PreferenceScreen) findPreference("pref_reset_tooltips");
            resetTooltips.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_reset_tooltips)
                            .setMessage(R.string.dialog_message_reset_tooltips)
                            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Removes exactly these six keys from PrefsStore and resets
                                    // nothing else; Cancel removes none of them.
                                    PrefsStore.remove(PreferenceKeys.HIDE_GAME_ID_HELP_TOOLTIP);
                                    PrefsStore.remove(PreferenceKeys.HIDE_QR_SCAN_HELP_TOOLTIP);
                                    PrefsStore.remove(PreferenceKeys.HIDE_GAME_HISTORY_TOOLTIP);
                                    PrefsStore.remove(PreferenceKeys.PRIMARY_PRESET_TOOLTIP);
                                    PrefsStore.remove(PreferenceKeys.ACTIVE_PRESET_TOOLTIP);
                                    PrefsStore.remove(PreferenceKeys.HIDE_WELCOME);
                                }
                            }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).show();
                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // A new client is built each time the view is created, on the application context,
            // with the Plus API and the login scope.
            apiClient = new GoogleApiClient.Builder(this.getActivity().getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();

            final PlayerProfile profile = SignInManager.getProfile();

            // if the player was already signed in, reconnect to plus services
            if(profile.isSignedIn()) {
                // signInRequested is false here, so this connect is silent: a failure with a
                // resolution only dismisses the dialog, and success shows no welcome toast.
                apiClient.connect();
            }

            final PreferenceScreen nicknamePref = (PreferenceScreen) findPreference("pref_player_nickname");
            // The summary shows the stored player's name; showNicknameDialog updates it after an
            // OK.
            nicknamePref.setSummary(profile.getPlayer().getName());
            nicknamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showNicknameDialog(nicknamePref);
                    return true;
                }
            });

            // The preference's starting state follows profile.isSignedIn, and onConnected and
            // signOut switch it later in the same way.
            signInPreference = (PreferenceScreen) findPreference("pref_player_signin");
            if (!profile.isSignedIn()) {

                signInPreference.setTitle(getString(R.string.app_player_prefs_signin));
                signInPreference.setSummary(getString(R.string.app_player_prefs_signin_summary));
                signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        connectClient();
                        return true;
                    }
                });
            } else {
                signInPreference.setTitle(getString(R.string.app_player_prefs_signout));
                signInPreference.setSummary(profile.getEmail());
                signInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        signOut();
                        return true;
                    }
                });
            }
            // All preference changes above are made before the base class builds and returns the
            // list view.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            // each view builds its own client, so this one lets go of the fragment's callbacks
            apiClient.disconnect();
            super.onDestroyView();
        }
    }
}
