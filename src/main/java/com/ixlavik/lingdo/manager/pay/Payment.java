/*
 * Holds one payment order as public fields: ids, amounts, timestamps, card data, several state
 * flags and a nested Product. PaymentManager.createPayment asks HttpClient to parse its response
 * into this type.
 */
package com.ixlavik.lingdo.manager.pay;

import com.ixlavik.lingdo.plugin.ProguardObject;

public class Payment extends ProguardObject {
    public String id;
    public String order_id;
    public String channel_id;
    public String player_id;
    public String product_id;
    public String product_name;
    /**
     * amount, discount_amount, price and recharge are floats, so money values carry float
     * rounding.
     */
    public float amount;
    public long created;//订单创建时间戳
    public long updated;//订单更新时间戳
    public String extra;
    public String act_id;
    public int code;
    public int type;
    public String game_id;
    public String server_id;
    public String card_no;
    public String card_pwd;
    /**
     * Five separate boolean states for coin purchase, coin deduction, product, payment and order.
     */
    public boolean buycoinstate;
    public boolean decutcoinstate;
    public boolean productstate;
    public boolean paymentstate;
    public boolean orderstate;
    public Product product;
    public float discount_amount;
    public String extral_info;
    public int paymethod;
    public String payment_url;
    public String nudid;
    public float price;
    public float recharge;
    public int quantity;// 数量
    public String submit_time;
    public String open_id;
    public int playercoins;

}
