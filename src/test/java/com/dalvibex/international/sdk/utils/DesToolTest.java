/*
 * Checks DesTool's signing and digest helpers: the sign must equal three MD5 passes with the
 * appKey from the app's wan_config.properties mixed in, and Md5 and SHA must give lowercase hex
 * equal to known digests.
 */
package com.dalvibex.international.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DesToolTest {

    private String appKey;

    @Before
    public void setUp() throws Exception {
        Properties config = new Properties();
        // The path is relative, so the test has to run from the module directory; a missing appKey
        // property leaves appKey null.
        InputStream in = new FileInputStream("src/main/assets/wan_config.properties");
        config.load(in);
        in.close();
        appKey = config.getProperty("appKey");
    }

    @Test
    public void signIsTripleMd5WithTheAppKeyAndDigestsMatchKnownVectors() throws Exception {
        String body = "{\"package_id\":\"1001\",\"client\":\"1\",\"sdk_cache\":\"\"}";
        // The sign is md5(md5(md5(body) + appKey)), with the key appended after the first hex
        // digest.
        assertEquals(md5(md5(md5(body) + appKey)), DesTool.getSign(body));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DesTool.Md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DesTool.Md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DesTool.SHA("abc"));
        assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1", DesTool.SHA("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x pads to 32 hex digits so leading zero
        // bytes are kept.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
