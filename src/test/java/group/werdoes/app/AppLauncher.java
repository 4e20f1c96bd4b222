package group.werdoes.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Plays the host's part: opens the app as a user would and prints what came of it. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() {
		MainAct act = Robolectric.buildActivity(MainAct.class).create().start().resume().get();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null;) {
			System.out.println("started: " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()) + " data=" + i.getData());
		}
		System.out.println("finishing: " + act.isFinishing());
	}
}
