/*
 * One message record of six strings; is_read is a string too, not a boolean, so compare it as
 * text.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class UMsgEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String id=null;  //系统消息ID 
	public String uid =null; //接收人UID
	public String msg =null;  //消息内容
	public String push_id=null; //推送人ID
	public String posttime=null; //发送时间
	public String is_read=null;  //是否已读
}
