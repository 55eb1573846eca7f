/*
 * Paged list of CollectEntity items with status and message fields; a new instance reports page 0
 * of 0 and an empty list.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectListEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	public List<CollectEntity> list=new ArrayList<CollectEntity>();
	
	public boolean status=false;
	public String msg=null;
}
