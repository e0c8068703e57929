/*
 * Holds one user's id, name, integer role, last time, avatar, phone and email, set through plain
 * setters.
 */
package com.calvemex.kuoer.smarthome.bean;

public class UserInfoBean {

	private String userId;
	private String userName;
	/**
	 * The only numeric field, defaulting to 0; every other value is stored as a string.
	 */
	private int role;
	private String lastTime;
	private String avatar;
	private String phone;
	private String email;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
