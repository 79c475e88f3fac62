/*
 * Plain holder of an alarm action's channel type and channel number, plus photo and video action
 * constants that this class itself never reads.
 */
package com.weldera.bhu.model;

public class AlarmAction {
	public static final int ACTION_PHOTO = 1;
	public static final int ACTION_VEDIO = 3;

	String channelType;
	int channelNo;

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

}
