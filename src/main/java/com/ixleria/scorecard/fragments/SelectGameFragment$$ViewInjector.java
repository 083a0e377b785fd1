/*
 * Binds the nine views of the game selection screen into the fields of a SelectGameFragment, and
 * clears them again. inject looks up each view by its resource id in the given source, casts it to
 * the field's widget type and stores it. reset sets the same nine fields back to null, so the
 * fragment holds no views once they are gone.
 */
package com.ixleria.scorecard.fragments;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.ixleria.ezboard.R;

public class SelectGameFragment$$ViewInjector {
  /**
   * The finder decides how source is searched for each id. The quoted field name goes into the
   * message used when a required view is missing, and a view of another widget type fails at the
   * cast.
   */
  public static void inject(final ButterKnife.Finder finder, final SelectGameFragment target, Object source) {
    target.startMenu = (FloatingActionsMenu) finder.findRequiredView(source, R.id.fam_start, "field 'startMenu'");
    target.actionNewGame = (FloatingActionButton) finder.findRequiredView(source, R.id.action_new_game, "field 'actionNewGame'");
    target.actionImportGame = (FloatingActionButton) finder.findRequiredView(source, R.id.action_import_game_room, "field 'actionImportGame'");
    target.actionQRJoinRoom = (FloatingActionButton) finder.findRequiredView(source, R.id.action_qr_join_room, "field 'actionQRJoinRoom'");
    target.actionJoinRoom = (FloatingActionButton) finder.findRequiredView(source, R.id.action_join_room, "field 'actionJoinRoom'");
    target.actionQuickCount = (FloatingActionButton) finder.findRequiredView(source, R.id.action_quick_count, "field 'actionQuickCount'");
    target.historyRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.rv_game_history, "field 'historyRecyclerView'");
    target.tooltip = (LinearLayout) finder.findRequiredView(source, R.id.ll_game_history_tooltip, "field 'tooltip'");
    target.tooltipGotIt = (LinearLayout) finder.findRequiredView(source, R.id.ll_history_tooltip_got_it, "field 'tooltipGotIt'");
  }

  public static void reset(SelectGameFragment target) {
    target.startMenu = null;
    target.actionNewGame = null;
    target.actionImportGame = null;
    target.actionQRJoinRoom = null;
    target.actionJoinRoom = null;
    target.actionQuickCount = null;
    target.historyRecyclerView = null;
    target.tooltip = null;
    target.tooltipGotIt = null;
  }
}
