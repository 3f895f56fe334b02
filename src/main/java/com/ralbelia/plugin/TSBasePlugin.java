package com.ralbelia.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge between the launcher and Unity: the flags Unity reads and the messages it is sent.
 */
public final class TSBasePlugin {

    private static final TSBasePlugin instance = new TSBasePlugin();

    /** Set by the host when the game must end as soon as the launcher starts. */
    public boolean autoExitGame = false;
    public boolean isShowSwitchAcount = false;
    public boolean isShowUserCenter = false;

    private TSBasePlugin() {
    }

    public static TSBasePlugin instance() {
        return instance;
    }

    public boolean isAutoExitGame() {
        return autoExitGame;
    }

    public void UnitySendMessage(String gameObject, String method, String params) {
        UnityPlayer.UnitySendMessage(gameObject, method, params);
    }
}
