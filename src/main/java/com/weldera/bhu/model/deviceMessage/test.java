/*
 * Builds a SYSTEM_CONFIG, using a new ConfigType as its enclosing instance.
 */
package com.weldera.bhu.model.deviceMessage;

public class test {
	/** system配置 **/
	ConfigType.SYSTEM_CONFIG systtem;

	public void name() {
		systtem = new ConfigType().new SYSTEM_CONFIG();
	}
}
