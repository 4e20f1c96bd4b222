package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.CountryCodeHelp;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.PKNameSingleton;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.util.AdsMogoUtilTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;


/** Base of the library tests that use the stand-in server; resets the static state they touch. */
public abstract class WithAdServer extends StandInCase {
	final Locale locale = Locale.getDefault();

	@Before
	public void startServer() throws Exception {
		serve();
	}

	@After
	public void cleanUp() {
		Locale.setDefault(locale);
		PKNameSingleton.getInstance(null).getJarInfoList().clear();
		PKNameSingleton.getInstance(null).getPkNameTable().clear();
		File[] jars = new File(AdsMogoUtilTool.jarFilePath).listFiles();
		for (int i = 0; jars != null && i < jars.length; i++)
			jars[i].delete();
	}

	/** Runs the main looper until done, at most tries x 50 ms. */
	protected static boolean await(int tries, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < tries; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** A layout (express mode) finding in RAM a config without rations that names pkg and version. */
	protected AdsMogoLayout layout(String appid, String pkg, int version) {
		Extra extra = new Extra();
		extra.cycleTime = 30;
		extra.packageName = pkg;
		extra.version = version;
		AdsMogoConfigData data = new AdsMogoConfigData();
		data.setExtra(extra);
		data.setRationList(new ArrayList());
		AdsMogoConfigCenter.ramConfig.put(appid + 1 + CountryCodeHelp.getCountryCode(activity), data);
		return Host.made(new AdsMogoLayout(activity, appid, 1, true));
	}
}
