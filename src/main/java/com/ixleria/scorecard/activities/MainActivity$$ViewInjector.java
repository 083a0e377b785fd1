/*
 * Binds the views of the main screen's layout to fields of a MainActivity and later clears them
 * again. inject looks up twenty view ids through the Butter Knife finder and casts each found view
 * to its field's type. reset sets those same twenty fields back to null. inject has to run after
 * the layout holding these ids is in place, because every lookup requires its view, and reset
 * undoes exactly the set that inject fills.
 */
package com.ixleria.scorecard.activities;

import butterknife.ButterKnife;

import com.ixleria.ezboard.R;

public class MainActivity$$ViewInjector
{

  /**
   * source is the object the finder searches, such as the activity itself when MainActivity calls
   * ButterKnife.inject(this). findRequiredView throws an error naming the field given in its third
   * argument when an id is missing, so a call that returns has filled every field. A cast fails if
   * the layout holds a different view type under an id.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source)
  {
    target.mDrawerLayout = (android.support.v4.widget.DrawerLayout) finder.findRequiredView(source, R.id.dl_main_drawer, "field 'mDrawerLayout'");
    target.drawerListView = (android.widget.ListView) finder.findRequiredView(source, R.id.lv_drawer_menu, "field 'drawerListView'");
    target.toolbar = (android.support.v7.widget.Toolbar) finder.findRequiredView(source, R.id.activity_start_toolbar, "field 'toolbar'");
    // AutofitTextView comes from a widget library, not the platform, so the layout must declare
    // that class under this id for the cast to hold.
    target.playerName = (me.grantland.widget.AutofitTextView) finder.findRequiredView(source, R.id.aftv_player_name, "field 'playerName'");
    target.lastGameContent = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_last_game_content, "field 'lastGameContent'");
    target.lastGame = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_last_game, "field 'lastGame'");
    target.lastGameScore = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_last_game_score, "field 'lastGameScore'");
    target.profileImage = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_profile_image, "field 'profileImage'");
    target.profileName = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_google_profile_name, "field 'profileName'");
    target.profileEmail = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_google_profile_email, "field 'profileEmail'");
    target.editProfileBtn = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_edit_player_profile, "field 'editProfileBtn'");
    target.allGames = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_drawer_allgames, "field 'allGames'");
    target.myGames = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_drawer_mygames, "field 'myGames'");
    target.myRooms = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_drawer_myrooms, "field 'myRooms'");
    target.remoteRooms = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_drawer_remoterooms, "field 'remoteRooms'");
    // An id with an ll_ prefix is cast to RelativeLayout here. The cast follows the layout's real
    // view type, not the id's name.
    target.drawerSettings = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.ll_drawer_settings, "field 'drawerSettings'");
    target.drawerShare = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_drawer_share, "field 'drawerShare'");
    target.drawerShareProBadge = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_share_pro_badge, "field 'drawerShareProBadge'");
    target.drawerProfileImageProBadge = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_profile_image_pro_badge, "field 'drawerProfileImageProBadge'");
    target.drawerUpgradePro = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_drawer_upgrade_pro, "field 'drawerUpgradePro'");
  }

  /**
   * Drops every reference that inject set, so the activity no longer holds these views. Reading
   * any of these fields afterwards gives null until inject runs again.
   */
  public static void reset(MainActivity target)
  {
    target.mDrawerLayout = null;
    target.drawerListView = null;
    target.toolbar = null;
    target.playerName = null;
    target.lastGameContent = null;
    target.lastGame = null;
    target.lastGameScore = null;
    target.profileImage = null;
    target.profileName = null;
    target.profileEmail = null;
    target.editProfileBtn = null;
    target.allGames = null;
    target.myGames = null;
    target.myRooms = null;
    target.remoteRooms = null;
    target.drawerSettings = null;
    target.drawerShare = null;
    target.drawerShareProBadge = null;
    target.drawerProfileImageProBadge = null;
    target.drawerUpgradePro = null;
  }
}
