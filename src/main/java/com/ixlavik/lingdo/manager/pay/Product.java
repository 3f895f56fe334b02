/*
 * Describes one purchasable product: names, descriptions, icon, identifier, float price, type,
 * per-player maximum, duration and long created and updated times, all as public fields.
 */
package com.ixlavik.lingdo.manager.pay;

import com.ixlavik.lingdo.plugin.ProguardObject;

/**
 * 产品。
 */
public class Product extends ProguardObject {

    /**
     * 激活。
     */
    public final static int TYPE_ACTIVATION = 0;

    /**
     * 消耗。
     */
    public final static int TYPE_CONSUMABLE = 1;

    public String name;
    public String description;
    public String description_ct;
    public String description_cm;
    public String icon;
    public String identifier;
    public String id;
    public float price;
    public int type;
    public int maxperplayer;
    public int duration;
    public long created;
    public long updated;
}
