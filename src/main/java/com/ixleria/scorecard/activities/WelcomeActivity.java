/*
 * Runs a paged introduction made of a ViewPager backed by WelcomePagerAdapter, a row of dot images
 * that marks the selected page, and next, skip and finish buttons. The activity listens to its own
 * page changes and clicks. On each page change it stops loading on the previous page's fragment,
 * starts loading on the new one, and hides all three buttons. currentPage records which page's
 * fragment receives loading calls, activity results and the reset on finish. Finishing stores
 * HIDE_WELCOME as true and restarts the app.
 */
package com.ixleria.scorecard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.adapters.WelcomePagerAdapter;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.fragments.WelcomeBaseFragment;
import com.ixleria.scorecard.fragments.WelcomeSignInFragment;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.PrefsStore;

public class WelcomeActivity extends AdAwareActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    // components
    @InjectView(R.id.btn_next) protected ImageButton btnNext;
    @InjectView(R.id.btn_finish) protected ImageButton btnFinish;
    @InjectView(R.id.btn_skip) protected Button btnSkip;

    @InjectView(R.id.pager_introduction) protected ViewPager pager;
    @InjectView(R.id.viewPagerCountDots) protected LinearLayout pager_indicator;

    // adapter
    private WelcomePagerAdapter pagerAdapter;
    // members
    private int currentPage;
    private int pageCount;
    /**
     * pageDots has one ImageView for each adapter page, with the same index as the pager position;
     * pageCount stores the adapter count read in createPageDots.
     */
    private ImageView[] pageDots;

    private void createPageDots(){
        this.pageCount = pagerAdapter.getCount();
        pageDots = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {
            pageDots[i] = new ImageView(this);
            pageDots[i].setImageDrawable( getResources().getDrawable( R.drawable.pager_nonselecteditem_dot ) );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // LayoutParams margins are in pixels, so each dot has 4 pixels of space on its left
            // and right.
            params.setMargins( 4, 0, 4, 0 );

            pager_indicator.addView(pageDots[i], params);
        }

        // The first dot starts out selected to match pager.setCurrentItem(0) in onCreate.
        pageDots[0].setImageDrawable(getResources().getDrawable(  R.drawable.pager_selecteditem_dot ) );
    }

    @Override
    public void onPageSelected(int position) {
        // All three buttons are hidden on every page change, and this method does not show any of
        // them again.
        setNextVisible(false);
        setFinishVisible(false);
        setSkipVisible(false);

        // The outgoing fragment is found using the old currentPage before it is overwritten below;
        // changing this order would stop the new page instead of the old one.
        WelcomeBaseFragment currentlySelectedFragment = (WelcomeBaseFragment) pagerAdapter.instantiateItem(pager, currentPage);
        currentlySelectedFragment.stopLoading();

        currentPage = position;

        WelcomeBaseFragment nextSelectedFragment = (WelcomeBaseFragment) pagerAdapter.instantiateItem(pager, currentPage);
        nextSelectedFragment.startLoading();

        // Every dot is reset and then only the selected one is marked; moving from page 0 to page
        // 2 of four leaves dots 0, 1 and 3 unselected and dot 2 selected.
        for (int i = 0; i < this.pageCount; i++) {
            pageDots[i].setImageDrawable( getResources().getDrawable(R.drawable.pager_nonselecteditem_dot));
        }

        pageDots[position].setImageDrawable(getResources().getDrawable(R.drawable.pager_selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setFinishVisible(boolean visible){
        if(visible){
            btnFinish.setVisibility(View.VISIBLE);
        }else{
            btnFinish.setVisibility(View.GONE);
        }
    }

    public void setNextVisible(boolean visible){
        if(visible){
            btnNext.setVisibility(View.VISIBLE);
        }else{
            btnNext.setVisibility(View.GONE);
        }
    }

    public void setSkipVisible(boolean visible){
        if(visible){
            btnSkip.setVisibility(View.VISIBLE);
        }else{
            btnSkip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the fragment of the current page, cast to WelcomeSignInFragment.
        WelcomeSignInFragment frag = (WelcomeSignInFragment) pagerAdapter.instantiateItem(pager, currentPage);
        frag.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Skip has no break and falls through to the next case, so it moves forward one page
            // just as next does.
            case R.id.btn_skip: {
                // trigger next
            }
            case R.id.btn_next: {

                // ViewPager limits the target index to the last page, so on the final page this
                // keeps the same position.
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            }

            case R.id.btn_finish:{

                WelcomeBaseFragment currentlySelectedFragment = (WelcomeBaseFragment) pagerAdapter.instantiateItem(pager, currentPage);
                // The current page is reset before the preference is written and the app restarts.
                currentlySelectedFragment.onReset();


                PrefsStore.putBoolean(PreferenceKeys.HIDE_WELCOME, true);

                AppActions.restartApp(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        ButterKnife.inject(this);

        btnNext.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);

        // Runs after the adapter is set because it reads the page count from the adapter.
        createPageDots();
    }
}
