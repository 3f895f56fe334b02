/*
 * Immutable value for one app row. The constructor takes the five values in the order
 * AppDao.queryAll reads the columns, and the getters return them unchanged for AppDao.save to
 * write.
 */
package com.prilevel.snipersdk.model;

/** An app that joined the push connection, as AppDao keeps it. */
public class AppInfo {

    private final String gameId;
    private final String packageName;
    private final String channel;
    private final String playerId;
    private final String gameVersion;

    /**
     * All five arguments are strings, so swapping two of them still compiles.
     */
    public AppInfo(String gameId, String packageName, String channel, String playerId, String gameVersion) {
        this.gameId = gameId;
        this.packageName = packageName;
        this.channel = channel;
        this.playerId = playerId;
        this.gameVersion = gameVersion;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getGameVersion() {
        return gameVersion;
    }
}
