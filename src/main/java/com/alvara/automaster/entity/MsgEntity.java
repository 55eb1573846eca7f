/*
 * Bare status flag and message, false and null by default.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class MsgEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	public boolean status=false;
	public String msg=null;
}
