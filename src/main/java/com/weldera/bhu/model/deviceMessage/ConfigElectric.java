/*
 * Holds one appliance-control entry: the *_tag constants are the section and key names used in the
 * device config text, and the public fields hold its name, type, address and enabled flag.
 */
package com.weldera.bhu.model.deviceMessage;

import com.weldera.bhu.model.BHUType;

import java.io.Serializable;

public class ConfigElectric implements BHUType,Serializable{


	
	private static final long serialVersionUID = 7195292444768972585L;

	public static final String section_tag = "appliance_control";
	public static final String type_tag = "appliance_type";
	public static final String enabled_tag = "appliance_enabled";
	public static final String name_tag = "appliance_name";
	public static final String address_tag = "appliance_address";



	public  String section;
	public String name;
	public int type;
	public String address;
	public int	 enabled;


	public ConfigElectric(){
		
	}
}
