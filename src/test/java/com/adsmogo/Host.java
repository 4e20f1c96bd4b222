package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.CountryCodeHelp;
import com.adsmogo.util.FileReadWrite;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The test's side of a host app: makes layouts as a host Activity does and waits for their work. */
public class Host {
	/** The app id whose offline config is assets/APPID.config. */
	public static final String APPID = "5e1f0b7c3a9d4e28b6c0f4a2d8e1b3c7";

	/** A shown host Activity's layout; a config not null is first kept as the one last received (ROM file). */
	public static AdsMogoLayout layout(String appid, int adType, boolean express, String config) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		if (config != null)
			FileReadWrite.writeConfigRomSource(act, appid, adType + "", CountryCodeHelp.getCountryCode(act), config);
		AdsMogoLayout layout = new AdsMogoLayout(act, appid, adType, express);
		act.setContentView(layout);
		return made(layout);
	}

	/** Once the window has laid the view out, a finger is put down and lifted at (x, y) given as parts of its size. */
	public static void tap(View view, float x, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		x *= view.getWidth();
		y *= view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static final List<AdsMogoLayout> made = new ArrayList<AdsMogoLayout>();

	public static AdsMogoLayout made(AdsMogoLayout layout) {
		made.add(layout);
		return layout;
	}

	/** Ends the background work of the layouts made (dropping delayed tasks), so none reaches a later test. */
	public static void quiet() throws InterruptedException {
		for (AdsMogoLayout l : made) {
			((ScheduledThreadPoolExecutor) l.scheduler).setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			l.scheduler.shutdown();
			l.scheduler.awaitTermination(10, TimeUnit.SECONDS);
		}
		made.clear();
	}

	/** Runs the main looper until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		StandInCase.await(condition::getAsBoolean);
	}

	/** nids of the counts of one kind ("imp", "clk") the server did not take, sorted, comma-joined. */
	public static String counted(String kind) {
		TreeSet nids = new TreeSet();
		Pattern p = Pattern.compile("kind=" + kind + "&.*&nid=([^&]*)&");
		for (String url : RuntimeEnvironment.getApplication().getSharedPreferences("adsmogo_offline_count", 0)
				.getAll().keySet()) {
			Matcher m = p.matcher(url);
			if (m.find())
				nids.add(m.group(1));
		}
		return TextUtils.join(",", nids);
	}

	/**
	 * A config as the server sends it (adf 0: no ad-first platform); each ration
	 * "type:key:priority:weight" gets nid n1, n2, ...
	 */
	public static String conf(int cycleTime, int improveClick, int adf, String... rations) {
		StringBuilder sb = new StringBuilder("{\"extra\":{\"cycle_time\":" + cycleTime + ",\"location_on\":0,"
				+ "\"transition\":0,\"improve_click\":" + improveClick + ",\"adf\":" + adf
				+ ",\"background_color_rgb\":{\"red\":1,\"green\":2,\"blue\":3,\"alpha\":1},"
				+ "\"text_color_rgb\":{\"red\":4,\"green\":5,\"blue\":6,\"alpha\":1}},\"rations\":[");
		for (int i = 0; i < rations.length; i++) {
			String[] r = rations[i].split(":", -1);
			sb.append(i > 0 ? "," : "").append("{\"nid\":\"n" + (i + 1) + "\",\"type\":" + r[0] + ",\"nname\":\"r"
					+ i + "\",\"key\":\"" + r[1] + "\",\"priority\":" + r[2] + ",\"weight\":" + r[3] + ",\"testmodel\":0}");
		}
		return sb.append("]}").toString();
	}

	/** A scheduler on which any delay has passed: runs each scheduled task at once and keeps it. */
	public static class Now extends ScheduledThreadPoolExecutor {
		public final List<Runnable> scheduled = new ArrayList<Runnable>();

		public Now() {
			super(1);
		}

		@Override
		public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
			scheduled.add(task);
			task.run();
			return super.schedule(new Runnable() {
				public void run() {
				}
			}, 0, unit);
		}
	}
}
