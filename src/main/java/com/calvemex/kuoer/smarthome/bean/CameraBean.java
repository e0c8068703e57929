/*
 * Holds one camera's id, name, password, MAC, remark and integer status, and implements Parcelable
 * so Android can pass it between components through a Parcel. The Parcel constructor and
 * writeToParcel must handle the six values in the same order, and CREATOR is what Android calls to
 * rebuild instances.
 */
package com.calvemex.kuoer.smarthome.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraBean implements Parcelable {

	private String device_id;
	private String deviceName;
	private String devicePwd;
	private String deviceMac;
	private String remark;
	private int devicestatus;

	/**
	 * Leaves every string null and devicestatus 0; CameraDao.select returns such an instance when
	 * no row matches.
	 */
	public CameraBean() {
	}

	/**
	 * Reads the values back in the order writeToParcel wrote them: five strings, then the int
	 * status. Reordering either side shifts every value into the wrong field.
	 */
	public CameraBean(Parcel in) {
		device_id = in.readString();
		deviceName = in.readString();
		devicePwd = in.readString();
		deviceMac = in.readString();
		remark = in.readString();
		devicestatus = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(device_id);
		dest.writeString(deviceName);
		dest.writeString(devicePwd);
		dest.writeString(deviceMac);
		dest.writeString(remark);
		dest.writeInt(devicestatus);
	}

	/**
	 * Returns 0 because the parcel holds only strings and an int, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CameraBean> CREATOR = new Creator<CameraBean>() {
		@Override
		public CameraBean createFromParcel(Parcel in) {
			return new CameraBean(in);
		}

		@Override
		public CameraBean[] newArray(int size) {
			return new CameraBean[size];
		}
	};

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevicePwd() {
		return devicePwd;
	}

	public void setDevicePwd(String devicePwd) {
		this.devicePwd = devicePwd;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDevicestatus() {
		return devicestatus;
	}

	public void setDevicestatus(int devicestatus) {
		this.devicestatus = devicestatus;
	}
}
