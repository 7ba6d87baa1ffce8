/*
 * Tests the Facebook share flow, in which a web page's bridge call "facebookShare" starts
 * FacebookShareActivity, that activity opens the share dialog for a result, and the outcome is
 * reported back to the page. Each test opens a float WebActivity from a game activity with page()
 * and triggers a share with share(). It then feeds a dialog result through the share screen's
 * shadow and checks the last URL the page's WebView loaded.
 */
package com.dalvibex.international.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.http.Api;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareActivityTest {

    private static final String PAGE = Api.BASE_URL + "page/notice";
    /**
     * The javascript: URL the page's WebView is expected to load last after a successful share.
     */
    private static final String SHARED = "javascript:facebookShareSuccess('')";

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
    }

    @Test
    public void shareResultReachesThePageAndClosesTheShareScreen() {
        WebActivity page = page();
        // A share with an empty url must start nothing; share() below sends the same msg with a
        // real url.
        SdkTest.bridge(page).H5GameMutually("facebookShare", "{\"msg\":\"#win\",\"url\":\"\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        FacebookShareActivity share = share(page);
        ShadowActivity.IntentForResult dialog = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, dialog.intent.getAction());
        // The dialog's link comes from the bridge's "url" field and its quote from "msg".
        assertEquals("http://example.com/win.png", dialog.intent.getStringExtra(ShareDialog.EXTRA_LINK));
        assertEquals("#win", dialog.intent.getStringExtra(ShareDialog.EXTRA_QUOTE));

        // A successful result carrying a post id must reach the page as the SHARED callback and
        // finish the share screen.
        shadowOf(share).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertEquals(SHARED, shadowOf(SdkTest.webView(page)).getLastLoadedUrl());
        assertTrue(share.isFinishing());

        // Cancel path on a fresh page: the share screen still finishes, but the page's last load
        // stays PAGE, so no callback reached it.
        WebActivity other = page();
        FacebookShareActivity cancelled = share(other);
        ShadowActivity.IntentForResult cancelDialog = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(cancelDialog.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(PAGE, shadowOf(SdkTest.webView(other)).getLastLoadedUrl());
    }

    @Test
    public void aSecondShareReachesItsOwnPage() {
        // The first share completes before the second starts, so this checks that the second
        // callback goes to the second page and not to the one the first share came from.
        WebActivity first = page();
        FacebookShareActivity firstShare = share(first);
        ShadowActivity.IntentForResult firstDialog = shadowOf(firstShare).getNextStartedActivityForResult();
        shadowOf(firstShare).receiveResult(firstDialog.intent, Activity.RESULT_OK, new Intent());

        WebActivity second = page();
        FacebookShareActivity secondShare = share(second);
        ShadowActivity.IntentForResult secondDialog = shadowOf(secondShare).getNextStartedActivityForResult();
        shadowOf(secondShare).receiveResult(secondDialog.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SHARED, shadowOf(SdkTest.webView(second)).getLastLoadedUrl());
        assertTrue(secondShare.isFinishing());
    }

    /**
     * Opens PAGE as a float web view from a new game activity and returns the WebActivity that
     * this started.
     */
    private static WebActivity page() {
        Activity game = SdkTest.game();
        WebActivity.openWebFloatView(game, PAGE);
        return SdkTest.openStarted(game);
    }

    /** The share screen that the page's facebookShare started. */
    private static FacebookShareActivity share(WebActivity page) {
        SdkTest.bridge(page).H5GameMutually("facebookShare", "{\"msg\":\"#win\",\"url\":\"http://example.com/win.png\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), started.getComponent().getClassName());
        // The share screen is built from the exact intent the page started, and setup() runs its
        // lifecycle, which is when it starts the dialog read right after.
        return Robolectric.buildActivity(FacebookShareActivity.class, started).setup().get();
    }
}
