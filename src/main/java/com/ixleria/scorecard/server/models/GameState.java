/*
 * The three states a game can be in: active, paused or complete.
 */
package com.ixleria.scorecard.server.models;

public enum GameState {
    ACTIVE,PAUSED,COMPLETE
}
