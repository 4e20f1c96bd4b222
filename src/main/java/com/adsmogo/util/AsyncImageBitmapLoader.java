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
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = loadImageBitmapFromUrl(url);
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
		HttpURLConnection __imageUrlConn = null;
		InputStream __is = null;
		BufferedInputStream __bis = null;
		try {
			URL __imageUrl = new URL(imageUrl);
			__imageUrlConn = (HttpURLConnection) __imageUrl.openConnection();
			__imageUrlConn.connect();
			__is = __imageUrlConn.getInputStream();
			__bis = new BufferedInputStream(__is);
			Bitmap __bm = BitmapFactory
					.decodeStream(new FlushedInputStream(__bis));
			__bis.close();
			__is.close();
			return __bm;
		} catch (Exception __e) {
			L.e("AdsMOGO SDK", "AsyncImageBitmapLoader loader bitmap err", __e);
			throw new RuntimeException(__e);
		} finally {
			if (__imageUrlConn != null)
				__imageUrlConn.disconnect();
		}
	}

	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream paramInputStream) {
			super(paramInputStream);
		}

		public long skip(long paramLong) throws IOException {
			long l1 = paramLong;
			while (l1 > 0L) {
				long l2 = this.in.skip(l1);
				if (l2 == 0L) {
					if (read() < 0) {
						break;
					}
					l2 = 1L;
				}
				l1 -= l2;
			}
			return paramLong - l1;
		}
	}

	public interface ImageBitmapCallback {

		void imageLoaded(Bitmap bitmap);
	}
}
