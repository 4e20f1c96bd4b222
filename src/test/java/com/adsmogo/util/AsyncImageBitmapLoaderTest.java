/*
 * Checks the image loader's threading and cache. The first call returns null and fetches in the
 * background, and the callback then runs on the main thread with the decoded bitmap. A second call
 * for the same URL returns that same bitmap at once.
 */
package com.adsmogo.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Looper;

import com.adsmogo.WithAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageBitmapLoaderTest extends WithAdServer {
	@Test
	public void loadsOffTheMainThreadCallsBackOnItAndAnswersFromCacheNextTime() throws Exception {
		final Thread[] threads = new Thread[2];
		final Bitmap[] got = new Bitmap[1];
		// The override records which thread runs the fetch, while the callback records its own
		// thread and the result.
		AsyncImageBitmapLoader loader = new AsyncImageBitmapLoader() {
			protected Bitmap loadImageBitmapFromUrl(String url) {
				threads[0] = Thread.currentThread();
				return super.loadImageBitmapFromUrl(url);
			}
		};
		AsyncImageBitmapLoader.ImageBitmapCallback callback = bitmap -> {
			threads[1] = Thread.currentThread();
			got[0] = bitmap;
		};
		String url = "http://wap.casee.cn/logo.png";
		assertNull(loader.loadBitmap(url, callback));
		assertTrue(await(200, () -> got[0] != null));
		assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);
		// A width of 320 ties the bitmap to the image served for this URL.
		assertEquals(320, got[0].getWidth());
		// assertSame, not assertEquals: the second call must hand back the cached object itself.
		assertSame(got[0], loader.loadBitmap(url, callback));
	}
}
