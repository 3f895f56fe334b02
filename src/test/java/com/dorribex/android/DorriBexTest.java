/*
 * Sends GET and POST requests through DorriBex to a local server whose echo route replies with the
 * method and parameters. It then checks the callback results and the signed authorization header.
 * The access token is stored in SettingsStore first, and the main looper is idled so that all
 * callbacks have run before the checks.
 */
package com.dorribex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ralbelia.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DorriBexTest {
    private BackendServer server;
    private final List<String> answers = new ArrayList<>();
    private final DorriBex.IxlavikCallback callback = (result, response) -> answers.add(result + " " + response);
    private final HashMap<String, Object> params = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().route("dorri/echo", r -> new BackendServer.Response(200, r.method + " " + r.params));
        server.start();
        params.put("a", "x");
        SettingsStore.getInstance().put("access_token", "tok1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getAndPostAnswerTheBodySigned() {
        DorriBex.get(server.baseUrl() + "dorri/echo", params, callback);
        DorriBex.post(server.baseUrl() + "dorri/echo", params, callback);
        DorriBex.get(server.baseUrl() + "dorri/missing", params, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Success answers with result 0 and the body; the unrouted path gives result 1 with the
        // server's 404 body, all in call order.
        assertEquals("[0 GET {a=x}, 0 POST {a=x}, 1 {\"code\":404,\"desc\":\"no such path\"}]", answers.toString());
        String auth = server.requests.get(0).headers.get("authorization");
        // The header must carry the stored token and a non-empty signature.
        assertTrue(auth, auth.contains("oauth_token=\"tok1\"") && auth.matches(".*oauth_signature=\"[^\"]+\".*"));
    }
}
