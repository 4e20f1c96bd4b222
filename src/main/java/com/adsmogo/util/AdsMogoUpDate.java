/*
 * Offers an app update at most once per 24 hours. upDate reads the app id and the current config's
 * Extra from the layout, checks the stored last-shown time and starts an IfUpdate thread. That
 * thread fills update, fetches JSON from getUrl, and calls convertStreamToString and
 * parseUpdateJsonString. A newer version is passed as a message to UpdateHandler, which shows the
 * dialog and stores the time. The fields activity, keyAdMogo, extra and update are shared across
 * these threads, so upDate must run before the others read them.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONObject;

/**
 * 
 * 自动更新类，每天最多提示一次更新，
 * 更新条件下满足app名称一致（传过来的和包名一致），新版本代号大于旧版本代号
 *
 */
public class AdsMogoUpDate {
	static final int UPDATE_DOWN = 1;

	/**
	 * 24 hours in milliseconds, which is 86,400,000.
	 */
	private static int UPDATE_DIALOG_TIME = 1000*60*60*24;
	Update update;
	Activity activity;
	String keyAdMogo;
	Extra extra;
	AdsMogoLayout adsMogoLayout;
	String startDownload;

	public AdsMogoUpDate(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	/**
	 * 判断是否可以更新
	 */
	public void upDate() {
		L.v("AdsMOGO SDK", "udtateing..");
		if (adsMogoLayout == null) {
			return;
		}
		activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		keyAdMogo = adsMogoLayout.configCenter.getAppid();
		extra = adsMogoLayout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra();
		if (TextUtils.isEmpty(this.keyAdMogo) || this.extra == null)
			return;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				this.keyAdMogo, Context.MODE_PRIVATE);
		long upTime = sharedPreferences.getLong("mogo_update_time", 0);
		// This is negative when less than 24 hours have passed since the stored time: a dialog
		// shown 10 hours ago gives 10h - 24h = -14h, and the method returns. A missing time reads
		// as 0, so the first check always passes.
		long timeSpaceUpDate = System.currentTimeMillis()
				- UPDATE_DIALOG_TIME - upTime;
		L.v("AdsMOGO SDK", "update space time is>" + timeSpaceUpDate);
		if (timeSpaceUpDate < 0)
			return;
		if (TextUtils.isEmpty(this.extra.packageName)) {
			L.e("AdsMOGO SDK", "update extra.packageName is null");
			return;
		}
		new Thread(new IfUpdate(this)).start();
	}

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that builds this
	 * object, not to the IfUpdate thread.
	 */
	private Handler updateHandler = new UpdateHandler(this);

	/**
	 * 把输入流转换成字符串
	 * 
	 * @param inputStream
	 *            输入流
	 * @return 读取出错时返回 null
	 */
	final String convertStreamToString(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, which is why IfUpdate strips newlines before
				// comparing the body with "[]".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK",
					"Caught IOException in convertStreamToString()", e);
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				L.e("AdsMOGO SDK",
						"Caught IOException in convertStreamToString()", e);
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * 得到更新请求地址，得到的是一个String类型的地址（随机生成）
	 * 
	 * @return
	 */
	static String getUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		// nextDouble is in [0, 1), so truncating its product with the list size yields an index
		// from 0 to size - 1; with three domains, 0.7 gives 2.1 and index 2.
		int i = (int) (new Random().nextDouble() * AdsMogoRequestDomain
				.getThirdDomains().size());
		urlBuilder.append("http://cfg.");
		urlBuilder.append(AdsMogoRequestDomain.getSecondDomain());
		urlBuilder.append(AdsMogoRequestDomain.getThirdDomains().get(i));

		urlBuilder.append(AdsMogoRequestDomain.urlUpdate);

		return urlBuilder.toString();
	}

	/**
	 * 把异步返回的json字符串转换成Update对象
	 * 
	 * @param json
	 *            json字符串
	 */
	final void parseUpdateJsonString(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			L.v("AdsMOGO SDK", "parseUpdateJsonString");
			// update.versionCode holds the Extra version set by IfUpdate, so an equal server
			// version still goes ahead: with 5 stored, verNum 5 updates and verNum 4 stops.
			if (TextUtils.isEmpty(jsonObject.getString("package"))
					|| this.update.versionCode > jsonObject.getInt("verNum")) {
				L.v("AdsMOGO SDK", "not updata");
			} else {
				update.packageName = jsonObject.getString("package");
				update.versionCode = jsonObject.getInt("verNum");
				update.description = jsonObject.getString("des");
				update.download_url = jsonObject.getString("url");
				update.version = jsonObject.getString("verName");
				update.date = jsonObject.getString("date");
				try {
					this.update.appName = this.activity.getPackageManager()
							.getPackageInfo(this.activity.getPackageName(), 0).applicationInfo
							.loadLabel(this.activity.getPackageManager())
							.toString();
				} catch (PackageManager.NameNotFoundException e) {
					L.e("AdsMOGO SDK", "update err>" + e);
				}
				Message msg = new Message();
				msg.what = UPDATE_DOWN;
				this.updateHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"Caught JSONException in parseUpdateJsonString()", e);
		}
	}
}
