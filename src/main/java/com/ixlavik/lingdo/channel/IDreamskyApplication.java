package com.ixlavik.lingdo.channel;

import android.app.Application;

/**
 * The Application a game using the SDK extends; the game calls the SDK's application hooks from
 * its overrides.
 */
public class IDreamskyApplication extends Application {
}
