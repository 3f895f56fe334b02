package com.ixlavik.lingdo.manager;

/**
 * Tells the player that login is closed.
 */
final class LoginClosedTask implements Runnable {
    final JointManager manager;

    LoginClosedTask(JointManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.makeToast("登录功能暂未开放");
    }
}
