/*
 * Plain holder of a config's general settings: timing and on/off switches, version and package
 * data, and background and foreground colours split into RGBA parts.
 */
package com.adsmogo.model.obj;

public class Extra {
	public int cycleTime;
	public int locationOn;
	public int transition;
	public int improveClick;
	public int closeAdOn;
	public int adFirst;
	public String timestamp;
	public int version;
	public int SDKversion;
	public String packageName;
	public int bgRed;
	public int bgGreen;
	public int bgBlue;
	public int bgAlpha;
	public int fgRed;
	public int fgGreen;
	public int fgBlue;
	public int fgAlpha;
}
