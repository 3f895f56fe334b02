package com.ralbelia.plugin;

import android.app.Activity;

/**
 * The Activity the Unity player runs in; the game's launcher Activity extends it.
 */
public class MainActivityBase extends Activity {
}
