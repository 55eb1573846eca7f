/*
 * temp1, temp2 and weather strings, null until set, plus status and message.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

//天气信息
public class WeatherEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String temp1=null;//最高温度
	public String temp2=null;//最低温度
	public String weather=null;//天气
	
	public boolean status=false;
	public String msg=null;

}
