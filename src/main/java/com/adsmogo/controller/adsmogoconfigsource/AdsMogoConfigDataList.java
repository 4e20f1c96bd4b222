package com.adsmogo.controller.adsmogoconfigsource;

import java.util.ArrayList;

/**
 * The configs posted by the sources, newest last, and the one the ads run on.
 */
public class AdsMogoConfigDataList {
	private ArrayList list = new ArrayList();
	private AdsMogoConfigData curConfigData;

	public synchronized void postConfigData(AdsMogoConfigData data) {
		list.add(data);
		if (curConfigData == null)
			curConfigData = data;
	}

	/** The newest posted config, made current when setCur is true; null when none was posted. */
	public synchronized AdsMogoConfigData getFreshConfigData(boolean setCur) {
		if (list.isEmpty())
			return null;
		AdsMogoConfigData data = (AdsMogoConfigData) list.get(list.size() - 1);
		if (setCur)
			curConfigData = data;
		return data;
	}

	public synchronized AdsMogoConfigData getCurConfigData() {
		return curConfigData;
	}

	public synchronized int size() {
		return list.size();
	}
}
