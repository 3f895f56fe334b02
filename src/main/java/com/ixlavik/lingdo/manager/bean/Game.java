/*
 * Describes one game with public fields: ids, names, description, player count, a long release
 * date and an icon URL.
 */
package com.ixlavik.lingdo.manager.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

public class Game extends ProguardObject {

    public String bundle_id;
    public String id;
    public int player_count;
    public String abbreviated_name;
    public long release_date;
    public String name;
    public String description;
    public String icon_url;
}
