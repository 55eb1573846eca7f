/*
 * Status flag and message plus a tid string, null by default.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class PMsgEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	public String tid=null;//提示消息id
	public boolean status=false;
	public String msg=null;
}
