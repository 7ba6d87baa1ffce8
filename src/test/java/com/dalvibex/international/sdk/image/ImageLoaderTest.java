/*
 * Tests the order in which ImageLoader looks for a bitmap: memory cache, then the local file
 * cache, then the network from the SdkTest server. setUp clears the static mInstance by reflection
 * so that each test gets a new loader. Server request counts show when the network was skipped.
 */
package com.dalvibex.international.sdk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalvibex.international.sdk.SdkTest;
import com.dalvibex.international.sdk.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public final SdkTest.Server server = new SdkTest.Server();
    private ImageLoader loader;

    @Before
    public void setUp() throws Exception {
        // Without this reset, one test's memory cache could serve the next test and hide a network
        // or file load.
        SdkTest.setStatic(ImageLoader.class, "mInstance", null);
        loader = ImageLoader.getInstance();
    }

    @Test
    public void firstFromNetworkIntoBothCachesThenFromMemory() {
        String url = server.baseUrl() + "img/logo_left.png";
        final ImageView first = new ImageView(AppUtils.getContext());
        loader.loadImageView(first, url);
        // The first load goes to the network, so the drawable appears only later.
        SdkTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return first.getDrawable() != null;
            }
        });
        Bitmap bitmap = bitmap(first);
        assertEquals(46, bitmap.getWidth());
        // After a network load the same Bitmap object sits in the memory cache, and the disk cache
        // has a copy.
        assertSame(bitmap, loader.getMemoryCache().getBitmapFromMemory(url));
        assertNotNull(loader.getLocalCache().getBitmapFromLocal(url));

        ImageView second = new ImageView(AppUtils.getContext());
        loader.loadImageView(second, url);
        // The second load is answered at once from memory, with no await.
        assertSame(bitmap, bitmap(second));
        // The server saw only one request for the image.
        assertEquals(1, Collections.frequency(server.requests(), "GET /img/logo_left.png"));
    }

    @Test
    public void localFileIsShownAndKeptInMemoryAndEmptyUrlDoesNothing() {
        String url = server.baseUrl() + "img/saved.png";
        // Seeds the disk cache with an 8 x 4 bitmap for this URL before any load.
        loader.getLocalCache().setBitmapToLocal(url, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        ImageView image = new ImageView(AppUtils.getContext());
        loader.loadImageView(image, url);
        // Shown at once from the file with no await, and then kept in memory.
        assertEquals(8, bitmap(image).getWidth());
        assertSame(bitmap(image), loader.getMemoryCache().getBitmapFromMemory(url));

        ImageView empty = new ImageView(AppUtils.getContext());
        // Empty and null URLs leave the view without a drawable.
        loader.loadImageView(empty, "");
        loader.loadImageView(empty, null);
        assertNull(empty.getDrawable());
        // The whole test, file load included, sent nothing to the server.
        assertEquals(Collections.emptyList(), server.requests());
    }

    private static Bitmap bitmap(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
