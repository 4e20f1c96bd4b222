/*
 * Downloads the file named by the "mogo_link" extra into the app's external Downloads directory on
 * a background thread, then opens it with the package-installer intent. Each start gets its own
 * thread and calls stopSelf with its own startId, so a download that finishes early does not stop
 * the service while a later start is still running.
 */
package com.adsmogo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.adsmogo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the "mogo_link" extra to external storage, then asks to install it.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or an empty link ends this start at once, and START_NOT_STICKY means it is
		// not redelivered.
		final String link = intent == null ? null : intent.getStringExtra("mogo_link");
		if (TextUtils.isEmpty(link)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// onStartCommand runs on the main thread, so the network and file work moves to a new
		// thread.
		new Thread() {
			public void run() {
				download(link);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	final void download(String link) {
		String name = Uri.parse(link).getLastPathSegment();
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				TextUtils.isEmpty(name) ? "download.apk" : name);
		try {
			InputStream in = new URL(link).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and the loop copies in chunks of up to
			// 4096 bytes.
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			out.close();
			in.close();
			L.d("AdsMOGO SDK", "downloaded " + link + " to " + file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// A Service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure is logged, and no install prompt is shown.
			L.e("AdsMOGO SDK", "download err " + link, e);
		}
	}
}
