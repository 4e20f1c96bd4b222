/*
 * Holds the version number that ZestAdzAdapter logs when its class loads.
 */
package com.adsmogo.adapters.sdk;

public class ZestAdzVersion {
	public static final int versionCode = 100;
}
