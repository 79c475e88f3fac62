package com.weldera.bhu.socket;

/**
 * 数据接口回调接口接口
 */
public interface IRecive {
	
	/**
	 *  直接处理返回的消息
	 *  backnum:返回帧的使用成一帧后才调用该消息
	 */
	public void reciveBytes(int backnum,byte[] result);
	/**
	 *  直接处理返回的消息
	 */
	public void reciveBytes(String ip,int port,byte[] result);
}
