/*
 * Stand-in for the cmcm mini-game SDK: no games are available. The game list is always empty;
 * a GameView reports it ready through the list-ready callback, and the click callback is never
 * called because there is nothing to click.
 */
package com.cmcm.cmgame;

public class CmGameSdk {

    public interface GameClickCallback {
        void gameClickCallback(String gameName, String gameId);
    }

    public interface GameListReadyCallback {
        void onGameListReady();
    }

    private static GameClickCallback gameClickCallback;
    private static GameListReadyCallback gameListReadyCallback;

    public static void setGameClickCallback(GameClickCallback callback) {
        gameClickCallback = callback;
    }

    public static void removeGameClickCallback() {
        gameClickCallback = null;
    }

    public static void setGameListReadyCallback(GameListReadyCallback callback) {
        gameListReadyCallback = callback;
    }

    public static void removeGameListReadyCallback() {
        gameListReadyCallback = null;
    }

    static void notifyGameListReady() {
        GameListReadyCallback callback = gameListReadyCallback;
        if (callback != null) callback.onGameListReady();
    }
}
