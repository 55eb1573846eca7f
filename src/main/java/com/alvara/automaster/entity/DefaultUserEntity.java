/*
 * Username, password, login type and qqid as plain, non-Serializable string fields.
 */
package com.alvara.automaster.entity;

public class DefaultUserEntity
{
	public String username=null;
	public String password=null;
	
	public String type=null;//0：本地注册；1：QQ登录
	public String qqid=null;//0：本地登录时为空；1：QQ登录时为QQ号
}
