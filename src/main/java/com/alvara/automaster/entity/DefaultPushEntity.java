/*
 * Holds newsPush and msgPush as strings, both null until assigned; not Serializable.
 */
package com.alvara.automaster.entity;

//默认PUSH设置
public class DefaultPushEntity
{
	public String newsPush=null;
	public String msgPush=null;
}
