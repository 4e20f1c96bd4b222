/*
 * Turns a configuration JSON string into an AdsMogoConfigData that holds one Extra settings
 * object, a sorted list of Ration entries and the caller's country code. parseConfigurationString
 * drives the work: it hands the "extra" object to parseExtraJson and the "rations" array to
 * parseRationsJson. Both helpers catch their own JSONException and return whatever they filled so
 * far, so only unparseable text or a missing top-level key makes the whole result null.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.text.TextUtils;

import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsMogoAnalysisJson {  
	
	/**
	 * Returns null when either argument is empty, or when the text, its "extra" object or its
	 * "rations" array cannot be read; an empty rations array still yields a non-null result.
	 */
	public static AdsMogoConfigData parseConfigurationString(String parseJson,String countryCode) {	
		
		Extra extra = null;
		ArrayList<Ration> rationList = null;
		AdsMogoConfigData adsMogoConfigData = new AdsMogoConfigData();
		
		if (TextUtils.isEmpty(parseJson) || TextUtils.isEmpty(countryCode)) {
			L.i("AdsMOGO SDK","parseConfigurationString json or countryCode is null");
			return null;
		}else{
			try {			
				L.i("AdsMOGO SDK","parseJson is :"+parseJson+" /n countryCode is :"+countryCode);
				JSONObject json = new JSONObject(parseJson);
				extra = parseExtraJson(json.getJSONObject("extra"));
				rationList = parseRationsJson(json.getJSONArray("rations"));
		 
			} catch (JSONException e) {
				L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.",
						 e);
			} catch (NullPointerException n) {
				L.e("AdsMOGO SDK", "Unable to parse response from JSON. This may or may not be fatal.",
					n);
			}
			// A part is still null here only when an exception above skipped its assignment; a
			// partly filled Extra from parseExtraJson still counts as present.
			if (extra != null && rationList != null && countryCode != null) {
				adsMogoConfigData.setExtra(extra);
				adsMogoConfigData.setRationList(rationList);
				adsMogoConfigData.setCountryCode(countryCode);
			}else {
				adsMogoConfigData = null;
			}
			
			return adsMogoConfigData;
		}
	}
	
	public static Extra parseExtraJson(JSONObject json) {
		Extra e = new Extra();
		try {
			// These four keys and the two colour objects below are required, and a missing one
			// jumps to the catch and leaves every later field unset; the optional keys in between
			// fall back to 0, "" or -1 on their own.
			e.cycleTime = json.getInt("cycle_time");
			e.locationOn = json.getInt("location_on");
			e.transition = json.getInt("transition");
			e.improveClick = json.getInt("improve_click");
			try{
				e.closeAdOn= json.getInt("closead_on");
			}catch(Exception ex){
				e.closeAdOn=0;
			}
			try{
				e.adFirst= json.getInt("adf");
			}catch(Exception ex){
				e.adFirst=0;
			}
			try{
				e.timestamp = json.getString("timestamp");
			}catch(Exception ex){
				e.timestamp="";
			}
			try{
			  // An empty "version" and a non-numeric one, which makes Integer.valueOf throw, both
			  // map to -1; for example "12" gives 12 and "abc" gives -1.
			  if(TextUtils.isEmpty(json.getString("version"))){
				  e.version=-1;
			  }else{
				  e.version=Integer.valueOf(json.getString("version"));
			  }
			   
			}catch(Exception ex){
				e.version=-1;
			}
			try{
			  if(TextUtils.isEmpty(json.getString("sdkver"))){
				  e.SDKversion=0;
			  }else{
				  e.SDKversion=Integer.valueOf(json.getString("sdkver"));
			  }
			}catch(Exception ex){
				e.SDKversion=0;
			}
			try{
				e.packageName = json.getString("package");
			}catch(Exception ex){
				e.packageName="";
			}
			JSONObject bgColorJson = json.getJSONObject("background_color_rgb");	
			e.bgRed = bgColorJson.getInt("red");
			e.bgGreen = bgColorJson.getInt("green");
			e.bgBlue = bgColorJson.getInt("blue");
			// Alpha is multiplied by 255, so 1 gives 255 and 0 gives 0.
			e.bgAlpha =255*bgColorJson.getInt("alpha");
			JSONObject fgColorJson = json.getJSONObject("text_color_rgb");
			e.fgRed = fgColorJson.getInt("red");
			e.fgGreen = fgColorJson.getInt("green");
			e.fgBlue = fgColorJson.getInt("blue");						
			e.fgAlpha = 255*fgColorJson.getInt("alpha");	
		} catch(JSONException ex) {
			L.e("AdsMOGO SDK","Exception in parsing config.extra JSON. This may or may not be fatal.",
					ex);	
		}
		return e;
	}
	
	/**
	 * Each element needs all seven keys. The first bad element ends the loop but keeps the rations
	 * added before it, and the list is then sorted by Ration's own ordering.
	 */
	public static ArrayList parseRationsJson(JSONArray rationsJsonArray) {
		ArrayList<Ration> a = new ArrayList<Ration>();
 
		try {
			for(int i = 0; i < rationsJsonArray.length(); i++) {
				JSONObject rationJson = rationsJsonArray.getJSONObject(i);
				if(rationJson != null) {
					Ration r = new Ration();
					r.nid = rationJson.getString("nid");
					r.type = rationJson.getInt("type");
					r.name = rationJson.getString("nname");
					r.weight = rationJson.getInt("weight");
					r.priority = rationJson.getInt("priority");
					// Any nonzero testmodel value counts as true, not only 1.
					r.testmodel = rationJson.getInt("testmodel")==0?false:true;
					r.key = rationJson.getString("key");
					a.add(r);
				}
			}
		} catch(JSONException ex) {
			L.e("AdsMOGO SDK","JSONException in parsing config.rations JSON. This may or may not be fatal.",
					ex);	
		}
		Collections.sort(a);
		return a;
	}
}
