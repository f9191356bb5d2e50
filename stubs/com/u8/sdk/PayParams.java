/*
 * Holds one order's fields; only some have setters, so productDesc, coinNum, the role and server
 * fields and vip stay null or zero, and getAllString joins every field as name=value pairs without
 * URL-encoding.
 */
package com.u8.sdk;

/** Stand-in for the host SDK's order: the fields that the plug-in and the example use. */
public class PayParams {

	private String orderID;
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	private int buyNum;
	private int coinNum;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverId;
	private String serverName;
	private String vip;
	private String extension;
	private String payType;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getAllString() {
		return "orderID=" + orderID + "&productId=" + productId + "&productName=" + productName
				+ "&productDesc=" + productDesc + "&price=" + price + "&buyNum=" + buyNum + "&coinNum=" + coinNum
				+ "&roleId=" + roleId + "&roleName=" + roleName + "&roleLevel=" + roleLevel
				+ "&serverId=" + serverId + "&serverName=" + serverName + "&vip=" + vip
				+ "&extension=" + extension + "&payType=" + payType;
	}
}
