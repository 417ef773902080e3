/*
 * Unit tests of WorldRechargeAPI's request building, with no server involved. An unknown endpoint
 * name is refused, and a known one gets a URL ending in its .php name plus signed request data.
 * Login is the exception, carrying a source field but no auth fields.
 */
package com.tortania.androidlab.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WorldRechargeAPITest {

    @Test
    public void refusesAnEndpointOutsideItsList() throws Exception {
        WorldRechargeAPI api = new WorldRechargeAPI("key", "secret");
        // Refusal comes back as false rather than an exception, and no URL is set afterwards.
        assertFalse(api.createEndPoint("dropAllTables"));
        assertNull(api.getEndpointURL());
    }

    @Test
    public void signsEveryEndpointButLogin() throws Exception {
        WorldRechargeAPI api = new WorldRechargeAPI("key", "secret");
        // The arguments after the endpoint name are read as key and value pairs, here one
        // beneficiary entry.
        assertTrue(api.createEndPoint("myWallet", "beneficiary", "9876543210"));
        assertTrue(api.getEndpointURL().endsWith("/myWallet.php"));
        Map<String, String> data = api.getData();
        assertEquals("9876543210", data.get("beneficiary"));
        assertEquals("key", data.get("authKey"));
        String ts = data.get("timeOfRequest");
        // The signature is the MD5 of the secret, the request's own timestamp and a fixed suffix.
        // The test therefore takes the timestamp from the data instead of the clock. 32 is the
        // length of a 128-bit MD5 written in hex.
        assertEquals(WorldRechargeAPI.md5("secret" + ts + "WRPROV1"), data.get("authSecretKey"));
        assertEquals(32, data.get("authSecretKey").length());

        // Built without a key and secret, a login request must not carry authKey or authSecretKey.
        WorldRechargeAPI login = new WorldRechargeAPI();
        assertTrue(login.createEndPoint("login", "username", "u"));
        Map<String, String> loginData = login.getData();
        assertFalse(loginData.containsKey("authKey"));
        assertFalse(loginData.containsKey("authSecretKey"));
        assertEquals("android", loginData.get("source"));
    }
}
