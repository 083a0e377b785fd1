/*
 * Manages the locally stored player profile and the sign-in state built on it. Every read goes
 * through getProfile, which loads the profile from ProfileDao and inserts a new default one when
 * none is stored. Sign-in and sign-out change that profile and persist it with saveProfile, which
 * also sends the player to the active server when one exists and an activity is given. The other
 * methods build welcome and goodbye toasts, load profile images with Picasso, and fetch an image
 * URL over HTTP in a background task. The static welcomeShown flag becomes true after a welcome
 * toast appears and false after a goodbye toast.
 */
package com.ixleria.scorecard.helpers;

import com.ixleria.scorecard.events.PlayerHolder;
import org.apache.commons.lang3.StringUtils;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.database.dao.ProfileDao;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.PlayerProfile;
import com.ixleria.scorecard.models.ProfileSummary;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.network.NetworkUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SignInManager {
    /**
     * This flag is set by the delayed runnable in showWelcomeToast, not when that method returns,
     * so hasShownWelcome stays false for the first 500 ms.
     */
    private static boolean welcomeShown;

    /**
     * Goes through getProfile, so if no profile is stored yet a default one is created and
     * inserted first.
     */
    public static Player getCurrentPlayer() {
        PlayerProfile profile = getProfile();
        return profile.getPlayer();
    }

    /**
     * The signed-in flag and the profile contents are both changed before saving, so a single save
     * stores both changes. The goodbye toast then resets welcomeShown.
     */
    public static void signOut(Activity activity) {
        PlayerProfile profile = getProfile();
        profile.setSignedIn(false);
        profile.clear();
        saveProfile(activity, profile);
        showGoodbyeToast(activity);
    }

    /**
     * Stores the player on the profile from getProfile and persists it, which can also send the
     * player to the active server, before subscribers are notified.
     */
    public static void signIn(Activity activity, Player leadPlayer) {
        PlayerProfile profile = getProfile();
        profile.setPlayer(leadPlayer);
        saveProfile(activity, profile);
        // The PlayerHolder is posted only after saveProfile returns.
        EventBus.getDefault().post(new PlayerHolder(leadPlayer));
    }

    /**
     * Synchronized on the class, so two saves cannot interleave their database write and server
     * update. Passing a null activity saves locally and skips the server update.
     */
    synchronized public static void saveProfile(Activity activity, PlayerProfile latestUserProfile) {
        ProfileDao profileDao = new ProfileDao();
        profileDao.updateProfile(latestUserProfile);
        if (activity != null && ActiveServer.hasServer()) {
            ActiveServer.getCurrentServer().updatePlayer(activity, latestUserProfile.getPlayer());
        }
    }

    /**
     * For a new user a login event is logged first, and any failure there is swallowed so the
     * toast still appears. The subtitle shows the full name when a first name exists and the email
     * otherwise.
     */
    public static void showWelcomeToast(final Activity activity, ProfileSummary userProfile, boolean newUser) {
        Drawable placeholder = null;
        if (newUser) {
            try {
                Answers.getInstance().logLogin(new LoginEvent().putMethod("Google+").putSuccess(true));
            } catch (Exception e) {}
        }

        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.toast_welcome_gplus,null);
        ImageView welcomeProfileImage = (ImageView) layout.findViewById(R.id.riv_welcome_profile_image);
        TextView welcomeTitle = (TextView) layout.findViewById(R.id.tv_welcome_toast_title);
        TextView welcomeSubtitle = (TextView) layout.findViewById(R.id.tv_welcome_toast_subtitle);
        TextView proText = (TextView) layout.findViewById(R.id.tv_welcome_toast_pro);

        if (isPremium()) {
            proText.setVisibility(View.VISIBLE);
        } else {
            proText.setVisibility(View.GONE);
        }

        // The same value keys the profile image cache below and sizes the requested image: the
        // layout's height in pixels, as the toast is not measured yet.
        int dim = welcomeProfileImage.getLayoutParams().height;
        String imageUrl = userProfile.getImageUrl(dim);
        // When the summary gives no URL for this size, no placeholder is chosen and no image is
        // requested, so the view keeps its layout default.
        if (!StringUtils.isEmpty(imageUrl)) {
            PlayerProfile completeProfile = userProfile.getProfile();
            // A cached bitmap for exactly this pixel size becomes the placeholder. Otherwise the
            // square placeholder drawable is used while Picasso loads the URL.
            if (completeProfile != null && completeProfile.getProfileImageCache().containsKey(dim)) {
                Bitmap bitmap = BitmapUtils.decodeBitmap(completeProfile.getProfileImageCache().get(dim).getData());
                placeholder = new BitmapDrawable(activity.getResources(), bitmap);
            } else {
                placeholder = activity.getResources().getDrawable(R.drawable.material_placeholder_square);
            }
            loadProfileImage(welcomeProfileImage, imageUrl, activity,
                    completeProfile != null ? completeProfile.getUserId() : null, placeholder);
        }

        welcomeTitle.setText(newUser ? "Welcome" : "Welcome Back");
        if (!StringUtils.isEmpty(userProfile.getFirstName())) {
            welcomeSubtitle.setText(userProfile.getFullName());
        }else {
            welcomeSubtitle.setText(userProfile.getEmail());
        }

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // with a looper, normally the UI thread. The toast appears 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UiUtils.showToast(activity, layout);
                welcomeShown = true;
            }
        }, 500);
    }

    /**
     * Tags the view with a new anonymous object, then lets Picasso show the placeholder until the
     * image at url is loaded into the view.
     */
    public static void loadProfileImage(final ImageView profileImage, String url, final Context context, final String userId, Drawable placeholder) {
        profileImage.setTag(new Object(){});
        Picasso.with(context).load(url).placeholder(placeholder).into(profileImage);
    }

    /**
     * Starts an AsyncTask and returns at once. The context must be an Activity, because results
     * are posted back with runOnUiThread. When the network is unavailable nothing happens and the
     * view keeps its current image. A response without image.url, or any exception while
     * requesting or parsing, sets the placeholder instead.
     */
    public static void fetchProfileImage(final String userId, final ImageView profileImage, final Context context, final Drawable placeholder) {
        final Activity activity = (Activity) context;
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                if (NetworkUtils.isNetworkAvailable() == true) {
                    String googleQuery = String.format(AppConstants.GOOGLE_PERSON_IMAGE_URL_FORMAT, userId, AppConstants.GOOGLE_API_KEY);
                    HttpClient client = new DefaultHttpClient();
                    HttpParams httpParams = client.getParams();
                    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                    HttpConnectionParams.setTcpNoDelay(httpParams, true);
                    HttpGet get = new HttpGet(googleQuery);
                    try {
                        HttpResponse response = client.execute(get);
                        String responseStr = EntityUtils.toString(response.getEntity());
                        JsonParser parser = new JsonParser();
                        JsonObject responseJson = parser.parse(responseStr).getAsJsonObject();
                        JsonObject image = responseJson.getAsJsonObject("image");
                        boolean success = false;
                        if (image != null) {
                            final JsonPrimitive imageUrl = image.getAsJsonPrimitive("url");
                            if (imageUrl != null) {
                                success = true;
                                final String encodedProfileUrl = imageUrl.getAsString();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The size comes from the view's height, read on the UI
                                        // thread. The returned URL loses its query string and gets
                                        // sz, so a URL ending in ?sz=50 shown in a 120-pixel view
                                        // becomes ...?sz=120. A view that is not laid out yet has
                                        // height 0 and yields sz=0.
                                        int dim = profileImage.getHeight();
                                        String baseImageUrl = StringUtils.substringBefore(encodedProfileUrl, "?");
                                        String profileImageUrl = baseImageUrl + "?sz=" + Integer.toString(dim);

                                        // Records the sized URL in BitmapCache under the user id
                                        // before Picasso starts loading it.
                                        BitmapCache.getInstance().put(userId, profileImageUrl);
                                        Picasso.with(context).load(profileImageUrl).placeholder(placeholder).into(profileImage);
                                    }
                                });
                            }
                        }
                        if (!success) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    profileImage.setImageDrawable(placeholder);
                                }
                            });
                        }
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                profileImage.setImageDrawable(placeholder);
                            }
                        });
                    } finally {
                        // Runs on every path through the request, including after an exception, so
                        // the client's connections are released each time.
                        client.getConnectionManager().shutdown();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * The current player's id is the receiver of equals, so a null playerId just returns false,
     * but the current id itself must not be null.
     */
    public static boolean isCurrentPlayer(String playerId) {
        String currentPlayerId = getCurrentPlayer().getUniqueId();
        if (currentPlayerId.equals(playerId)) {
            return true;
        }
        return false;
    }

    /**
     * Creates a new ProfileDao and reads the profile on every call. When nothing is stored, a
     * default profile is created and inserted, so the result is never null.
     */
    public static PlayerProfile getProfile() {
        ProfileDao profileDao = new ProfileDao();
        PlayerProfile profile = profileDao.getProfile();
        if (profile == null) {
            profile = createDefaultProfile();
        }
        return profile;
    }

    /**
     * Reuses the welcome layout with fixed texts and shows it at once, unlike the delayed welcome
     * toast. Resetting welcomeShown lets a later welcome count again.
     */
    public static void showGoodbyeToast(Activity activity) {
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.toast_welcome_gplus,null);
        TextView welcomeTitle = (TextView) layout.findViewById(R.id.tv_welcome_toast_title);
        TextView welcomeSubtitle = (TextView) layout.findViewById(R.id.tv_welcome_toast_subtitle);
        welcomeTitle.setText("Goodbye");
        welcomeSubtitle.setText("You have been signed out.");
        UiUtils.showToast(activity, layout);
        welcomeShown = false;
    }

    /**
     * Goes through UiUtils.showProgressDialog, so this dialog becomes the shared one that
     * UiUtils.dismissProgressDialog closes later.
     */
    public static void showSigningInDialog(Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Signing in...");
        UiUtils.showProgressDialog(progressDialog);
    }

    public static boolean isSignedIn() {
        PlayerProfile profile = getProfile();
        return profile.isSignedIn();
    }

    public static boolean hasShownWelcome() {
        return welcomeShown;
    }

    public static boolean isPremium() {
        return TallyApplication.isPremium();
    }

    /**
     * Returns the install time in milliseconds since the epoch, or 0 when the package lookup
     * fails. UiUtils.showRateAppDialog treats 0 as an unknown install time.
     */
    public static long getFirstInstallTime() {
        long firstInstallTime = 0;
        Context c = TallyApplication.getAppContext();
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(),0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {}
        return firstInstallTime;
    }

    /**
     * Stores the new empty profile right away, before any caller changes it and saves it again
     * through updateProfile.
     */
    private static PlayerProfile createDefaultProfile() {
        PlayerProfile profile = new PlayerProfile();
        ProfileDao profileDao = new ProfileDao();
        profileDao.insertProfile(profile);
        return profile;
    }
}
