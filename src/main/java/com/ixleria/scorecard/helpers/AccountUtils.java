/*
 * Helpers for accounts, purchases and the license key. getPrimaryEmailHash looks through the
 * device's "com.google" accounts for the first name that matches the platform email pattern, then
 * returns that name's MD5 from md5 as lowercase hex. It returns an empty string when no name
 * matches. trackEvent and markComplete report and finish billing purchases. getLicenseKey reads a
 * string resource, appends "=" and passes it to XorBase64Codec.decodeXor with
 * AppConstants.ENCODED_VALUE.
 */
package com.ixleria.scorecard.helpers;

import org.apache.commons.lang3.StringUtils;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.billing.BillingPurchase;
import com.ixleria.scorecard.constants.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class AccountUtils{

    public static String getPrimaryEmailHash(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(TallyApplication.getInstance()).getAccountsByType("com.google");
        String myEmail = null;
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                myEmail = account.name;
                break;
            }
        }
        // myEmail stays null when no account name matches, which gives "" rather than the hash of
        // an empty value.
        return StringUtils.isEmpty(myEmail) ? "" : md5(myEmail);
    }


    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so the hash depends on that encoding
            // for non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask turns the signed byte into 0..255, so -1 becomes "ff". The loop
                // pads single digits, so 0x0a becomes "0a", and every 16-byte digest yields
                // exactly 32 characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    public static void trackEvent(boolean success, String value, String reason) {
        try {
            PurchaseEvent event = new PurchaseEvent()
                                    .putItemId(value)
                                    .putSuccess(success);

            // The Reason attribute is added only for a non-empty reason, so success events usually
            // carry just the item id and flag.
            if (!StringUtils.isEmpty(reason)) {
                event.putCustomAttribute("Reason", reason);
            }

            Answers.getInstance().logPurchase(event);
        }catch(Exception ex){
            // analytics failures are ignored
        }
    }

    public static boolean markComplete(BillingPurchase purchase) {
        purchase.complete();
        // Returns true regardless of what complete() did.
        return true;
    }

    public static String getLicenseKey(){
        return XorBase64Codec.decodeXor(TallyApplication.getInstance().getResources().getString(R.string.license_key) + "=", AppConstants.ENCODED_VALUE);
    }
}
