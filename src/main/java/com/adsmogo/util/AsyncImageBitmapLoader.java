/*
 * Loads bitmaps by URL with a soft-reference cache. A live cached entry is returned at once;
 * otherwise a download is queued on a five-thread pool and loadBitmap returns null. The decoded
 * bitmap is later cached and delivered to the callback through a Handler bound to the thread that
 * created the loader.
 */
package com.adsmogo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageBitmapLoader {

	public Map imageCacheBitmap = Collections.synchronizedMap(new HashMap());

	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	final Handler handler = new Handler();

	public Bitmap loadBitmap(final String url, final ImageBitmapCallback imageCallback) {
		if (this.imageCacheBitmap.containsKey(url)) {
			SoftReference softReference = (SoftReference) this.imageCacheBitmap.get(url);
			if (softReference.get() != null) {
				return (Bitmap) softReference.get();
			}
		} else {
			this.imageCacheBitmap.remove(url);
		}
		// Each miss queues its own task, so two calls for the same uncached URL both download it.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = loadImageBitmapFromUrl(url);
				// A decode that yields no bitmap ends the task quietly. A network or decode
				// exception is rethrown inside the task, so neither case reaches the callback.
				if ((bitmap == null) || (bitmap.isRecycled())) {
					return;
				}
				imageCacheBitmap.put(url, new SoftReference(bitmap));
				handler.post(new Runnable() {
					public void run() {
						if (bitmap == null || bitmap.isRecycled()) {
							return;
						} else {
							L.i("AdsMOGO SDK", "loadBitmap bitmap success");
							imageCallback.imageLoaded(bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	protected Bitmap loadImageBitmapFromUrl(String imageUrl) {
		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			is = connection.getInputStream();
			bis = new BufferedInputStream(is);
			Bitmap bitmap = BitmapFactory
					.decodeStream(new FlushedInputStream(bis));
			bis.close();
			is.close();
			return bitmap;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AsyncImageBitmapLoader loader bitmap err", e);
			throw new RuntimeException(e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream in) {
			super(in);
		}

		/**
		 * The wrapped stream's skip may return 0 before the end, so reading one byte tells the end
		 * of the stream (stop) from a stalled skip (count one byte). For skip(10) with skips of 4
		 * then 0, one read makes 5 skipped and the loop asks for the remaining 5.
		 */
		public long skip(long n) throws IOException {
			long remaining = n;
			while (remaining > 0L) {
				long skipped = this.in.skip(remaining);
				if (skipped == 0L) {
					if (read() < 0) {
						break;
					}
					skipped = 1L;
				}
				remaining -= skipped;
			}
			return n - remaining;
		}
	}

	public interface ImageBitmapCallback {

		void imageLoaded(Bitmap bitmap);
	}
}
