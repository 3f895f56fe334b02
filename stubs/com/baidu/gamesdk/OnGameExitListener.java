// Stand-in for the Baidu game SDK: told when the player leaves the game through the SDK's exit.
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
