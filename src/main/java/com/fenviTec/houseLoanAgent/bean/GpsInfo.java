/*
 * Plain holder of four public strings that callers fill and read directly.
 */
package com.fenviTec.houseLoanAgent.bean;

/**
 * 请求附带的设备与位置信息
 */
public class GpsInfo {
	public String statisticsInfo;
	public String position;
	public String gpsInfo;
	public String deviceName;
}
