/*
 * Static helpers for Android UI work: colors and drawables looked up through the application
 * context, dp conversion, toasts, keyboard control, status bar and action bar theming, and a
 * rate-the-app dialog whose timing is kept in PrefsStore. One static ProgressDialog is shared
 * across callers. showProgressDialog records a dialog before showing it, and dismissProgressDialog
 * closes whichever dialog was recorded last, so only one progress dialog is tracked at a time.
 */
package com.ixleria.scorecard.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.models.ui.ColorPair;

import java.util.Calendar;
import java.util.Date;

public class UiUtils {
    /**
     * Holds the dialog most recently passed to showProgressDialog or setProgressDialog, and stays
     * set after that dialog is dismissed.
     */
    private static ProgressDialog progressDialog;

    public static int getColor(int resId) {
        return TallyApplication.getAppContext().getResources().getColor(resId);
    }

    /**
     * Scales by the screen's horizontal physical dpi rather than its density bucket. For example,
     * 10 dp on a 320 xdpi screen gives round(320 / 160 * 10) = 20 px.
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    /**
     * Does nothing when no dialog has been recorded or when the activity is null or finishing.
     * Otherwise the dismiss is posted to the UI thread.
     */
    public static void dismissProgressDialog(final Activity activity){
        try{
            if(progressDialog!=null && activity!=null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        } catch (IllegalArgumentException e) {}
    }

    public static void showToast(Activity activity, View view) {
        Toast toast = new Toast(activity);
        // Shows the toast horizontally centred, 20 pixels below the top edge, for the long
        // duration.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Applies only on API 21 and later. Clearing the translucent-status flag and enabling system
     * bar background drawing are both needed for setStatusBarColor to take effect. Older versions
     * are left unchanged.
     */
    public static void applyStatusBarColor(Activity activity, ColorPair colorPair) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPair.getEndColor());
        }
    }

    public static void setProgressDialog(ProgressDialog _progressDialog) {
        progressDialog = _progressDialog;
    }

    /**
     * Dismisses the old dialog before recording and showing the new one. If the activity is
     * finishing, the old dialog is not dismissed, but it is still replaced in the shared field.
     */
    public static void replaceProgressDialog(ProgressDialog newDialog, Activity activity) {
        dismissProgressDialog(activity);
        showProgressDialog(newDialog);
    }

    /**
     * The status bar takes the pair's end color and the action bar its start color.
     */
    public static void applyThemeColors(android.support.v7.app.AppCompatActivity parent, ColorPair colors) {
        applyStatusBarColor(parent, colors);
        android.support.v7.app.ActionBar actionBar = parent.getSupportActionBar();
        // An activity without a support action bar gets only the status bar color.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(colors.getStartColor()));
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16; older versions fall back to the earlier
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Replaces every existing input filter on the field with a single length filter, whose limit
     * is read from an integer resource.
     */
    public static void setMaxLength(EditText editText, int maxLengthRes) {
        Resources res = TallyApplication.getAppContext().getResources();
        int maxLength = res.getInteger(maxLengthRes);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filterArray);
    }

    public static void focusAndShowKeyboard(EditText focusEditText, Context context) {
        focusEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example with
        // hideKeyboard. Because this is a toggle, a keyboard that is already showing is hidden
        // instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    public static Drawable getDrawable(int drawableId) {
        return TallyApplication.getAppContext().getResources().getDrawable(drawableId);
    }

    /**
     * Shows the dialog only when the user has not opted out, the app has been launched often
     * enough, and the stored remind time has passed.
     */
    public static void showRateAppDialog(final Activity activity) {
        boolean neverRate = PrefsStore.getBoolean(PreferenceKeys.NEVER_RATE, false);
        long launchCount = PrefsStore.getLong(PreferenceKeys.LAUNCH_COUNT, 0);

        // Proceeds only when never-rate is unset and the launch count has reached
        // AppConstants.MIN_LAUNCH_COUNT.
        if (!neverRate && launchCount >= AppConstants.MIN_LAUNCH_COUNT) {
            Date today = new Date();
            long rateRemindDate = 0;
            rateRemindDate = PrefsStore.getLong(PreferenceKeys.RATE_REMIND_DATETIME, 0);
            // When no remind time is stored, the first one is the install time plus the remind
            // interval, and it is saved. With a 3-day interval, an install on day 0 gives day 3.
            // If the install time is unknown (0), the remind time is set to now, so the dialog
            // shows at once; that value is not saved, so the same path runs again on the next
            // call.
            if (rateRemindDate == 0) {
                long firstInstallTime = SignInManager.getFirstInstallTime();
                if (firstInstallTime > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(firstInstallTime);
                    calendar.add(Calendar.DAY_OF_YEAR, AppConstants.REMIND_INTERVAL_DAYS);
                    rateRemindDate = calendar.getTimeInMillis();
                    PrefsStore.putLong(PreferenceKeys.RATE_REMIND_DATETIME, rateRemindDate);
                } else {
                    rateRemindDate = today.getTime();
                }
            }
            if (today.getTime() >= rateRemindDate) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.dialog_title_rate_app)
                        .setMessage(R.string.dialog_message_rate_app)
                        .setPositiveButton(R.string.dialog_rate_now, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Falls back to the web URL when no app handles the market
                                        // URL. Never-rate is stored, as with "No, thanks", so the
                                        // dialog does not ask again.
                                        PrefsStore.putBoolean(PreferenceKeys.NEVER_RATE, true);
                                        try {
                                            String appUrl = activity.getResources().getString(R.string.url_play_store_market);
                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                                            activity.startActivity(goToMarket);
                                        } catch (ActivityNotFoundException e) {
                                            String appUrl = activity.getResources().getString(R.string.url_play_store);
                                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(appUrl));
                                            activity.startActivity(viewIntent);
                                        }
                                    }
                                }
                        )
                        .setNeutralButton(R.string.dialog_remind_later, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Calendar calendar = Calendar.getInstance();
                                        // Moves the remind time to now plus
                                        // AppConstants.REMIND_INTERVAL_DAYS days.
                                        calendar.add(Calendar.DAY_OF_YEAR, AppConstants.REMIND_INTERVAL_DAYS);
                                        PrefsStore.putLong(PreferenceKeys.RATE_REMIND_DATETIME, calendar.getTimeInMillis());
                                    }
                                }
                        )
                        .setNegativeButton(R.string.dialog_no_thanks, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Storing the opt-out makes the first check in this method
                                        // fail on every later call.
                                        PrefsStore.putBoolean(PreferenceKeys.NEVER_RATE, true);
                                    }
                                }
                        );
                dialogBuilder.show();
            }
        }
    }

    /**
     * Records the dialog as the shared one before showing it, so dismissProgressDialog can find it
     * later.
     */
    public static void showProgressDialog(ProgressDialog dialog) {
        setProgressDialog(dialog);
        progressDialog.show();
    }

    public static void hideKeyboard(EditText focusEditText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token, so the view must be attached to a window for the
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(focusEditText.getWindowToken(), 0);
    }

    public static ColorFilter createColorFilter(int colorId) {
        int color = getColor(colorId);
        // The same color is both the multiplier and the added term, so each channel becomes src *
        // c / 255 + c, clamped. For a channel of 0x80, a black source gives 0x80 and a white
        // source gives 0x100, clamped to 0xFF.
        return new LightingColorFilter(color, color);
    }
}
