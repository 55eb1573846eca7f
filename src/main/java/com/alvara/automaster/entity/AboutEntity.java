/*
 * Public mutable fields carry a status flag, a message and a content string.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class AboutEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	public boolean status=false;
	public String msg=null;
	
	public String content=null;
}
