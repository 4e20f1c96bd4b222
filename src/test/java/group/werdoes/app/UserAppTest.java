/*
 * Checks that the application object comes from the manifest and is the one UserApp.getInstance()
 * returns. It also checks that the package checks finish an activity when the application or main
 * activity class is subclassed from another package, before any data folder is written.
 * MainActTest's helper clears the data folder around each test.
 */
package group.werdoes.app;

import static org.junit.Assert.*;

import android.app.Activity;

import group.werdoes.ads.ForeignMainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {
	@Before
	@After
	public void removeDataFolder() {
		MainActTest.delete(MainActTest.DATA);
	}

	@Test
	public void createdFromTheManifestAndAnswersGetInstance() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
		assertSame(RuntimeEnvironment.getApplication(), UserApp.getInstance());
	}

	@Test
	public void packageChecksFinishCodeFromAnotherPackage() {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		// A subclass declared in another package is handed a plain activity, and its check must
		// finish that activity.
		new group.werdoes.ads.ForeignApp().onActivityAttached(host);
		assertTrue(host.isFinishing());

		ForeignMainAct act = Robolectric.buildActivity(ForeignMainAct.class).create().get();
		assertTrue(act.isFinishing());
		// The subclassed main activity finishes without creating the data folder.
		assertFalse(MainActTest.DATA.exists());
	}
}
