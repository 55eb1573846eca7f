/*
 * Paged news result: list holds NewsEntity rows, picurllist PicurlEntity pictures and gglist
 * NewsGGEntity items, all three starting empty, alongside status and message.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsListEntity implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	public int total_page=0;//总页数
	public int page=0;//当前page
	public int count=0;//总数
	public int num=0;//当前数
	public List<NewsEntity> list=new ArrayList<NewsEntity>();
	
	public List<PicurlEntity> picurllist=new ArrayList<PicurlEntity>();
	
	public List<NewsGGEntity> gglist=new ArrayList<NewsGGEntity>();
	
	public boolean status=false;
	public String msg=null;
}
