/*
 * Holds one class camera's ids and its three status codes as a plain serializable bean; nothing is
 * derived, and each field goes through its accessors. camera_id and school_class_id have setters
 * only, so they can be stored but not read back through this class.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

/**
 * A class camera. cswitch and devicestatus: 0 on, 1 off; online: 1 online, 0 offline.
 */
public class TGCameras implements Serializable {

	/**
	 * Fixes the serialization stream version, so instances written before a compatible change to
	 * the fields can still be read back.
	 */
	private static final long serialVersionUID = -2291847305618234470L;
	private String camera_id, device_id, device_name, school_class_id, school_id, IPCdevice_id;
	/**
	 * A camera whose codes were never set reads as switched on and device on, yet offline, since
	 * online stays 0.
	 */
	private int cswitch, devicestatus, online;

	public TGCameras() {
	}

	public void setCamera_id(String camera_id) {
		this.camera_id = camera_id;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public void setSchool_class_id(String school_class_id) {
		this.school_class_id = school_class_id;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getIPCdevice_id() {
		return IPCdevice_id;
	}

	public void setIPCdevice_id(String IPCdevice_id) {
		this.IPCdevice_id = IPCdevice_id;
	}

	public int getCswitch() {
		return cswitch;
	}

	public void setCswitch(int cswitch) {
		this.cswitch = cswitch;
	}

	public int getDevicestatus() {
		return devicestatus;
	}

	public void setDevicestatus(int devicestatus) {
		this.devicestatus = devicestatus;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
