package com.adsmogo.model;

public class AdJarInfo {
	/** Platform type n (as in Ration.type). */
	public int id;
	/** 0 SDK adapter, 1 API adapter. */
	public int category;
	public String updateUrl;
	public int netVer;
	public int ability;
	public String jarFileName;
	public String adapterClass;
}
