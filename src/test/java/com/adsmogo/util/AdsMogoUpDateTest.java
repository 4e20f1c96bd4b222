/*
 * Checks the dialog that offers a newer version of the running app. With the running package and a
 * third layout() argument of 2, one dialog appears with an English title and a message built from
 * version, release date and notes. Its positive button then starts the update service with the
 * download link and shows a "Downloading" toast. An argument of 1, or another package, brings no
 * dialog. The Chinese locale gives a Chinese title, and a repeat offer shows no second dialog.
 */
package com.adsmogo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.adsmogo.WithAdServer;
import com.adsmogo.controller.service.UpdateService;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsMogoUpDateTest extends WithAdServer {
	static final String PKG = "group.werdoes.app.nes22";

	/**
	 * Waits until at least want dialogs have been shown or the tries run out, then returns the
	 * real count, so a test can assert that fewer appeared than it waited for.
	 */
	static int dialogs(int want, int tries) throws Exception {
		await(tries, () -> ShadowDialog.getShownDialogs().size() >= want);
		return ShadowDialog.getShownDialogs().size();
	}

	@Test
	public void newerVersionOfThisAppIsOfferedAndUpdateNowStartsTheDownload() throws Exception {
		layout("upapp", PKG, 2);
		assertEquals(1, dialogs(1, 200));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Version", shadowOf(dialog).getTitle());
		assertEquals("Version:1.1\nRelease Date:2026-12-01\n\nFaster levels", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, and idling it runs that work before the
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://cfg.mediation.example.com/werdoes-1.1.apk", service.getStringExtra("mogo_link"));
		assertEquals("Downloading", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chineseForCnOnceADayAndNothingForSameVersionOrOtherPackage() throws Exception {
		layout("same", PKG, 1);
		layout("other", "com.example.other", 2);
		// Both layouts above are counted here: zero dialogs after the short wait covers the
		// same-version case and the other-package case together.
		assertEquals(0, dialogs(1, 40));
		// Set before the next layout, so that the dialog it brings uses the Chinese texts.
		Locale.setDefault(Locale.CHINA);
		layout("cnapp", PKG, 2);
		assertEquals(1, dialogs(1, 200));
		assertEquals("发现新版本应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		layout("cnapp", PKG, 2);
		// Waiting for a second dialog and still finding only one shows that the repeat offer was
		// not shown.
		assertEquals(1, dialogs(2, 40));
	}
}
