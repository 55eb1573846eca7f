/*
 * One comment as strings: the poster's name, remote and local icon, time, text, the replied-to
 * name and text, and aid.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class CommentEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	public String username=null;//用户名
	public String icon=null;//用户头像
	public String icon_loc=null;//用户本地头像
	public String posttime=null;//发布时间
	public String content=null;//评论内容
	public String fname=null;//（回复）用户名
	public String fcontent=null;//（回复）回复内容
	public String aid=null;
}
