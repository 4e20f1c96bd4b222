package com.adsmogo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PKNameSingleton {
	private static Map map =  new HashMap();
	private   Hashtable pkNameTable = null;
	private  ArrayList jarInfoList = null;
	static {
		PKNameSingleton localPKNameSingleton = new PKNameSingleton();
		map.put(localPKNameSingleton.getClass().getName(), localPKNameSingleton);
	}

	protected PKNameSingleton() {
		pkNameTable = new Hashtable();
		jarInfoList = new ArrayList();
	}

	public static PKNameSingleton getInstance(String paramString) {
		if (paramString == null) {
			paramString = PKNameSingleton.class.getName();
		}
		if (map.get(paramString) == null) {
			try {
				map.put(paramString, Class.forName(paramString)
						.newInstance());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (PKNameSingleton) map.get(paramString);
	}

	public ArrayList getJarInfoList() {
		if (jarInfoList == null)
			jarInfoList = new ArrayList();
		return jarInfoList;
	}

	public Hashtable getPkNameTable() {
		if (pkNameTable == null)
			pkNameTable = new Hashtable();
		return pkNameTable;
	}

}
