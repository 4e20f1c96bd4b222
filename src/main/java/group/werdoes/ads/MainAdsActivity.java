/*
 * Extends the emulator's main activity so that each launch counts starts, records a first-run date
 * and reads ad thresholds from Umeng online parameters, then sets showAds once a day or launch
 * threshold is passed. The launch count and install date persist in default shared preferences.
 * The fields are public and filled during onCreate, so subclasses read them after calling
 * super.onCreate.
 */
package group.werdoes.ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.androidemu.nes.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainAdsActivity extends MainActivity
{
	public int startCount = 0;
	public int adsRate = 5;
	public String installDate = "";
	public int activeDate = 0;
	public int activeCount = 0;
	public int activePoint = 1;
	
	public boolean showAds = false;
	public boolean activated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// startCount keeps the value stored before this launch while startCount + 1 is saved, e.g.
		// stored 4 gives startCount 4 and writes 5, so the first launch sees 0.
		startCount = preferences.getInt("StartCount", 0);
		activated = preferences.getBoolean("Activated", false);
		installDate = preferences.getString("InstallDate", "");
		
		SharedPreferences.Editor editor;
		editor = preferences.edit();
		editor.putInt("StartCount", startCount + 1);
		editor.commit();
		
		Date iDate = null;
		Date cDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		// An empty stored date means first run, so today is saved as the install date; an
		// unparsable date falls back to today without being rewritten.
		if(installDate != null && !installDate.equals(""))
		{
			try {
				iDate = sdf.parse(installDate);
			} catch (ParseException e) {
				iDate = new Date();
				e.printStackTrace();
			}
		}
		else
		{
			iDate = new Date();
			editor.putString("InstallDate", sdf.format(iDate));
			editor.commit();
		}
		
		// A remote value that is empty or "0" keeps the default of 5.
		String adsRateStr = MobclickAgent.getConfigParams(this, "ShowAdsRate");
		if(!adsRateStr.equals("") && !adsRateStr.equals("0")) 
		{
			try {
				adsRate = Integer.valueOf(adsRateStr);
			} catch (NumberFormatException e) {
				adsRate = 5;
			}
		}
		
		String activePointStr = MobclickAgent.getConfigParams(this, "ActivePoint");
		if(!activePointStr.equals("") && !activePointStr.equals("0")) 
		{
			try {
				activePoint = Integer.valueOf(activePointStr);
			} catch (NumberFormatException e) {
			}
		}
		
		String activeDateStr = MobclickAgent.getConfigParams(this, "ActiveDate");
		if(!activeDateStr.equals("") && !activeDateStr.equals("0")) 
		{
			try {
				activeDate = Integer.valueOf(activeDateStr);
			} catch (NumberFormatException e) {
				activeDate = 0;
			}
		}
		
		// Whole days since install, truncated, e.g. 36 hours gives 1.
		int days =  (int) ((cDate.getTime() - iDate.getTime()) / (1000 * 3600 * 24));
		
		// With ActiveDate 7, ads turn on from day 8 unless Activated is set; a value of 0 skips
		// this check.
		if(activeDate > 0 &&  days > activeDate && !activated) showAds = true;
		
		String activeCountStr = MobclickAgent.getConfigParams(this, "ActiveCount");
		if(!activeCountStr.equals("") && !activeCountStr.equals("0")) 
		{
			try {
				activeCount = Integer.valueOf(activeCountStr);
			} catch (NumberFormatException e) {
				activeCount = 0;
			}
		}
		
		// Uses the pre-increment count, so ActiveCount 10 first triggers on the twelfth launch,
		// when startCount is 11.
		if(activeCount > 0 && startCount > activeCount && !activated) showAds = true;
	}
	
}
