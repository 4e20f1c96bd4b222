/*
 * Plain holder of an app update's package, version, notes, download link, date and name.
 */
package com.adsmogo.model.obj;

public class Update {
	public String packageName;
	public int versionCode;
	public String version;
	public String description;
	public String download_url;
	public String date;
	public String appName;
}
