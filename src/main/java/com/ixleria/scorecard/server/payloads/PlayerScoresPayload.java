package com.ixleria.scorecard.server.payloads;

import com.ixleria.scorecard.server.models.PlayerScore;

import java.util.List;

/**
 * A POJO holding a list of player scores.
 */
public class PlayerScoresPayload {

    private List<PlayerScore> playerScores;

    /**
     * The list is stored under the field name playerScores, by reference.
     */
    public PlayerScoresPayload(List<PlayerScore> scores) {
        this.playerScores = scores;
    }

}
