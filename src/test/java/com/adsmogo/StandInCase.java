package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCoreListener;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.AdServer;

/** A test against the stand-in server, for a host Activity, waiting on the paused main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
	public static final String APPID = "stand-in-app", CFG = "cfg.mediation.example.com/config", WEB = "com.adsmogo.adview.AdsMogoWebView ",
			DOWNLOAD = "com.adsmogo.controller.service.UpdateService ";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Activity activity;
	protected File dir = new File("stubs/data");

	@Before
	public void host() {
		AdServer.requests.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		Host.quiet();
		AdServer.stop();
		AdsMogoConfigCenter.ramConfig.clear();
	}

	/** Starts the stand-in on stubs/data, or on a copy with (path, content) pairs changed (null: removed). */
	protected void serve(String... changes) throws Exception {
		if (changes.length > 0) {
			dir = tmp.newFolder();
			new ProcessBuilder("cp", "-R", "stubs/data/.", dir.getPath()).inheritIO().start().waitFor();
			for (int i = 0; i < changes.length; i += 2)
				put(changes[i], changes[i + 1]);
		}
		AdServer.start(dir);
	}

	protected void put(String path, String content) throws Exception {
		Path p = new File(dir, path).toPath();
		Files.createDirectories(p.getParent());
		Files.deleteIfExists(p);
		if (content != null)
			Files.write(p, content.getBytes("UTF-8"));
	}

	protected AdsMogoLayout layout() {
		AdsMogoLayout l = new AdsMogoLayout(activity, APPID, 1, false);
		activity.setContentView(l);
		return Host.made(l);
	}

	protected static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/data", path)), "UTF-8");
	}

	protected static String config(String rations) throws Exception {
		return new JSONObject(read(CFG)).put("rations", new JSONArray("[" + rations + "]")).toString();
	}

	protected static String ration(int type, String key) {
		return "{\"nid\":\"n" + type + "\",\"type\":" + type + ",\"nname\":\"N\",\"weight\":1,\"priority\":1,\"testmodel\":1,\"key\":" + JSONObject.quote(key) + "}";
	}

	protected static Ration newRation(int type, String key) throws Exception {
		return (Ration) AdsMogoAnalysisJson.parseRationsJson(new JSONArray("[" + ration(type, key) + "]")).get(0);
	}

	/** The next activity (else service) started: its URI, or for ours its class and link. */
	protected String started() {
		Intent i = shadowOf(activity).getNextStartedActivity();
		if (i == null)
			i = shadowOf(activity).getNextStartedService();
		return i == null ? null : i.getComponent() == null ? i.toUri(0)
				: i.getComponent().getClassName() + " " + i.getStringExtra(i.hasExtra("link") ? "link" : "mogo_link");
	}

	/** Idles the main looper until c gives a value other than null or false (10 s at most). */
	protected static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The first request the stand-in got that contains part, or null. */
	protected static String sent(String part) {
		synchronized (AdServer.requests) {
			for (String r : AdServer.requests)
				if (r.contains(part))
					return r;
		}
		return null;
	}

	/** Follows fields by name; null once one is null. */
	protected static Object field(Object o, String... names) throws Exception {
		for (String n : names) {
			if (o == null)
				return null;
			Field f = o.getClass().getDeclaredField(n);
			f.setAccessible(true);
			o = f.get(o);
		}
		return o;
	}

	/** The web view the adapter (or the layout's core's) made for its ad, once made. */
	protected static WebView banner(Object adapter) throws Exception {
		return await(() -> (WebView) field(adapter instanceof AdsMogoLayout ? field(adapter, "adsMogoCore", "nextAdapter") : adapter, "bannerView"));
	}

	/** What the web view was given to show: its HTML, else its URL. */
	protected static String loaded(WebView web) {
		ShadowWebView s = shadowOf(web);
		return s.getLastLoadDataWithBaseURL() == null ? s.getLastLoadedUrl() : s.getLastLoadDataWithBaseURL().data;
	}

	protected static void touch(WebView web) {
		shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Lets the adapter request an ad for a listener that records the answer. */
	protected static Answer handle(AdsMogoAdapter adapter) {
		Answer a = new Answer();
		adapter.adsMogoCoreListener = a;
		adapter.handle();
		return a;
	}

	protected static Object answer(AdsMogoAdapter adapter) throws Exception {
		Answer a = handle(adapter);
		return await(() -> a.got);
	}

	/** What an adapter answered: "fail", or the view it showed. */
	public static class Answer implements AdsMogoCoreListener {
		public volatile Object got;

		public void requestAdSuccess(ViewGroup view, int type) {
			got = view;
		}

		public void requestAdSuccess(ViewGroup view, int type, int width, int height) {
			got = view;
		}

		public void requestAdFail(ViewGroup view) {
			got = "fail";
		}
	}
}
