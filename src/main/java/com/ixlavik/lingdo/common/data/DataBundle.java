package com.ixlavik.lingdo.common.data;

import java.util.HashMap;

/**
 * The login data a login result carries: open_id, session_id, game_id, extra_info.
 */
public class DataBundle extends HashMap<String, Object> {
}
