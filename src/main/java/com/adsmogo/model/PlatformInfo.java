/*
 * Holds, for one platform type, the class and jar file name of its SDK adapter and of its API
 * adapter; as in AdsMogoUtilTool's table, the pair a platform lacks is null.
 */
package com.adsmogo.model;

public class PlatformInfo {
	public int type;
	public String sdkAdapterClass;
	public String sdkJarFileName;
	public String apiAdapterClass;
	public String apiJarFileName;

	public PlatformInfo(int type, String sdkAdapterClass, String sdkJarFileName,
			String apiAdapterClass, String apiJarFileName) {
		this.type = type;
		this.sdkAdapterClass = sdkAdapterClass;
		this.sdkJarFileName = sdkJarFileName;
		this.apiAdapterClass = apiAdapterClass;
		this.apiJarFileName = apiJarFileName;
	}
}
