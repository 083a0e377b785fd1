package com.ixleria.scorecard.activities;

import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import com.ixleria.scorecard.constants.ThemeColors;
import com.ixleria.scorecard.fragments.BaseDialogFragment;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.ui.ColorPair;

/**
 * Adds a selection mode. While selecting, the status bar and currentMode use the edit theme, and
 * menu item visibility is recorded in itemVisibility.
 */
public abstract class ContextualActivity extends AdAwareActivity {
    protected BaseDialogFragment activeFragment;
    protected Menu optionsMenu;
    protected int menuResId;
    protected SparseBooleanArray itemVisibility;
    private boolean selecting;
    private Toolbar toolbar;

    protected void updateFragmentOption(int optionId) {
        if (activeFragment != null) {
            activeFragment.onOptionSelected(optionId);
        }
    }

    /**
     * Each call starts a new itemVisibility, which drops earlier choices. activeFragment is null
     * when no fragment has the tag.
     */
    public void startSelection(int menuResId, String fragmentTag) {
        activeFragment = findFragment(fragmentTag);

        UiUtils.applyStatusBarColor(this, ThemeColors.EDIT_MODE_THEME);

        this.menuResId = menuResId;
        selecting = true;
        itemVisibility = new SparseBooleanArray();
        supportInvalidateOptionsMenu();
    }

    /**
     * Call only after startSelection, because itemVisibility is null before then. Visibility is
     * recorded even when no menu is set yet.
     */
    public void setItemVisible(int id, boolean visible) {
        itemVisibility.put(id, visible);

        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(id);

            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    protected void setOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    protected BaseDialogFragment findFragment(String tag) {
        return (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public ColorPair currentMode() {
        return selecting ? ThemeColors.EDIT_MODE_THEME : super.currentMode();
    }

    /**
     * Does nothing unless selecting. The active fragment ends its selection before the
     * primary theme is restored.
     */
    public void endSelection() {

        if (selecting) {

            if (activeFragment != null) {
                activeFragment.endSelection();
            }

            UiUtils.applyStatusBarColor(this, ThemeColors.PRIMARY_THEME);

            selecting = false;
            supportInvalidateOptionsMenu();
        }
    }

    public boolean isSelecting() {
        return selecting;
    }
}
