/*
 * Shows a paged history of stored games and a floating menu to start a game, quick count, import a
 * game by id, or join a room over Bluetooth. Pages come from GameDao on an AsyncTask and are
 * appended to the games list that historyAdapter shares; listGeneration and pagingBlocked keep
 * stale or repeated loads out. Picking a game or an action leads through dialogs either to setting
 * ActiveServer's current server and opening the scoreboard, or to a connection through
 * BluetoothClient. When Bluetooth must first be enabled or made discoverable, the game is parked
 * in a pending field and onActivityResult resumes the flow by request code. EventBus events,
 * received between onStart and onStop, reload the list or open the scoreboard.
 */
package com.ixleria.scorecard.fragments;

import com.ixleria.scorecard.server.payloads.RoomConnectedPayload;
import org.apache.commons.lang3.StringUtils;
import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixleria.ezboard.R;
import com.ixleria.scorecard.activities.AdAwareActivity;
import com.ixleria.scorecard.activities.CounterActivity;
import com.ixleria.scorecard.activities.MainActivity;
import com.ixleria.scorecard.activities.QRJoinRoomActivity;
import com.ixleria.scorecard.adapters.GameListAdapter;
import com.ixleria.scorecard.adapters.GameRoomAdapter;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.constants.AppConstants;
import com.ixleria.scorecard.constants.PreferenceKeys;
import com.ixleria.scorecard.database.dao.GameDao;
import com.ixleria.scorecard.events.GamesChangedEvent;
import com.ixleria.scorecard.helpers.AppActions;
import com.ixleria.scorecard.helpers.PrefsStore;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.helpers.UiUtils;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.models.ui.layouts.GameInfoLayout;
import com.ixleria.scorecard.server.implementations.client.BluetoothClient;
import com.ixleria.scorecard.server.implementations.local.LocalGameServer;
import com.ixleria.scorecard.server.implementations.local.ProxyGameServer;
import com.ixleria.scorecard.server.implementations.session.ActiveServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.BluetoothServer;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapper;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.models.BluetoothDeviceWrapperList;
import com.ixleria.scorecard.server.implementations.servers.bluetooth.util.SocketIoUtil;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.RemoteGame;
import com.ixleria.scorecard.ui.RoundSpacingDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SelectGameFragment extends BaseDialogFragment implements View.OnClickListener {

  @InjectView(R.id.fam_start) FloatingActionsMenu startMenu;
  @InjectView(R.id.action_new_game) FloatingActionButton actionNewGame;
  @InjectView(R.id.action_import_game_room) FloatingActionButton actionImportGame;
  @InjectView(R.id.action_qr_join_room) FloatingActionButton actionQRJoinRoom;
  @InjectView(R.id.action_join_room) FloatingActionButton actionJoinRoom;
  @InjectView(R.id.action_quick_count) FloatingActionButton actionQuickCount;
  @InjectView(R.id.rv_game_history) RecyclerView historyRecyclerView;
  @InjectView(R.id.ll_game_history_tooltip) LinearLayout tooltip;
  @InjectView(R.id.ll_history_tooltip_got_it) LinearLayout tooltipGotIt;

  /**
   * Room waiting on the discoverable request. showGameOptions and showNewGameDialog set it before
   * asking, and onActivityResult hosts it when the result comes back.
   */
  private LocalGame pendingLocalGame = null;
  /**
   * Remote game whose device is joined in onActivityResult once the enable-Bluetooth request
   * returns.
   */
  private RemoteGame pendingRemoteGame = null;
  /**
   * Both receivers are registered on the application context by startBluetoothJoin. They are kept
   * here so the next join dialog or onDestroy can unregister them.
   */
  private BroadcastReceiver deviceFoundReceiver;
  private BroadcastReceiver discoveryFinishedReceiver;

  /**
   * Looked up once when the class loads, and shared by every instance.
   */
  private static final BluetoothAdapter defaultBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

  private GameListAdapter historyAdapter;
  /**
   * Backing list handed to historyAdapter, so changes show after refresh. While a page loads, its
   * last entry is an empty placeholder Game.
   */
  private List<Game> games;
  /**
   * Resource id of the chosen drawer item. loadGames maps it to a GameDao.GameType.
   */
  private int drawerFilter;
  /**
   * Passed straight to GameDao.listGames. setGameFilter resets it to an empty string.
   */
  private String searchQuery;
  private int pageOffset = 0;
  // true while a page is loading and after a page came back empty; blocks further paging
  private boolean pagingBlocked = true;
  /** Counts the list's reloads, so a page load started before the latest one is dropped. */
  private int listGeneration;
  /**
   * Number of games asked for per page. The offset is not kept here: it is the current size of
   * games.
   */
  private int pageSize = 10;

  /**
   * Joins the room hosted on this device through the shared BluetoothClient.
   */
  private void connectToDevice(BluetoothDevice device)
  {
    BluetoothClient client = BluetoothClient.getInstance();
    client.joinRoom(device, getActivity());
  }

  /**
   * Passes both the device and the chosen game to BluetoothClient.openGame; the Offline button of
   * a remote game uses it.
   */
  private void connectToDeviceForGame(BluetoothDevice device, Game game)
  {
    BluetoothClient client = BluetoothClient.getInstance();
    client.openGame(device, getActivity(), game);
  }

  /**
   * Builds one dialog for three kinds of game. A remote game offers Join, Offline and Copy; a
   * local room offers Resume and shows the start-server checkbox; a solo game offers Resume only.
   * isRemote is checked before isRoom in both places, so a game that is both is treated as remote.
   */
  private void showGameOptions(final Game game) {
    final GameInfoLayout gameLayout = new GameInfoLayout(game, getActivity());

    String title;
    String positiveLabel;
    int icon;
    if (game.isRemote()) {
      final String subtitle = ((RemoteGame) game).getSubtitle();

      // StringUtils.isEmpty treats null like an empty string, so a missing subtitle also hides the
      // row.
      if (!StringUtils.isEmpty(subtitle)) {
        gameLayout.getSubtitle().setText(subtitle);
        gameLayout.getSubtitle().setVisibility(View.VISIBLE);
      } else {
        gameLayout.getSubtitle().setVisibility(View.GONE);
      }

      title = "Join Room";
      positiveLabel = "Join";
      icon = R.drawable.ic_bluetooth_searching_black_24dp;
    } else {
      title = "Resume Game";
      positiveLabel = "Resume";
      icon = game.isRoom() ? R.drawable.ic_people_black_24dp : R.drawable.ic_person_black_24dp;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setIcon(icon)
            .setView(gameLayout.getRoot())
            .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (game.isRemote()) {
                  RemoteGame remoteGame = (RemoteGame) game;

                  // With Bluetooth off, the game is parked in pendingRemoteGame and the enable
                  // request goes out with VIEW_MODE_PLAYERS as its request code. onActivityResult
                  // connects to the device from there.
                  if (!defaultBluetoothAdapter.isEnabled()) {
                    pendingRemoteGame = remoteGame;

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, AppConstants.VIEW_MODE_PLAYERS);
                  } else {
                    connectToDevice(remoteGame.getStub().getDeviceWrapper().getDevice());
                  }
                } else if (game.isRoom()) {
                  // Stored before branching, because when the discoverable request returns,
                  // onActivityResult reads pendingLocalGame rather than this local.
                  pendingLocalGame = (LocalGame) game;

                  // A ticked box asks to make the device discoverable first. Otherwise the room is
                  // hosted straight away.
                  if (gameLayout.getStartServerCheckBox().isChecked()) {
                    requestDiscoverable();
                  } else {
                    hostLocalRoom(pendingLocalGame);
                  }
                } else {
                  // A solo game gets its own local server with the card preset applied. It becomes
                  // the current server before openScoreboard runs.
                  LocalGameServer localGameServer = new LocalGameServer((LocalGame) game);
                  localGameServer.applyCardPreset();
                  ActiveServer.setCurrentServer(localGameServer);

                  openScoreboard();
                }
              }
            });

    if (game.isRemote()) {
      builder.setNegativeButton(R.string.dialog_offline, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          RemoteGame remoteGame = (RemoteGame) game;
          connectToDeviceForGame(remoteGame.getStub().getDeviceWrapper().getDevice(), game);
        }
      });
      builder.setNeutralButton(R.string.dialog_copy, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Copying is for premium users only; others get the purchase dialog for hosting game
          // rooms.
          if (SignInManager.isPremium()) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_content_copy_black_24dp)
                    .setTitle("Copy Game Room")
                    .setMessage(Html.fromHtml(
                            "Add a copy of this game to <b>My Rooms</b>?<br/>" +
                                    "A Preset will also be created.<br/><br/>" +
                                    "NOTE: The Game ID will be reset.")
                    )
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                      }
                    })
                    .setPositiveButton(R.string.dialog_copy, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        AppActions.duplicateGame(game);
                      }
                    })
                    .show();
          } else {
            PurchaseProDialogFragment.show((android.support.v7.app.AppCompatActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
          }
        }
      });
    } else if (game.isRoom()) {
      // The start-server checkbox is only offered for local rooms; the other kinds keep its
      // container at its layout default.
      gameLayout.getStartServerContainer().setVisibility(View.VISIBLE);
    }

    builder.show();
  }

  /**
   * Asks before deleting the given games. On OK, selection mode ends and the selection is cleared
   * first. Remote games are then deleted by their key and local ones by id, and the list reloads
   * from the first page.
   */
  private void confirmDeleteGames(final List<Game> games) {
    new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.ic_delete_black_24dp)
            .setTitle(R.string.dialog_title_remove_games)
            .setMessage(R.string.dialog_message_remove_games)
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                endSelection();
                historyAdapter.clearSelection();

                GameDao gameDao = new GameDao();
                for (Game game : games) {
                  if (game.isRemote()) {
                    gameDao.deleteGameByKey(((RemoteGame) game).getKey());
                  } else {
                    gameDao.deleteGame(game.getId());
                  }
                }
                reloadGames();
              }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .show();
  }

  /**
   * Called from the download task's background thread, so the dialog is built and shown on the UI
   * thread. Import stores a copy through AppActions.duplicateGame.
   */
  private void importGame(final Game game) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        GameInfoLayout gameInfoLayout = new GameInfoLayout(game, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Import Game")
                .setIcon(R.drawable.ic_cloud_download_black_24dp)
                .setView(gameInfoLayout.getRoot())
                .setPositiveButton("Import", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    AppActions.duplicateGame(game);
                  }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                });

        builder.show();
      }
    });
  }

  private void reloadGames() {
    // Clearing first makes the next offset, which is taken from games.size(), start at zero.
    games.clear();
    // a page load still running belongs to the old list, so it leaves this one alone
    listGeneration++;
    loadGames();
  }

  /**
   * Loads the next page. The offset is the number of games already listed. A placeholder row is
   * shown while the DAO query runs in the background, and on the UI thread the page replaces it.
   * For example, with 20 games listed and pageSize 10, the query asks for 10 games from offset 20.
   */
  private void loadGames() {
    // Blocked at once, so scroll events during this load start no second one. Only onPageLoaded
    // unblocks it again.
    pagingBlocked = true;
    // Captured so each callback can tell whether reloadGames has run since this load started.
    final int generation = listGeneration;

    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... params) {
        int count = 0;

        final Activity activity = getActivity();
        if (activity != null) {
          // Read here on the background thread before the placeholder is posted, so the
          // placeholder is not counted in the offset.
          long offset = games.size();
          // empty entry shown as the loading row until the page arrives
          final Game placeholderGame = new Game();

          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // A newer reload owns the list, so this load adds no placeholder.
              if (generation != listGeneration) return;
              games.add(placeholderGame);
              historyAdapter.setLoading(true);
              historyAdapter.refresh();
            }
          });

          GameDao.GameType gameType = null;

          // Any other value leaves gameType null, including the field's initial 0 before
          // setGameFilter is first called.
          switch (drawerFilter) {
            case R.id.ll_drawer_allgames:
              gameType = GameDao.GameType.ALL;
              break;
            case R.id.ll_drawer_mygames:
              gameType = GameDao.GameType.SOLO;
              break;
            case R.id.ll_drawer_myrooms:
              gameType = GameDao.GameType.ROOM;
              break;
            case R.id.ll_drawer_remoterooms:
              gameType = GameDao.GameType.REMOTE;
              break;
          }

          // The query runs off the UI thread. Its result is handed to the UI thread below and
          // never touched here again.
          final List<Game> loaded = new GameDao().listGames(gameType, searchQuery, offset, pageSize);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (generation != listGeneration) return;

              // Both posts run in order on the UI thread and return together when the generation
              // changed. The last entry is therefore the placeholder this load added, and the
              // isEmpty check only guards the remove.
              if (!games.isEmpty()) {
                games.remove(games.size() - 1);
              }
              historyAdapter.setLoading(false);

              if (loaded.size() > 0) {
                games.addAll(loaded);
              }
              historyAdapter.refresh();
            }
          });

          // An empty page, or 0 when the activity was gone, leaves paging blocked.
          count = loaded.size();
        }
        return count;
      }

      // A non-empty page clears pagingBlocked, so the next scroll to the bottom loads again. An
      // empty page leaves it true, and paging stops until reloadGames.
      protected void onPageLoaded(Integer loadedCount) {
        if (loadedCount != null && loadedCount > 0) {
          pagingBlocked = false;
        }
      }

      @Override
      protected void onPostExecute(Integer result) {
        // A stale load's result is dropped, so it cannot reopen paging for the newer list.
        if (generation == listGeneration) onPageLoaded(result);
      }
    }.execute();
  }

  /**
   * Asks for a numeric game id, downloads that game as JSON from the central web app and offers it
   * for import. The download runs in an AsyncTask behind a cancellable progress dialog. Cancel on
   * the id dialog only hides the keyboard.
   */
  private void showEnterGameIdDialog() {
    final EditText input = new EditText(getActivity());
    // The length limit comes from the input_game_index_max_length resource.
    UiUtils.setMaxLength(input, R.integer.input_game_index_max_length);
    input.setRawInputType(InputType.TYPE_CLASS_NUMBER);

    new AlertDialog.Builder(getActivity())
            .setTitle("Enter Game ID")
            .setView(input)
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                UiUtils.hideKeyboard(input, getActivity().getApplicationContext());
                final String gameId = input.getText().toString();

                final AsyncTask<Void, Void, String> downloadTask = new AsyncTask<Void, Void, String>() {
                  @Override
                  protected String doInBackground(Void... params) {
                    String appUrl = TallyApplication.getInstance().getString(R.string.url_central_webapp);
                    // The id is URL-encoded into the query: an id of 1234 gives the web app's
                    // address followed by /downloadGame?id=1234.
                    String address = String.format("%s/downloadGame?id=%s", appUrl, Uri.encode(gameId));

                    // set up the HTTP client
                    HttpClient httpclient = new DefaultHttpClient();
                    final HttpParams httpParams = httpclient.getParams();
                    // The request is sent as HTTP/1.1 with Nagle's algorithm off, through the
                    // legacy Apache client.
                    httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    HttpConnectionParams.setTcpNoDelay(httpParams, true);
                    HttpGet httpGet = new HttpGet(address);

                    try {
                      // get response
                      HttpResponse response = httpclient.execute(httpGet);
                      // The whole body is read into one string before anything is parsed.
                      String responseString = EntityUtils.toString(response.getEntity());
                      // A search the user cancelled meanwhile shows nothing.
                      if (isCancelled()) {
                        return null;
                      }

                      // The progress dialog is dismissed before either the not-found dialog or the
                      // import dialog appears.
                      UiUtils.dismissProgressDialog(getActivity());
                      // An empty body means no game has that id; only a non-empty body is parsed.
                      if (StringUtils.isEmpty(responseString)) {
                        getActivity().runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Game Not Found")
                                    .setMessage("Make sure you have the correct Game ID and try again.")
                                    .setIcon(R.drawable.ic_cloud_download_black_24dp)
                                    .setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                      }
                                    })
                                    .show();
                          }
                        });
                      } else {
                        final GsonBuilder builder = new GsonBuilder();
                        // dates arrive as epoch milliseconds
                        builder.registerTypeAdapter(Date.class, new JsonDeserializer() {
                          public Date parseDate(JsonElement element, Type type, JsonDeserializationContext context) {
                            return new Date(element.getAsJsonPrimitive().getAsLong());
                          }

                          @Override
                          public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
                            return parseDate(element, type, context);
                          }
                        });

                        Gson gson = builder.create();
                        // Parsed as the base Game type and handed to importGame, which moves to
                        // the UI thread itself.
                        final Game game = gson.fromJson(responseString, new TypeToken<Game>() {
                        }.getType());
                        importGame(game);
                      }
                    } catch (Exception e) {
                      // Request and parse failures are logged, and a dialog reports them unless
                      // the search was cancelled.
                      e.printStackTrace();
                      // Dismissed on failure as well, so the spinner never outlives the request.
                      UiUtils.dismissProgressDialog(getActivity());
                      if (!isCancelled()) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          new AlertDialog.Builder(getActivity())
                                  .setTitle("Download Failed")
                                  .setMessage("The game could not be downloaded. Check your connection and try again.")
                                  .setIcon(R.drawable.ic_cloud_download_black_24dp)
                                  .setPositiveButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                  })
                                  .show();
                        }
                      });
                    }

                    return null;
                  }
                };

                // Cancelling the progress dialog is the only way the user stops the search.
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle("Searching...");
                progressDialog.setMessage(getString(R.string.dialog_message_please_wait));
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    // cancel(true) marks the task cancelled and may interrupt its thread, so the
                    // isCancelled checks above skip the result dialogs.
                    downloadTask.cancel(true);
                  }
                });

                UiUtils.showProgressDialog(progressDialog);
                downloadTask.execute();
              }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                UiUtils.hideKeyboard(input, getActivity().getApplicationContext());
              }
            })
            .show();

    // Focuses the field and raises the keyboard as the dialog opens; both buttons hide it again.
    UiUtils.focusAndShowKeyboard(input, getActivity().getApplicationContext());
  }

  /**
   * Creates a new solo game or room from the dialog's choices and the selected preset, and stores
   * it. A solo game opens at once; a room is hosted, after the discoverable request if the
   * start-server box is ticked.
   */
  private void showNewGameDialog()
  {
    // Captured when the dialog opens, so the default name and the stored start date agree even if
    // OK is pressed later.
    final Date gameStartDate = new Date();
    final String gameName = "Game (" + Game.START_DATE_FORMAT.format(gameStartDate) + ")";
    final Player owner = SignInManager.getCurrentPlayer();

    LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.dialog_new_game, null);
    final EditText gameNameField = (EditText) layout.findViewById(R.id.et_new_game_title);
    gameNameField.setText(gameName);
    gameNameField.setSelectAllOnFocus(true);
    gameNameField.clearFocus();
    final RadioGroup scoreOrderingRadioGroup = (RadioGroup) layout.findViewById(R.id.rg_game_score_ordering);
    final RadioGroup gameTypeRadioGroup = (RadioGroup) layout.findViewById(R.id.rg_game_type);
    ImageView goProIcon = (ImageView) layout.findViewById(R.id.iv_room_go_pro);
    RadioButton roomButton = (RadioButton) layout.findViewById(R.id.rb_game_type_room);

    // Without premium, the room option is hidden and a go-pro icon opens the purchase dialog
    // instead.
    if (SignInManager.isPremium()) {
      roomButton.setVisibility(View.VISIBLE);
      goProIcon.setVisibility(View.GONE);
    } else {
      roomButton.setVisibility(View.GONE);
      goProIcon.setVisibility(View.VISIBLE);

      goProIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PurchaseProDialogFragment.show((AdAwareActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
        }
      });
    }

    final CheckBox startServerBox = (CheckBox) layout.findViewById(R.id.cb_new_room_start_server);
    // The start-server box appears only for rooms, and only for premium users; any other choice
    // hides it.
    gameTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_game_type_room) {
          if (SignInManager.isPremium()) {
            startServerBox.setVisibility(View.VISIBLE);
          }
        } else {
          startServerBox.setVisibility(View.GONE);
        }
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
      .setMessage(R.string.dialog_title_new_game)
      .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Any choice other than the descending button stores ascending order.
        final boolean scoreDescending = scoreOrderingRadioGroup.getCheckedRadioButtonId() == R.id.rb_game_score_ordering_desc;

        final boolean isRoom = gameTypeRadioGroup.getCheckedRadioButtonId() == R.id.rb_game_type_room;
        final String sessionName = gameNameField.getEditableText().toString();
        // Card preferences come from the preset selected at the moment OK is pressed.
        final LocalGame game = new LocalGame(PresetStore.getSelectedPreset().getCardPreferences(), isRoom, gameStartDate);

        game.setScoreDescending(scoreDescending);
        game.setHostId(owner.getUniqueId());
        // A name cleared by the user falls back to the dated default.
        game.setTitle(StringUtils.isEmpty(sessionName) ? gameName : sessionName);
        game.addPlayer(owner);

        GameDao gameDao = new GameDao();

        // The room is inserted as ROOM before hosting. pendingLocalGame holds it for
        // onActivityResult if the discoverable request goes out.
        if (isRoom) {
          pendingLocalGame = game;

          gameDao.insertGame(game, GameDao.GameType.ROOM);

          // Check if we should start the server
          if (startServerBox.isChecked()) {
            requestDiscoverable();
          } else {
            hostLocalRoom(pendingLocalGame);
          }
        } else {
          // A solo game is stored as SOLO, and a local server with the preset applied becomes
          // current before the scoreboard opens.
          gameDao.insertGame(game, GameDao.GameType.SOLO);

          LocalGameServer localGameServer = new LocalGameServer(game);
          localGameServer.applyCardPreset();
          ActiveServer.setCurrentServer(localGameServer);

          openScoreboard();
        }
      }
    })
      .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    })
    .setView(layout);

    builder.create();
    builder.show();
  }

  /**
   * All five actions route to onClick(View), which tells them apart by view id.
   */
  private void setButtonListeners() {
    actionNewGame.setOnClickListener(this);
    actionQuickCount.setOnClickListener(this);
    actionJoinRoom.setOnClickListener(this);
    actionQRJoinRoom.setOnClickListener(this);
    actionImportGame.setOnClickListener(this);
  }

  /**
   * Entering selection mode hides the start menu until endSelection shows it again.
   */
  @Override
  public void startSelection() {
    historyAdapter.refresh();
    startMenu.setVisibility(View.GONE);
    super.startSelection();
  }

  @Override
  public void onOptionSelected(int optionId) {
    // Only deletion is handled; other menu ids are ignored.
    switch (optionId) {
      case R.id.action_delete_games:
        confirmDeleteGames(historyAdapter.getSelectedGames());
        break;
    }
  }

  /**
   * Hosting is for premium users. The game's local server is handed to the shared BluetoothServer
   * through resume, and the current server becomes a proxy over the game and that server's
   * dispatcher. This path serves rooms hosted without a new discoverable request; onActivityResult
   * calls start instead once the device is discoverable.
   */
  void hostLocalRoom(LocalGame game)
  {
    if (SignInManager.isPremium()) {
      BluetoothServer server = BluetoothServer.getInstance();

      LocalGameServer localGameServer = new LocalGameServer(game);
      server.resume(localGameServer);

      ActiveServer.setCurrentServer(new ProxyGameServer(game, server.getDispatcher()));

      openScoreboard();
    } else {
      // The cast requires the host activity to be a MainActivity.
      PurchaseProDialogFragment.show((MainActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
    }
  }

  /**
   * Keeps the current drawer filter and reloads from the first page.
   */
  public void setSearchQuery(String query) {
    searchQuery = query;
    reloadGames();
  }

  @Override
  public void endSelection() {
    historyAdapter.clearSelection();
    startMenu.setVisibility(View.VISIBLE);
    super.endSelection();
  }

  /**
   * A filter change also clears the search, so the first page of the new filter is unfiltered by
   * text.
   */
  public void setGameFilter(int filter) {
    drawerFilter = filter;
    searchQuery = "";

    reloadGames();
  }

  void openScoreboard()
  {
    AppActions.openScoreboard(getActivity());
  }

  /**
   * With Bluetooth off, it asks to enable it with VIEW_MODE_ROUNDS as request code, and
   * onActivityResult calls this method again once it is on. Otherwise it shows devices from
   * SocketIoUtil.loadDevices, adds those found by discovery, and joins the one tapped.
   */
  void startBluetoothJoin() {
    if (!defaultBluetoothAdapter.isEnabled()) {
      if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, AppConstants.VIEW_MODE_ROUNDS);
      }
    } else {
      // set once the user picks a device or cancels, so discovery is not restarted
      final boolean[] cancelled = new boolean[] { false };

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
              .setIcon(R.drawable.ic_bluetooth_searching_black_24dp)
              .setTitle(R.string.dialog_title_select_room)
              .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  cancelled[0] = true;
                }
              })
              // back cancels the dialog as Cancel does
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  cancelled[0] = true;
                }
              });

      LinearLayout layout = (LinearLayout) View.inflate(getActivity().getApplicationContext(), R.layout.dialog_joinroom_list, null);
      ListView lv = (ListView) layout.findViewById(R.id.lv_found_devices);

      final BluetoothDeviceWrapperList list = new BluetoothDeviceWrapperList(SocketIoUtil.loadDevices());
      // Shows the list through the single-choice row layout, so discoveries added to list appear
      // after notifyDataSetChanged.
      final GameRoomAdapter adapter = new GameRoomAdapter(getActivity().getApplicationContext(), android.R.layout.select_dialog_singlechoice, list);
      lv.setAdapter(adapter);

      // The receivers go on the application context, as this retained fragment may outlive the
      // activity; those of an earlier join dialog are let go first.
      Context context = getActivity().getApplicationContext();
      // The two receivers are always created and registered together, so one check covers both.
      if (deviceFoundReceiver != null) {
        context.unregisterReceiver(deviceFoundReceiver);
        context.unregisterReceiver(discoveryFinishedReceiver);
      }
      deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Get the BluetoothDevice object from the Intent
          BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
          BluetoothDeviceWrapper wrappedDevice = new BluetoothDeviceWrapper(device, true);

          // Only devices not yet in the list are added, at index 0 so new finds show at the top.
          if (!list.contains(wrappedDevice)) {
            list.add(0, wrappedDevice);
            adapter.notifyDataSetChanged();
          }
        }
      };

      discoveryFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // Discovery restarts each time it finishes. The list keeps updating until a device is
            // picked or the dialog is cancelled, by Cancel or back.
            if (!cancelled[0]) {
              defaultBluetoothAdapter.startDiscovery();
            }
          }
        }
      };

      // Both receivers stay registered until the next join dialog or onDestroy.
      context.registerReceiver(discoveryFinishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
      context.registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

      // Starts discovery only if it is not already running; the finished receiver keeps it going
      // afterwards.
      if (!defaultBluetoothAdapter.isDiscovering()) {
        defaultBluetoothAdapter.startDiscovery();
      }

      builder.setView(layout);

      // Created before the item listener is set, so the listener can dismiss this exact dialog.
      final AlertDialog alertDialog = builder.create();
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The flag is set before dismissing, so a discovery-finished broadcast arriving
          // afterwards does not restart discovery.
          cancelled[0] = true;
          BluetoothDeviceWrapper item = adapter.getItem(position);
          alertDialog.dismiss();
          connectToDevice(item.getDevice());
        }
      });

      alertDialog.show();
    }
  }

  /**
   * Premium users are asked to make the device discoverable, and onActivityResult handles the
   * answer under VIEW_MODE_TOTAL. Others see the purchase dialog.
   */
  void requestDiscoverable()
  {
    if (SignInManager.isPremium()) {
      Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
      startActivityForResult(discoverableIntent, AppConstants.VIEW_MODE_TOTAL);
    } else {
      PurchaseProDialogFragment.show((MainActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
    }
  }

  /**
   * The request codes reuse AppConstants view-mode values. VIEW_MODE_TOTAL is the discoverable
   * request, VIEW_MODE_ROUNDS enabling Bluetooth for the join list, VIEW_MODE_PLAYERS enabling it
   * for a remote game from the history, and VIEW_MODE_SUMMARY enabling it for the QR join.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == AppConstants.VIEW_MODE_TOTAL) {
      // For the discoverable request, Android returns the granted duration in seconds, or
      // RESULT_CANCELED (0) when refused. So 120 means discoverable, and 0 falls back to hosting
      // without it.
      boolean discoverable = resultCode > 0;

      if (discoverable) {
        BluetoothServer server = BluetoothServer.getInstance();
        // A newly discoverable device starts the Bluetooth server fresh, while a refusal goes
        // through hostLocalRoom, which resumes it.
        server.start(new LocalGameServer(pendingLocalGame));
        ActiveServer.setCurrentServer(new ProxyGameServer(pendingLocalGame, server.getDispatcher()));

        openScoreboard();
      } else {
        hostLocalRoom(pendingLocalGame);
      }
    }
    else if (requestCode == AppConstants.VIEW_MODE_ROUNDS) {
      // Checked again because the user may have refused. With Bluetooth on, startBluetoothJoin now
      // shows the device list instead of asking again.
      if (defaultBluetoothAdapter.isEnabled()) {
        startBluetoothJoin();
      } else {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(R.string.dialog_title_unable_join_room)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .show();
      }
    } else if (requestCode == AppConstants.VIEW_MODE_PLAYERS) {
      if (defaultBluetoothAdapter.isEnabled()) {
        // pendingRemoteGame was set in showGameOptions just before the enable request went out.
        connectToDevice(pendingRemoteGame.getStub().getDeviceWrapper().getDevice());
      } else {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_help_black_24dp)
                .setTitle(R.string.dialog_title_unable_join_room)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                })
                .show();
      }
    } else if (requestCode == AppConstants.VIEW_MODE_SUMMARY) {
      // The QR join opens only if Bluetooth was enabled; a refusal shows nothing.
      if (defaultBluetoothAdapter.isEnabled()) {
        startActivity(new Intent(getActivity().getApplicationContext(), QRJoinRoomActivity.class));
      }
    }
  }

  @Override
  public void onClick(View v)
  {
    // Collapsed first, so the menu closes whichever action was tapped.
    startMenu.collapse();

    switch (v.getId())
    {
      case R.id.action_new_game:
        showNewGameDialog();
        break;
      case R.id.action_qr_join_room:
        // Scanning a QR code to join needs Bluetooth on. Otherwise the enable request goes out,
        // and onActivityResult opens the scanner.
        if (!defaultBluetoothAdapter.isEnabled()) {
          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, AppConstants.VIEW_MODE_SUMMARY);
        } else {
          startActivity(new Intent(getActivity().getApplicationContext(), QRJoinRoomActivity.class));
        }
        break;
      case R.id.action_join_room:
        startBluetoothJoin();
        break;
      case R.id.action_quick_count:
        Intent intent = new Intent(v.getContext(), CounterActivity.class);
        Bundle bundle = new Bundle();
        // Quick count opens CounterActivity with the QUICK_COUNT_EXTRA flag set.
        bundle.putBoolean(AppConstants.QUICK_COUNT_EXTRA, true);

        intent.putExtras(bundle);
        startActivity(intent);
        break;
      case R.id.action_import_game_room:
        // Importing by game id is a premium feature like copying.
        if (SignInManager.isPremium()) {
          showEnterGameIdDialog();
        } else {
          PurchaseProDialogFragment.show((android.support.v7.app.AppCompatActivity) getActivity(), AppConstants.FEATURE_HOST_GAME_ROOMS);
        }
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragment survives rotation, so games, the pending games and the receivers carry over.
    // The view fields are injected anew in onCreateView.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_gameview, container, false);
    // Fills the @InjectView fields from the freshly inflated layout.
    ButterKnife.inject(this, view);

    // Menu whose actions come back through onOptionSelected while games are selected.
    setSelectionMenu(R.menu.menu_history_edit);
    // A selection pending from before a rotation ends here: the new activity is not selecting.
    super.endSelection();

    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    final int space = getResources().getDimensionPixelSize(R.dimen.list_spacing);
    historyRecyclerView.setLayoutManager(linearLayoutManager);
    historyRecyclerView.setHasFixedSize(true);
    historyRecyclerView.addItemDecoration(new RoundSpacingDecoration(getActivity(), space));

    // A new list and adapter come with each new view. onResume's reload fills them.
    games = new ArrayList<>();
    historyAdapter = new GameListAdapter(SelectGameFragment.this, games);
    historyAdapter.setItemClickListener(new GameListAdapter.ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Taps are ignored while games are being selected.
        if (!isSelecting()) {
          // position indexes games directly, so the list and the adapter must stay the same
          // object.
          Game game = games.get(position);
          showGameOptions(game);
        }
      }

      @Override
      public void onItemLongClick(View view, int position) {

      }
    });
    historyRecyclerView.setAdapter(historyAdapter);

    historyRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // canScrollVertically(1) is false once the list cannot move further down, so the last row
        // is showing.
        boolean atBottom = !recyclerView.canScrollVertically(1);
        // pagingBlocked stops repeated scroll events from starting overlapping loads, and stops
        // paging after an empty page.
        if (atBottom && !pagingBlocked) {
          loadGames();
        }
      }
    });

    setButtonListeners();

    tooltipGotIt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hidden now, and the preference keeps it hidden on every later onResume.
        tooltip.setVisibility(View.GONE);
        PrefsStore.putBoolean(PreferenceKeys.HIDE_GAME_HISTORY_TOOLTIP, true);
      }
    });

    return view;
  }

  @Override
  public void onDestroy() {
    // Unregistered from the application context they were registered on. Each check covers the
    // case where no join dialog was ever shown.
    if (deviceFoundReceiver != null) {
      getActivity().getApplicationContext().unregisterReceiver(deviceFoundReceiver);
    }
    if (discoveryFinishedReceiver != null) {
      getActivity().getApplicationContext().unregisterReceiver(discoveryFinishedReceiver);
    }
    super.onDestroy();
  }

  /**
   * Any change to stored games resets the filter to all games, clears the search and reloads,
   * as the drawer's All Games item does, which also sets the title and highlight. The reload
   * touches the adapter, so it runs on the UI thread.
   */
  public void onEvent(GamesChangedEvent event) {
    // Needs an attached activity, since both the thread hop and the drawer lookup go through
    // getActivity.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getActivity().findViewById(R.id.ll_drawer_allgames).performClick();
      }
    });
  }

  /**
   * Any RoomConnectedPayload posted while the fragment is started opens the scoreboard.
   */
  public void onEvent(RoomConnectedPayload event) {
    openScoreboard();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads on every resume, so games stored while away show up, and the tooltip follows the
    // saved preference.
    reloadGames();

    if (!PrefsStore.getBoolean(PreferenceKeys.HIDE_GAME_HISTORY_TOOLTIP, false)) {
      tooltip.setVisibility(View.VISIBLE);
    } else {
      tooltip.setVisibility(View.GONE);
    }
  }

  @Override
  public void onStart() {
    // Registration lasts from onStart to onStop, so both onEvent handlers only fire while the
    // fragment is started.
    EventBus.getDefault().register(SelectGameFragment.this);
    super.onStart();
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(SelectGameFragment.this);
    super.onStop();
  }
}
