/*
 * Four strings, null until set: start and end times, name and info; JLEntity's two lists hold
 * these.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class JLXEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String start_time=null; //开始时间
	public String end_time=null;  //结束时间 ，NOW代表现在
	public String name=null;
	public String info=null;
	
}
