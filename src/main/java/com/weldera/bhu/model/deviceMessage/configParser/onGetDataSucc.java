package com.weldera.bhu.model.deviceMessage.configParser;

/**
 * 获取到设备端的网络配置信息的回调方法
 * 
 *
 */
public interface onGetDataSucc {
	/**
	 * 结果以字符串的形式传回
	 */
	public void getData(String configInf);
}
