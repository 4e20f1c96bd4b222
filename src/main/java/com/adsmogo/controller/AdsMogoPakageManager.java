/*
 * Queues ad adapter jar downloads and runs them one after another on a background thread.
 * getAdapterByAdJarInfo resolves the jar file name and adapter class from the platform info by
 * category, skips adapters already marked in the shared name table, and hands new ones to
 * pushAdjar. pushAdjar appends to the shared jar info list and starts a DownLoadQueue when needed.
 * The worker downloads the head entry to a temporary file, renames it, writes a properties file,
 * then removes the entry, repeating until the list is empty. The static isDownloading flag is
 * shared between callers and the worker.
 */
package com.adsmogo.controller;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.adsmogo.model.AdJarInfo;
import com.adsmogo.model.PKNameSingleton;
import com.adsmogo.model.PlatformInfo;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class AdsMogoPakageManager {
	/**
	 * Set when a DownLoadQueue is built and cleared when its list runs empty or storage is not
	 * mounted.
	 */
	static boolean isDownloading = false;

	public AdsMogoPakageManager() {
	}

	private boolean checkJarFileEnable(Context context, String filePath, String pkName) {
		boolean isEnable = false;
		try {
			File jarFile = new File(filePath);
			if (jarFile != null && jarFile.exists()) {
				isEnable = true;
			}
		} catch (Exception e) {
		}
		L.d("download jar file enable:" + isEnable);
		return isEnable;
	}

	/**
	 * downLoad The file.
	 * 
	 */
	final void downloadFile(Context context, AdJarInfo jarInfo) {
		String jarPath = AdsMogoUtilTool.jarFilePath;
		try {
			File jarDir = new File(jarPath);
			if (!jarDir.exists())
				jarDir.mkdirs();// create directories
			String downloadUrl = jarInfo.updateUrl;
			L.d("jar downloadUrl",jarInfo.id + "/" +downloadUrl);
			// Any URL not ending in ".jar" is rejected before a connection is opened, and nothing
			// is written.
			if (!downloadUrl.endsWith(".jar")) {
				Log.e("AdsMOGO SDK",
						"downloadFile err--> source file is not a downloadable file");
				return;
			}
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			InputStream is = connection.getInputStream();
			// jarFilePath is joined to the name without a separator, so it must already end with
			// one.
			File tmpFile = new File(jarPath + jarInfo.jarFileName + ".tmp");
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			RandomAccessFile oSavedFile = new RandomAccessFile(tmpFile, "rw");
			try {
				oSavedFile.setLength(0);
				FileChannel channel = oSavedFile.getChannel();
				// Each chunk read is written through a memory-mapped region of the temporary file.
				byte[] b = new byte[1024];
				int j = 0, offset = 0;
				while ((j = is.read(b)) > 0) {
					// Mapping a region past the current end grows the file: chunks of 1024, 1024
					// and 300 bytes map at 0, 1024 and 2048, giving 2348 bytes.
					java.nio.MappedByteBuffer mappedByteBuffer = channel.map(
							FileChannel.MapMode.READ_WRITE, offset, j);

					mappedByteBuffer.put(b, 0, j);
					offset += j;// in the accumulated file read location
				}
			} finally {
				oSavedFile.close();
				is.close();
			}
			File downloaded = new File(jarPath + jarInfo.jarFileName + ".tmp");
			if (downloaded != null && downloaded.exists()) {
				// The final name appears only after every chunk was written, since exceptions
				// during the copy go to the catch before this rename.
				downloaded.renameTo(new File(downloaded.getParent() + "/"
						+ jarInfo.jarFileName));
			}

			// When the jar exists, a .properties file beside it records the network version and
			// ability. Otherwise an old one is marked for deletion at VM exit.
			if (checkJarFileEnable(context, jarPath + jarInfo.jarFileName,
					jarInfo.adapterClass)) {
				File propertiesFile = new File(jarPath + jarInfo.jarFileName
						+ ".properties");
				Properties prop = new Properties();
				prop.setProperty("Version", "" + jarInfo.netVer);
				prop.setProperty("Ability", "" + jarInfo.ability);
				FileOutputStream out = new FileOutputStream(propertiesFile);
				prop.store(out, "");
				out.close();
			} else {
				File propertiesFile = new File(jarPath + jarInfo.jarFileName
						+ ".properties");
				if (propertiesFile != null && propertiesFile.exists())
					propertiesFile.deleteOnExit();
			}
		} catch (MalformedURLException e) {
			L.e("AdsMOGO SDK", "downloadFile err-->", e);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "downloadFile err-->", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static void getAdapterByAdJarInfo(Context context, AdJarInfo jarInfo) {
		// These stay empty when category is neither 0 nor 1.
		String id = "";
		String jarFileName = "";
		String adapterClass = "";

		PKNameSingleton pkNameSingleton = PKNameSingleton.getInstance(null);
		if (pkNameSingleton == null) {
			L.w("AdsMOGO SDK",
					"getAdapterByAdJarInfo PKNameSingleton is null");
		} else {
			Hashtable pkNameTable = pkNameSingleton.getPkNameTable();
			if (pkNameTable == null) {
				L.w("AdsMOGO SDK",
						"getAdapterByAdJarInfo PkNameTable is null");
			} else {

				// The check and the put happen under one lock, so concurrent calls for the same
				// adapter cannot both queue it.
				synchronized (pkNameTable) {
					PlatformInfo pi = AdsMogoUtilTool.getPlatformInfo(jarInfo.id);
					if (jarInfo.category == 0) {
						id = pi.sdkAdapterClass;
						jarFileName = pi.sdkJarFileName;
						adapterClass = pi.sdkAdapterClass;
					} else if (jarInfo.category == 1) {
						id = pi.apiAdapterClass;
						jarFileName = pi.apiJarFileName;
						adapterClass = pi.apiAdapterClass;
					}

					jarInfo.jarFileName = jarFileName;
					jarInfo.adapterClass = adapterClass;
					CharSequence classname = (CharSequence) pkNameTable.get(id);
					if (!TextUtils.isEmpty(classname)) {
						L.d("AdsMOGO SDK",
								"getAdapterByAdJarInfo The files have been downloaded");
						return;
					} else {
						// Marks the adapter before queueing, so later calls return early even
						// while its download is still pending.
						pkNameTable.put(id, id);
					}
					// Runs while holding the table lock, so locks are taken in the order table,
					// then jar info list.
					pushAdjar(context, jarInfo);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void pushAdjar(Context context, AdJarInfo jarInfo) {
		PKNameSingleton pkNameSingleton = PKNameSingleton.getInstance(null);
		if (pkNameSingleton == null) {
			L.w("AdsMOGO SDK", "pushAdjar PKNameSingleton is null");
		} else {
			ArrayList jarInfoList = pkNameSingleton.getJarInfoList();
			if (jarInfoList == null) {
				L.w("AdsMOGO SDK", "pushAdjar jarInfoList is null");
			} else {
				synchronized (jarInfoList) {
					jarInfoList.add(jarInfo);
					// Starts a worker when the list was empty before this add (size now 1) or no
					// worker is running. With two entries already queued and isDownloading true,
					// none is started.
					if (jarInfoList.size() - 1 <= 0 || !isDownloading) {
						startDownload(context);
					}
				}
			}
		}
	}

	private static void startDownload(Context context) {
		DownLoadQueue downLoad = new AdsMogoPakageManager().new DownLoadQueue(context);
		downLoad.start();
	}

	class DownLoadQueue extends Thread {
		private Context context;

		public DownLoadQueue(Context context) {
			// Set on the calling thread before start, so pushAdjar calls made right afterwards
			// already see a running worker.
			isDownloading = true;
			this.context = context;
		}

		public void run() {
			// Without mounted external storage the worker stops, and queued entries stay in the
			// list until the next start.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				L.w("AdsMOGO SDK", "DownLoadQueue SDCard not exist");
				isDownloading = false;
			} else {
				PKNameSingleton pkNameSingleton = PKNameSingleton.getInstance(null);
				if (pkNameSingleton == null) {
					L.w("AdsMOGO SDK",
							"DownLoadQueue PKNameSingleton is null");
				} else {
					ArrayList jarInfoList = pkNameSingleton.getJarInfoList();
					if (jarInfoList == null) {
						L.w("AdsMOGO SDK",
								"DownLoadQueue jarInfoList is null");
					} else {
						while (true) {
							AdJarInfo jarInfo;
							synchronized (jarInfoList) {
								if (jarInfoList.size() <= 0) {
									isDownloading = false;
									break;
								}
								// The head is only read here and removed after its download.
								// pushAdjar therefore sees a non-empty list meanwhile, and the
								// lock is not held during network work.
								jarInfo = (AdJarInfo) jarInfoList.get(0);
							}
							// Failures are logged inside downloadFile, so the loop still moves on
							// to the next entry.
							downloadFile(context, jarInfo);
							synchronized (jarInfoList) {
								jarInfoList.remove(0);
							}
						}
					}
				}
			}
		}
	}
}
