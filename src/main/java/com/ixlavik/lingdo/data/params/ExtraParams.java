package com.ixlavik.lingdo.data.params;

import java.util.HashMap;

/**
 * The order data a pay result carries: order_id, server_id, extra_info.
 */
public class ExtraParams extends HashMap<String, Object> {
}
