/*
 * Paged list of UMsgEntity records with four counters starting at 0, plus status and message, laid
 * out like CommentListEntity.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UMsgListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	public List<UMsgEntity> list=new ArrayList<UMsgEntity>();
	
	public boolean status=false;
	public String msg=null;
	
}
