/*
 * Status flag and message plus a money value kept as a string.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class JFMsgEntity implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	public boolean status=false;
	public String msg=null;
	public String money=null;
	
}
