/*
 * Checks how offered adapter jars reach external storage. A newer version offered through the
 * layout's config is saved as casee_api.jar, with a properties file that records its version and
 * ability, and no .tmp file is left behind. An offer whose URL carries a query after .jar empties
 * the queue without writing a jar. With storage removed, two identical offers leave one queued
 * entry, and a later offer made with storage mounted downloads it. The queue and the package-name
 * table both come from PKNameSingleton and are shared with the code under test.
 */
package com.adsmogo.controller.adsplatformupdate;

import static org.junit.Assert.*;

import android.os.Environment;

import com.adsmogo.WithAdServer;
import com.adsmogo.controller.AdsMogoPakageManager;
import com.adsmogo.model.AdJarInfo;
import com.adsmogo.model.PKNameSingleton;
import com.adsmogo.util.AdsMogoUtilTool;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsJarCheckTest extends WithAdServer {
	static final String URL = "http://cfg.mediation.example.com/jars/casee_api_101.jar";
	/**
	 * The saved name drops the _101 of the offered file name.
	 */
	final File jar = new File(AdsMogoUtilTool.jarFilePath + "casee_api.jar");
	/**
	 * The properties file sits beside the jar, with ".properties" appended to the jar's whole
	 * path.
	 */
	final File props = new File(jar + ".properties");
	/**
	 * The list the download code queues into; the waits below read it becoming empty.
	 */
	final ArrayList queue = PKNameSingleton.getInstance(null).getJarInfoList();

	@Test
	public void newerOfferedAdapterIsDownloadedWithItsProperties() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		layout("jars", null, 0);
		// The download counts as done only when both hold: the properties file exists and the
		// queue is empty.
		assertTrue(await(200, () -> props.exists() && queue.isEmpty()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/cfg.mediation.example.com/jars/casee_api_101.jar").toPath()),
				Files.readAllBytes(jar.toPath()));
		// No .tmp file may remain next to the finished jar.
		assertFalse(new File(jar + ".tmp").exists());
		Properties p = new Properties();
		p.load(new FileInputStream(props));
		assertEquals("101", p.getProperty("Version"));
		assertEquals("3", p.getProperty("Ability"));
		// Adwo's offered 100 is the versionCode in use
		assertFalse(PKNameSingleton.getInstance(null).getPkNameTable().containsKey("com.adsmogo.adapters.api.AdwoApiAdapter"));
	}

	@Test
	public void refusesNonJarUrlsQueuesOnceAndNeedsExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The query after .jar makes this an offer the code drops: the queue empties and yet no
		// jar appears.
		AdsMogoPakageManager.getAdapterByAdJarInfo(activity, info(URL + "?v=1"));
		assertTrue(await(200, () -> queue.isEmpty()));
		assertFalse(jar.exists());

		// Cleared before each new offer, so that entries left by the earlier offer have no bearing
		// on it.
		PKNameSingleton.getInstance(null).getPkNameTable().clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AdsMogoPakageManager.getAdapterByAdJarInfo(activity, info(URL));
		// The same offer made twice must still leave a single queue entry.
		AdsMogoPakageManager.getAdapterByAdJarInfo(activity, info(URL));
		// A fixed sleep rather than a wait, because the expected outcome is that nothing gets
		// downloaded.
		Thread.sleep(500);
		assertEquals(1, queue.size());
		assertFalse(jar.exists());
		// the next offer, with the storage back, downloads the queue
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PKNameSingleton.getInstance(null).getPkNameTable().clear();
		AdsMogoPakageManager.getAdapterByAdJarInfo(activity, info(URL));
		assertTrue(await(200, () -> queue.isEmpty() && jar.exists()));
	}

	/**
	 * Builds an offer for adapter id 25 in category 1 at version 101, the number the properties
	 * file must record as Version.
	 */
	static AdJarInfo info(String url) {
		AdJarInfo info = new AdJarInfo();
		info.id = 25;
		info.category = 1;
		info.netVer = 101;
		info.updateUrl = url;
		return info;
	}
}
