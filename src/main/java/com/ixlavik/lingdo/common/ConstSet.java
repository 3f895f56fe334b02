/*
 * Holds shared key strings and int codes: pay parameter names, login and function type codes, and
 * game and role data keys.
 */
package com.ixlavik.lingdo.common;

public class ConstSet {
    /**
     * Values are used exactly as written: they mix snake_case and camelCase, and a name need not
     * echo its value, as PAY_PRICE holds wapMoney.
     */
    public static final String PAY_AMOUNT = "amount";
    public static final String PAY_CHANNEL_SIGN = "channel_sign";
    public static final String PAY_CHARGE_ID = "charge_id";
    public static final String PAY_EXTRAL_INFO = "extral_info";
    public static final String PAY_GOODS_ID = "goods_id";
    public static final String PAY_MONETARYUNIT = "monetaryunit";
    public static final String PAY_NOTIFYURl = "notifyurl";
    public static final String PAY_ORDER_ID = "orderId";
    public static final String PAY_PAYMENT_STATE = "paymentstate";
    public static final String PAY_PAYMETHOD = "paymethod";
    public static final String PAY_PRICE = "wapMoney";
    public static final String PAY_PRODUCT_DES = "product_des";
    public static final String PAY_PRODUCT_ID = "product_id";
    public static final String PAY_PRODUCT_NAME = "productName";
    public static final String PAY_QUANTIFIER = "quantifier";
    public static final String PAY_RATE = "rate";
    /**
     * Same string as DATA_KEY_SERVER_ID, so both address one entry if they meet in one map.
     */
    public static final String PAY_SERVER_ID = "serverId";
    public static final String PAY_SERVER_UID = "server_uid";
    public static final String PAY_SUBMIT_TIME = "submitTime";
    public static final String PLAYER_ID = "player_id";
    
    /**
     * TOKEN_EXPIRED and FUNC_TYPE_SWITCH_ACCOUNT share 1001, so an int alone does not tell them
     * apart; the kind of code has to come from where it is read.
     */
    public static final int TOKEN_EXPIRED = 1001;// TOKEN过期
    public static final int FUNC_TYPE_LOGOUT = 1000;// 注销
    public static final int FUNC_TYPE_SWITCH_ACCOUNT = 1001;// 切换帐号
    /**
     * Login types run 1 to 3: auto, WeChat, QQ.
     */
    public static final int LOGIN_TYPE_AUTO = 1;// 自动登录
    public static final int LOGIN_TYPE_WeChat = 2;// 微信登录
    public static final int LOGIN_TYPE_QQ = 3;// QQ登录
    
    /**
     * Game and role keys are all camelCase, unlike most of the pay keys above.
     */
    public static final String GAME_ID = "gameId";
    public static final String GAME_NAME = "gameName";
    public static final String DATA_KEY_DATA_TYPE = "dataType";// 角色数据类型
    public static final String DATA_KEY_PARTY_NAME = "partyName";// 公会名称
    public static final String DATA_KEY_ROLE_CREATE_TIME = "roleCTime";// 角色创建时间
    public static final String DATA_KEY_ROLE_ID = "roleId";// 角色ID
    public static final String DATA_KEY_ROLE_LEVEL = "roleLevel";// 角色等级
    public static final String DATA_KEY_ROLE_LEVEL_TIME = "roleLevelMTime";// 角色等级变化时间
    public static final String DATA_KEY_ROLE_NAME = "roleName";// 角色名称
    public static final String DATA_KEY_SERVER_ID = "serverId";// 服务器ID
    public static final String DATA_KEY_SERVER_NAME = "serverName";// 服务器名称
    public static final String DATA_KEY_VIP_LEVEL = "vipLevel";// VIP等级
    public static final String DATA_KEY_BALANCE = "balance";// 游戏币余额
    public static final String DATA_KEY_ZONE_ID = "zoneId";// 游戏分区号
    public static final String DATA_KEY_ZONE_NAME = "zoneName";// 游戏分区名称
    
    
}
