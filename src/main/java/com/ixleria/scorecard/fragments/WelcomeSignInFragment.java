/*
 * Welcome page that signs the user in with Google+ through a GoogleApiClient built in
 * onCreateView. The client connects automatically for users who are already signed in, or when the
 * sign-in button is tapped. Connection failures with a resolution open the resolution flow only
 * for a sign-in the user started; onActivityResult with request code 0 then reconnects. On
 * connect, the page switches to its signed-in state and fills the stored profile from the Plus
 * person and account, then saves it. Signing out revokes access and restores the signed-out state.
 * The resolving and signingIn flags are shared by these callbacks.
 */
package com.ixleria.scorecard.fragments;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixleria.scorecard.activities.WelcomeActivity;
import com.ixleria.scorecard.helpers.BitmapUtils;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.models.ProfileSummary;

public class WelcomeSignInFragment extends WelcomeBaseFragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @InjectView(R.id.iv_welcome_profile_image)
    ImageView profileImage;
    @InjectView(R.id.btn_gplus_signin)
    Button signInButton;
    @InjectView(R.id.btn_gplus_signout)
    Button signOutButton;
    @InjectView(R.id.activity_welcome_caption)
    TextView captionText;
    private GoogleApiClient apiClient;
    private boolean resolving;
    private boolean signingIn;

    private void resolveError(ConnectionResult connectionResult){
        if(connectionResult.hasResolution()){
            try{
                // Set before the resolution starts so that further failures do not open a second
                // resolution.
                resolving=true;
                // Request code 0 is the one onActivityResult looks for.
                connectionResult.startResolutionForResult(getActivity(), 0);

            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is cleared and connecting is
                // retried, which may fail and be reported again.
                resolving=false;
                apiClient.connect();
            }
        }

    }

    private void signIn(){
        // Guarding on isConnecting avoids starting a second connection and a second progress
        // dialog.
        if (!apiClient.isConnecting()) {
            // Marks the connection as user-started, which lets onConnectionFailed open a
            // resolution.
            signingIn=true;
            apiClient.connect();
            SignInManager.showSigningInDialog(getActivity());

        }
    }

    private void signOut(){
        if(apiClient.isConnected()){
            // Clearing the default account makes the next connect ask for an account again.
            Plus.AccountApi.clearDefaultAccount(apiClient);
            // revoke access to the account while the client is still connected
            revokeAccess();
            apiClient.disconnect();
            Drawable placeHolder=getResources().getDrawable(R.drawable.material_placeholder_square);
            profileImage.setImageDrawable(placeHolder);
            WelcomeActivity activity=((WelcomeActivity)getActivity());
            // The buttons and caption go back to the signed-out state: skip shown, next hidden.
            activity.setSkipVisible(true);
            activity.setNextVisible(false);
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
            captionText.setText(getActivity().getString(R.string.welcome_signin_caption));
            SignInManager.signOut(getActivity());
        }
    }

    private void revokeAccess(){
        if(apiClient.isConnected()){
            Plus.AccountApi.clearDefaultAccount(apiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(apiClient).setResultCallback(
                    new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            handleStatus((Status)result);
                        }
                        public void handleStatus(Status status){
                        }
                    }
            );
        }
    }
    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    public void startLoading() {
        WelcomeActivity activity=((WelcomeActivity)getActivity());
        // Unlike the base version, the buttons follow the live client state and the finish button
        // is left alone.
        activity.setSkipVisible(!apiClient.isConnected());
        activity.setNextVisible(apiClient.isConnected());
        super.setLoading(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == 0){
            // A cancelled or failed resolution clears signingIn, so a later failure of the
            // reconnect below only dismisses the progress dialog.
            if(resultCode!= getActivity().RESULT_OK){
                signingIn=false;
            }
            resolving=false;
            // The client reconnects after the resolution whether or not it succeeded.
            if(!apiClient.isConnecting()){
                apiClient.connect();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_gplus_signin:
                signIn();
                break;
            case R.id.btn_gplus_signout:
                signOut();
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Closes the progress dialog that signIn opened.
        UiUtils.dismissProgressDialog(getActivity());
        WelcomeActivity activity=((WelcomeActivity)getActivity());
        activity.setSkipVisible(false);
        activity.setNextVisible(true);
        signInButton.setVisibility(View.GONE);
        signOutButton.setVisibility(View.VISIBLE);
        PlayerProfile profile=SignInManager.getProfile();
        profile.setSignedIn(true);
        // The caption reads "You're all set!" or, when the current person is known, "You're all
        // set, " followed by the given name and "!".
        String caption="You're all set";
        Person person=null;
        String account=null;
        // getCurrentPerson may return null, in which case the profile is updated with a null
        // person.
        if(Plus.PeopleApi.getCurrentPerson(apiClient)!=null){
            person= Plus.PeopleApi.getCurrentPerson(apiClient);
            String firstName=person.getName().getGivenName();
            caption+=", "+firstName;
            profile.getPlayer().setName(firstName);
        }
        caption+="!";
        captionText.setText(caption);
        account= Plus.AccountApi.getAccountName(apiClient);
        profile.updateProfile(person,account);
        SignInManager.saveProfile(getActivity(),profile);
        ProfileSummary summary=new ProfileSummary(profile);
        // The welcome toast shows only once; signingIn tells it whether this connect came from the
        // sign-in button.
        if(!SignInManager.hasShownWelcome()){
            SignInManager.showWelcomeToast(getActivity(),summary,signingIn);
        }
        // The same size, in pixels, picks the image URL and keys the profile image cache.
        int size= profileImage.getHeight();
        String url=summary.getImageUrl(size);
        // With no image URL, the image view keeps its current drawable.
        if(!StringUtils.isEmpty(url)){
            Drawable defaultImage;
            // A cached bitmap of the same size is shown as the placeholder while the image loads;
            // otherwise the placeholder drawable is used.
            if(profile!=null&&profile.getProfileImageCache().containsKey(size)){
                Bitmap bitmap= BitmapUtils.decodeBitmap(profile.getProfileImageCache().get(size).getData());
                defaultImage=new BitmapDrawable(getResources(),bitmap);
            }else{
                defaultImage=getActivity().getResources().getDrawable(R.drawable.material_placeholder_square);
            }
            SignInManager.loadProfileImage(profileImage,url,getActivity().getApplicationContext(),profile.getUserId(),defaultImage);
        }
        // Cleared last, after the toast has read it.
        signingIn=false;

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Errors with no resolution close the progress dialog and get the Play services error
        // dialog. Otherwise only a user-started sign-in opens a resolution; an automatic connect
        // just dismisses the progress dialog.
        if(!connectionResult.hasResolution()){
            UiUtils.dismissProgressDialog(getActivity());
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(),getActivity(),0).show();
        }
        else{
            if(!resolving){
                if(signingIn){
                    resolveError(connectionResult);
                }
                else{
                    UiUtils.dismissProgressDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reopened right away.
        apiClient.connect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_welcome_signin,container,false);
        ButterKnife.inject(this,view);
        apiClient= new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        // Returning users are connected without tapping; signingIn stays false, so a resolvable
        // failure only dismisses the progress dialog.
        if (SignInManager.isSignedIn()){
            apiClient.connect();
        }
        signInButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // each view builds its own client, so this one lets go of the fragment's callbacks
        apiClient.disconnect();
        super.onDestroyView();
    }
}
