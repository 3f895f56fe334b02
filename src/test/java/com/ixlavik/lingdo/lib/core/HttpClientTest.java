/*
 * Sends requests through HttpClient.request to a local BackendServer and checks the parsed bean,
 * the server's error, the shared default error when no host answers, the OAuth Authorization
 * header and URL resolution by flag bits. start registers two routes, starts and points the
 * server, and stores the access token and token secret that the OAuth signature uses. Tests that
 * move DomainConfig hosts away are undone by point() in stop.
 */
package com.ixlavik.lingdo.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ralbelia.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * The JSON answer's player_id field fills this bean by name.
     */
    public static class Id {
        public String player_id;
    }

    private final BackendServer server = new BackendServer();

    @Before
    public void start() throws Exception {
        // account/id answers "p" followed by the request's n parameter, so n=7 gives player_id
        // "p7".
        server.route("account/id", r -> new BackendServer.Response(200, "{\"player_id\":\"p" + r.params.get("n") + "\"}"));
        // down always fails with 503 and the message "maintenance".
        server.route("down", r -> new BackendServer.Response(503, "{\"message\":\"maintenance\"}"));
        server.start();
        server.point();
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        store.put("access_token", "tok");
        store.put("token_secret", "tsecret");
    }

    @After
    public void stop() {
        server.point(); // the hosts a test changed go back to this machine
        server.stop();
    }

    /**
     * Sends n=7 as an Integer with the given flags and waits up to 10 s; out[0] holds the success
     * bean, out[1] the ErrorInfo.
     */
    private Object[] request(String method, String path, int flags) throws Exception {
        final Object[] out = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("n", 7);
        HttpClient.request(method, path, params, flags, Id.class, new RequestCallback() {
            public void onSuccess(Object result) {
                out[0] = result;
                done.countDown();
            }

            public void onFail(ErrorInfo error) {
                out[1] = error;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void requestGivesTheBeanTheServerErrorOrTheDefaultError() throws Exception {
        assertEquals("p7", ((Id) request("GET", "account/id", HttpClient.FLAG_OAUTH)[0]).player_id);

        ErrorInfo error = (ErrorInfo) request("POST", "down", 0)[1];
        assertEquals(503, error.code);
        assertEquals("maintenance", error.message);
        // The second recorded request is the POST to down, where the Integer 7 arrived as the
        // string "7".
        assertEquals("7", server.requests.get(1).params.get("n"));

        int closed;
        // Binding port 0 and closing the socket leaves a free port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        DomainConfig.feedUrl = "http://127.0.0.1:" + closed + "/";
        // A refused connection yields ResponseParser's shared DEFAULT_ERROR instance itself.
        assertSame(ResponseParser.DEFAULT_ERROR, request("GET", "account/id", 0)[1]);
    }

    @Test
    public void oauthFlagSignsWithHmacSha1OfTheStoredToken() throws Exception {
        request("GET", "account/id", HttpClient.FLAG_OAUTH);
        Map<String, String> oauth = new TreeMap<>();
        // Pulls each key="value" pair out of the Authorization header and URL-decodes it; the
        // TreeMap keeps the keys sorted, as the signature base needs.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(server.requests.get(0).headers.get("authorization"));
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        // The signature is removed because it is not part of the string it signs.
        String signature = oauth.remove("oauth_signature");
        assertEquals("tok", oauth.get("oauth_token"));
        assertEquals(SettingsStore.getInstance().getConsumerKey(), oauth.get("oauth_consumer_key"));

        // The sorted oauth pairs are joined with '&'; the base string checked here holds only
        // these, not the query parameter n.
        StringBuilder pairs = new StringBuilder();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            pairs.append(pairs.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        // Base string: method, encoded URL and encoded parameter string, joined by '&'.
        String base = "GET&" + URLEncoder.encode(server.baseUrl() + "account/id", "UTF-8") + "&"
                + URLEncoder.encode(pairs.toString(), "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the app secret and the stored token secret joined by '&'.
        mac.init(new SecretKeySpec("cqb_app_secret&tsecret".getBytes("UTF-8"), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), signature);
    }

    @Test
    public void relativePathsResolveByFlags() {
        DomainConfig.feedUrl = "http://feed/";
        DomainConfig.secureUrl = "http://secure/";
        DomainConfig.payUrl = "http://pay/";
        assertEquals("http://feed/a", HttpClient.resolveUrl("a", 0x1101));
        assertEquals("http://secure/a", HttpClient.resolveUrl("a", 0x10));
        assertEquals("http://pay/a", HttpClient.resolveUrl("a", 0x100011));
        assertEquals("https://x/a", HttpClient.resolveUrl("https://x/a", 0x100000));
    }
}
