/*
 * Bean for the logged-in user's profile: id, avatar, name, balance, pay flag, VIP values, sign,
 * tips, support contacts, pay channel and red-packet value. Most fields start as "0", 0 or an
 * empty string, so reading them before they are filled still gives a value. uid, face, username,
 * money, showPay and redpacketValue start as null.
 */
package com.nortavo.platform.model;

/**
 * 用户信息
 */
public final class WMUserInfo {
	private String uid;
	private String face;
	private String username;
	private String money;
	/**
	 * This is a boxed Boolean, so it stays null until set, and a caller that tests it must allow
	 * for null.
	 */
	private Boolean showPay;

	/**
	 * The VIP progress and level values are kept as strings defaulting to "0"; no parsing happens
	 * in this class.
	 */
	private String vipProgress = "0";
	private String vipLevel = "0";
	private String vipNextLevel = "0";

	private int sign = 0;

	public String getVipProgress() {
		return vipProgress;
	}

	public void setVipProgress(String vipProgress) {
		this.vipProgress = vipProgress;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getVipNextLevel() {
		return vipNextLevel;
	}

	public void setVipNextLevel(String vipNextLevel) {
		this.vipNextLevel = vipNextLevel;
	}

	/**
	 * The tips and support contacts default to empty strings, so a view can display them before
	 * the server fills them.
	 */
	private String tips1 = "";
	private String tips2 = "";

	public String getTips1() {
		return tips1;
	}

	public void setTips1(String tips1) {
		this.tips1 = tips1;
	}

	public String getTips2() {
		return tips2;
	}

	public void setTips2(String tips2) {
		this.tips2 = tips2;
	}

	private String kefuWechat = "";

	public String getKefuWechat() {
		return kefuWechat;
	}

	public void setKefuWechat(String kefuWechat) {
		this.kefuWechat = kefuWechat;
	}

	private String kefuQQ = "";

	public String getKefuQQ() {
		return kefuQQ;
	}

	public void setKefuQQ(String kefuQQ) {
		this.kefuQQ = kefuQQ;
	}

	private String kefuMobile = "";

	public String getKefuMobile() {
		return kefuMobile;
	}

	public void setKefuMobile(String kefuMobile) {
		this.kefuMobile = kefuMobile;
	}

	/**
	 * uid has a setter but no getter, so it cannot be read back through this class.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public final String getFace() {
		return face;
	}

	public final void setFace(String face) {
		this.face = face;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getMoney() {
		return money;
	}

	public final void setMoney(String money) {
		this.money = money;
	}

	public final Boolean getShowPay() {
		return showPay;
	}

	public final void setShowPay(Boolean showPay) {
		this.showPay = showPay;
	}

	public final int getSign() {
		return sign;
	}

	public final void setSign(int sign) {
		this.sign = sign;
	}
	
	/**
	 * The pay channel defaults to an empty string rather than null.
	 */
	private String mbPayChannel = "";

	public final String getMbPayChannel() {
		return mbPayChannel;
	}

	public final void setMbPayChannel(String mbPayChannel) {
		this.mbPayChannel = mbPayChannel;
	}

	/**
	 * Unlike the other fields declared among the accessors, this one has no initial value and
	 * stays null until set.
	 */
	private String redpacketValue;

	public String getRedpacketValue() {
		return redpacketValue;
	}

	public void setRedpacketValue(String redpacketValue) {
		this.redpacketValue = redpacketValue;
	}
}
