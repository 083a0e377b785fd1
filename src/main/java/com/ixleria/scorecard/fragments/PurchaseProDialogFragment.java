/*
 * Offers the pro upgrade in a full-screen dialog: a list of features, one of which may be
 * highlighted, and a button that starts an in-app purchase. show passes the feature id in through
 * the arguments, and onCreateView reads it back to build the list. onCreate creates the
 * BillingHelper and starts its setup. The upgrade button launches the purchase flow, and
 * onActivityResult hands results back to the helper. purchaseFinishedListener then records the
 * outcome and, on a verified purchase, restarts to the main screen with a purchased flag.
 */
package com.ixleria.scorecard.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.FeatureAdapter;
import com.ixleria.scorecard.billing.BillingHelper;
import com.ixleria.scorecard.billing.BillingPurchase;
import com.ixleria.scorecard.billing.BillingResult;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.helpers.AccountUtils;
import com.ixleria.scorecard.helpers.AppActions;

public class PurchaseProDialogFragment extends DialogFragment implements View.OnClickListener {

    @InjectView(R.id.dialog_purchase_pro_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.btn_upgrade_pro)
    Button upgradeButton;

    @InjectView(R.id.lv_feature_list)
    ListView featureList;

    /**
     * Created in onCreate and shared by onClick, onActivityResult and the purchase listener.
     */
    protected BillingHelper billingHelper;

    public static void show(final android.support.v7.app.AppCompatActivity parent) {
        show(parent, -1);
    }

    public static void show(final android.support.v7.app.AppCompatActivity parent, final int extraFeatureId) {
        FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
        PurchaseProDialogFragment dialog = new PurchaseProDialogFragment();
        // Only non-negative ids are stored. With -1 no arguments are set, and onCreateView falls
        // back to 0, which matches no feature.
        if (extraFeatureId > -1) {
            Bundle args = new Bundle();
            args.putInt(AppConstants.APP_FEATURE_ID_EXTRA, extraFeatureId);
            dialog.setArguments(args);
        }
        dialog.show(ft, "PurchaseProDialog");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upgrade_pro :
               // The payload is a hash of the primary account email and travels with the purchase;
               // the listener's markComplete check decides whether it passes.
               final String payload = AccountUtils.getPrimaryEmailHash();
                // 10001 is the request code the helper sees again in handleActivityResult through
                // onActivityResult.
                billingHelper.launchPurchaseFlow(getActivity(),  AppConstants.PRO_FEATURES_KEY,
                        10001, purchaseFinishedListener, payload);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
        // Built with the application context rather than the activity.
        billingHelper = new BillingHelper(getActivity().getApplicationContext(),
                AccountUtils.getLicenseKey());
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // The setup result is not acted on
                if (!result.isSuccess() || billingHelper != null) {
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase_pro, container, false);
        ButterKnife.inject(this, view);

        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setTitle("Upgrade to PRO");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseProDialogFragment.this.dismiss();
            }
        });
        final Bundle args = getArguments();
        // A missing argument leaves featureId at 0.
        int featureId = 0;
        if(args != null){
            featureId = args.getInt(AppConstants.APP_FEATURE_ID_EXTRA, 0);
        }
        // FeatureAdapter highlights the item whose OptionItem id equals this feature id.
        FeatureAdapter features = new FeatureAdapter(getActivity(), android.R.layout.simple_list_item_1, AppConstants.FEATURE_ITEMS, featureId);
        featureList.setAdapter(features);
        upgradeButton.setOnClickListener(this);
        return view;
    }

    /**
     * Failure is tracked as "Generic" and stops there. A purchase that markComplete rejects is
     * tracked as a payload verification failure. Only a purchase that passes both checks is
     * tracked as a success and restarts the app to the main screen with PRO_PURCHASED_KEY set to
     * true.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {

        public void onPurchaseFinished(final BillingResult result, final BillingPurchase purchase) {
            if (billingHelper == null) return;

            if (result.isFailure()) {
                AccountUtils.trackEvent(false, AppConstants.PRO_FEATURES_KEY, "Generic");
                return;
            }
            if (!AccountUtils.markComplete(purchase)) {
                AccountUtils.trackEvent(false, AppConstants.PRO_FEATURES_KEY, "Payload Verification Failed.");
                return;
            }
            AccountUtils.trackEvent(true, AppConstants.PRO_FEATURES_KEY, null);
            final Bundle extras = new Bundle();
            extras.putBoolean(AppConstants.PRO_PURCHASED_KEY, true);
            AppActions.restartToMain(PurchaseProDialogFragment.this.getActivity(), extras);
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // As in the purchased dialog, the window is stretched in onStart because it only exists
        // once the dialog has been created.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
