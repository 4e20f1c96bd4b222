/*
 * Holds the version number that GreystripeAdapter logs when its class loads.
 */
package com.adsmogo.adapters.sdk;

public class GreystripeVersion {
    public static final int versionCode = 101;

}
