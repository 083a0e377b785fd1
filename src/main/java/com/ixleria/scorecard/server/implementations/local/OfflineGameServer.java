/*
 * Acts as LocalGameServer, still reporting type LOCAL, but with isOnlineEnabled false; its
 * getLocalGame returns the same inherited game.
 */
package com.ixleria.scorecard.server.implementations.local;

import com.ixleria.scorecard.server.models.LocalGame;

public class OfflineGameServer extends LocalGameServer {


    public OfflineGameServer(LocalGame game) {
        super(game);
    }

    @Override
    public boolean isOnlineEnabled() {
        return false;
    }

    @Override
    public LocalGame getLocalGame(){
        return game;
    }
}
