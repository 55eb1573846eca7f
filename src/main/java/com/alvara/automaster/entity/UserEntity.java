/*
 * User result: id, name, contact, registration, money, group, ban flag and address strings, all
 * null by default, plus status and message.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class UserEntity implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	public String id=null;
	public String username=null;
	public String icon=null;
	public String icon_loc=null;
	
	
	public String name=null;
	public String phone=null;
	public String regtime=null;
	public String money=null;
	
	public String groupname=null;
	
	public String email=null;
	
	/**
	 * is_ban is a string, not a boolean, so any check has to compare text.
	 */
	public String is_ban=null;
	public String address=null;
	public String real_name=null;
	public String type=null;//0qq,1手机
	
	public boolean status=false;
	public String msg=null;
}
