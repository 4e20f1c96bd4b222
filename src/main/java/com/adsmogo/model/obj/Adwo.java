/*
 * Plain holder of one ad answer: ad id and type, click action and its info, ad and charge URLs,
 * and two lists of beacon URLs; adtype has a setter but no getter.
 */
package com.adsmogo.model.obj;

public class Adwo {
	String adid;
	String adtype;
	String actiontype;
	String adclickinfo;
	String adurl;
	String chargeurl;
	/**
	 * The getters hand back these same arrays, not copies, so a change a caller makes to one shows
	 * in this object too; both stay null until set.
	 */
	String[] showbeaconurl;
	String[] beaconurl;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getActiontype() {
		return actiontype;
	}

	public void setActiontype(String actiontype) {
		this.actiontype = actiontype;
	}

	public String getAdclickinfo() {
		return adclickinfo;
	}

	public void setAdclickinfo(String adclickinfo) {
		this.adclickinfo = adclickinfo;
	}

	public String getAdurl() {
		return adurl;
	}

	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}

	public String getChargeurl() {
		return chargeurl;
	}

	public void setChargeurl(String chargeurl) {
		this.chargeurl = chargeurl;
	}

	public String[] getShowbeaconurl() {
		return showbeaconurl;
	}

	public void setShowbeaconurl(String[] showbeaconurl) {
		this.showbeaconurl = showbeaconurl;
	}

	public String[] getBeaconurl() {
		return beaconurl;
	}

	public void setBeaconurl(String[] beaconurl) {
		this.beaconurl = beaconurl;
	}
}
