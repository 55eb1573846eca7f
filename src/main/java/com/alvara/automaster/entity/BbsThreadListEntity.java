/*
 * Paged result with the same status, message and four counters as BbsListEntity, but its items are
 * BbsThreadEntity objects in list.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsThreadListEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	public boolean status=false;//正常
	public String msg=null;//提示信息
	
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	public List<BbsThreadEntity> list=new ArrayList<BbsThreadEntity>();
	
}
