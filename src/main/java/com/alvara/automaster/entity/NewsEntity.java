/*
 * One news row: aid, title, summary, up to three pictures each with a remote and local address,
 * and counters kept as strings.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class NewsEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	
	public String aid=null;
	public String title=null;
	public String summary=null;
	public String picurl=null;
	public String picurl_loc=null;
	public String picurl2=null;
	public String picurl_loc2=null;
	public String picurl3=null;
	public String picurl_loc3=null;
	public String comments=null;//评论数
	public String list=null;
	
	public boolean ggflag=false; // 非news 数据，广告
	public int ggindex;
	
	/**
	 * show, views and posttime start as "0", "0" and a single space rather than null, so they are
	 * non-null on a new instance.
	 */
	public String show="0";
	public String views="0";//访问数
	public String posttime=" ";//发布时间
	/*1表示有，0表示无*/
	public String is_questions="0";//是否在审批问题
}
