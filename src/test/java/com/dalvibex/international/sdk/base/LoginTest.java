package com.dalvibex.international.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalvibex.international.sdk.SdkTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        server = SdkTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginPageGivesTheGuestUser() throws Exception {
        Activity game = SdkTest.game();
        SdkTest.Recorder recorder = SdkTest.login(game);
        assertTrue(recorder.user.getUid().matches("\\d+"));
        assertEquals(server.uidOf(server.requests().toString().replaceAll(".*sdk/login\\?token=(\\w+).*", "$1")), recorder.user.getUid());
    }
}
