/*
 * Paged list of CommentEntity items, laid out like CollectListEntity: four int counters starting
 * at 0, an empty list, status and message.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	public List<CommentEntity> list=new ArrayList<CommentEntity>();
	
	public boolean status=false;
	public String msg=null;
}
