/*
 * Keeps one shared instance per class name in a static map, seeded with the base class when the
 * class loads. getInstance creates and caches an instance of a named class by reflection on first
 * request, and every caller then shares that instance's Hashtable and ArrayList, which are handed
 * out directly and changed in place.
 */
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
		PKNameSingleton instance = new PKNameSingleton();
		map.put(instance.getClass().getName(), instance);
	}

	protected PKNameSingleton() {
		pkNameTable = new Hashtable();
		jarInfoList = new ArrayList();
	}

	/**
	 * A null name selects the base class. If reflection fails, nothing is stored and null is
	 * returned. The named class must be this class or a subclass, or the cast fails.
	 */
	public static PKNameSingleton getInstance(String className) {
		if (className == null) {
			className = PKNameSingleton.class.getName();
		}
		if (map.get(className) == null) {
			try {
				map.put(className, Class.forName(className)
						.newInstance());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return (PKNameSingleton) map.get(className);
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
