/*
 * Posts requests through HttpExecutor with a JsonCallback and checks whether onResponse or
 * onRequestError gets the answer. The server's route echoes the "answer" parameter back as the
 * body, so each call chooses its own response. post pumps the main looper because Robolectric only
 * runs callbacks posted there when it is idled.
 */
package com.ixlavik.lingdo.lib.okhttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.exception.BaseException;
import com.ralbelia.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    private static Object post(String answer) throws Exception {
        return post(answer, 1);
    }

    /**
     * baseUrl is the flag passed to HttpRequestBuilder.create, which selects the host; the
     * one-argument post uses 1.
     */
    private static Object post(String answer, int baseUrl) throws Exception {
        final Object[] out = new Object[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("answer", answer);
        HttpExecutor.execute(HttpRequestBuilder.create("orders/new", params, baseUrl), new JsonCallback<ValueHolder<String>>() {
            @Override
            public void onResponse(Object response, int id) {
                // Only the ValueHolder's value is kept, for example "o1".
                out[0] = ((ValueHolder<?>) response).getValue();
            }

            @Override
            public void onRequestError(BaseException e, int id) {
                out[0] = e;
            }
        });
        // Idles the main looper every 5 ms for up to 10 s; a timeout returns null.
        for (long end = System.currentTimeMillis() + 10000; out[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return out[0];
    }

    @Test
    public void answersReachTheCallbackAsBeanOrBaseException() throws Exception {
        // SettingsStore is created with the application before anything calls the no-argument
        // getInstance.
        SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        BackendServer server = new BackendServer();
        server.route("orders/new", r -> new BackendServer.Response(200, r.params.get("answer")));
        server.start();
        server.point();
        try {
            assertEquals("o1", post("{\"code\":0,\"value\":\"o1\"}"));
            BackendServer.Request seen = server.requests.get(0);
            assertEquals("POST /orders/new", seen.method + " " + seen.path);
            // Each request also carries the stored udid.
            assertEquals(SettingsStore.getInstance().getUdid(), seen.params.get("udid"));

            // A nonzero code becomes a BaseException carrying the code, desc and data.
            BaseException refused = (BaseException) post("{\"code\":7,\"desc\":\"sold out\",\"data\":\"d\"}");
            assertEquals(7, refused.getCode());
            assertEquals("sold out", refused.getDesc());
            assertEquals("d", refused.getData());

            // Both an empty body and non-JSON are reported as CODE_PARSE_ERROR.
            assertEquals(ResponseConstants.CODE_PARSE_ERROR, ((BaseException) post("")).getCode());
            assertEquals(ResponseConstants.CODE_PARSE_ERROR, ((BaseException) post("<html>")).getCode());

            // the 0x10 flag picks the secure host, 0x100000 the pay host
            DomainConfig.feedUrl = "http://127.0.0.1:9/";
            // feedUrl no longer points at the server, so this success shows the 0x10 flag chose
            // secureUrl, which still does.
            assertEquals("o2", post("{\"code\":0,\"value\":\"o2\"}", 0x10));
            // Now the secure host points away too, so a success for 0x100000 shows that it chose
            // payUrl.
            DomainConfig.secureUrl = DomainConfig.feedUrl;
            assertEquals("o3", post("{\"code\":0,\"value\":\"o3\"}", 0x100000));
        } finally {
            // Points all hosts back at the server, undoing the host changes above.
            server.point();
            server.stop();
        }
    }
}
