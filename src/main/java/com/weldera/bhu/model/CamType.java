/*
 * Holds a camera's name and channel number, both fixed at construction, plus a URL that stays null
 * until setUrl is called.
 */
package com.weldera.bhu.model;

public class CamType{
	private String camName,camUrl;
	private int camChanelNo;
	public CamType(String camName, int camChanelNo) {
		super();
		this.camName = camName;
		this.camChanelNo = camChanelNo;
	}
	public void setUrl(String url) {
		this.camUrl = url;
	}
	public String getUrl(){
		return camUrl;
	}
	public String getCamName(){
		return this.camName;
	}
	public int getCamChannel() {
		return this.camChanelNo;
	}

}
