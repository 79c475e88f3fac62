/*
 * Sorts a numeric device type into one of five parent categories through getParentCat.
 */
package com.weldera.bhu.model;

public class DeviceCatalog {
	public int type;
	public static int PARENTCAT_SPEAK = 1;
	public static int PARENTCAT_MONITOR = 2;
	public static int PARENTCAT_ELECRIC = 3;
	public static int PARENTCAT_DOOR = 5;
	public static int PARENTCAT_POWER = 4;
	int parentCat = -1;
	/**
	 * Types 9, 8, 1 to 5, 10 and 11 to 14 map to speak, monitor, electric, door and power; any
	 * other type returns the last stored value, which starts at -1, so type 3 gives 3.
	 */
	public int getParentCat(){
		if(type==9){
			parentCat = PARENTCAT_SPEAK;
		}
		if(type==8){
			parentCat = PARENTCAT_MONITOR;
		}
		if(type==1||type==2||type==3||type==4||type==5){
			parentCat = PARENTCAT_ELECRIC;
		}
		if(type==10){
			parentCat = PARENTCAT_DOOR;
		}
		if(type==11||type==12||type==13||type==14){
			parentCat = PARENTCAT_POWER;
		}
		return parentCat;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
