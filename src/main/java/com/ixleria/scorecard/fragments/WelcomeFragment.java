/*
 * Plain welcome page that inflates its layout and binds views with ButterKnife.
 */
package com.ixleria.scorecard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class WelcomeFragment extends WelcomeBaseFragment {

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public WelcomeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_welcome,container, false);
        ButterKnife.inject(this, view);
        return view;
    }
}
