/*
 * Holds one parsed config: its Extra settings (the cycleTime, locationOn and timestamp that other
 * classes read), the list of rations, and the country code it was parsed for.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;

import java.util.ArrayList;

public class AdsMogoConfigData {
	private Extra extra;
	private ArrayList rationList;
	private String countryCode;

	public Extra getExtra() {
		return extra;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	public ArrayList getRationList() {
		return rationList;
	}

	public void setRationList(ArrayList rationList) {
		this.rationList = rationList;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
