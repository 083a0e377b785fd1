/*
 * A full-screen congratulation dialog, with a toolbar check icon that dismisses it and a share
 * button that hands off to AppActions.sharePurchase. show creates a new instance and shows it in a
 * fresh transaction. onCreate applies the full-screen style, onCreateView inflates the layout and
 * wires both controls, and onStart stretches the dialog window to fill the screen.
 */
package com.ixleria.scorecard.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.helpers.AppActions;

public class ProPurchasedDialogFragment extends DialogFragment implements View.OnClickListener {

    @InjectView(R.id.dialog_pro_purchased_toolbar)
    Toolbar toolbar;

    @InjectView(R.id.btn_pro_purchased_share)
    Button proPurchasedShare;

    /**
     * Delegates to the two-argument overload with -1.
     */
    public static void show(final android.support.v7.app.AppCompatActivity parent) {
        show(parent, -1);
    }

    public static void show(final android.support.v7.app.AppCompatActivity parent, final int extraFeatureId) {
        FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
        ProPurchasedDialogFragment dialog = new ProPurchasedDialogFragment();
        // DialogFragment.show adds the fragment under this tag and commits the given transaction.
        dialog.show(ft, "ProPurchasedDialogFragment");
    }

    @Override
    public void onClick(View v) {
        // The share button is the only view with this fragment as its listener; the toolbar icon
        // has its own.
        switch (v.getId()) {

            case R.id.btn_pro_purchased_share :
                AppActions.sharePurchase(getActivity());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pro_congratulations, container, false);
        ButterKnife.inject(this, view);

        toolbar.setNavigationIcon(R.drawable.ic_check_white_24dp);
        toolbar.setTitle("Congratulations!");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProPurchasedDialogFragment.this.dismiss();
            }
        });
        proPurchasedShare.setOnClickListener(ProPurchasedDialogFragment.this);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog. The window only
        // exists after the dialog is created, so its size is set here rather than in onCreateView.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
