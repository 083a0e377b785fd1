/*
 * Holds one LocalGame, applies edits to it in memory and then announces the result: a GameHolder
 * event on the EventBus, a java.util.Observable notification, and, for room games, a background
 * POST of the game as JSON to a central endpoint. Most mutators follow one order: change the
 * model, post GameHolder, then call persistAndPublish, which reaches publishChange(true).
 * Submissions run on a single static worker thread, and the first reply for a game stores its
 * central id and announces it through publishChange(false).
 */
package com.ixleria.scorecard.server.implementations.local;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;

import com.ixleria.ezboard.R;
import com.ixleria.scorecard.app.TallyApplication;
import com.ixleria.scorecard.events.CardPreferencesChangedEvent;
import com.ixleria.scorecard.events.GameHolder;
import com.ixleria.scorecard.events.GameRoundList;
import com.ixleria.scorecard.helpers.PresetStore;
import com.ixleria.scorecard.helpers.SignInManager;
import com.ixleria.scorecard.models.CardPreferences;
import com.ixleria.scorecard.models.CardPreset;
import com.ixleria.scorecard.models.Player;
import com.ixleria.scorecard.server.api.GameServer;
import com.ixleria.scorecard.server.payloads.CardPreferencesPayload;
import com.ixleria.scorecard.server.models.Game;
import com.ixleria.scorecard.server.models.GameRound;
import com.ixleria.scorecard.server.models.LocalGame;
import com.ixleria.scorecard.server.models.PenaltyBonus;
import com.ixleria.scorecard.server.models.transaction.CardPlayerScore;
import com.ixleria.scorecard.server.network.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LocalGameServer extends Observable implements GameServer {

	/**
	 * Protected so subclasses read and write it directly; for a room the launcher gives the same
	 * LocalGame to a LocalGameServer and a ProxyGameServer.
	 */
	protected LocalGame game;
	/**
	 * Formatted in SubmitGameTask.run with the base URL returned by getString, giving that base
	 * followed by /submitGame.
	 */
	private static String SUBMIT_URL_FORMAT = "%s/submitGame";

	public LocalGameServer(LocalGame game) {
		super();
		this.game = game;
	}

	/**
	 * Runs on the submitter thread, only while the game had no central id. Passing false announces
	 * the new id and time without queueing another submission of the unchanged game.
	 */
	private void onSubmitted(long cid) {
		game.updateCentralServerGameIndex(cid);
		game.setLastPostedTime(new Date());
		publishChange(false);
	}

	@Override
	public ServerType getType() {
		return ServerType.LOCAL;
	}

	/**
	 * Like the mutators below, the model changes first so the GameHolder posted next and any
	 * submission carry the edited state.
	 */
	public void removeRound(int index) {
		game.removeRound(index);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void swapRounds(int pos1, int pos2) {
		game.swapRounds(pos1, pos2);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void renameRound(int index, String label) {
		game.renameRound(index, label);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	/**
	 * Only posts the score board's round list as a GameRoundList event; nothing is changed or
	 * submitted.
	 */
	@Override
	public void publishRounds(Activity activity) {
		ArrayList<GameRound> rounds = game.getGameScoreBoard().getGameRoundList();
		EventBus.getDefault().post(new GameRoundList(rounds));
	}

	/**
	 * Changes only the model: no event, observer notification or submission follows, whereas
	 * refreshPlayer makes the same change and then posts and publishes.
	 */
	@Override
	public void updatePlayer(Activity activity, Player player) {
		game.updatePlayer(player);
	}

	@Override
	public void updatePlayerScore(Activity activity, CardPlayerScore cardPlayerScore) {
		game.updatePlayerScore(cardPlayerScore.getPlayer(), cardPlayerScore.getRoundIndex(), cardPlayerScore.getCardList(), cardPlayerScore.getMultiplier());
		persistAndPublish();
	}

	public void updateCardPreferences(CardPreferences cardPreferences) {
		game.updateCardPreferences(cardPreferences);
		EventBus.getDefault().post(new GameHolder(game));
		EventBus.getDefault().post(new CardPreferencesChangedEvent());
		persistAndPublish();
	}

	public void addPlayer(Player player) {
		game.addPlayer(player);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void removePlayerScore(Player player, int roundIdx) {
		game.removePlayerScore(player, roundIdx);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void addPlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int roundIndex) {
		game.addPlayerPenaltyBonus(player, penaltyBonus, roundIndex);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void renamePlayer(Player player, String newName) {
		game.renamePlayer(player, newName);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void addGameRound(GameRound round) {
		game.addGameRound(round);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void renameGame(String newName) {
		game.rename(newName);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void updateGameInfo(String newName, boolean scoreDescending) {
		game.updateInfo(newName, scoreDescending);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void removeRounds(List<Integer> roundPositionList) {
		game.removeRounds(roundPositionList);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	/**
	 * Announces the game in a fixed order: a GameHolder event, a submission when the game is a
	 * room and update is true, then observers. setChanged must come before notifyObservers,
	 * because Observable notifies nobody unless its changed flag is set. Example: an edit to a
	 * room game posts, queues a SubmitGameTask and notifies; the same edit to a non-room game
	 * skips the queue.
	 */
	public void publishChange(boolean update) {
		EventBus.getDefault().post(new GameHolder(game));
		// in here we synchronize with server if given game is a room
		if (game.isRoom() && update) {
			submitToServer();
		}
		setChanged();
		notifyObservers();
	}

	@Override
	public void publishCardPreferences(Activity activity) {
		CardPreferences cardPreferences = game.getCardPreferences();
		EventBus.getDefault().post(new CardPreferencesPayload(cardPreferences));
	}

	public void removePlayer(Player player) {
		game.removePlayer(player);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	public void removePlayerPenaltyBonus(Player player, PenaltyBonus penaltyBonus, int roundIndex) {
		game.removePlayerPenaltyBonus(player, penaltyBonus, roundIndex);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	@Override
	public boolean isOnlineEnabled() {
		return true;
	}

	/**
	 * Looks up the preset whose id the game's preferences hold, falling back to
	 * PresetStore.getSelectedPreset() when that finds none; if both return null the preferences
	 * stay as they are. It writes the model directly, with no event or submission.
	 */
	public void applyCardPreset() {
		CardPreset preset = PresetStore.getPreset(game.getCardPreferences().getPresetId());
		if (preset == null) {
			preset = PresetStore.getSelectedPreset();
		}
		if (preset != null) {
			game.updateCardPreferences(preset.getCardPreferences());
		}
	}

	@Override
	public void publishGame(Activity activity) {
		EventBus.getDefault().post(new GameHolder(game));
	}


	public void refreshPlayer(Player player) {
		game.updatePlayer(player);
		EventBus.getDefault().post(new GameHolder(game));
		persistAndPublish();
	}

	@Override
	public Game getGame(Activity activity) {
		return game;
	}

	/**
	 * Its whole effect is publishChange(true), the route by which the mutators queue room
	 * submissions.
	 */
	public void persistAndPublish() {
		publishChange(true);
	}

	public LocalGame getLocalGame() {
		return game;
	}

	/**
	 * Queues a submission on every call while a network is available. Without a network the change
	 * is not submitted and nothing retries. Submissions run one at a time, so one that follows a
	 * room's first sends the central id that the first got.
	 */
	public synchronized void submitToServer() {
		if (NetworkUtils.isNetworkAvailable()) {
			SUBMITTER.execute(new SubmitGameTask());
		}
	}

	/**
	 * Static, so one worker thread serves every LocalGameServer and submissions of different games
	 * also run one after another.
	 */
	private static final ExecutorService SUBMITTER = Executors.newSingleThreadExecutor();

	class SubmitGameTask implements Runnable {

		/** The game as it is when the change is made, read on the thread that makes it. */
		private final String gameJson = TallyApplication.gson.toJson(game);

		/**
		 * Collects the non-empty user ids of all players
		 */
		private List<String> collectUserIds() {
			List<String> userIds = new ArrayList<String>();
			// Reads the live player map on the worker thread, not the gameJson snapshot;
			// StringUtils.isEmpty skips both null and empty ids.
			for (Player player : game.getPlayerMap().values()) {
				String uid = player.getUserId();
				if (!StringUtils.isEmpty(uid)) {
					userIds.add(uid);
				}
			}
			return userIds;
		}

		/**
		 * Runs POST executor
		 */
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();
				httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpConnectionParams.setTcpNoDelay(httpParams, true);
				final String postUrl = String.format(SUBMIT_URL_FORMAT, TallyApplication.getInstance().getString(R.string.url_ws_endpoint));
				HttpPost post = new HttpPost(postUrl);
				final List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(3);
				// gd holds the URL-encoded snapshot JSON, pid the signed-in player's unique id,
				// and cid the central id read now, 0 until a reply has been recorded.
				parameters.add(new BasicNameValuePair("gd", URLEncoder.encode(gameJson, "UTF-8")));
				parameters.add(new BasicNameValuePair("pid", (SignInManager.getCurrentPlayer().getUniqueId())));
				parameters.add(new BasicNameValuePair("cid", String.valueOf(game.getCentralServerGameIndex())));
				List<String> userIds = collectUserIds();
				// pids is added only when at least one player has a user id; its value is the id
				// list as JSON, URL-encoded.
				if (userIds != null && !userIds.isEmpty()) {
					parameters.add(new BasicNameValuePair("pids", URLEncoder.encode(TallyApplication.gson.toJson(userIds), "UTF-8")));
				}
				// The list's toString form becomes the body, passed through compressAndSetBody for
				// possible gzip compression.
				NetworkUtils.compressAndSetBody(TallyApplication.getInstance(), parameters.toString(), post);
				HttpResponse resp = httpClient.execute(post);
				// The reply body must parse as a decimal long; anything else throws, the catch-all
				// below absorbs it, and the central id stays as it was.
				long cid = Long.parseLong(EntityUtils.toString(resp.getEntity()));
				httpClient.getConnectionManager().shutdown();
				// Only the first acknowledged submission records an id; replies to later
				// submissions are parsed but not stored.
				if (game.getCentralServerGameIndex() == 0) {
					onSubmitted(cid);
				}
			} catch (ClientProtocolException e) {
				// IGNORE
			} catch (UnsupportedEncodingException e) {
				// IGNORE
			} catch (IOException e) {
				// IGNORE
			} catch (Exception e) {
				// IGNORE
			}
		}
	}

}
