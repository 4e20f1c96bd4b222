/*
 * Tests the main activity's launch flow. On the first run it stores default emulator preferences,
 * leaves game.nes and no game.zip in its data folder, and starts a view intent on that ROM with a
 * hint toast, then finishes on the next resume. Other tests cover two matching ROMs starting
 * nothing, the hint depending on the launch count and an online limit, a quit dialog on the back
 * key, and the options menu. The external data folder is wiped around each test so that files do
 * not pass between tests.
 */
package group.werdoes.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.androidemu.nes.EmulatorSettings;
import com.umeng.analytics.MobclickAgent;

import group.werdoes.app.nes22.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
	/**
	 * Root of the folder the activity writes under; each package gets its own subfolder inside it.
	 */
	static final File DATA = new File("/sdcard/group.werdoes");

	/**
	 * Deletes a file tree depth-first; listFiles() returns null for a plain file or a missing
	 * path, which ends the recursion there.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/**
	 * Runs both before and after each test, so a failed test cannot leave files behind for the
	 * next one.
	 */
	@Before
	@After
	public void removeDataFolder() {
		delete(DATA);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void onlineParam(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	static ActivityController<MainAct> open() {
		return Robolectric.buildActivity(MainAct.class).create().start().resume();
	}

	@Test
	public void firstRunStoresDefaultsExtractsTheGameAndHandsItToTheEmulator() {
		ActivityController<MainAct> controller = open();
		MainAct act = controller.get();
		SharedPreferences prefs = prefs();
		assertFalse(prefs.getBoolean("firstRun", true));
		assertEquals("landscape", prefs.getString("orientation", null));
		assertEquals("bottom_bottom", prefs.getString("vkeypadLayout", null));
		assertFalse(prefs.getBoolean("disableExtraButtons", true));
		assertTrue(prefs.getBoolean("inBetweenPress", false));

		// dataDir is the folder the game lands in, and after setup only game.nes remains there,
		// not the zip.
		File dir = new File(act.dataDir);
		assertTrue(new File(dir, "game.nes").isFile());
		assertFalse(new File(dir, "game.zip").exists());

		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(new File(dir, "game.nes").getAbsolutePath(), started.getData().getPath());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint), ShadowToast.getTextOfLatestToast());

		// Coming back after the emulator was started finishes the activity and marks the
		// application as exited.
		controller.pause().resume();
		assertTrue(act.isFinishing());
		assertTrue(UserApp.getInstance().exited);
	}

	@Test
	public void twoMatchingRomsPickNone() throws Exception {
		// With first run marked done and two ROM files in the package folder, nothing is started
		// and the activity stays open.
		prefs().edit().putBoolean("firstRun", false).commit();
		File dir = new File(DATA, RuntimeEnvironment.getApplication().getPackageName());
		dir.mkdirs();
		new File(dir, "a.nes").createNewFile();
		new File(dir, "b.nes").createNewFile();
		MainAct act = open().get();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
	}

	@Test
	public void hintShowsOnlyWhileLaunchCountIsWithinShowHintCount() {
		// With no online limit set, a stored count of 5 still gets the hint and a count of 6 does
		// not.
		prefs().edit().putInt("StartCount", 5).commit();
		open();
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.hint)));

		ShadowToast.reset();
		prefs().edit().putInt("StartCount", 6).commit();
		open();
		assertEquals(0, ShadowToast.shownToastCount());

		prefs().edit().putInt("StartCount", 2).commit();
		// A non-numeric ShowHintCount gives no hint even at this low count, while the limit 9
		// brings the hint back.
		onlineParam("ShowHintCount", "two");
		open();
		assertEquals(0, ShadowToast.shownToastCount());
		onlineParam("ShowHintCount", "9");
		open();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void backKeyAsksToQuitAndYesFinishes() {
		MainAct act = open().get();
		// Key-down alone opens nothing; the dialog comes only on key-up.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(act.getString(R.string.quit), shadow.getTitle().toString());
		assertEquals(act.getString(R.string.quit_hint), shadow.getMessage().toString());
		assertEquals(act.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(act.getString(R.string.no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertFalse(act.isFinishing());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's result is posted to the main looper, and idling the looper runs it before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertTrue(UserApp.getInstance().exited);
	}

	@Test
	public void menuOpensSettingsAndCloses() {
		MainAct act = open().get();
		// Takes the emulator's launch intent off the queue, so the next read sees only what the
		// menu starts.
		shadowOf(act).getNextStartedActivity();
		Menu menu = new RoboMenu(act);
		// The activity fills a detached menu, and its items are then looked up by resource id.
		assertTrue(act.onCreateOptionsMenu(menu));

		assertTrue(act.onOptionsItemSelected(menu.findItem(R.id.menu_settings)));
		assertEquals(EmulatorSettings.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertFalse(act.isFinishing());

		assertTrue(act.onOptionsItemSelected(menu.findItem(R.id.menu_close)));
		assertTrue(act.isFinishing());
	}
}
