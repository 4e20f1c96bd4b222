/*
 * Holds the version number that MdotMAdapter logs when its class loads.
 */
package com.adsmogo.adapters.sdk;

public class MdotMVersion {
	public static final int versionCode = 100;
}
