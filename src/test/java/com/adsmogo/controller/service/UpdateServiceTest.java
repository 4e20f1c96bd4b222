/*
 * Runs the update service on a link served locally and inspects what it leaves behind. A
 * successful download is saved under the app's external files folder, and an install request for
 * that file is started. A missing file ends the service with no activity started. Both tests go
 * through run().
 */
package com.adsmogo.controller.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adsmogo.WithAdServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends WithAdServer {
	/**
	 * Waiting for the service to stop itself before reading the started activity ensures that an
	 * install request sent after the download is not missed.
	 */
	Intent run(String link) throws Exception {
		UpdateService service = Robolectric.buildService(UpdateService.class,
				new Intent().putExtra("mogo_link", "http://cfg.mediation.example.com/" + link)).create().startCommand(0, 1).get();
		assertTrue(await(200, () -> shadowOf(service).isStoppedBySelf()));
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void downloadsTheLinkThenAsksToInstallIt() throws Exception {
		Intent install = run("werdoes-1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertTrue(file.getPath().startsWith(activity.getExternalFilesDir(null).getPath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/cfg.mediation.example.com/werdoes-1.1.apk").toPath()),
				Files.readAllBytes(file.toPath()));
		// Deleted so the downloaded package does not carry over into other tests.
		file.delete();
	}

	@Test
	public void failedDownloadAsksNothing() throws Exception {
		assertNull(run("missing.apk"));
	}
}
