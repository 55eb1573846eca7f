package com.alvara.automaster.entity;

import java.io.Serializable;

public class CollectEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field starts null, unlike the Bbs entities, whose strings start empty.
	 */
	public String id=null;//收藏ID
	public String uid=null;//用户ID
	public String aid=null;//文章ID
	public String fid=null;//版块ID
	public String title=null;//文章标题
	public String collecttime=null;//收藏时间
	public String posttime=null;//发布时间
	public String author=null;//作者
}
