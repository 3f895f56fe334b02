/*
 * Creates payment orders and sends order POSTs. createPayment is static: it builds the order
 * parameters from the price, method and SettingsStore values and posts them through HttpClient,
 * parsing the reply into a Payment. postRequest goes through the HttpRequestBuilder and
 * HttpExecutor path with SettingsStore headers, and OrderCallback turns its result into
 * RequestCallback calls. The single instance lives in a lazily set static field and holds the log
 * tag that OrderCallback reads.
 */
package com.ixlavik.lingdo.manager.pay;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.HttpExecutor;
import com.ixlavik.lingdo.lib.okhttp.HttpRequestBuilder;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.util.HashMap;

public final class PaymentManager {
    /**
     * Created on the first getInstance call and reused by later calls.
     */
    private static PaymentManager instance;
    /**
     * Read by OrderCallback when it logs responses and errors.
     */
    String logTag = "Order";

    private PaymentManager() {//禁止在外部创建实例
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * The recharge order type, as createPayment's type.
     */
    public static final int TYPE_RECHARGE = 8;
    /**
     * Equals 2, the second bit.
     */
    public final static int FLAG_SECOND = 1 << 1;


    /**
     * Price is sent as both recharge and price, and quantity is always the Integer 1; for example
     * price 6.0f yields recharge "6.0" and price "6.0".
     */
    public static void createPayment(int paymethod, int type, float price, HashMap<String, Object> optional, RequestCallback callback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", String.valueOf(type));
        params.put("recharge", String.valueOf(price));
        params.put("quantity", 1);
        params.put("channel_id", SettingsStore.getInstance().getChannelId());
        params.put("price", String.valueOf(price));
        params.put("paymethod", String.valueOf(paymethod));
        String path = null;
        // In open-id mode the order carries the open id that LoginRunnable saved and goes to an
        // absolute unionUrl path; otherwise it carries game type and SDK version and uses a
        // relative path.
        if (SettingsStore.getInstance().isOpenIdLogin()) {
            params.put("open_id", SettingsStore.getInstance().getValue("idreamsky_openid"));
            path = DomainConfig.unionUrl + "order/created";
        } else {
            params.put("auth_game_type", SettingsStore.getInstance().getValue("game_type"));
            params.put("cli_ver", SettingsStore.getInstance().getValue("sdk_version"));
            path = "payments/create";
        }
        // Optional entries are added last, so a key already set here, such as price, takes the
        // caller's value.
        if (!optional.isEmpty()) {
            params.putAll(optional);
        }
        HttpClient.request("POST", path, params, 1048833, Payment.class, callback);

    }
    
    /**
     * Returns at once; the response or error reaches the callback later through OrderCallback.
     */
    public final void postRequest(String path, HashMap<String, Object> map, RequestCallback callback) {
        Logger.log(logTag, "requestUnolLogin: path " + path + "--map" + map.toString());
        HttpRequestBuilder httpBuilder = HttpRequestBuilder.create(path, map, 1)
                .setMethod(HttpRequestBuilder.HttpMethod.POST);
        SettingsStore settingsStore = SettingsStore.getInstance();
        HttpExecutor.execute(httpBuilder.addHeaders(settingsStore.getHeaders()), new OrderCallback(this, callback));
    }

}
