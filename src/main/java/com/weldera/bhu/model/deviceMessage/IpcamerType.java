package com.weldera.bhu.model.deviceMessage;

/**
 * Plain holder of camera details. isConnect starts false and the strings start null.
 */
public class IpcamerType {
	/** 制造商 **/
	public String manufactor;
	/** 型号 **/
	public String model;
	/** 固件版本 **/
	public String firmware_version;
	/** ip地址 **/
	public String ip_address;
	/** 硬件id **/
	public String hardware_id;
	/** 序列号 **/
	public String serial_number;
	/** 是否链接 **/
	public boolean isConnect;
	/** 连接名称 **/
	public String connectChannelName;
}
