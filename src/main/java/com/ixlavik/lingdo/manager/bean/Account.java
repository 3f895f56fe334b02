/*
 * Groups a player's security settings, profile, game and payment group into one account object.
 */
package com.ixlavik.lingdo.manager.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

public class Account extends ProguardObject {

    public Security security;
    public Player player;
    public Game game;
    public String paymentGroup;
}
