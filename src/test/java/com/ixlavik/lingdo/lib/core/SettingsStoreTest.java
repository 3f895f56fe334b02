package com.ixlavik.lingdo.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.ixlavik.lingdo.lib.utils.StringCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void readsTheAssetsSettingsFileUnderRunTimeValues() {
        SettingsStore store = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("com.ixlavik.lingdo.channel.BaiduSdk", store.getValue("plugin_sdk_class_name"));
        assertEquals("10", store.getValue("BAIDU_EXCHANGE_RATIO"));
        assertFalse(store.isPeakEnabled());
        assertEquals("", store.getValue("no_such_key"));
        assertNull(store.get("no_such_key"));

        store.put("peak_enabled", "true");
        store.put("debug_channel_id", "77");
        assertTrue(store.isPeakEnabled());
        assertEquals("77", store.getChannelId());
        store.put("peak_enabled", null);
        store.put("debug_channel_id", null);
        assertEquals("1001", store.getChannelId());
    }

    @Test
    public void cipherRoundTripsAndRefusesAnotherKey() {
        String sealed = new StringCipher("k1").encrypt("secret text");
        assertFalse(sealed.contains("secret"));
        assertEquals("secret text", new StringCipher("k1").decrypt(sealed));
        try {
            new StringCipher("k2").decrypt(sealed);
            fail("decrypted under the wrong key");
        } catch (IllegalStateException expected) {
        }
    }
}
