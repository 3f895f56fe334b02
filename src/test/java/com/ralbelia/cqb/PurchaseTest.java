/*
 * Exercises payment from Unity's Purchase string and from IdsLingdo.charge down to order creation
 * on BackendServer and the pay call on BDGameSDK. Each test gets a fresh backend and activity.
 * allowNextPay clears JointManager's last pay time so the per-JVM two-second guard does not drop
 * the next request, and stop clears the paid flag and the settings tests turn on. waitFor idles
 * the main looper and sleeps until a condition holds. orders filters recorded requests to the
 * three order-creation paths, and baiduOrderId checks the order BDGameSDK last received against
 * the expected amounts and returns its id. The last test calls ChannelManager.pay directly to
 * check amount limits and extInfo tagging.
 */
package com.ralbelia.cqb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.PayOrderInfo;
import com.ixlavik.lingdo.api.IdsLingdo;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.FuncManager;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ralbelia.stubs.BackendServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unity's Purchase through the SDK to the backend stand-in's orders and the Baidu stand-in's pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The Unity message a Purchase ends with, used as the end marker for refusals as well as
     * charges.
     */
    private static final String RESULT = "Main.payAndRechangeResult()";

    private BackendServer backend;
    private MainActivity activity;
    /**
     * One entry per listener call, in order; tests clear it and read get(0).
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = BackendServer.launch();
        UnityPlayer.messages.clear();
        // Done before the activity is built so a pay accepted in an earlier test is not still
        // within the two seconds.
        allowNextPay();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Tests expect an unpaid channel unless they turn it on themselves.
        BDGameSDK.setPaid(false);
        SettingsStore.getInstance().put("peak_enabled", null);
        SettingsStore.getInstance().put("external_channel", null);
        SettingsStore.getInstance().put("open_id_login", null);
        backend.stop();
    }

    /** Forgets the last accepted pay request, as if 2 s had passed (JointManager is one per JVM). */
    private static void allowNextPay() throws Exception {
        Field lastPayTime = JointManager.class.getDeclaredField("lastPayTime");
        lastPayTime.setAccessible(true);
        // Zero makes the last accepted pay look long past, so the next request gets through.
        lastPayTime.setLong(JointManager.getInstance(), 0);
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms sleep, about 5 s; the final check is returned for
        // the caller to assert.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    private void login() throws InterruptedException {
        activity.showLogin("");
        assertTrue(waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("Main.logingCallback(open-"))));
        // Cleared so later checks see only the purchase's own messages.
        UnityPlayer.messages.clear();
    }

    private List<BackendServer.Request> orders() {
        List<BackendServer.Request> orders = new ArrayList<>();
        // A snapshot array, so requests the server records during the loop do not disturb it.
        for (BackendServer.Request request : backend.requests.toArray(new BackendServer.Request[0])) {
            // matches needs the whole path, so ".*" lets any prefix through.
            if (request.path.matches(".*(payments/create|order/created|orders/baidu)")) {
                orders.add(request);
            }
        }
        return orders;
    }

    /** The order id the Baidu stand-in was handed, checked against the amounts the code computes. */
    private static String baiduOrderId() {
        // "6" yuan becomes cents=600 with ratio 10 from the rate, and the order id must equal
        // extInfo.
        Matcher m = Pattern.compile("order=(\\d+) product=月卡 cents=600 ratio=10 cpUid=\\d+ extInfo=(\\d+)")
                .matcher(String.valueOf(BDGameSDK.lastOrder()));
        // String.valueOf turns a missing order into "null", so the match fails with a message
        // instead of throwing.
        assertTrue(String.valueOf(BDGameSDK.lastOrder()), m.matches() && m.group(1).equals(m.group(2)));
        return m.group(1);
    }

    /** IdsLingdo.charge with the map Purchase builds for "6_月卡_x1_101", its listener's calls in results. */
    private void charge() throws InterruptedException {
        Map<Object, Object> params = new HashMap<>();
        params.put("wapMoney", "6.0");
        params.put("amount", "1");
        params.put("extral_info", "x1");
        params.put("productName", "月卡");
        params.put("product_des", "月卡");
        params.put("serverId", "101");
        params.put("rate", "10");
        // The listener records each outcome as a line in results.
        IdsLingdo.charge(activity, params, new IdsLingdo.ChargeListener() {
            public void onSuccess(String sdkOrderID, String extrasParams) {
                results.add("success " + sdkOrderID + " " + extrasParams);
            }

            public void onFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }

            public void onCancel() {
                results.add("cancel");
            }
        });
        // Waits for any of the three listener calls.
        assertTrue(waitFor(() -> !results.isEmpty()));
    }

    @Test
    public void purchaseIsUnpaidByDefaultAndTellsUnity() throws Exception {
        login();
        // Not logged in as paid, so the purchase creates an order and then sends RESULT.
        activity.Purchase("6_月卡_x1_101");
        assertTrue(waitFor(() -> UnityPlayer.messages.contains(RESULT)));
        BackendServer.Request order = orders().get(0);
        assertEquals("POST /payments/create", order.method + " " + order.path);
        // Price "6" arrives as "6.0", and channel_id 1001 comes from the settings.
        assertEquals("6.0 101 x1 月卡 1001", order.params.get("price") + " " + order.params.get("server_id") + " "
                + order.params.get("extral_info") + " " + order.params.get("product_name") + " " + order.params.get("channel_id"));
        baiduOrderId();

        // Without this the second purchase would fall within two seconds of the first and be
        // dropped.
        allowNextPay();
        UnityPlayer.messages.clear();
        activity.Purchase("6_月卡_x1_"); // no server id
        assertTrue(waitFor(() -> UnityPlayer.messages.contains(RESULT)));
        // A trailing empty field sends server_id as "".
        assertEquals("", orders().get(1).params.get("server_id"));
    }

    @Test
    public void paidOrderGivesTheListenerItsOrderId() throws Exception {
        login();
        // With the paid flag on, the listener's onSuccess gets the Baidu order id and the
        // extral_info "x1".
        BDGameSDK.setPaid(true);
        charge();
        assertEquals("success " + baiduOrderId() + " x1", results.get(0));

        // open-id mode: the order from order/created, its id under order_id (stored as LoginRunnable does)
        SettingsStore.getInstance().put("open_id_login", "1");
        SettingsStore.getInstance().put("idreamsky_openid", "open-9");
        allowNextPay();
        results.clear();
        charge();
        assertEquals("success " + baiduOrderId() + " x1", results.get(0));
        BackendServer.Request order = orders().get(1);
        // Index 1 because the first charge's order is index 0; the stored open id goes out as
        // open_id.
        assertEquals("/order/created open-9", order.path + " " + order.params.get("open_id"));
    }

    @Test
    public void peakModeOrdersThroughPaymentManager() throws Exception {
        login();
        // With peak_enabled the order goes to orders/baidu instead of payments/create.
        SettingsStore.getInstance().put("peak_enabled", "1");
        BDGameSDK.setPaid(true);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator
        try {
            charge();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("success " + baiduOrderId() + " x1", results.get(0));
        BackendServer.Request order = orders().get(0);
        // Under a German locale the amount still reads "6.00" with a point; price is given in
        // cents, 600.0, with quantity 1 and type 8.
        assertEquals("/orders/baidu 600.0 6.00 1 8", order.path + " " + order.params.get("price") + " "
                + order.params.get("amount") + " " + order.params.get("quantity") + " " + order.params.get("type"));
        assertTrue(order.params.get("open_id").startsWith("open-"));

        // an order answer with no detail (so no channel_sign) still goes on to the channel's pay
        backend.route("orders/baidu", r -> new BackendServer.Response(200, "{\"code\":0,\"value\":{\"title\":\"o9\"}}"));
        allowNextPay();
        results.clear();
        charge();
        // Here the listener's id is the title "o9" from the answer, not the id checked by
        // baiduOrderId.
        assertEquals("success o9 x1", results.get(0));
    }

    @Test
    public void refusalsChargeNothing() throws Exception {
        activity.Purchase("6_月卡_x1_101");
        assertTrue(waitFor(() -> UnityPlayer.messages.contains(RESULT)));
        // Before login the purchase is refused with a toast and still sends RESULT.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login();
        // A non-numeric amount leaves no order; it is checked only by the counts at the end.
        activity.Purchase("abc_月卡_x1_101");
        activity.Purchase("0.5_月卡_x1_101");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("金额不能小于1元哦。", ShadowToast.getTextOfLatestToast());
        activity.Purchase("6_月卡_x1_101"); // within 2 s of the accepted 0.5: dropped
        SettingsStore.getInstance().put("pay_open", "0");
        // load rereads the settings, so pay_open "0" takes effect; the finally reloads after
        // clearing it.
        FuncManager.getInstance().load();
        try {
            activity.Purchase("6_月卡_x1_101");
            assertTrue(waitFor(() -> UnityPlayer.messages.contains(RESULT)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("支付功能暂未开放", ShadowToast.getTextOfLatestToast());
        } finally {
            SettingsStore.getInstance().put("pay_open", null);
            FuncManager.getInstance().load();
        }
        Thread.sleep(200);
        // login cleared earlier messages, so of the four purchases after it only the pay-closed
        // one sent RESULT; the 200 ms sleep gives late messages time to show up.
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(orders().isEmpty());

        backend.route("payments/create", r -> new BackendServer.Response(503, "{\"message\":\"down\"}"));
        allowNextPay();
        charge();
        // A 503 on payments/create reaches the listener as onFailed with code -1.
        assertEquals("failed -1 patment order create failed.", results.get(0));
    }

    @Test
    public void baiduPayTruncatesKeepsOneTo99998AndTagsExternalOrders() {
        List<String> codes = new ArrayList<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", "A1");
        params.put("productName", "月卡");
        params.put("gameId", "g7");
        // 6.9 is cut to 6 yuan, 600 cents; 0.99 and 99999 fall outside 1 to 99998 and are refused;
        // 99998 becomes 9999800 cents.
        float[] amounts = {6.9f, 0.99f, 99998f, 99999f};
        String[] orders = {"cents=600 ", null, "cents=9999800 ", null};
        for (int i = 0; i < amounts.length; i++) {
            PayOrderInfo before = BDGameSDK.lastOrder();
            params.put("wapMoney", amounts[i]);
            ChannelManager.getInstance().pay(activity, params, r -> codes.add(String.valueOf(r.getCode())));
            if (orders[i] == null) {
                // A refused amount sends no new order, shows a toast and reports CANCEL to the
                // callback.
                assertSame(before, BDGameSDK.lastOrder());
                assertEquals("输入金额有误！", ShadowToast.getTextOfLatestToast());
                assertEquals("CANCEL", codes.get(codes.size() - 1));
            } else {
                assertNotSame(before, BDGameSDK.lastOrder());
                assertTrue(BDGameSDK.lastOrder().toString().contains(orders[i]));
                // By default extInfo is just the orderId.
                assertTrue(BDGameSDK.lastOrder().toString().endsWith("extInfo=A1"));
            }
        }
        SettingsStore.getInstance().put("external_channel", "1");
        params.put("wapMoney", 6f);
        ChannelManager.getInstance().pay(activity, params, null);
        // With external_channel set, extInfo becomes the orderId, "__" and the gameId, or "__none"
        // when gameId is absent; a null callback is accepted on these paths.
        assertTrue(BDGameSDK.lastOrder().toString().endsWith("extInfo=A1__g7"));
        params.remove("gameId");
        ChannelManager.getInstance().pay(activity, params, null);
        assertTrue(BDGameSDK.lastOrder().toString().endsWith("extInfo=A1__none"));
    }
}
